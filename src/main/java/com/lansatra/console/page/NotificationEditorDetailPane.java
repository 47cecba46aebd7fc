/*
 * Swing pane that lets a user manage notification rules for one connector: the left list holds
 * every rule from NotificationModel, the right list holds the rules registered to the connector,
 * and arrow buttons move rules between them. Button clicks go through RulesButtonActionHandler to
 * NotificationModel, then patch or rebuild the two sorted list models. resetUIData is the full
 * rebuild; it runs on construction, on a browser tree selection change and on every change the
 * rule wizard reports. RulesSelectionHandler clears one list's selection when the other is chosen,
 * and updateButtonAvailability enables the buttons from those selections.
 */
package com.lansatra.console.page;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.notification.NotificationRule;
import com.lansatra.console.notification.RegistryEntry;
import com.lansatra.console.notification.ui.WizardRuleCreationDialog;
import com.lansatra.console.util.SortedListModel;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.SwitchPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public final class NotificationEditorDetailPane extends AbstractDetailPane {

	/**
	 * Class objects cached by the lazy ternaries below; each is loaded through loadClass the first
	 * time it is read.
	 */
	static Class singleConnectorConsolePageClass;
	static Class resourceAnchorClass;

	public static final String TAB_NAME = "Notification";
	public static final String TAB_TOOLTIP = "Notification rule editor";
	/**
	 * Page class this pane belongs to, resolved by name when the class initializes; a missing
	 * class surfaces as NoClassDefFoundError.
	 */
	public static final Class CONSOLE_PAGE_CLASS = (singleConnectorConsolePageClass == null ? singleConnectorConsolePageClass = loadClass("com.lansatra.console.page.SingleConnectorConsolePage") : singleConnectorConsolePageClass);

	/**
	 * Both arrow icons are read as resources located relative to the ResourceAnchor class, which
	 * is loaded once and shared by the two initializers.
	 */
	private static final Icon ARROW_LEFT_ICON = new ImageIcon((resourceAnchorClass == null ? resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor") : resourceAnchorClass).getResource("left_arrow.gif"));
	private static final Icon ARROW_RIGHT_ICON = new ImageIcon((resourceAnchorClass == null ? resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor") : resourceAnchorClass).getResource("right_arrow.gif"));
	/**
	 * Action commands handed to UIToolkit.createButton and matched in
	 * RulesButtonActionHandler.actionPerformed to pick the operation.
	 */
	private static final String COMMAND_NEW_RULE = "new rule";
	private static final String COMMAND_EDIT_RULE = "edit rule";
	private static final String COMMAND_REMOVE_RULE = "remove rule";
	private static final String COMMAND_ADD_RULE_TO_CONNECTOR = "add rule to connector";
	private static final String COMMAND_REMOVE_RULE_FROM_CONNECTOR = "remove rule from connector";

	/**
	 * Connector whose bound rules are listed; replaced on each browser selection change and filled
	 * lazily by getSelectedConnectorModel when null.
	 */
	private ConnectorModel m_connectorModel;

	private WizardRuleCreationDialog m_wizardDialog;
	private JList m_availableRulesList;
	private JList m_connectorBoundRulesList;
	private SortedListModel m_availableRulesListModel;
	private SortedListModel m_connectorBoundRulesListModel;
	private JPanel m_availableRulesListPanel;
	private JPanel m_connectorBoundRulesListPanel;
	private JPanel m_rulesButtonPanel;
	private JPanel m_arrowsPanel;

	/**
	 * One shared instance of each handler; both lists use the same RulesSelectionHandler, so its
	 * re-entry flag covers both.
	 */
	private RulesButtonActionHandler m_buttonListener = new RulesButtonActionHandler();
	private BrowserSelectionHandler m_browserSelectionHandler = new BrowserSelectionHandler();
	private WizardChangeHandler m_wizardChangeHandler = new WizardChangeHandler();
	private RulesSelectionHandler m_rulesSelectionHandler = new RulesSelectionHandler();

	private JButton m_addToRockitButton;
	private JButton m_removeFromRockitButton;
	private JButton m_removeRuleButton;
	private JButton m_editRuleButton;

	/**
	 * Creates a new notification editor detail panel for the given connector.
	 * 
	 * @param connectorModel
	 *            the connector to work with.
	 */
	NotificationEditorDetailPane(final ConnectorModel connectorModel) {
		super(connectorModel);
		// Registered before the UI is built, so a later connector selection in the browser tree
		// reloads both lists through setConnectorModel.
		ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().addTreeSelectionListener(m_browserSelectionHandler);
		buildUI();
		// buildUI must come first: resetUIData writes to m_availableRulesListModel and
		// m_connectorBoundRulesListModel directly, and those fields stay null until the list
		// getters have run.
		resetUIData();
	}

	/**
	 * Gets the list displaying all available notification rules.
	 * 
	 * @return a <code>JList</code>.
	 */
	public JList getAvailableRulesList() {
		// Lazy creation also creates the backing model, so m_availableRulesListModel is only
		// usable after this getter has run once.
		if (m_availableRulesList == null) {
			m_availableRulesListModel = new SortedListModel();
			m_availableRulesList = new JList(m_availableRulesListModel);
			m_availableRulesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_availableRulesList.addListSelectionListener(m_rulesSelectionHandler);
		}
		return m_availableRulesList;
	}

	private JButton getAddToRockitButton() {
		if (m_addToRockitButton == null) {
			m_addToRockitButton = UIToolkit.createButton("Add to Connection", COMMAND_ADD_RULE_TO_CONNECTOR, m_buttonListener);
			m_addToRockitButton.setHorizontalTextPosition(SwingConstants.LEFT);
			m_addToRockitButton.setIcon(ARROW_RIGHT_ICON);
		}
		return m_addToRockitButton;
	}

	/**
	 * Derives button states from the two selections: an available rule already registered to the
	 * connector leaves Add disabled while Edit and Remove stay enabled, and with nothing selected
	 * on the left all three are off. Remove from Connection depends only on the right list.
	 */
	private void updateButtonAvailability() {
		if (getSelectedAvailableRule() == null) {
			getAddToRockitButton().setEnabled(false);
			getRemoveRuleButton().setEnabled(false);
			getEditRuleButton().setEnabled(false);
		} else {
			if (getConnectorModel().isRegistered(getSelectedAvailableRule())) {
				getAddToRockitButton().setEnabled(false);
			} else {
				getAddToRockitButton().setEnabled(true);
			}
			getRemoveRuleButton().setEnabled(true);
			getEditRuleButton().setEnabled(true);
		}

		if (getSelectedConnectorBoundRule() == null) {
			getRemoveFromRockitButton().setEnabled(false);
		} else {
			getRemoveFromRockitButton().setEnabled(true);
		}
	}

	/**
	 * Stacks the two arrow buttons in one column, add above remove.
	 */
	private JPanel getArrowsPanel() {
		if (m_arrowsPanel == null) {
			m_arrowsPanel = new JPanel(new GridBagLayout());

			GridBagConstraints gridbagConstraints = new GridBagConstraints();
			gridbagConstraints.gridx = 0;
			gridbagConstraints.gridy = 0;
			m_arrowsPanel.add(getAddToRockitButton(), gridbagConstraints);
			gridbagConstraints = new GridBagConstraints();
			gridbagConstraints.gridx = 0;
			gridbagConstraints.gridy = 1;
			m_arrowsPanel.add(getRemoveFromRockitButton(), gridbagConstraints);
		}
		return m_arrowsPanel;
	}

	private JPanel getAvailableRulesListPanel() {
		if (m_availableRulesListPanel == null) {
			m_availableRulesListPanel = new JPanel(new BorderLayout());
			m_availableRulesListPanel.add(new JScrollPane(getAvailableRulesList()), BorderLayout.CENTER);
			m_availableRulesListPanel.setBorder(new TitledBorder(new EtchedBorder(), "All available rules"));
		}
		return m_availableRulesListPanel;
	}

	private JList getConnectorBoundRulesList() {
		if (m_connectorBoundRulesList == null) {
			m_connectorBoundRulesListModel = new SortedListModel();
			m_connectorBoundRulesList = new JList(m_connectorBoundRulesListModel);
			m_connectorBoundRulesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_connectorBoundRulesList.addListSelectionListener(m_rulesSelectionHandler);
		}
		return m_connectorBoundRulesList;
	}

	private JPanel getConnectorBoundRulesListPanel() {
		if (m_connectorBoundRulesListPanel == null) {
			m_connectorBoundRulesListPanel = new JPanel(new BorderLayout());
			m_connectorBoundRulesListPanel.add(new JScrollPane(getConnectorBoundRulesList()), BorderLayout.CENTER);
			m_connectorBoundRulesListPanel.setBorder(new TitledBorder(new EtchedBorder(), "Active rules for this connection"));
		}
		return m_connectorBoundRulesListPanel;
	}

	/**
	 * A new connector invalidates both lists, so everything is rebuilt.
	 */
	private void setConnectorModel(final ConnectorModel connectorModel) {
		m_connectorModel = connectorModel;
		resetUIData();
	}

	private  ConsoleModel getConsoleModel() {
		return ManagementConsole.getInstance().getConsoleModel();
	}

	private JButton getEditRuleButton() {
		if (m_editRuleButton == null) {
			m_editRuleButton = UIToolkit.createButton("Edit Rule ...", COMMAND_EDIT_RULE, m_buttonListener);
		}
		return m_editRuleButton;
	}

	private JPanel getNoActiveConstraintEditorPanel() {
		JPanel tmpPanel = new JPanel(new BorderLayout());
		tmpPanel.add(new JLabel("Select active constraint"), BorderLayout.CENTER);
		tmpPanel.setName("Constraint settings");
		return tmpPanel;
	}

	/**
	 * Builds a disabled, word-wrapped message naming the entry's list name, or a generic message
	 * when entry is null.
	 */
	private JPanel getNoEditorAvailablePanel(final RegistryEntry entry) {
		JPanel content = new JPanel(new BorderLayout());
		content.setName("No editor available");
		JTextArea textArea = null;
		if (entry == null) {
			textArea = new JTextArea("There is no editor available");
		} else {
			textArea = new JTextArea(new StringBuffer().append("There is no editor available for the ").append(entry.getListName()).toString());
		}
		textArea.setLineWrap(true);
		textArea.setEnabled(false);
		content.add(textArea, BorderLayout.CENTER);
		textArea.setWrapStyleWord(true);
		return content;
	}

	private JButton getRemoveFromRockitButton() {
		if (m_removeFromRockitButton == null) {
			m_removeFromRockitButton = UIToolkit.createButton("Remove from Connection", COMMAND_REMOVE_RULE_FROM_CONNECTOR, m_buttonListener);
			m_removeFromRockitButton.setIcon(ARROW_LEFT_ICON);
		}
		return m_removeFromRockitButton;
	}

	private JButton getRemoveRuleButton() {
		if (m_removeRuleButton == null) {
			m_removeRuleButton = UIToolkit.createButton("Remove Rule", COMMAND_REMOVE_RULE, m_buttonListener);
		}
		return m_removeRuleButton;
	}

	private JPanel getRulesButtonPanel() {
		if (m_rulesButtonPanel == null) {
			m_rulesButtonPanel = new JPanel(new GridLayout());
			m_rulesButtonPanel.add(UIToolkit.createButton("New Rule ...", COMMAND_NEW_RULE, m_buttonListener));
			m_rulesButtonPanel.add(getEditRuleButton());
			m_rulesButtonPanel.add(getRemoveRuleButton());
		}
		return m_rulesButtonPanel;
	}

	/**
	 * Null when nothing is selected in the left list; the cast relies on the model holding only
	 * NotificationRule objects.
	 */
	private NotificationRule getSelectedAvailableRule() {
		return (NotificationRule)getAvailableRulesList().getSelectedValue();
	}

	private NotificationRule getSelectedConnectorBoundRule() {
		final NotificationRule selectedRule = (NotificationRule)getConnectorBoundRulesList().getSelectedValue();
		return selectedRule;
	}

	/**
	 * Adds the rule to the sorted model and moves the selection to it, scrolling it into view.
	 */
	private void addConnectorBoundRuleToList(final NotificationRule rule) {
		final int index = m_connectorBoundRulesList.getSelectedIndex();
		m_connectorBoundRulesListModel.addElement(rule);
		m_connectorBoundRulesList.setSelectedValue(rule, true);
		// Reselect the old index if the selection did not move to the new rule
		if (m_connectorBoundRulesList.getSelectedIndex() == index) {
			// Clearing first makes the following setSelectedIndex a real change, so selection
			// listeners are notified even though the index equals the previous one.
			m_connectorBoundRulesList.clearSelection();
			m_connectorBoundRulesList.setSelectedIndex(index);
		}
	}

	/**
	 * Same steps as addConnectorBoundRuleToList for the left list; resetAvailableRulesList calls
	 * it per rule, so each added rule in turn becomes the selection.
	 */
	private void addRuleToList(final NotificationRule rule) {
		final int index = m_availableRulesList.getSelectedIndex();
		m_availableRulesListModel.addElement(rule);
		m_availableRulesList.setSelectedValue(rule, true);
		// Reselect the old index if the selection did not move to the new rule
		if (m_availableRulesList.getSelectedIndex() == index) {
			m_availableRulesList.clearSelection();
			m_availableRulesList.setSelectedIndex(index);
		}
	}

	private void buildUI() {
		// One row with one column per added component: rule list with its buttons, arrow buttons,
		// connector-bound list.
		setLayout(new GridLayout(1,0));
		JPanel leftRulePanel = new JPanel(new BorderLayout());

		leftRulePanel.add(getAvailableRulesListPanel(), BorderLayout.CENTER);
		leftRulePanel.add(getRulesButtonPanel(), BorderLayout.SOUTH);
		
		add(leftRulePanel);
		add(getArrowsPanel());
		add(getConnectorBoundRulesListPanel());
		// Starts with the first available rule selected if the model already holds any, and with
		// no connector-bound selection.
		if (getAvailableRulesList().getModel().getSize() > 0) {
			getAvailableRulesList().setSelectedIndex(0);
		}
		getConnectorBoundRulesList().clearSelection();
		leftRulePanel.doLayout();
	}

	/**
	 * Wraps a disabled, word-wrapped text area in a SwitchPanel that starts collapsed and respects
	 * the content's preferred size; the given name is set on the content panel.
	 */
	private SwitchPanel createDescriptionPanel(final String name, 
											   final JTextArea textArea) {
		final JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setName(name);
		contentPanel.add(textArea);
		final SwitchPanel descriptionPanel = new SwitchPanel(contentPanel);
		descriptionPanel.setRespectPreferredSize(true);
		descriptionPanel.setShowContent(false);
		textArea.setEnabled(false);
		textArea.setLineWrap(true);
		textArea.setForeground(Color.black);
		textArea.setWrapStyleWord(true);
		return descriptionPanel;
	}

	/**
	 * Keeps a selection near the removed row: if index 3 was selected, index 2 is selected
	 * afterwards; if index 0 was selected, the new first row is. A list emptied by the removal is
	 * left without a selection.
	 */
	private void removeConnectorBoundRuleFromList(final NotificationRule rule) {
		final int index = m_connectorBoundRulesList.getSelectedIndex();
		m_connectorBoundRulesListModel.removeElement(rule);
		if (m_connectorBoundRulesListModel.getSize() > 0) {
			if (index == 0) {
				m_connectorBoundRulesList.setSelectedIndex(0);
			} else {
				m_connectorBoundRulesList.setSelectedIndex(index - 1);
			}
		}
	}

	/**
	 * Same selection rule as removeConnectorBoundRuleFromList, applied to the left list.
	 */
	private void removeRuleFromList(final NotificationRule rule) {
		final int index = m_availableRulesList.getSelectedIndex();
		m_availableRulesListModel.removeElement(rule);
		if (m_availableRulesListModel.getSize() > 0) {
			if (index == 0) {
				m_availableRulesList.setSelectedIndex(0);
			} else {
				m_availableRulesList.setSelectedIndex(index - 1);
			}
		}
	}

	/**
	 * Rebuilds the left list from NotificationModel.getAvailableRules(), going through
	 * addRuleToList so the selection follows the added rules.
	 */
	private void resetAvailableRulesList() {
		m_availableRulesListModel.clear();
		final Iterator i = NotificationModel.getAvailableRules().iterator();
		while (i.hasNext()) {
			addRuleToList((NotificationRule)i.next());
		}
	}

	/**
	 * With no connector from getSelectedConnectorModel the right list stays empty; elements are
	 * added directly, so its selection stays cleared.
	 */
	private void resetConnectorBoundRulesList() {
		m_connectorBoundRulesListModel.clear();
		if (getSelectedConnectorModel() == null) {
			return;
		}
		final Iterator i = NotificationModel.getRegisteredNotificationRules(m_connectorModel).iterator();
		while (i.hasNext()) {
			m_connectorBoundRulesListModel.addElement(i.next());
		}
	}

	/**
	 * Order matters: the button states read the selections that the two list rebuilds leave
	 * behind.
	 */
	private void resetUIData() {
		resetAvailableRulesList();
		resetConnectorBoundRulesList();
		updateButtonAvailability();
	}

	/**
	 * Created once and reused; the change listener is attached only at creation, so each wizard
	 * change triggers a single reset.
	 */
	private WizardRuleCreationDialog getWizardDialog() {
		if (m_wizardDialog == null) {
			m_wizardDialog = new WizardRuleCreationDialog(this);
			m_wizardDialog.addChangeListener(m_wizardChangeHandler);
		}
		return m_wizardDialog;
	}

	/**
	 * Falls back to the connector selected in the browser UI when none has been set yet, and
	 * caches it in m_connectorModel.
	 */
	private ConnectorModel getSelectedConnectorModel() {
		if (m_connectorModel == null) {
			m_connectorModel = ManagementConsole.getInstance().getBrowserUI().getBrowserModel().getSelectionModel().getSelectedConnector();
		}
		return m_connectorModel;
	}

	/**
	 * Shared by both lists: a selection in one clears the other, so the buttons act on a single
	 * choice.
	 */
	private class RulesSelectionHandler implements ListSelectionListener {

		// Blocks re-entry while the other list's selection is being cleared
		private boolean m_allowed = true;

		public void valueChanged(final ListSelectionEvent e) {
			// Intermediate events while the selection is still being adjusted are skipped; only
			// the final selection counts.
			if (e.getValueIsAdjusting()) {
				return;
			}
			if (!m_allowed) {
				return;
			}
			if (e.getSource() == m_availableRulesList) {
				// clearSelection fires this listener again for the other list; the cleared flag
				// makes that nested call return at once instead of clearing back.
				m_allowed = false;
				m_connectorBoundRulesList.clearSelection();
				updateButtonAvailability();
				m_allowed = true;
			} else if (e.getSource() == m_connectorBoundRulesList) {
				m_allowed = false;
				m_availableRulesList.clearSelection();
				updateButtonAvailability();
				m_allowed = true;
			}
		}

	}

	/**
	 * Routes each button's action command to one operation; unknown commands are ignored.
	 */
	private class RulesButtonActionHandler implements ActionListener {

		public void actionPerformed(final ActionEvent e) {
			if (e.getActionCommand() == COMMAND_NEW_RULE) {
				addNewRule();
			} else if (e.getActionCommand() == COMMAND_REMOVE_RULE) {
				removeRule();
			} else if (e.getActionCommand() == COMMAND_ADD_RULE_TO_CONNECTOR) {
				addToConnector();
			} else if (e.getActionCommand() == COMMAND_REMOVE_RULE_FROM_CONNECTOR) {
				removeFromConnector();
			} else if (e.getActionCommand() == COMMAND_EDIT_RULE) {
				editRule();
			}
		}

		/**
		 * Passing null instead of the selected rule is the only difference from editRule.
		 */
		private void addNewRule() {
			getWizardDialog().setEditedRule(null);
			getWizardDialog().reset();
			getWizardDialog().show();
		}

		/**
		 * Rejects a missing selection and a rule already registered to the connector, then
		 * registers it in NotificationModel and mirrors that in the right list.
		 */
		private void addToConnector() {
			final NotificationRule rule = getSelectedAvailableRule();
			if (rule == null) {
				JOptionPane.showMessageDialog(null, "You need to select a rule!");
				return;
			}
			if (getConnectorModel().isRegistered(rule)) {
				JOptionPane.showMessageDialog(null, "That rule has alread been added to this JRockit!");
				return;
			}
			NotificationModel.registerRule(rule, getConnectorModel());
			addConnectorBoundRuleToList(rule);
		}

		private void editRule() {
			getWizardDialog().setEditedRule(getSelectedAvailableRule());
			getWizardDialog().reset();
			getWizardDialog().show();
		}

		/**
		 * Unregisters the selected right-list rule; when this empties the right list, the first
		 * available rule gets selected so a selection remains for the buttons to act on.
		 */
		private void removeFromConnector() {
			final NotificationRule rule = getSelectedConnectorBoundRule();
			if (rule == null) {
				JOptionPane.showMessageDialog(null, "You need to select a connection bound rule to remove!");
				return;
			}
			NotificationModel.unregisterRule(rule, getConnectorModel());
			removeConnectorBoundRuleFromList(rule);
			if (getConnectorBoundRulesList().getModel().getSize() == 0 && getAvailableRulesList().getModel().getSize() > 0) {
				getAvailableRulesList().setSelectedIndex(0);
			}
		}

		private void removeRule() {
			final NotificationRule rule = getSelectedAvailableRule();
			// updateButtonAvailability disables Remove Rule while nothing is selected on the left,
			// so a button click reaches here with a rule.
			Assertion.assertNotNull(rule, "No rule selected!");
			if (JOptionPane.showConfirmDialog(null, new StringBuffer().append("Do you want to delete the rule '").append(rule.getName()).append("'?").toString(), "Confirm Delete Rule", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The UI is rebuilt from NotificationModel rather than patched after the deletion.
				NotificationModel.removeNotificationRule(getSelectedAvailableRule());
				resetUIData();
			}
		}
	}

	/**
	 * Follows the browser tree so the pane shows the connector selected there.
	 */
	private class BrowserSelectionHandler implements TreeSelectionListener {

		public void valueChanged(final TreeSelectionEvent e) {
			setConnectorModel(ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().getSelectedConnector());
		}
	}

	private class WizardChangeHandler implements ChangeListener {

		/**
		 * Any change reported by the wizard reloads both lists and the button states.
		 */
		public void stateChanged(final ChangeEvent e) {
			resetUIData();
		}
	}

	/**
	 * Resolves a class by name for the static caches, turning ClassNotFoundException into
	 * NoClassDefFoundError, which is unchecked and so can leave static initializers.
	 */
	static Class loadClass(String className) {
	    try {
	        return Class.forName(className);
	    } catch(ClassNotFoundException cnf) {
	        throw new NoClassDefFoundError(cnf.getMessage());
	    }
	}
	
}

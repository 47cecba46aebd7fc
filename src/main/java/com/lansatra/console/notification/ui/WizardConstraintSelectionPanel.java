/*
 * Provides the optional constraint step of the rule wizard: a list of registered constraint types,
 * Add and Remove buttons, a list of active constraint editors, a switchable editor area, and a
 * description panel. Add creates an instance of the selected constraint class, binds it to a new
 * editor from its registry entry and appends that editor to the active list; Remove drops the
 * selected editor. Three handlers keep at most one of the two lists selected and enable the
 * buttons to match. Add refuses a class that already has an active editor. getContentPanel must
 * run before setConstraintHolder, because that method relies on the lists and models built there.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.notification.AbstractNotificationConstraint;
import com.lansatra.console.notification.NotificationConstraintHolder;
import com.lansatra.console.notification.RegistryEntry;
import com.lansatra.console.widget.AbstractSwitchPanel;
import com.lansatra.console.widget.SwitchPanel;
import com.lansatra.console.widget.SwitchPanelLayout;
import com.lansatra.console.widget.WizardDescriptionPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WizardConstraintSelectionPanel extends WizardRuleSubPanel {

    /**
     * Each button carries one of these commands, and the shared handler uses the same constant
     * instances to decide which branch runs.
     */
    private static final String COMMAND_ADD_CONSTRAINT = "add constraint";

    private static final String COMMAND_REMOVE_CONSTRAINT = "remove constraint";

    private static final String TEXT_SELECT_CONSTRAINT = "Select a constraint.";

    private JPanel m_contentPanel;
    private WizardDescriptionPanel m_constraintDescriptionPanel;
    private JPanel m_constraintPanel;
    private AbstractSwitchPanel m_constraintButtonPanel;
    private SwitchPanel m_constraintEditorPanel;

    private DefaultListModel m_availableConstraintsListModel;
    private JList m_availableConstraintsList;

    /**
     * Holds one editor per active constraint and is the only record of the chosen constraints; it
     * is created in getConstraintPanel, not lazily.
     */
    private DefaultListModel m_activeConstraintsListModel;
    private JList m_activeConstraintsList;

    /**
     * Editor currently shown in the editor area, set only through setConstraintEditor.
     */
    private AbstractNotificationConstraintEditor m_constraintEditor;

    private JButton m_addButton;
    private JButton m_removeButton;

    /* Handlers */
    private class ConstraintButtonHandler implements ActionListener {
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Both buttons use this handler class; the command set on each button selects the
            // branch.
            if(e.getActionCommand() == COMMAND_ADD_CONSTRAINT) {
                RegistryEntry selectedConstraintEntry = (RegistryEntry)m_availableConstraintsList.getSelectedValue();
                if(selectedConstraintEntry == null) {
                    JOptionPane.showMessageDialog(null, "You need to select a constraint to do that!", "Select constraint!", JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    // Only one active constraint per registered class is allowed; the test
                    // compares each active editor's edited class with the entry's class.
                    if (alreadyCreated(selectedConstraintEntry.getRegisteredClass())){
                        JOptionPane.showMessageDialog(null, "You already have such a constraint! It's better to change the parameters of the already selected constraint.", "Constraint already selected!", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        AbstractEditor editor = selectedConstraintEntry.createEditorInstance();
                        // A failed editor instantiation was logged by createEditorInstance.
                        if(editor == null) return;
                        // The editor receives a newly created constraint instance; if creation
                        // failed, it receives null.
                        editor.setEditedObject(createNewConstraint(selectedConstraintEntry));
                        m_activeConstraintsListModel.addElement(editor);
                        // Selecting the new editor fires ActiveConstraintSelectionHandler, which
                        // shows the editor and clears the available list. That clearing fires the
                        // available handler, which disables both buttons, and the active handler
                        // then enables only Remove. The clearSelection on the next line therefore
                        // finds nothing selected.
                        m_activeConstraintsList.setSelectedValue(editor, true);
                        m_availableConstraintsList.clearSelection();
                    }
                }
            } else if(e.getActionCommand() == COMMAND_REMOVE_CONSTRAINT) {
                // The editor area is reset to the placeholder before removal, so the removed
                // editor is not left on screen.
                getConstraintEditorPanel().setContent(getNoActiveConstraintEditorPanel());
                getConstraintEditorPanel().setShowContent(false);
                Object selectedActive = m_activeConstraintsList.getSelectedValue();
                // With nothing selected in the active list, the area is still reset but no element
                // is removed.
                if(selectedActive != null) {
                   m_activeConstraintsListModel.removeElement(selectedActive);
                }
                getConstraintEditorPanel().setShowContent(false);
                m_activeConstraintsList.clearSelection();
                // Selecting the first available entry fires AvailableConstraintSelectionHandler,
                // which updates the description and the button states; the two calls below then
                // settle Add as enabled and Remove as disabled. On an empty list, JList ignores
                // this index.
                m_availableConstraintsList.setSelectedIndex(0);
                getAddButton().setEnabled(true);
                getRemoveButton().setEnabled(false);
            }
        }
    }

    private class AvailableConstraintSelectionHandler implements ListSelectionListener {
        /* (non-Javadoc)
         * @see javax.swing.event.ListSelectionListener#valueChanged(
         * javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            RegistryEntry selectedConstraintEntry = (RegistryEntry)m_availableConstraintsList.getSelectedValue();
            // A null selection, as happens when the active handler or Remove clears this list,
            // disables both buttons.
            if(selectedConstraintEntry == null) {
                getAddButton().setEnabled(false);
                getRemoveButton().setEnabled(false);
            } else {
                getConstraintDescriptionPanel().setActionDescription(selectedConstraintEntry.getDescription());
                // Clearing the active selection fires ActiveConstraintSelectionHandler with null,
                // which disables both buttons; the lines below then set the final state.
                m_activeConstraintsList.clearSelection();
                // Add stays disabled for a type that already has an active editor, matching the
                // check in the Add branch.
                if(!alreadyCreated(selectedConstraintEntry.getRegisteredClass())) {
                    getAddButton().setEnabled(true);
                } else {
                    getAddButton().setEnabled(false);
                }
                getRemoveButton().setEnabled(false);
            }
        }
    }

    private class ActiveConstraintSelectionHandler implements ListSelectionListener {
        /* (non-Javadoc)
         * @see javax.swing.event.ListSelectionListener#valueChanged(
         * javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            AbstractNotificationConstraintEditor activeConstraintEditor = (AbstractNotificationConstraintEditor)m_activeConstraintsList.getSelectedValue();
            if(activeConstraintEditor == null) {
                getAddButton().setEnabled(false);
                getRemoveButton().setEnabled(false);
            } else {
                // Shows the selected editor and its constraint's description. Clearing the
                // available list fires that list's handler, which disables both buttons before the
                // two lines below enable only Remove.
                setConstraintEditor(activeConstraintEditor);
                m_availableConstraintsList.clearSelection();
                getAddButton().setEnabled(false);
                getRemoveButton().setEnabled(true);
            }
        }
    }

    /**
     * Creates a new WizardConstraintSelectionPanel object.
     *
     * @param parent
     */
    public WizardConstraintSelectionPanel(WizardRuleCreationPanel parent) {
        super(parent);
    }

    /**
     * Method setConstraintHolder.
     * @param constraintHolder NotificationConstraintHolder
     */
    public void setConstraintHolder(NotificationConstraintHolder constraintHolder) {
        //clear
        m_activeConstraintsListModel.clear();
        // The active model was just cleared, so a null holder leaves it empty; this relies on
        // getConstraintPanel having created the model already.
        if(constraintHolder != null) {
            //add constraints
            Iterator constraintIter = constraintHolder.getConstraintList().iterator();
            while(constraintIter.hasNext()) {
                AbstractNotificationConstraint constraint = (AbstractNotificationConstraint) constraintIter.next();
                // Each constraint gets an editor from the registry entry for its runtime class, in
                // the holder's list order; this path performs no check for duplicate classes.
                RegistryEntry entry = NotificationModel.getEntryForClass(constraint.getClass());
                AbstractEditor editor = entry.createEditorInstanceFor(constraint);
                m_activeConstraintsListModel.addElement(editor);
            }
        } else {
            //clear constraintEditor
            setConstraintEditor(null);
            // m_constraintEditorPanel is read directly here and in setConstraintEditor, so
            // getConstraintEditorPanel must already have created it.
            m_constraintEditorPanel.setShowContent(false);
        }
        //select the first available constraint
        m_availableConstraintsList.setSelectedIndex(0);
        //set add button to enabled
        getAddButton().setEnabled(true);
        //set remove button to disabled
        getRemoveButton().setEnabled(false);
    }

    /**
     * Method getConstraintHolder.
     * @return The selected constraint holder.
     */
    public NotificationConstraintHolder getConstraintHolder() {
        // A new holder is built on every call from the editors currently in the active list.
        NotificationConstraintHolder holder = new NotificationConstraintHolder();
        for(int i = 0; i < getConstraintsCount(); i++) {
            AbstractNotificationConstraintEditor editor =
                (AbstractNotificationConstraintEditor)m_activeConstraintsListModel.getElementAt(i);
            // Constraints are added in active-list order; an empty list yields an empty holder.
            holder.addConstraint(editor.getConstraint());
        }
        return holder;
    }

    /**
     * Method getConstraintsCount.
     * @return int
     */
    public int getConstraintsCount() {
        return m_activeConstraintsListModel.getSize();
    }

    public void setModel(Object model) {
        // null is accepted and empties the active list; any other type is rejected.
        if(model != null && !(model instanceof NotificationConstraintHolder)) {
            throw new IllegalArgumentException("Model must be a NotificationConstraintHolder");
        }
        setConstraintHolder((NotificationConstraintHolder)model);
    }

    public Object getModel() {
        return getConstraintHolder();
    }

    public String getProblemMessage() {
        // Always null, because constraints are optional and an empty active list is a valid
        // result.
        return null;
    }

    /**
     * Method getContentPanel.
     * @return JPanel
     */
    protected JPanel getContentPanel() {
        if(m_contentPanel == null) {
            m_contentPanel = new JPanel();
            m_contentPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();

            // Same two-cell row as the action step: the constraint panel and the description share
            // extra width evenly.
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.gridwidth = 1;
            m_contentPanel.add(getConstraintPanel(), constraints);

            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.gridwidth = 1;
            m_contentPanel.add(getConstraintDescriptionPanel(), constraints);
        }
        return m_contentPanel;
    }

    protected String getDescription() {
        return
            "Here you can select constraints for your rule. This step is " +
            "optional and only necessary if you wish to constrain under what " +
            "conditions the rule will fire. All the active " +
            "constraints have to be fulfilled for a rule to trigger.";
    }

    protected String getTitle() {
        return "Select constraint(s) (optional)";
    }

    /**
     * Anchor class for Class.getResource when loading the button icons; whichever button is built
     * first loads it, and the second button then reuses it.
     */
    static Class resourceAnchorClass;

    /**
     * Method getAddButton.
     * @return JButton
     */
    private JButton getAddButton() {
        if(m_addButton == null) {
            m_addButton = new JButton("Add");
            m_addButton.setActionCommand(COMMAND_ADD_CONSTRAINT);
            // getResource resolves the relative icon name against the anchor class's package.
            m_addButton.setIcon(
                    new ImageIcon((resourceAnchorClass != null ? resourceAnchorClass :
                    (resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor"))).
                    getResource("down_arrow.gif")));
            m_addButton.setHorizontalTextPosition(SwingConstants.LEFT);
            m_addButton.addActionListener(new ConstraintButtonHandler());
            m_addButton.setMargin(new Insets(0, 0, 0, 0));
        }
        return m_addButton;
    }

    /**
     * Method getAvailableConstraintsListModel.
     * @return DefaultListModel
     */
    private DefaultListModel getAvailableConstraintsListModel() {
        if(m_availableConstraintsListModel == null) {
            m_availableConstraintsListModel = new DefaultListModel();
            Iterator i = NotificationModel.getAvailableConstraints().iterator();
            while(i.hasNext()) {
                m_availableConstraintsListModel.addElement(i.next());
            }
        }
        return m_availableConstraintsListModel;
    }

    /**
     * Method getConstraintButtonPanel.
     * @return JPanel
     */
    private JPanel getConstraintButtonPanel() {
        if(m_constraintButtonPanel == null) {
            // Anonymous subclass whose isCollapsed always returns true; GridLayout(1, 2) places
            // Add and Remove side by side in one row.
            m_constraintButtonPanel = new AbstractSwitchPanel(new GridLayout(1, 2)) {
                public boolean isCollapsed() {
                    return true;
                }
            };
            m_constraintButtonPanel.add(getAddButton());
            m_constraintButtonPanel.add(getRemoveButton());
        }
        return m_constraintButtonPanel;
    }

    /**
     * Method getConstraintDescriptionPanel.
     * @return WizardDescriptionPanel
     */
    private WizardDescriptionPanel getConstraintDescriptionPanel() {
        if(m_constraintDescriptionPanel == null) {
            m_constraintDescriptionPanel = new WizardDescriptionPanel();
            m_constraintDescriptionPanel.setTitleCaption("Constraint description");
            m_constraintDescriptionPanel.setActionDescription(TEXT_SELECT_CONSTRAINT);
        }
        return m_constraintDescriptionPanel;
    }

    /**
     * Method setConstraintEditor.
     * @param constraintEditor AbstractNotificationConstraintEditor
     */
    private void setConstraintEditor(AbstractNotificationConstraintEditor constraintEditor) {
        m_constraintEditor = constraintEditor;
        if(m_constraintEditor == null) {
            // With no editor, the area shows a new placeholder while the description panel keeps
            // its previous text.
            m_constraintEditorPanel.setContent(getEmptyConstraintEditorPanel());
        } else {
            m_constraintEditorPanel.setContent(m_constraintEditor);
            // The description follows the constraint held by the editor being shown.
            getConstraintDescriptionPanel().
                    setActionDescription(constraintEditor.getConstraint().getDescription());
        }
    }

    /**
     * Method getConstraintEditorPanel.
     * @return SwitchPanel
     */
    private SwitchPanel getConstraintEditorPanel() {
        if(m_constraintEditorPanel == null) {
            // Starts with the no-active-constraint placeholder and setShowContent(false); the
            // Remove branch restores a placeholder of the same kind.
            m_constraintEditorPanel = new SwitchPanel(
                getNoActiveConstraintEditorPanel());
            m_constraintEditorPanel.setShowContent(false);
            m_constraintEditorPanel.setRespectPreferredSize(true);
        }
        return m_constraintEditorPanel;
    }

    /**
     * Method getConstraintPanel.
     * @return JPanel
     */
    private JPanel getConstraintPanel() {
        if(m_constraintPanel == null) {
            JPanel tmpPanel = new JPanel(new BorderLayout());
            tmpPanel.add(new JLabel("Available Constraints"), BorderLayout.NORTH);

            // Children are added to the SwitchPanelLayout container in this order: available pane,
            // button panel, active pane, editor area.
            m_constraintPanel = new JPanel(new SwitchPanelLayout());
            m_availableConstraintsList = new JList(
                    getAvailableConstraintsListModel());
            m_availableConstraintsList.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION
            );
            m_availableConstraintsList.addListSelectionListener(
                new AvailableConstraintSelectionHandler()
            );
            tmpPanel.add(new JScrollPane(m_availableConstraintsList), BorderLayout.CENTER);

            m_constraintPanel.add(tmpPanel);
            m_constraintPanel.add(getConstraintButtonPanel());

            // The active model is created here rather than lazily, which is why
            // setConstraintHolder, getConstraintHolder and alreadyCreated depend on this method
            // having run.
            m_activeConstraintsListModel = new DefaultListModel();
            m_activeConstraintsList = new JList(m_activeConstraintsListModel);
            m_activeConstraintsList.addListSelectionListener(
                new ActiveConstraintSelectionHandler()
            );
            m_activeConstraintsList.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION
            );
            tmpPanel = new JPanel(new BorderLayout());
            tmpPanel.add(new JLabel("Active Constraints"), BorderLayout.NORTH);
            tmpPanel.add(new JScrollPane(m_activeConstraintsList), BorderLayout.CENTER);

            m_constraintPanel.add(tmpPanel);
            m_constraintPanel.add(getConstraintEditorPanel());
            m_constraintPanel.setBorder(new EtchedBorder());
        }
        return m_constraintPanel;
    }

    /**
     * Method getEmptyConstraintEditorPanel.
     * @return JPanel
     */
    private JPanel getEmptyConstraintEditorPanel() {
        JPanel content = new JPanel(new BorderLayout());
        content.setName("Constraint settings");
        content.add(new JLabel(TEXT_SELECT_CONSTRAINT));
        return content;
    }

    /**
     * Method getNoActiveConstraintEditorPanel.
     * @return JPanel
     */
    private JPanel getNoActiveConstraintEditorPanel() {
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(new JLabel("Select active constraint"), BorderLayout.CENTER);
        tmpPanel.setName("Constraint settings");
        return tmpPanel;
    }

    /**
     * Method getRemoveButton.
     * @return JButton
     */
    private JButton getRemoveButton() {
        if(m_removeButton == null) {
            m_removeButton = new JButton("Remove");
            m_removeButton.setActionCommand(COMMAND_REMOVE_CONSTRAINT);
            m_removeButton.setIcon(
                    new ImageIcon((resourceAnchorClass != null ? resourceAnchorClass :
                    (resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor"))).
                    getResource("up_arrow.gif")));
            m_removeButton.setHorizontalTextPosition(SwingConstants.LEFT);
            m_removeButton.addActionListener(new ConstraintButtonHandler());
            m_removeButton.setMargin(new Insets(0, 0, 0, 0));
        }
        return m_removeButton;
    }

    /**
     * Method createNewConstraint.
     * @param entry RegistryEntry
     * @return Returns AbstractNotificationConstraint
     */
    private AbstractNotificationConstraint createNewConstraint(RegistryEntry entry) {
        try {
            // Creates the constraint through the registered class's accessible no-argument
            // constructor, and the cast expects an AbstractNotificationConstraint.
            return (AbstractNotificationConstraint)entry.getRegisteredClass().newInstance();
        }
        catch (InstantiationException ie) {
            // Either failure is passed to the GUI manager, and null goes back to the Add branch.
            ManagementConsole.getInstance().getGUIManager().handleException(ie);
            return null;
        }
        catch (IllegalAccessException iae) {
            ManagementConsole.getInstance().getGUIManager().handleException(iae);
            return null;
        }
    }

    /**
     * This method checks if the constraint class is already selected in the
     * given context.
     * @param cl class to be tested
     * @return returns boolean
     */
    private boolean alreadyCreated(Class cl) {
        // Linear scan of the active editors; the identity test means a subclass of cl does not
        // count as a match.
        for(int i = 0; i < m_activeConstraintsListModel.size(); i++) {
            if(((AbstractNotificationConstraintEditor)(m_activeConstraintsListModel.
                    getElementAt(i))).getEditedClass() == cl) {return true;}
        }
        return false;
    }

    // load class
    static Class loadClass(String className) {
      try {
        return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
        // lookup can sit inside the icon expressions without a throws clause.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}

/*
 * Provides the action step of a rule-creation wizard: a single-selection list of registered
 * notification actions, a switchable area that holds the chosen action's editor, and a description
 * panel beside them. When the user picks a list entry, the selection handler builds a new editor
 * from that entry. setAction and setModel instead select the entry for an existing action and
 * install an editor bound to that action. getAction, getModel and getProblemMessage all derive
 * their answers from the current editor. The list is created inside getActionPanel, which
 * getContentPanel calls, so that must run before setAction receives a non-null action.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.notification.NotificationAction;
import com.lansatra.console.notification.RegistryEntry;
import com.lansatra.console.widget.SwitchPanel;
import com.lansatra.console.widget.SwitchPanelLayout;
import com.lansatra.console.widget.WizardDescriptionPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WizardActionSelectionPanel extends WizardRuleSubPanel {

    /**
     * Placeholder text for the description panel, shown at creation and again whenever the editor
     * is cleared.
     */
    private static final String TEXT_SELECT_ACTION = "Select an action.";

    private WizardDescriptionPanel m_actionDescriptionPanel;
    private JPanel m_actionPanel;
    private SwitchPanel m_actionEditorPanel;
    private JPanel m_contentPanel;
    private DefaultListModel m_availableActionsListModel;
    private JList m_availableActionsList;

    /**
     * Editor for the chosen action, or null; getAction reads the action from it, so it is the only
     * source of this step's result.
     */
    private AbstractNotificationActionEditor m_actionEditor;

    /* Handlers */
    class ActionSelectionHandler implements ListSelectionListener {
        /* (non-Javadoc)
         * @see javax.swing.event.ListSelectionListener#valueChanged(
         * javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while the selection is still moving, so an editor is
            // built once per settled selection.
            if(e.getValueIsAdjusting()) return;
            RegistryEntry selectedActionEntry = (RegistryEntry)m_availableActionsList.getSelectedValue();
            if(selectedActionEntry == null) {
                // An empty selection resets the editor area and the description to their
                // placeholders.
                setActionEditor(null);
            } else {
                // Each settled selection builds a new editor from the registry entry, so values
                // entered in the previous editor are not carried over.
                setActionEditor((AbstractNotificationActionEditor)selectedActionEntry.createEditorInstance());
            }
            // Completion is checked again because getProblemMessage depends on the editor just
            // installed.
            WizardActionSelectionPanel.super.revalidateCompletion();
        }
    }

    /**
     * Creates a new WizardActionSelectionPanel object.
     *
     * @param parent
     */
    public WizardActionSelectionPanel(WizardRuleCreationPanel parent) {
        super(parent);
    }

    /**
     * Method setAction.
     * @param action The new action to set.
     */
    public void setAction(NotificationAction action) {
        if(action != null) {
            // The entry is looked up by the action's runtime class, so the list highlights the
            // matching action type.
            RegistryEntry entry = NotificationModel.getEntryForClass(action.getClass());
            // Selecting the entry fires ActionSelectionHandler, which installs a new editor from
            // the entry; the next line must come after this so the editor bound to the given
            // action replaces it. If the entry is already selected, no event fires and only the
            // next line takes effect.
            m_availableActionsList.setSelectedValue(entry, true);
            setActionEditor((AbstractNotificationActionEditor)entry.createEditorInstanceFor(action));
        } else {
            setActionEditor(null);
        }
    }

    /**
     * Method getAction.
     * @return The selected action.
     */
    public NotificationAction getAction() {
        if(getActionEditor() != null) return getActionEditor().getAction();
        return null;
    }

    public void setModel(Object model) {
        // null is accepted and clears the editor; any other object that is not an action is
        // rejected.
        if(model != null && !(model instanceof NotificationAction)) {
            throw new IllegalArgumentException("Model must be a NotificationAction");
        }
        setAction((NotificationAction)model);
    }

    public Object getModel() {
        return getAction();
    }

    public String getProblemMessage() {
        // The step counts as incomplete until an editor exists and yields an action; a null return
        // means there is no problem to report.
        if(getAction() == null) return "Please select an action.";
        return null;
    }

    protected JPanel getContentPanel() {
        if(m_contentPanel == null) {
            m_contentPanel = new JPanel();
            m_contentPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();

            // Both children share one row with equal weights, so the action panel and the
            // description split extra width evenly and stretch to fill the cell.
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.gridwidth = 1;
            m_contentPanel.add(getActionPanel(), constraints);

            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.gridwidth = 1;
            m_contentPanel.add(getActionDescriptionPanel(), constraints);
        }
        return m_contentPanel;
    }

    protected String getDescription() {
        return "Here you can select what action you would " +
               "like your rule to perform when triggered. " +
               "You can change the default values for some of " +
               "these actions in the preferences dialog.";
    }

    protected String getTitle() {
        return "Select action";
    }

    /**
     * Method getActionDescriptionPanel.
     * @return WizardDescriptionPanel
     */
    private WizardDescriptionPanel getActionDescriptionPanel() {
        if(m_actionDescriptionPanel == null) {
            m_actionDescriptionPanel = new WizardDescriptionPanel();
            m_actionDescriptionPanel.setTitleCaption("Action description");
            m_actionDescriptionPanel.setActionDescription(TEXT_SELECT_ACTION);
        }
        return m_actionDescriptionPanel;
    }

    /**
     * Method setActionEditor.
     * @param actionEditor AbstractNotificationActionEditor
     */
    private void setActionEditor(AbstractNotificationActionEditor actionEditor) {
        m_actionEditor = actionEditor;
        if(m_actionEditor == null) {
            // With no editor, the switch panel receives a newly built placeholder and the
            // description returns to the prompt text.
            getActionEditorPanel().setContent(getEmptyActionEditorPanel());
            getActionDescriptionPanel().setActionDescription(TEXT_SELECT_ACTION);
        } else {
            getActionEditorPanel().setContent(actionEditor);
            // The description comes from the action held by the editor, so it always matches the
            // action that editor was built for.
            getActionDescriptionPanel().setActionDescription(actionEditor.getAction().getDescription());
        }
    }

    /**
     * Method getActionEditor.
     * @return AbstractNotificationActionEditor
     */
    private AbstractNotificationActionEditor getActionEditor() {
        return m_actionEditor;
    }

    /**
     * Method getActionEditorPanel.
     * @return SwitchPanel
     */
    private SwitchPanel getActionEditorPanel() {
        if(m_actionEditorPanel == null) {
            // Initial switch-panel content, used before any editor is installed; the panel is
            // created with setShowContent(false).
            JPanel content = new JPanel(new BorderLayout());
            content.setName("Action settings");
            content.add(new JLabel("Select an action!"));
            m_actionEditorPanel = new SwitchPanel(content);
            m_actionEditorPanel.setShowContent(false);
            m_actionEditorPanel.setRespectPreferredSize(true);
        }
        return m_actionEditorPanel;
    }

    /**
     * Method getActionPanel.
     * @return JPanel
     */
    private JPanel getActionPanel() {
        if(m_actionPanel == null) {
            // The list is built on the lazily filled model, so the registered actions are read
            // only once, here.
            m_availableActionsList = new JList(getAvailableActionsListModel());

            JPanel tmpPanel = new JPanel(new BorderLayout());
            tmpPanel.add(new JLabel("Actions"), BorderLayout.NORTH);
            tmpPanel.add(new JScrollPane(m_availableActionsList), BorderLayout.CENTER);

            // The list pane and the editor switch panel are the two children of a
            // SwitchPanelLayout container, added in that order.
            m_actionPanel = new JPanel(new SwitchPanelLayout());
            m_actionPanel.add(tmpPanel);
            m_actionPanel.add(getActionEditorPanel());

            m_actionPanel.setBorder(new EtchedBorder());

            // Single selection guarantees that getSelectedValue names the one entry the handler
            // turns into an editor.
            m_availableActionsList.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION
            );
            m_availableActionsList.addListSelectionListener(new ActionSelectionHandler());
        }
        return m_actionPanel;
    }

    /**
     * Method getAvailableActionsListModel.
     * @return DefaultListModel
     */
    private DefaultListModel getAvailableActionsListModel() {
        if(m_availableActionsListModel == null) {
            m_availableActionsListModel = new DefaultListModel();
            // Copies the registered actions on the first call only; the model then keeps the
            // entries as they were at that time.
            Iterator iter = NotificationModel.getAvailableActions().iterator();
            while(iter.hasNext()) {
                m_availableActionsListModel.addElement(iter.next());
            }
        }
        return m_availableActionsListModel;
    }

    /**
     * Method getEmptyActionEditorPanel.
     * @return JPanel
     */
    private JPanel getEmptyActionEditorPanel() {
        // A new placeholder is built on every call instead of reusing one instance.
        JPanel content = new JPanel(new BorderLayout());
        content.setName("Action settings");
        content.add(new JLabel("Select an action."));
        return content;
    }
}

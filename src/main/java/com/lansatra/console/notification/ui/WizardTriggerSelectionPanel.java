/*
 * Wizard page for picking the notification type a rule triggers on and configuring its threshold
 * and timing. The type list is filled once from NotificationTypeRegistry. Selecting a type, either
 * by the user through TriggerSelectionHandler or through setTrigger, swaps in a
 * ValueEvaluatorEditor for that type's evaluator class and updates the description text.
 * getTrigger builds a new NotificationTrigger from the selected type, the current evaluator editor
 * and the AdvancedTriggerSettingsEditor's trigger-on, limit and sustain values. m_trigger keeps
 * the last loaded trigger so a newly created evaluator editor can be prefilled.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.NotificationTrigger;
import com.lansatra.console.notification.NotificationType;
import com.lansatra.console.notification.NotificationTypeRegistry;
import com.lansatra.console.notification.ValueEvaluator;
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

public class WizardTriggerSelectionPanel extends WizardRuleSubPanel {

    /**
     * Shown both as the threshold placeholder label and as the description text while no type is
     * selected.
     */
    private static final String TEXT_SELECT_TRIGGER = "Please select a trigger.";

    private JPanel m_contentPanel;
    private JPanel m_triggerTypePanel;
    private SwitchPanel m_advancedTriggerOptionsPanel;
    private SwitchPanel m_triggerThresholdPanel;
    private WizardDescriptionPanel m_triggerDescriptionPanel;
    private DefaultListModel m_triggerTypeListModel;
    private JList m_triggerTypeList;

    private AdvancedTriggerSettingsEditor m_triggerSettingsEditor;
    private ValueEvaluatorEditor m_evaluatorEditor;

    /**
     * Trigger last passed to setTrigger, read only by setEvaluatorEditor to prefill a new editor.
     * It is not cleared when the user picks another type, so later editors are also offered this
     * trigger's evaluator through initValuesFor.
     */
    private NotificationTrigger m_trigger;

    public WizardTriggerSelectionPanel(WizardRuleCreationPanel parent) {
        super(parent);
    }

    @Override
    public void setModel(Object model) {
        if (model != null && !(model instanceof NotificationTrigger) ) {
            throw new IllegalArgumentException("Model must be a NotificationTrigger");
        }
        setTrigger((NotificationTrigger)model);
    }

    @Override
    public Object getModel() {
        return getTrigger();
    }

    @Override
    public String getProblemMessage() {
        // Only the selection is checked here; threshold and timing values are not validated by
        // this page.
        if (getSelectedTriggerType() == null) {
            return "Please select a trigger type.";
        }
        return null;
    }

    public void setTrigger(NotificationTrigger trigger) {
        // Stored first, so the editor created by the selection events below is prefilled from it.
        m_trigger = trigger;
        if (trigger != null) {
            getTriggerTypeList().setSelectedValue(trigger.getNotificationType(), true);
            // If the type is already selected, setSelectedValue fires no event, so this call makes
            // sure the editor is rebuilt and prefilled. When an event does fire, the handler has
            // already done the same work once.
            onSelectedTriggerChange(trigger.getNotificationType());
            getTriggerSettingsEditor().resetFor(trigger);
        } else {
            // Clearing fires the handler if something was selected; the explicit call still puts
            // the placeholder and default description in place when nothing was.
            getTriggerTypeList().clearSelection();
            onSelectedTriggerChange(null);
            getTriggerSettingsEditor().reset();
        }
    }

    public NotificationTrigger getTrigger() {
        // Uses whichever editor the last selection change installed; a new trigger is built on
        // each call.
        ValueEvaluator valueEval = m_evaluatorEditor.createValueEvaluator();
        NotificationTrigger trigger = new NotificationTrigger(getSelectedTriggerType(), valueEval);
        trigger.setTriggerOn(getTriggerSettingsEditor().getTriggerOn());
        // The casts narrow the settings editor's values to int for the trigger.
        trigger.setLimitTime((int)getTriggerSettingsEditor().getLimitPeriod());
        trigger.setSustainTime((int)getTriggerSettingsEditor().getSustainTime());
        return trigger;
    }

    public DefaultListModel getTriggerTypeListModel() {
        if (m_triggerTypeListModel == null) {
            m_triggerTypeListModel = new DefaultListModel();
            // Filled only on the first call, so types registered later do not appear in the list.
            Iterator i = NotificationTypeRegistry.getRegisteredTypes().iterator();
            while (i.hasNext()) {
                m_triggerTypeListModel.addElement(i.next());
            }
        }
        return m_triggerTypeListModel;
    }

    protected JPanel getContentPanel() {
        if (m_contentPanel == null) {
            m_contentPanel = new JPanel(new GridBagLayout());
            m_contentPanel.setLayout(new GridBagLayout());

            // Two equal-weight columns in row 1: the type list stack on the left and the
            // description on the right, both filling their cells.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.gridwidth = 1;
            m_contentPanel.add(getLeftPanel(), constraints);

            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1;
            constraints.weighty = 1.0;
            constraints.gridwidth = 1;
            m_contentPanel.add(getTriggerDescriptionPanel(), constraints);
        }
        return m_contentPanel;
    }

    protected String getDescription() {
        return "Please select what kind of event the rule should trigger on.";
    }

    @Override
    protected String getTitle() {
        return "Select trigger";
    }

    private JPanel getAdvancedTriggerOptionsPanel() {
        if (m_advancedTriggerOptionsPanel == null) {
            // Wraps the settings editor and starts collapsed.
            m_advancedTriggerOptionsPanel = new SwitchPanel(getTriggerSettingsEditor());
            m_advancedTriggerOptionsPanel.setShowContent(false);
            m_advancedTriggerOptionsPanel.setRespectPreferredSize(true);
        }
        return m_advancedTriggerOptionsPanel;
    }

    /**
     * A new placeholder is built on each call, so every reset gets its own component.
     */
    private JPanel getEmptyThresholdPanel() {
        JPanel content = new JPanel(new BorderLayout());
        content.setName("Trigger threshold");
        content.add(new JLabel(TEXT_SELECT_TRIGGER));
        return content;
    }

    private void setEvaluatorEditor(ValueEvaluatorEditor evaluatorEditor) {
        m_evaluatorEditor = evaluatorEditor;

        // With no type selected, the placeholder is shown and the threshold section collapsed.
        if (m_evaluatorEditor == null) {
            getTriggerThresholdPanel().setContent(getEmptyThresholdPanel());
            getTriggerThresholdPanel().setShowContent(false);
        } else {
            // The new editor replaces the content, but the section's show state is left as it was.
            getTriggerThresholdPanel().setContent(m_evaluatorEditor);
            if (m_trigger != null) {
                m_evaluatorEditor.initValuesFor(m_trigger.getValueEvaluator());
            }
        }
    }

    private JPanel getLeftPanel() {
        if (m_triggerTypePanel == null) {
            // Stacks the type list, the threshold section and the advanced options in that order.
            m_triggerTypePanel = new JPanel(new SwitchPanelLayout());
            JPanel typeList = new JPanel(new BorderLayout());
            typeList.add(new JLabel("Triggers"), BorderLayout.NORTH);
            typeList.add(new JScrollPane(getTriggerTypeList()), BorderLayout.CENTER);
            m_triggerTypePanel.add(typeList);
            m_triggerTypePanel.add(getTriggerThresholdPanel());
            m_triggerTypePanel.add(getAdvancedTriggerOptionsPanel());

            m_triggerTypePanel.setBorder(new EtchedBorder());
        }
        return m_triggerTypePanel;
    }

    private NotificationType getSelectedTriggerType() {
        return (NotificationType)getTriggerTypeList().getSelectedValue();
    }

    private WizardDescriptionPanel getTriggerDescriptionPanel() {
        if (m_triggerDescriptionPanel == null) {
            m_triggerDescriptionPanel = new WizardDescriptionPanel();
            m_triggerDescriptionPanel.setTitleCaption("Trigger description");
            m_triggerDescriptionPanel.setActionDescription(TEXT_SELECT_TRIGGER);
        }
        return m_triggerDescriptionPanel;
    }

    private AdvancedTriggerSettingsEditor getTriggerSettingsEditor() {
        if (m_triggerSettingsEditor == null) {
            m_triggerSettingsEditor = new AdvancedTriggerSettingsEditor();
        }
        return m_triggerSettingsEditor;
    }

    private SwitchPanel getTriggerThresholdPanel() {
        if (m_triggerThresholdPanel == null) {
            m_triggerThresholdPanel = new SwitchPanel(getEmptyThresholdPanel());
            m_triggerThresholdPanel.setRespectPreferredSize(true);
            m_triggerThresholdPanel.setShowContent(false);
        }
        return m_triggerThresholdPanel;
    }

    private JList getTriggerTypeList() {
        if (m_triggerTypeList == null) {
            m_triggerTypeList = new JList(getTriggerTypeListModel());
            // Single selection, so getSelectedValue is the only chosen type.
            m_triggerTypeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            m_triggerTypeList.addListSelectionListener(new TriggerSelectionHandler());
        }
        return m_triggerTypeList;
    }

    private void onSelectedTriggerChange(NotificationType type) {
        if (type != null) {
            // A new editor is created on every change, so values typed into the previous editor
            // are dropped unless m_trigger refills them.
            setEvaluatorEditor(ValueEvaluatorEditor.createEditorFor(type.getEvaluatorClass()));
            getTriggerDescriptionPanel().setActionDescription(type.getDescription());
        } else {
            setEvaluatorEditor(null);
            getTriggerDescriptionPanel().setActionDescription(TEXT_SELECT_TRIGGER);
        }
    }

    class TriggerSelectionHandler implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events, such as those during a drag, are skipped; the work runs once on
            // the settled selection.
            if (e.getValueIsAdjusting()) {
                return;
            }

            if (getTriggerTypeList().getSelectedValue()== null) {
                onSelectedTriggerChange(null);
            } else {
                onSelectedTriggerChange((NotificationType)getTriggerTypeList().getSelectedValue());
            }

            // Completion is rechecked after each settled selection so getProblemMessage reflects
            // the new choice.
            WizardTriggerSelectionPanel.super.revalidateCompletion();
        }

    }
}

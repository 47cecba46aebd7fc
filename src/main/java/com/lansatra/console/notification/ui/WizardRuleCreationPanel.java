/*
 * Maps a NotificationRule onto four wizard pages (name, trigger, action, constraints) and back.
 * setRule pushes each rule field into its page, using a shared empty rule when given null. getRule
 * builds a new rule from what the pages currently hold on every call. Each page is created lazily
 * by its getter with this panel as parent, and getSubPanels hands them to the base class in the
 * order name, trigger, action, constraints.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.NotificationRule;
import com.lansatra.console.widget.AbstractWizardPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RootPaneContainer;

public class WizardRuleCreationPanel extends AbstractWizardPanel {

    /**
     * Used by setRule in place of null: an empty name and null trigger, constraint holder and
     * action, so each page loads its empty state. One instance is shared by all panels and is only
     * read here.
     */
    private static final NotificationRule THE_EMPTY_RULE = new NotificationRule("", null, null, null);

    private WizardRuleNamePanel                 m_ruleNamePanel;
    private WizardTriggerSelectionPanel         m_triggerSelectionPanel;
    private WizardActionSelectionPanel          m_actionSelectionPanel;
    private WizardConstraintSelectionPanel      m_constraintSelectionPanel;

    /**
     * Built once by getSubPanels and returned unchanged afterwards.
     */
    private List m_subPanels;

    public WizardRuleCreationPanel(RootPaneContainer parent) {
        super(parent);
    }

    @Override
    public void setModel(Object model) {
        // Models of any other type are ignored without error, unlike the sub-pages, which throw.
        if (model == null || model instanceof NotificationRule) {
            setRule((NotificationRule) model);
        }
    }

    @Override
    public Object getModel() {
        return getRule();
    }

    public void setRule(NotificationRule rule) {
        if (rule == null) {
            rule = THE_EMPTY_RULE;
        }

        getRuleNamePanel().setRuleName(rule.getName());
        getTriggerSelectionPanel().setTrigger(rule.getTrigger());
        getActionSelectionPanel().setAction(rule.getAction());
        getConstraintSelectionPanel().setConstraintHolder(rule.getConstraintHolder());
    }

    public NotificationRule getRule() {
        // The constructor takes the constraint holder before the action, which is the reverse of
        // the order setRule reads them in.
        NotificationRule newRule = new NotificationRule(
                                          getRuleNamePanel().getRuleName(),
                                          getTriggerSelectionPanel().getTrigger(),
                                          getConstraintSelectionPanel().getConstraintHolder(),
                                          getActionSelectionPanel().getAction()
                                          );
        return newRule;
    }

    @Override
    protected List getSubPanels() {
        // Built on the first call; calling the lazy getters here creates any page not yet
        // requested.
        if (m_subPanels == null) {
            m_subPanels = new ArrayList(4);
            m_subPanels.add(getRuleNamePanel());
            m_subPanels.add(getTriggerSelectionPanel());
            m_subPanels.add(getActionSelectionPanel());
            m_subPanels.add(getConstraintSelectionPanel());
        }
        return m_subPanels;
    }

    /**
     * Each page getter creates its page on the first call and returns the same instance
     * afterwards.
     */
    private WizardActionSelectionPanel getActionSelectionPanel() {
        if (m_actionSelectionPanel == null) {
            m_actionSelectionPanel = new WizardActionSelectionPanel(this);
        }
        return m_actionSelectionPanel;
    }

    private WizardConstraintSelectionPanel getConstraintSelectionPanel() {
        if (m_constraintSelectionPanel == null) {
            m_constraintSelectionPanel = new WizardConstraintSelectionPanel(this);
        }
        return m_constraintSelectionPanel;
    }

    private WizardRuleNamePanel getRuleNamePanel() {
        if (m_ruleNamePanel == null) {
            m_ruleNamePanel = new WizardRuleNamePanel(this);
        }
        return m_ruleNamePanel;
    }

    private WizardTriggerSelectionPanel getTriggerSelectionPanel() {
        if (m_triggerSelectionPanel == null) {
            m_triggerSelectionPanel = new WizardTriggerSelectionPanel(this);
        }
        return m_triggerSelectionPanel;
    }



}

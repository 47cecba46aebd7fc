/*
 * Base for the rule wizard pages. It keeps a typed reference to the owning WizardRuleCreationPanel
 * alongside what WizardSubPanel receives.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.widget.WizardSubPanel;

public abstract class WizardRuleSubPanel extends WizardSubPanel {

    private WizardRuleCreationPanel m_parent;

    public WizardRuleSubPanel(WizardRuleCreationPanel parent) {
        super(parent);
        m_parent = parent;
    }

    protected WizardRuleCreationPanel getParentRulePanel() {
        return m_parent;
    }

}

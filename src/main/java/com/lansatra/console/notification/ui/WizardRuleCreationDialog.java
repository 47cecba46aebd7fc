/*
 * Hosts the rule wizard panel in a fixed 640 by 480 dialog, centered on screen, and turns the
 * wizard's finish result into a model change. The constructor builds the panel and registers the
 * dialog as its finish listener. setEditedRule decides whether finishing replaces an existing rule
 * or adds a new one. On a non-null result the rule is saved to NotificationModel, change listeners
 * are notified, and the owner pane's rule list selects the saved rule; the dialog is disposed in
 * either case.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;
import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.notification.NotificationRule;
import com.lansatra.console.page.NotificationEditorDetailPane;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.WizardFinishListener;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.event.ChangeListener;

public class WizardRuleCreationDialog extends JDialog implements ChangeProvider, WizardFinishListener {
    private WizardRuleCreationPanel m_creationPanel;
    private final NotificationEditorDetailPane m_owner;

    private final ChangeListenerDelegate m_changeDelegate;
    /**
     * Rule given to setEditedRule. When it is non-null, saveRule replaces it instead of adding, so
     * it must be set before the wizard finishes; null means the finish creates a new rule.
     */
    private NotificationRule m_originalRule;

    public WizardRuleCreationDialog(NotificationEditorDetailPane owner) {
        super(ManagementConsole.getInstance());
        m_owner = owner;
        m_changeDelegate = new ChangeListenerDelegate(this);
        buildUI();
    }

    public void setEditedRule(NotificationRule rule) {
        m_originalRule = rule;
        m_creationPanel.setRule(rule);
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        getChangeDelegate().addChangeListener(l);
    }

    @Override
    public void onFinish(Object result) {
        // A null result skips saving and selection, but the dialog is still disposed below.
        if (result != null) {
            saveRule((NotificationRule)result);
            // Runs after saveRule and its change notification, so the value selected is the rule
            // just stored.
            m_owner.getAvailableRulesList().setSelectedValue(result, true);
        }

        dispose();
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        getChangeDelegate().removeChangeListener(l);
    }

    public void reset() {
        m_creationPanel.reset();
    }

    private ChangeListenerDelegate getChangeDelegate() {
        return m_changeDelegate;
    }

    private void buildUI() {
        setSize(640, 480);
        UIToolkit.centerWindowOnScreen(this);
        getContentPane().setLayout(new BorderLayout());

        m_creationPanel = new WizardRuleCreationPanel(this);
        getContentPane().add(m_creationPanel, BorderLayout.CENTER);

        // Registered after the panel is built, so onFinish is the path by which a completed wizard
        // reaches saveRule.
        m_creationPanel.setFinishListener(this);
    }

    private void fireStateChanged() {
        getChangeDelegate().fireStateChanged();
    }

    /**
     * Adds or replaces the rule, then fires the state change so registered listeners see the model
     * after the update.
     */
    private void saveRule(NotificationRule newRule) {
        if (m_originalRule != null) {
            NotificationModel.replaceNotificationRule(m_originalRule, newRule);
        } else {
            NotificationModel.addNotificationRule(newRule);
        }
        fireStateChanged();
    }
}

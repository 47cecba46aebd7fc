/*
 * Wizard page holding a single text field for the rule name and reporting whether the typed name
 * is acceptable. A key listener attached in getContentPanel calls revalidateCompletion on every
 * key release, so completion is rechecked as the user types. getProblemMessage rejects blank names
 * and accepts the name last loaded through setRuleName unchanged. Any other name must be reported
 * free by NotificationModel.isNameAvailable. The layout is built once, on the first
 * getContentPanel call.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.widget.WizardDescriptionPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Panel for naming a notification rule
 */
public class WizardRuleNamePanel extends WizardRuleSubPanel {

    /**
     * Static nested listener that holds the panel explicitly and triggers a completion check after
     * each key.
     */
    private static class NameChangeListener extends KeyAdapter {
        private final WizardRuleNamePanel panel;

        private NameChangeListener(WizardRuleNamePanel panel) {
            this.panel = panel;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Key release comes after the typed character has reached the field, so getRuleName
            // sees the updated text.
            panel.revalidateCompletion();
        }

    }

    private JTextField m_ruleNameTextField = new JTextField();
    private WizardDescriptionPanel m_descriptionPanel;
    private JPanel m_contentPanel;
    /**
     * Name last loaded by setRuleName, and null for a new rule. Keeping it unchanged counts as
     * valid, so editing a rule does not flag its own name as taken.
     */
    private String m_originalName;

    public WizardRuleNamePanel(WizardRuleCreationPanel parent) {
        super(parent);
    }

    @Override
    public void setModel(Object model) {
        // Null is accepted and shows as an empty field.
        if (model != null && !(model instanceof String) ) {
            throw new IllegalArgumentException("Model must be a String");
        }
        setRuleName((String)model);
    }

    @Override
    public Object getModel() {
        return getRuleName();
    }

    @Override
    public String getProblemMessage() {
        // Whitespace-only input counts as empty: "  " trims to "" and yields the prompt.
        if (getRuleName() == null || getRuleName().trim().equals("")) {
            return "Please enter a name.";
        }
        // Exact, case-sensitive match: "CPU" against an original "cpu" falls through to the
        // availability check.
        if (getRuleName().equals(m_originalName)) {
            return null;
        }
        if (!NotificationModel.isNameAvailable(getRuleName())) {
            return "This name is already in use.";
        }
        return null;
    }

    public void setRuleName(String ruleName) {
        // The raw value is stored, null included, before the text is normalised. With a null
        // original, every non-blank name is checked against the model.
        m_originalName = ruleName;
        if (ruleName != null) {
            m_ruleNameTextField.setText(ruleName);
        } else {
            m_ruleNameTextField.setText("");
        }
    }

    public String getRuleName() {
        return m_ruleNameTextField.getText();
    }

    public void onEnterPage() {
        m_ruleNameTextField.requestFocus();
    }

    protected JPanel getContentPanel() {
        if (m_contentPanel == null) {
            // Label in column 0 takes no extra width; the field in column 1 takes the rest of the
            // row and stretches horizontally.
            m_contentPanel = new JPanel(new GridBagLayout());

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridwidth = 1;
            constraints.weightx = 0;
            m_contentPanel.add(new JLabel("Rule name: "), constraints);

            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 2d;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            m_contentPanel.add(m_ruleNameTextField, constraints);
            // Added inside the null check, so the listener is attached only once.
            m_ruleNameTextField.addKeyListener(new NameChangeListener(this));
            m_contentPanel.setBorder(new EtchedBorder());
        }
        return m_contentPanel;
    }


    @Override
    protected String getDescription() {
        return "Enter a descriptive name for your rule, for instance \"CPU Load > 90%\".";
    }

    @Override
    protected String getTitle() {
        return "Name your rule";
    }


}

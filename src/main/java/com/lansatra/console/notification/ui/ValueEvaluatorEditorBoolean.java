/*
 * Editor for the boolean evaluator, which takes no settings: it shows a centered label, creates a
 * new ValueEvaluatorBoolean on request and ignores any evaluator passed to initValuesFor.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.ValueEvaluator;
import com.lansatra.console.notification.ValueEvaluatorBoolean;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class ValueEvaluatorEditorBoolean extends ValueEvaluatorEditor {

    
    private JLabel m_nnLabel = new JLabel("No settings needed");
    
    public ValueEvaluatorEditorBoolean() {
        createGUI();
    }
    
    private void createGUI() {
        setName("Not needed");
        setLayout(new BorderLayout());
        m_nnLabel.setHorizontalAlignment(JLabel.CENTER);
        add(m_nnLabel,BorderLayout.CENTER);
    }
 
    public ValueEvaluator createValueEvaluator() {
        return new ValueEvaluatorBoolean();
    }
    /**
     * Nothing to load, so any evaluator, null included, is accepted without effect.
     */
    public void initValuesFor(ValueEvaluator eval) {
        /* Not needed */
    }
}

/*
 * Edits a maximum threshold through one labeled number field. createValueEvaluator builds a
 * ValueEvaluatorNumberMax from the field read as a double, and initValuesFor shows the maximum of
 * an existing one.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.ValueEvaluator;
import com.lansatra.console.notification.ValueEvaluatorNumberMax;
import com.lansatra.console.widget.NumberTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class ValueEvaluatorEditorNumberMax extends ValueEvaluatorEditor {

   private JLabel m_maxLabel = new JLabel("Max value: ");

    
    private NumberTextField m_maxText = new NumberTextField("0",8);
    
    public ValueEvaluatorEditorNumberMax() {
        createGUI();
    }
 
    public ValueEvaluator createValueEvaluator() {
        return new ValueEvaluatorNumberMax(getMaximum());
    }

    public void initValuesFor(ValueEvaluator eval) {
        // Any other evaluator type, or null, leaves the field as it is.
        if (!(eval instanceof ValueEvaluatorNumberMax)) return;  
        // String.valueOf on a double always prints a decimal part, so a maximum of 90 shows as
        // 90.0.
        m_maxText.setText(String.valueOf(((ValueEvaluatorNumberMax)
                eval).getMax()));
    }
    
    private double getMaximum() {
        return m_maxText.getAsDouble();
    }
    
    private GridBagConstraints createConstraint(int x, int y, 
            double weightx,int gridwidth) {
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = x;
        constr.gridy = y;
        // Label weight 0 and field weight 1 give all spare width to the field, which spans two
        // columns; ipadx adds 4 pixels to each component's width.
        constr.weightx=weightx;
        constr.gridwidth=gridwidth;
        constr.anchor=GridBagConstraints.WEST;
        constr.fill=GridBagConstraints.BOTH;
        constr.ipadx = 4;
        return constr;
        
    }
    
    private void createGUI() {
        setName("Max. threshold");
        setLayout(new GridBagLayout());


        m_maxLabel.setHorizontalAlignment(JLabel.LEFT);
        // Fractional input is allowed here, so a maximum such as 85.5 can be typed.
        m_maxText.setAllowFractions(true);
        add(m_maxLabel,createConstraint(0,0,0.0,1));
        
        add(m_maxText,createConstraint(1,0,1.0,2));
    }

}

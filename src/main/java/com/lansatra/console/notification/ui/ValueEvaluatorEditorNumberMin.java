/*
 * Edits a minimum threshold through one labeled number field that accepts fractions.
 * createValueEvaluator reads the field as a double into a new ValueEvaluatorNumberMin, and
 * initValuesFor writes the minimum of an existing one back into the field.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.ValueEvaluator;
import com.lansatra.console.notification.ValueEvaluatorNumberMin;
import com.lansatra.console.widget.NumberTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class ValueEvaluatorEditorNumberMin extends ValueEvaluatorEditor {

   private JLabel m_minLabel = new JLabel("Min value: ");

    
    private NumberTextField m_minText = new NumberTextField("0",8);
    
    public ValueEvaluatorEditorNumberMin() {
        createGUI();
    }
 
    public ValueEvaluator createValueEvaluator() {
        return new ValueEvaluatorNumberMin(getMinimum());
    }

    public void initValuesFor(ValueEvaluator eval) {
        // instanceof is false for null too, so null and other evaluator kinds return without
        // touching the field.
        if (!(eval instanceof ValueEvaluatorNumberMin)) return;  
        // A minimum of 12.5 appears as 12.5 and a minimum of 5 as 5.0.
        m_minText.setText(String.valueOf(((ValueEvaluatorNumberMin)
                eval).getMin()));
    }
    
    private double getMinimum() {
        return m_minText.getAsDouble();
    }
    
    private GridBagConstraints createConstraint(int x, int y, 
            double weightx,int gridwidth) {
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = x;
        constr.gridy = y;
        constr.weightx=weightx;
        constr.gridwidth=gridwidth;
        constr.anchor=GridBagConstraints.WEST;
        constr.fill=GridBagConstraints.BOTH;
        // ipadx widens each component by 4 pixels; the field's weight 1.0 takes the spare width.
        constr.ipadx = 4;
        return constr;
        
    }
    
    private void createGUI() {
        setName("Min. threshold");
        setLayout(new GridBagLayout());


        m_minLabel.setHorizontalAlignment(JLabel.LEFT);
        // Allows a threshold such as 0.75 to be typed.
        m_minText.setAllowFractions(true);
        add(m_minLabel,createConstraint(0,0,0.0,1));
        
        add(m_minText,createConstraint(1,0,1.0,2));
    }

}

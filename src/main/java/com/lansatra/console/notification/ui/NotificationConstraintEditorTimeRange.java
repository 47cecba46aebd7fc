/*
 * Edits a time-of-day range constraint with two time editors in a From row and a To row. The panel
 * listens for changes on both editors and writes each new time straight into the constraint
 * returned by getConstraint. So storeToObject has nothing to copy and is empty. initializeEditor
 * loads both editors from that constraint and ignores its argument.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.Describable;
import com.lansatra.console.notification.NotificationConstraintTimeRange;
import com.lansatra.console.widget.TimeEditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A <code>NotificationConstraintEditorTimeRange</code> is used to edit
 * a <code>NotificationConstraintTimeRange</code> object.
 */
public class NotificationConstraintEditorTimeRange 
    extends AbstractNotificationConstraintEditor implements ChangeListener {

    private TimeEditor m_fromEditor = new TimeEditor();
    private TimeEditor m_toEditor = new TimeEditor();
    
    /**
     * Create a new <code>NotificationConstraintEditorTimeRange</code>
     * instance.
     */
    public NotificationConstraintEditorTimeRange() {
        buildUI();
    }

    private void buildUI() {
        setLayout(new GridBagLayout());
        // Column 0 holds the labels anchored west without spare width; column 1 holds the editors
        // at natural size since fill is NONE.
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.weightx = 0.0;
        add(new JLabel("From: "),constraint);
        constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.fill = GridBagConstraints.NONE;
        add(m_fromEditor,constraint);
        constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = 1;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.weightx = 0.0;
        add(new JLabel("To: "),constraint);
        constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 1;
        constraint.fill = GridBagConstraints.NONE;
        add(m_toEditor,constraint);
        m_fromEditor.addChangeListener(this);
        m_toEditor.addChangeListener(this);
    }

    public NotificationConstraintTimeRange getTimeRangeConstraint() {
        // A constraint of another type throws ClassCastException here, in every caller that goes
        // through this accessor.
        return (NotificationConstraintTimeRange) getConstraint();
    }
    
    private void initTimes() {
        m_fromEditor.setTime(getTimeRangeConstraint().getTimeFrom());
        m_toEditor.setTime(getTimeRangeConstraint().getTimeTo());
    }

    public void stateChanged(ChangeEvent e) {
        // The source is compared by reference to tell the two editors apart; events from anything
        // else change nothing.
        if (e.getSource() == m_fromEditor) {
            getTimeRangeConstraint().setTimeFrom(m_fromEditor.getTime());
        }
        else if (e.getSource() == m_toEditor) {
            getTimeRangeConstraint().setTimeTo(m_toEditor.getTime());
        }
    }
    
    
    protected void initializeEditor(Describable object) {
        initTimes();
    }
    protected void storeToObject(Describable object) {
    }    
}

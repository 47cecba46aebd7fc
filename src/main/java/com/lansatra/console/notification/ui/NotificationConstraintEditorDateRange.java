/*
 * Edits a date range constraint with two date pickers in a From row and a To row. The panel
 * listens for changes on both pickers, and each change writes the picked date straight into the
 * constraint returned by getConstraint. So edits land at once, and storeToObject does nothing.
 * initializeEditor loads both pickers from that same constraint.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.Describable;
import com.lansatra.console.notification.NotificationConstraintDateRange;
import com.lansatra.console.widget.DateSelectionControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A <code>NotificationConstraintEditorDateRange</code> instame UI is
 * used to edit <code>NotificationConstraintDateRange</code> values.
 */
public class NotificationConstraintEditorDateRange 
    extends AbstractNotificationConstraintEditor 
    implements ChangeListener {

    private DateSelectionControl m_fromEditor = new DateSelectionControl();
    private DateSelectionControl m_toEditor = new DateSelectionControl();
    
    /**
     * Create a new <code>NotificationConstraintEditorDateRange</code>
     * instance.
     */
    public NotificationConstraintEditorDateRange() {
        super();
        
        buildUI();
        
    }
    
    private void buildUI() {
        setLayout(new GridBagLayout());
        // Column 0 holds the labels anchored west with no spare width; column 1 holds the pickers
        // at their natural size because fill is NONE.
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
    
    private NotificationConstraintDateRange getDateRangeConstraint() {
        return (NotificationConstraintDateRange) getConstraint();
    }

    public void stateChanged(ChangeEvent e) {
        // The event source tells the two pickers apart by reference; events from any other source
        // change nothing.
        if (e.getSource() == m_fromEditor) {
            // Only the edited end of the range is written; the other date on the constraint stays
            // as it was.
            getDateRangeConstraint().setDateFrom(m_fromEditor.getDate());
        }
        else if (e.getSource() == m_toEditor) {
            getDateRangeConstraint().setDateTo(m_toEditor.getDate());
        }
    }
    
    private void initDates() {
        m_fromEditor.setDate(getDateRangeConstraint().getDateFrom());
        m_toEditor.setDate(getDateRangeConstraint().getDateTo());
    }

    
    protected void initializeEditor(Describable object) {
        // The argument is not used; the dates are read through getConstraint instead.
        initDates();        
    }
    protected void storeToObject(Describable object) {
    }    
}

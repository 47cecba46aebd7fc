/*
 * Edits which weekdays a day-of-week constraint allows, using seven check boxes in a grid. Each
 * box carries its day name as action command. A shared listener maps that command to an index from
 * 0 for Monday to 6 for Sunday and sets that day valid or not on the constraint at once.
 * initializeEditor reads the same indexes back into the boxes, and storeToObject does nothing.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.Describable;
import com.lansatra.console.notification.NotificationConstraintDayOfWeek;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A <code>NotificationConstraintEditorDayOfWeek</code> instance is used
 * to allow the user to edit a value of a 
 * <code>NotificationConstraintDayOfWeek</code>.
 */
public class NotificationConstraintEditorDayOfWeek 
    extends AbstractNotificationConstraintEditor {

    /**
     * One handler instance serves all seven boxes; the command string, not the source box, picks
     * the day.
     */
    private DayCheckActionHandler m_buttonHandler = new DayCheckActionHandler();
    
    class DayCheckActionHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The box's selection state after the click, true when the day is now checked.
            boolean value = ((JCheckBox) e.getSource()).getModel().isSelected();
            int day = -1;
                        
            // Commands are compared by reference with ==, so only the very constant strings passed
            // to setActionCommand in buildUI match. A command with equal text in another String
            // object would reach the exception branch.
            if (e.getActionCommand() == COMMAND_MONDAY) {
                day = 0;
            }
            else if (e.getActionCommand() == COMMAND_TUESDAY) {
                day = 1;
            }
            else if (e.getActionCommand() == COMMAND_WEDNESDAY) {
                day = 2;
            }            
            else if (e.getActionCommand() == COMMAND_THURSDAY) {
                day = 3;
            }
            else if (e.getActionCommand() == COMMAND_FRIDAY) {
                day = 4;
            }
            else if (e.getActionCommand() == COMMAND_SATURDAY) {
                day = 5;
            }            
            else if (e.getActionCommand() == COMMAND_SUNDAY) {
                day =6;
            }
            else {
                throw new IllegalArgumentException("Unknown command "+
                        e.getActionCommand());
            }                            
            
            // Example: unticking Wednesday yields day 2 and value false, so the constraint marks
            // index 2 as not valid.
            getDayOfWeekConstraint().setValidDay(day,value);
                        
        }
    }    
    
    /**
     * Array index equals day index, Monday at 0 and Sunday at 6, matching the handler and
     * isValidDay.
     */
    private JCheckBox[] m_buttons = new JCheckBox[7];
    
    private static final String COMMAND_MONDAY = "Monday";
    private static final String COMMAND_TUESDAY = "Tuesday";
    private static final String COMMAND_WEDNESDAY = "Wednesday";
    private static final String COMMAND_THURSDAY = "Thursday";
    private static final String COMMAND_FRIDAY = "Friday";
    private static final String COMMAND_SATURDAY = "Saturday";
    private static final String COMMAND_SUNDAY = "Sunday";    
    
    /**
     * Create a new 
     * <code>NotificationConstraintEditorDayOfWeek</code> instance.
     * 
     */
    public NotificationConstraintEditorDayOfWeek() {
        super();
        
        buildUI();
    }

    private void buildUI() {
        // Four rows by two columns give eight cells for seven boxes, so the last cell stays empty.
        setLayout(new GridLayout(4,2));
        
        // Create day check boxes
        m_buttons[0] = new JCheckBox(COMMAND_MONDAY);
        m_buttons[0].setActionCommand(COMMAND_MONDAY);
        m_buttons[1] = new JCheckBox(COMMAND_TUESDAY);
        m_buttons[1].setActionCommand(COMMAND_TUESDAY);
        m_buttons[2] = new JCheckBox(COMMAND_WEDNESDAY);
        m_buttons[2].setActionCommand(COMMAND_WEDNESDAY);
        m_buttons[3] = new JCheckBox(COMMAND_THURSDAY);
        m_buttons[3].setActionCommand(COMMAND_THURSDAY);
        m_buttons[4] = new JCheckBox(COMMAND_FRIDAY);
        m_buttons[4].setActionCommand(COMMAND_FRIDAY);
        m_buttons[5] = new JCheckBox(COMMAND_SATURDAY);
        m_buttons[5].setActionCommand(COMMAND_SATURDAY);
        m_buttons[6] = new JCheckBox(COMMAND_SUNDAY);
        m_buttons[6].setActionCommand(COMMAND_SUNDAY);
        
        // Now add listeners etc
        for (int i=0; i < 7; i++) {
            m_buttons[i].addActionListener(m_buttonHandler);
            add(m_buttons[i]);
        }
        
    }

    
    
    public NotificationConstraintDayOfWeek getDayOfWeekConstraint() {
        return (NotificationConstraintDayOfWeek) getConstraint();
    }

    
    protected void initializeEditor(Describable constraint) {
        NotificationConstraintDayOfWeek dowConstraint = (NotificationConstraintDayOfWeek) constraint;
        for (int i=0; i < 7; i++) {
            // setSelected does not fire action events, so loading the boxes does not write back to
            // the constraint.
            m_buttons[i].setSelected(dowConstraint.isValidDay(i));
        }
    }
    protected void storeToObject(Describable object) {
    }
}

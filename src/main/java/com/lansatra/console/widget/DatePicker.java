package com.lansatra.console.widget;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A date-picker for a DateSelectionControl. DatePicker is not usually 
 * instantiated directly; the DateSelectionControl creates its own
 * DatePicker.
 */

/*
 * Implementation:
 * m_calendar holds the year and month currently shown and is used
 * by update() to fill the spinners.
 * 
 * The buttons know nothing about time or dates, so
 * our PickPanel rearranges itself if a month is inc/decremented.
 * A month in Java goes from 0-11.
 * 
 * The PickPanel's m_selectedDate plays the role of a selection
 * model. It keeps track of the selected date while other months
 * are browsed, and when committed with Ok it is copied to the
 * parent DateSelectionControl.
 */
public class DatePicker extends JDialog implements ChangeListener, ActionListener {

    /**
     * Year and month on show. reAssignButtonPositions sets its day to 1, so its day of month is
     * not the selection. The selection lives in PickPanel.m_selectedDate.
     */
    private GregorianCalendar m_calendar = new GregorianCalendar();
    /**
     * Monday first. createDayLabels rotates it to start at Sun when the locale week starts on
     * Sunday.
     */
    private static final String[] DAY_NAMES = {
        "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"
    };
    private static final String[] MONTH_NAMES = {
        "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December"
    };

    private static final String COMMAND_OK = "ok";
    private static final String COMMAND_CANCEL = "cancel";
    private static final String COMMAND_TODAY = "today";
    private static final Color COLOR_TODAY = new Color(155, 155, 255);

    private JPanel m_buttonPanel;
    private JPanel m_selectionPanel;
    private PickPanel m_pickPanel;

    /*
     * The month selector shows either "January", "February"
     * etc.
     */
    private MonthSelector m_monthSelector;

    /* 
     * The year field is a NumberTextField.
     */
    private NumberTextField m_yearField = new NumberTextField();

    private Spinner m_yearSpinner; // The year spinner
    private Spinner m_monthSpinner; // The month spinner

    private DateSelectionControl m_dateSelectionControl;

    /*
     * MonthSelector
     * <br>
     * Shows the name of the selected month (0-11). It can be
     * incremented and decremented, so it can be put in a
     * Spinner.
     */
    static class MonthSelector extends JLabel implements Incrementable {
        private int m_selectedMonth;
        private final DatePicker datePicker;

        /**
         * Starts at January (0). DatePicker.update() sets the real month after construction.
         */
        public MonthSelector(DatePicker datePicker) {
            this.datePicker = datePicker;
            m_selectedMonth = 0;
            setHorizontalAlignment(JLabel.CENTER);
        }

        /**
         * Wraps 0 to 11, which is January to December. The year field is not changed here.
         */
        public void decrement() {
            setSelectedMonth((m_selectedMonth == 0)? 11 :m_selectedMonth-1);
        }

        public void increment() {
            // Wraps 11 to 0, which is December to January, e.g. (11+1) % 12 = 0. The year field is
            // not changed here.
            setSelectedMonth((m_selectedMonth+1) % 12);
        }

        private void updateText() {
            setText(DatePicker.MONTH_NAMES[m_selectedMonth]);
            validate();
        }

        public int getSelectedMonth() {
            return m_selectedMonth;
        }

        public void setSelectedMonth(int month) {
            m_selectedMonth = month;
            updateText();
        }
    }

    /*
     * The selection panel. This panel displays
     * the days, the Mon, Tue, Wed etc and the
     * grid of buttons.
     */
    static class PickPanel extends JPanel implements ActionListener {

        /**
         * All 31 buttons are made once and reused. Each month adds only the first
         * getActualMaximum(DATE) of them, e.g. 28 for a non-leap February.
         */
        private SelectionButton[] m_dayButtons = new SelectionButton[31];
        private JLabel[] m_dayLabels = new JLabel[7];
        private GregorianCalendar m_selectedDate;

        private final DatePicker datePicker;

        public PickPanel(DatePicker datePicker) {
            this.datePicker = datePicker;
            // Seven columns and as many rows as needed. Cells fill left to right, so the order of
            // add() calls sets each day's column.
            setLayout(new GridLayout(0, 7));
            createDayLabels();
            createDayButtons();
            reAssignButtonPositions();
        }

        /*
         * Creates the labels
         * "Mon", "Tue", "Wed"
         * etc...
         */
        private void createDayLabels() {
            GregorianCalendar cal = 
                datePicker.getDateSelectionControl().getCalendar();
            int start = 0;
            // With a Sunday-first week, start 6 gives Sun, Mon, ..., Sat. Otherwise the labels
            // read Mon to Sun.
            if (cal.getFirstDayOfWeek() == Calendar.SUNDAY) {
                start = 6;
            }
            for (int i=0; i < 7; i++) {
                JLabel tmpLabel = new JLabel(
                        DatePicker.DAY_NAMES[start%7]);
                tmpLabel.setHorizontalAlignment(JLabel.CENTER);
                m_dayLabels[i] = tmpLabel;
                start++;
            }
        }

        /*
         * Creates the buttons
         * (1 2 3 4 ... )
         */
        private void createDayButtons() {
            for (int i=0; i < 31; i++) {
                SelectionButton tmpButton = 
                    new SelectionButton(Integer.toString(i+1));

                tmpButton.setMargin(new Insets(1, 1, 1, 1));
                tmpButton.addActionListener(this);
                tmpButton.setActionCommand(Integer.toString(i+1));
                m_dayButtons[i] = tmpButton;
            }
        }

        /*
         * Called to reset all the buttons: color etc
         */
        public void reAssignButtonPositions() {
            GregorianCalendar now = new GregorianCalendar();
            // Moves to the 1st so that DAY_OF_WEEK below is the weekday the month starts on.
            datePicker.m_calendar.set(Calendar.DAY_OF_MONTH, 1);
            int dow = datePicker.m_calendar.get(Calendar.DAY_OF_WEEK);
            
            // -1 matches no button index. Today is marked only when the shown month is the current
            // one.
            int today = -1;
            int selected = -1;
            if (datePicker.hasSameYearAndMonth(now, datePicker.m_calendar)) {
                today = now.get(Calendar.DATE)-1;
            }

            // getSelectedDate() never returns null. With no selection it creates one at the
            // current date, so today shows as selected in the current month.
            if (datePicker.hasSameYearAndMonth(datePicker.m_calendar, getSelectedDate())) {
                selected = getSelectedDate().get(Calendar.DATE)-1;
            }
            
            // Rebuilt in grid order: seven labels, then blank cells, then day buttons. Changing
            // this order shifts every day into the wrong weekday column.
            removeAll();
            addDayLabels();
            createDummies(getOffset(dow));
            int max = datePicker.m_calendar.getActualMaximum(Calendar.DATE);
            for (int i=0; i < max; i++) {
                if (i == today) {
                    m_dayButtons[i].setBackground(DatePicker.COLOR_TODAY);
                } else {
                    m_dayButtons[i].setBackground(getBackground());
                }

                if (i == selected) {
                    m_dayButtons[i].setSelectedSpecial(true);
                } else {
                    m_dayButtons[i].setSelectedSpecial(false);
                }

                add(m_dayButtons[i]);
            }
            repaint();
        }
        
        /* Add the day 
         * labels (Mon Tue Wed...)
         */
        private void addDayLabels() {
            for (int i=0; i < m_dayLabels.length; i++) {
                add(m_dayLabels[i]);
            }
        }
        
        /*
         * Calculates the number of dummies
         * with respect to locale from the
         * javaDoc of the class GregorianCalendar:
         * 
         * SUNDAY 	1 
         * MONDAY 	2 
         * TUESDAY 	3 
         * WEDNESDAY 	4 
         * THURSDAY 	5 
         * FRIDAY 	6 
         * SATURDAY 	7 
         */
        private int getOffset(int day) {
            int offset = 0;
            if (datePicker.m_calendar.getFirstDayOfWeek() == 
                    Calendar.SUNDAY) {
                offset = 1;
            }
            switch (day) {
                case 1 : return (offset+6) % 7;
                case 2 : return offset + 0;
                case 3 : return offset + 1;
                case 4 : return offset + 2;
                case 5 : return offset + 3;
                case 6 : return offset + 4;
                case 7 : return offset + 5;
                // Any value outside 1-7 gives no blanks.
                default : return 0;
            }
        }
        
        /*
         * create the number of dummy
         * labels with respect to locale 
         * and what-the-grid-likes.
         */
        private void createDummies(int amount) {
            for (int i=0; i < amount; i++) {
                add(new JLabel(""));
            }
        }

        public void resetSelection() {
            m_selectedDate = null;
        }
        
        /*
         * Fired when the user hits any 
         * of the day buttons.
         */
        public void actionPerformed(ActionEvent e) {
            // Year and month come from the month being browsed. The day comes from the button's
            // action command, "1" to "31", set in createDayButtons.
            if (m_selectedDate == null) {
                m_selectedDate = new GregorianCalendar();
            }
            m_selectedDate.set(Calendar.YEAR, 
                    datePicker.m_calendar.get(Calendar.YEAR));
            m_selectedDate.set(Calendar.MONTH, 
                    datePicker.m_calendar.get(Calendar.MONTH));
            m_selectedDate.set(Calendar.DAY_OF_MONTH, 
                    Integer.parseInt(e.getActionCommand()));

            // Clears the mark on all 31 buttons, including ones not shown this month, so only one
            // button is ever marked.
            for (int i=0; i < m_dayButtons.length; i++) {
                m_dayButtons[i].setSelectedSpecial(false);
            }
            ((SelectionButton)e.getSource()).setSelectedSpecial(true);
        }



        /**
         * Lazily creates the selection at the current date. This keeps callers free of null
         * checks.
         */
        private GregorianCalendar getSelectedDate() {
            if (m_selectedDate == null) {
                m_selectedDate = new GregorianCalendar();
            }
            return m_selectedDate;
        }

        /**
         * Copies only year, month and day into the existing selection. The caller's calendar is
         * not kept, so later changes to it do not leak in.
         */
        public void setSelectedDate(GregorianCalendar newDate) {
            datePicker.copyCalendar(newDate, getSelectedDate());
        }
    }


    DatePicker(DateSelectionControl dateSelectionControl) {
        // Must come before buildUI: createDayLabels and getSelectionPanel read the control's
        // calendar.
        setDateSelectionControl(dateSelectionControl);
        buildUI();
    }

    private void buildUI() {
        setSize(300, 250);
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(getSelectionPanel(), BorderLayout.NORTH);
        tmpPanel.add(getPickPanel(), BorderLayout.CENTER);
        tmpPanel.add(getButtonPanel(), BorderLayout.SOUTH);
        setContentPane(tmpPanel);
        // Done after the panels exist, because update() fills the year field, month selector and
        // day grid from m_calendar.
        copyCalendar(getDateSelectionControl().getCalendar(), m_calendar);
        update();
    }
    
    public DateSelectionControl getDateSelectionControl() {
        return m_dateSelectionControl;
    }
    
    public void setDateSelectionControl(DateSelectionControl 
            dateSelectionControl) {
        m_dateSelectionControl = dateSelectionControl;
    }

    /* 
     * Show the date picker somewhere next to the
     * corresponding button. The DatePicker marks
     * the date currently held by the DateSelectionControl.
     */
    public void show() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Point p = getDateSelectionControl().getLocationOnScreen();
        // Places the dialog's left edge at the control's left edge and its top at the control's
        // top.
        int x = (int)(p.getX() - getDateSelectionControl().getInsets().left - getInsets().left);
        int y = (int)(p.getY() + getInsets().top);

        // Near the right screen edge, the right edges of the dialog and the control are lined up
        // instead.
        if (x + getWidth() > screen.getWidth()) {
            x = (int)(p.getX() - (getWidth()
                        - getDateSelectionControl().getWidth()));
        }

        // Near the bottom edge, the dialog opens above the control.
        if (y + getHeight() > screen.getHeight()) {
            y = (int)(p.getY() - getHeight());
        }
        setLocation(x, y);
        // Selection is taken from the control each time the dialog opens, so a cancelled pick is
        // not kept. This is done before super.show() because the dialog is modal and show() blocks
        // until it is hidden.
        getPickPanel().setSelectedDate(getDateSelectionControl().getCalendar());
        super.show();
    }

    private JPanel getButtonPanel() {
        if (m_buttonPanel == null) {
            m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            m_buttonPanel.add(UIToolkit.createButton("Ok", COMMAND_OK, this));
            m_buttonPanel.add(UIToolkit.createButton("Cancel", COMMAND_CANCEL,
                        this));
        }
        return m_buttonPanel;
    }

    /* 
     * The selection panel holds the field and the spinners
     */
    private JPanel getSelectionPanel() {
        if (m_selectionPanel == null) {
            /*
             * Each cell gets the same size in the grid
             * (no need for fill GBC et al)
             */
            m_selectionPanel = new JPanel(new GridLayout(1, 0));

            /*
             * Initialize the year field.
             */
            m_yearField.setAsLong(getDateSelectionControl()
                    .getCalendar()
                    .get(Calendar.YEAR));

            m_yearSpinner = new Spinner(m_yearField);
            m_yearSpinner.addChangeListener(this);
            m_selectionPanel.add(m_yearSpinner);
            m_monthSpinner = new Spinner(getMonthSelector());
            m_monthSpinner.addChangeListener(this);
            m_selectionPanel.add(m_monthSpinner);

            m_selectionPanel.add(
                    UIToolkit.createButton("Today", COMMAND_TODAY, this));
        }
        return m_selectionPanel;
    }
    
    
    private PickPanel getPickPanel() {
        if (m_pickPanel == null) {
            m_pickPanel = new PickPanel(this);
        }
        return m_pickPanel;
    }

    private MonthSelector getMonthSelector() {
        if (m_monthSelector == null) {
            m_monthSelector = new MonthSelector(this);
        }
        return m_monthSelector;
    }

    /*
     * Called to update the field with year and the spinner 
     * with month. 
     */
    private void update() {
        m_yearField.setAsLong(m_calendar.get(Calendar.YEAR));
        getMonthSelector().setSelectedMonth(m_calendar.get(Calendar.MONTH));
        getPickPanel().reAssignButtonPositions();
    }

    /* If a year is inc/decremented (the spinner inc/dec:s the year
     * field) or a month is inc/decremented we must update the calendar.
     */
    public void stateChanged(ChangeEvent e) {
        // Someone changed the year or the month -> update cal
        m_calendar.set(Calendar.YEAR, (int)m_yearField.getAsLong());
        // Year comes from the field; an empty field reads as year 0. The day grid is rebuilt for
        // the new year and month.
        m_calendar.set(Calendar.MONTH, getMonthSelector().getSelectedMonth());
        update();
    }

    /* Called when Today, Cancel or Ok is pressed
     * Today simply updates the calendar to current
     * date and time. 
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == COMMAND_TODAY) {
            // Both the shown month and the selection move to today.
            m_calendar.setTime(new Date());
            getPickPanel().setSelectedDate(m_calendar);
            update();
        } else if (e.getActionCommand() == COMMAND_OK) {
            // save() must run before resetSelection(), since it reads the selection.
            save();
            setVisible(false);
            getPickPanel().resetSelection();
        } else if (e.getActionCommand() == COMMAND_CANCEL)  {
            // Cancel drops the selection and leaves the control's date unchanged.
            setVisible(false);
            getPickPanel().resetSelection();
        } else {
            Assertion.assertTrue(false, "Uknown command: " + e.getActionCommand());
        }
    }

    private void save() {
        if (getPickPanel().getSelectedDate() == null) {
            // Do nothing
            return;
        }
        // Writes into the control's own calendar object, keeping its time of day. updateTime()
        // then refreshes the text and notifies listeners.
        copyCalendar(getPickPanel().getSelectedDate(), getParentCalendar());
        getDateSelectionControl().updateTime();
    }

    /**
     * Only year, month and day of month are copied. Time fields and other fields of dst stay as
     * they were.
     */
    private void copyCalendar(GregorianCalendar src, GregorianCalendar dst) {
        dst.set(Calendar.YEAR, src.get(Calendar.YEAR));
        dst.set(Calendar.MONTH, src.get(Calendar.MONTH));
        dst.set(Calendar.DAY_OF_MONTH, src.get(Calendar.DAY_OF_MONTH));
    }
    
    private boolean hasSameYearAndMonth(GregorianCalendar c1, 
            GregorianCalendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
            && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }
    
    private GregorianCalendar getParentCalendar() {
        return getDateSelectionControl().getCalendar();
    }
}

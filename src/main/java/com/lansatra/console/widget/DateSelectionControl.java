/*
 * Shows the held date as text on a borderless button next to an arrow button, and either button
 * toggles a modal DatePicker built for this control. The control owns the GregorianCalendar: the
 * picker reads it when shown and, on Ok, writes year, month and day into it and calls updateTime.
 * updateTime refreshes the button text and notifies change listeners, so the delegate must exist
 * before the time button is first built.
 */
package com.lansatra.console.widget;

import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;
import com.lansatra.console.resource.ResourceAnchor;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeListener;

/**
 * A date selector with a button to display the date
 * picker.
 */
public class DateSelectionControl extends JPanel implements ChangeProvider {

    private GregorianCalendar m_calendar = new GregorianCalendar();
    private JButton m_timeButton;
    private JButton m_arrowButton;
    private DatePicker m_datePicker;
    /**
     * One handler serves both buttons, so a click on either one toggles the picker.
     */
    private ButtonHandler m_buttonHandler = new ButtonHandler();
    private ChangeListenerDelegate m_changeDelegate;

    private static final Icon ARROW_ICON = new ImageIcon(ResourceAnchor.class.getResource("down_arrow.gif"));

    public DateSelectionControl() {
        buildUI();
    }

    public DateSelectionControl(Date date) {
        this();
        setDate(date);
    }

    /**
     * Order matters: getTimeButton calls updateTime, which fires through m_changeDelegate, so the
     * delegate is created first; the picker comes last because its constructor reads this
     * control's calendar.
     */
    private void buildUI() {
        m_changeDelegate = new ChangeListenerDelegate(this);
        setLayout(new BorderLayout());
        add(getTimeButton(), BorderLayout.CENTER);
        add(getArrowButton(), BorderLayout.EAST);
        setBorder(new EtchedBorder());
        m_datePicker = new DatePicker(this);
        // Because the picker is modal, setVisible(true) blocks the calling button handler until Ok
        // or Cancel hides it.
        m_datePicker.setModal(true);
    }

    public void setDate(Date date) {
        m_calendar.setTime(date);
        updateTime();
    }

    /*
     * Returns a JButton that LOOKS like a time/date field.
     */
    private JButton getTimeButton() {
        if (m_timeButton == null) {
            m_timeButton = new JButton();
            m_timeButton.setBorderPainted(false);
            m_timeButton.addActionListener(m_buttonHandler);
            m_timeButton.setMargin(new Insets(2, 2, 2, 2));
            updateTime();
        }
        return m_timeButton;
    }

    /*
     * Returns the down arrow button.
     */
    private JButton getArrowButton() {
        if (m_arrowButton == null) {
            m_arrowButton = new JButton();
            m_arrowButton.setMargin(new Insets(0, 0, 0, 0));
            m_arrowButton.setIcon(DateSelectionControl.ARROW_ICON);
            m_arrowButton.addActionListener(m_buttonHandler);
            m_arrowButton.setBorderPainted(false);
        }
        return m_arrowButton;
    }

    public void removeNotify() {
        // The picker has no owner window, so it is disposed here with the window holding this control.
        m_datePicker.dispose();
        super.removeNotify();
    }

    /**
     * Showing goes through the picker's show(), which places it beside this control and marks the
     * date currently held.
     */
    public void toggleDatePickerVisibility() {
        m_datePicker.setVisible(!m_datePicker.isVisible());
    }
       
    public GregorianCalendar getCalendar() {
        return m_calendar;
    }

    /**
     * Replaces the calendar object itself; the button text and listeners change only on a later
     * updateTime.
     */
    public void setCalendar(GregorianCalendar calendar) {
        m_calendar = calendar;
    } 

    /**
     * Uses the default locale's default date style, and fires a change on every call, even when
     * the date is unchanged.
     */
    public void updateTime() {
        m_timeButton.setText(SimpleDateFormat.getDateInstance().format(m_calendar.getTime()));
        m_changeDelegate.fireStateChanged();
    }

    public void addChangeListener(ChangeListener l) {
        m_changeDelegate.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        m_changeDelegate.removeChangeListener(l);
    }

    public Date getDate() {
        return m_calendar.getTime();
   }

    class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
                DateSelectionControl.this.toggleDatePickerVisibility();
        }
    }
}

/*
 * Lets the user pick a time of day from two combo boxes. The hour box offers 0 to 23, and the
 * minute box offers 0 to 55 in steps of five. Every action event from either box is passed
 * straight to the change listeners. getTime builds a TimeEntry from the current selections, and
 * setTime maps a TimeEntry back onto item indices.
 */
package com.lansatra.console.widget;

import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;
import com.lansatra.console.util.TimeEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * A simple time editor that allows editing of a time entry.
 */
public class TimeEditor extends JPanel implements ActionListener, ChangeProvider {
	private JComboBox m_hourCombo;
	private JComboBox m_minuteCombo;
	private ChangeListenerDelegate m_cld = new ChangeListenerDelegate(this);
	
	/**
	 * Create an instance of this class
	 */
	public TimeEditor() {
		// create a layout
		setLayout(new GridBagLayout());		
		// fill it all in
		GridBagConstraints constraint = new GridBagConstraints();
		// add a dropdown, hour of day
		constraint.gridx = 1;
		constraint.gridy =  0;
		constraint.gridwidth = 1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		// The hour box, the colon label and the minute box fill grid columns 1, 2 and 3 of row 0.
		add(getHourCombo(), constraint);
		
		// show a littele dots in between so it looks like H:MM 
		constraint = new GridBagConstraints();
		constraint.gridx = 2;
		constraint.gridy =  0;
		constraint.gridwidth = 1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.weightx = 0;
		add(new JLabel(" : "), constraint);
		
		// put the minute combo here
		constraint = new GridBagConstraints();
		constraint.gridx = 3;
		constraint.gridy =  0;
		constraint.gridwidth = 1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		add(getMinuteCombo(), constraint);		
	}
	
	public TimeEditor(TimeEntry time) {
		// this() creates both combo boxes first, so setTime can use the fields directly.
		this();
		setTime(time);
	}
	
	private JComboBox getHourCombo() {
		if(m_hourCombo == null) {
			m_hourCombo = new JComboBox();
			// Each item's index equals its hour, and setTime relies on this by selecting index
			// getHour().
			for(int i=0; i<24; i++) {
				m_hourCombo.addItem(new Integer(i));
			}
			m_hourCombo.addActionListener(this);
		}
		return m_hourCombo;
	}
	
	private JComboBox getMinuteCombo() {
		if(m_minuteCombo == null) {
			m_minuteCombo = new JComboBox();
			// Adds 12 items (0, 5, ..., 55), so the index of a minute value is that value divided
			// by 5.
			for(int i=0; i<60; i+=5) {
				m_minuteCombo.addItem(new Integer(i));
			}
			m_minuteCombo.addActionListener(this);
		}
		return m_minuteCombo;
	}
	
	public void setTime(TimeEntry time) {
		if( time.getHour() < 0 || time.getHour() > 23) {
			throw new IllegalArgumentException("The hour component must be between 0 and 23!");
		}
		if( time.getMinute() < 0 || time.getMinute() > 59) {
			throw new IllegalArgumentException("The minute component must be between 0 and 55!");
		}
				
		m_hourCombo.setSelectedIndex(time.getHour());
		// Integer division rounds down to the step below, so 37 gives index 7 (35) and 59 gives
		// index 11 (55).
		m_minuteCombo.setSelectedIndex(time.getMinute() / 5);
	}
	
	public TimeEntry getTime() {
		// The casts hold because both boxes contain only the Integer items added when they were
		// built.
		return new TimeEntry(((Integer)m_hourCombo.getSelectedItem()).intValue(), ((Integer)m_minuteCombo.getSelectedItem()).intValue());
	}
	
	public void addChangeListener(ChangeListener l) {
		m_cld.addChangeListener(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		m_cld.removeChangeListener(l);
	}

	
	/**
	 * Listeners receive no detail about which box changed, so they must call getTime to read the
	 * new value.
	 */
	public void actionPerformed(ActionEvent e) {
		// fire
		m_cld.fireStateChanged();
	}
}

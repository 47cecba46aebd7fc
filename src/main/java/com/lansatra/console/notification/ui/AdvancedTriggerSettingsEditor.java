/*
 * Swing panel for a trigger's advanced options: two check boxes choose which flank fires, and two
 * number fields hold sustain time and limit period in seconds. resetFor loads the widgets from a
 * NotificationTrigger and reset restores defaults. The getters turn the widget state back into the
 * trigger's encoding, a bit mask and milliseconds.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.NotificationTrigger;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.NumberTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AdvancedTriggerSettingsEditor extends JPanel {

	private JCheckBox m_checkTrigger = new JCheckBox("on trigger");

	private JCheckBox m_checkRecover = new JCheckBox("on recovery");

	private NumberTextField m_limitPeriodField = new NumberTextField();

	private NumberTextField m_sustainTimeField = new NumberTextField();

	public AdvancedTriggerSettingsEditor() {
		setName("Options");
		buildGUI();
	}

	private void buildGUI() {
		setLayout(new BorderLayout());
		add(getTriggerOnPanel(), BorderLayout.NORTH);
		add(getWaitTimePanel(), BorderLayout.CENTER);
	}

	/**
	 * Defaults fire on the trigger flank only, with zero sustain and limit times.
	 */
	public void reset() {
		m_checkTrigger.setSelected(true);
		m_checkRecover.setSelected(false);
		m_limitPeriodField.setAsLong(0);
		m_sustainTimeField.setAsLong(0);
	}

	/**
	 * Times are kept in milliseconds but shown in whole seconds; integer division truncates, so
	 * 2500 ms shows as 2.
	 */
	public void resetFor(NotificationTrigger trigger) {
		// bit 1: trigger on trigger, bit 2: trigger on recovery
		m_checkTrigger.setSelected((trigger.getTriggerOn() & 1) > 0);
		m_checkRecover.setSelected((trigger.getTriggerOn() & 2) > 0);
		m_limitPeriodField.setAsLong((trigger.getLimitTime() / 1000));
		m_sustainTimeField.setAsLong((trigger.getSustainTime() / 1000));
	}

	/**
	 * Packs the check boxes into the same mask resetFor reads: trigger only gives 1, recovery only
	 * gives 2, both give 3 and neither gives 0.
	 */
	public int getTriggerOn() {
		return (m_checkTrigger.isSelected() ? 1 : 0)
				| (m_checkRecover.isSelected() ? 2 : 0);
	}

	/**
	 * Converts the seconds shown back to milliseconds, so 30 in the field returns 30000.
	 */
	public long getLimitPeriod() {
		return m_limitPeriodField.getAsLong() * 1000L;
	}

	public long getSustainTime() {
		return m_sustainTimeField.getAsLong() * 1000L;
	}

	private JPanel getTriggerOnPanel() {
		JPanel triggerPanel = new JPanel(new GridLayout(0, 1));
		triggerPanel.add(m_checkTrigger);
		triggerPanel.add(m_checkRecover);

		triggerPanel.setBorder(new TitledBorder(new EtchedBorder(), "trigger on flank"));
		return triggerPanel;
	}

	private JPanel getWaitTimePanel() {
		JPanel waitPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = UIToolkit.createLabelConstraints(0, 0);
		constraints.insets = new Insets(4, 4, 4, 4);
		waitPanel.add(new JLabel("Sustained (s): "), constraints);

		constraints = UIToolkit.createTextFieldConstraints(1, 0);
		constraints.insets = new Insets(4, 4, 4, 4);
		waitPanel.add(m_sustainTimeField, constraints);

		constraints = UIToolkit.createLabelConstraints(0, 1);
		constraints.insets = new Insets(4, 4, 4, 4);
		waitPanel.add(new JLabel("Limit period (s): "), constraints);

		constraints = UIToolkit.createTextFieldConstraints(1, 1);
		constraints.insets = new Insets(4, 4, 4, 4);
		waitPanel.add(m_limitPeriodField, constraints);
		return waitPanel;
	}
}

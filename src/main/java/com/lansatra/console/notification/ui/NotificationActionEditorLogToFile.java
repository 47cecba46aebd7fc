/*
 * Editor panel for the log-to-file action, holding one text field for the log file name. The field
 * starts from a system property default, initializeEditor replaces it with the edited action's
 * file name, and storeToObject writes the field back into the edited action. Minimum and preferred
 * widths are raised to at least 200 pixels.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.Describable;
import com.lansatra.console.notification.NotificationActionLogToFile;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * An editor for the LogToFile action.
 * 
 */
public class NotificationActionEditorLogToFile extends AbstractNotificationActionEditor {

	private JTextField m_logFile = new JTextField();

	private static final int MINIMUM_WIDTH = 200;

	public NotificationActionEditorLogToFile() {
		buildGUI();
	}

	private void buildGUI() {
		int x = 0;
		int y = 0;
		setLayout(new GridBagLayout());
		add(new JLabel("Log file: "), createLabelConstraint(x++, y));
		m_logFile.setText(System.getProperty("com.lansatra.console.preferences.log_file", "default.log"));
		// x-- passes 1 and resets x to 0, and y++ passes 0 and moves to row 1; REMAINDER lets the
		// field span the rest of the row.
		add(m_logFile, createTextFieldConstraint(x--, y++));
	}

	protected void initializeEditor(Describable action) {
		NotificationActionLogToFile newAction = (NotificationActionLogToFile) action;
		m_logFile.setText(newAction.getLogFileName());
	}

	private GridBagConstraints createLabelConstraint(int x, int y) {
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.gridx = x;
		constraint.gridy = y;
		constraint.anchor = GridBagConstraints.WEST;
		return constraint;
	}

	private GridBagConstraints createTextFieldConstraint(int x, int y) {
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.gridx = x;
		constraint.gridy = y;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.weightx = 1.0;
		return constraint;
	}

	public NotificationActionLogToFile getLogToFileAction() {
		return (NotificationActionLogToFile) getAction();
	}

	protected void storeToObject(Describable action) {
		// Writes into getEditedObject rather than the parameter; getSyncedEditedObject passes that
		// same object, so both name one action there.
		NotificationActionLogToFile logAction = (NotificationActionLogToFile) this.getEditedObject();
		logAction.setLogFileName(m_logFile.getText());
	}

	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (d.getWidth() < MINIMUM_WIDTH) {
			d = new Dimension(MINIMUM_WIDTH, (int) d.getHeight());
		}
		return d;
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d.getWidth() < MINIMUM_WIDTH) {
			d = new Dimension(MINIMUM_WIDTH, (int) d.getHeight());
		}
		return d;
	}
}

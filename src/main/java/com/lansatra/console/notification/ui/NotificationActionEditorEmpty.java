package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.Describable;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Placeholder panel for actions that use no settings.
 */

public class NotificationActionEditorEmpty extends AbstractNotificationActionEditor {

	public NotificationActionEditorEmpty() {
		buildGUI();
	}

	private void buildGUI() {
		setLayout(new BorderLayout());
		add(new JLabel("No settings needed."), BorderLayout.CENTER);
	}

	/**
	 * There is nothing to load or store, so syncing leaves the action unchanged.
	 */
	protected void initializeEditor(Describable object) {
		// no settings yet...
	}

	protected void storeToObject(Describable object) {
		// no settings yet...
	}
}

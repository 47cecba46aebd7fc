package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.NotificationAction;

public abstract class AbstractNotificationActionEditor extends AbstractEditor {

	/**
	 * Sync edited object with this editor panel.
	 */
	public NotificationAction getAction() {
		// Copies the panel into the action first; the edited object must be a NotificationAction.
		return (NotificationAction) getSyncedEditedObject();
	}

	/** Set the action to edit. */
	public void setAction(NotificationAction action) {
		setEditedObject(action);
	}
}

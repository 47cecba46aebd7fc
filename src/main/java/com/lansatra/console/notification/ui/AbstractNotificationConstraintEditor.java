package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.AbstractNotificationConstraint;

public abstract class AbstractNotificationConstraintEditor extends AbstractEditor {

	/**
	 * Sync edited object with this editor panel.
	 */
	public AbstractNotificationConstraint getConstraint() {
		// Copies the panel into the constraint first; the edited object must be an
		// AbstractNotificationConstraint.
		return (AbstractNotificationConstraint) getSyncedEditedObject();
	}

	/**
	 * Sets the constraint to edit in this editor panel.
	 */
	public void setConstraint(AbstractNotificationConstraint constraint) {
		setEditedObject(constraint);
	}
}

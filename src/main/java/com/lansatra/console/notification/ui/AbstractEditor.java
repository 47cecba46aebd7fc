package com.lansatra.console.notification.ui;

import com.lansatra.console.application.AbstractPanel;
import com.lansatra.console.notification.Describable;

public abstract class AbstractEditor extends AbstractPanel {

	private Describable m_editedObject;

	private Class m_editedClass;

	/**
	 * Synchronizes and returns the edited object in the viewer with the
	 * object that this editor points to. Creates an empty object of the
	 * edited class if there is none yet.
	 */
	public Describable getSyncedEditedObject() {
		// Creates an object of the edited class on first use. The panel's values are then always
		// copied into it, so every call overwrites the object with the current UI state.
		if (getEditedObject() == null) {
			m_editedObject = createEmptyObject();
		}
		storeToObject(getEditedObject());

		return m_editedObject;
	}

	protected abstract void storeToObject(Describable object);

	/**
	 * Sets the viewed object for this viewer.
	 * 
	 * @param editedObject
	 *            The edited object.
	 */
	public void setEditedObject(Describable editedObject) {
		// The object must not be null; its name is read first, and initializeEditor then fills the
		// panel from it.
		setName("Editor for " + editedObject.getName());
		m_editedObject = editedObject;
		initializeEditor(m_editedObject);
	}

	protected abstract void initializeEditor(Describable object);

	/**
	 * This also syncs, so turning the editor into text writes the UI values into the edited
	 * object.
	 */
	public String toString() {
		return getSyncedEditedObject().toString();
	}

	public Class getEditedClass() {
		return m_editedClass;
	}

	/**
	 * Sets the edited class of this editor.
	 */
	public void setEditedClass(Class editedClass) {
		if (m_editedObject != null && editedClass != m_editedObject.getClass()) {
			m_editedObject = null;
		}
		m_editedClass = editedClass;
	}

	/**
	 * Creates an empty instance of the edited class, to edit.
	 */
	private Describable createEmptyObject() {
		// The edited class needs an accessible no-argument constructor and must implement
		// Describable; any failure becomes an IllegalArgumentException.
		try {
			return (Describable) getEditedClass().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not create the constraint " + getName());
		}
	}

	protected Describable getEditedObject() {
		return m_editedObject;
	}
}

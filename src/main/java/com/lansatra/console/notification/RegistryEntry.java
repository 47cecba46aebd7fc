package com.lansatra.console.notification;

import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.Debug;
import com.lansatra.console.notification.ui.AbstractEditor;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

/**
 * An item for use in a registry, or library. Keeps the class of the entry and
 * the name and description. Can be used, for example, when registering
 * notification aspects, notification actions or notification constraints.
 */

public class RegistryEntry {

	private final Class m_editorClass;

	private final Class m_registeredClass;

	private final String m_listName;

	private final String m_description;

	/**
	 * Construct a new entry
	 * 
	 * @param registeredClass
	 *            Class of the object to register.
	 * @param listName
	 *            The name to display for this entry.
	 * @param description
	 *            A description
	 * @param editorClass
	 *            The editor class used for editing this object.
	 */
	public RegistryEntry(Class registeredClass, String listName, String description, Class editorClass) {
		// Only the editor class is required, because createEditorInstance instantiates it; the
		// other arguments are stored as given, null included.
		Assertion.assertNotNull(editorClass, "Editor class must not be null");
		m_registeredClass = registeredClass;
		m_listName = listName;
		m_description = description;
		m_editorClass = editorClass;
	}

	/**
	 * The registered class. That is, the class of the object which is subject
	 * to registration (e.g. it's class)
	 */
	public Class getRegisteredClass() {
		return m_registeredClass;
	}

	/** Return the description */
	public String getDescription() {
		return m_description;
	}

	/** How the entry is represented on the user interface */
	public String getListName() {
		return m_listName;
	}

	public String toString() {
		return getListName();
	}

	/**
	 * Gets the viewer used for editing the object
	 * 
	 * @return An AbstractEditor with the proper class.
	 */
	public AbstractEditor createEditorInstance() {
		// Returns null if the editor cannot be instantiated or accessed, and the failure is only
		// logged. The editor gets the registered class so it can create an empty object of it when
		// none is set.
		AbstractEditor editor = null;
		try {
			editor = (AbstractEditor) m_editorClass.newInstance();
			editor.setEditedClass(getRegisteredClass());
		} catch (InstantiationException ie) {
			Debug.exception(ie);
		} catch (IllegalAccessException iae) {
			Debug.exception(iae);
		}
		return editor;
	}

	/**
	 * Creates an editor instance for the given object
	 */
	public AbstractEditor createEditorInstanceFor(Describable editedObject) {
		// The editor already knows the registered class here; setting the object also fills the
		// panel from it.
		AbstractEditor editor = createEditorInstance();
		if (editor != null) {
			editor.setEditedObject(editedObject);
		}
		return editor;
	}

	/**
	 * Writes the four settings that createFromXml reads back, with both classes stored by fully
	 * qualified name.
	 */
	public void exportToXml(Element parentNode) {
		Element entryNode = XmlToolkit.addChildElement(parentNode, "registry_entry");
		XmlToolkit.setSetting(entryNode, "entry_class", getRegisteredClass().getName());
		XmlToolkit.setSetting(entryNode, "entry_name", getListName());
		XmlToolkit.setSetting(entryNode, "entry_description", getDescription());
		XmlToolkit.setSetting(entryNode, "entry_editor_class", getEditorClass().getName());
	}

	public static RegistryEntry createFromXml(Element node) {
		// Missing settings default to empty strings, which createEntry reports as malformed.
		String entryClass = XmlToolkit.getSetting(node, "entry_class", "");
		String entryName = XmlToolkit.getSetting(node, "entry_name", "");
		String entryDescription = XmlToolkit.getSetting(node, "entry_description", "");
		String entryEditorClass = XmlToolkit.getSetting(node, "entry_editor_class", "");
		return createEntry(entryClass, entryName, entryDescription, entryEditorClass);
	}

	public Class getEditorClass() {
		return m_editorClass;
	}

	/**
	 * Factory that resolves the named classes and creates an entry. Returns
	 * null if either class cannot be found.
	 */
	private static RegistryEntry createEntry(String entryClassName, String entryName, String entryDescription,
			String entryEditorClassName) {
		Class entryClass = null;
		Class editorClass = null;
		// An empty value is only reported; creation carries on and depends on the class lookups
		// below.
		if ("".equals(entryClassName) || "".equals(entryName) || "".equals(entryDescription)
				|| "".equals(entryEditorClassName)) {
			System.err
					.println("Tried to register a malformed entry (usually notification action or constraint): one of the mandatory elements were empty or not included.");
		}
		// Returns null instead of throwing when either class is not found, so callers must handle
		// a null entry.
		try {
			entryClass = Class.forName(entryClassName);
		} catch (ClassNotFoundException e) {
			System.err.println("Error while looking for: " + entryClassName + ". Please add it to the class path.");
			return null;
		}
		try {
			editorClass = Class.forName(entryEditorClassName);
		} catch (ClassNotFoundException e) {
			System.err.println("Error while looking for the editor class: " + entryEditorClassName
					+ " for the entry class: " + entryClass + ". Please add it to the class path.");
			return null;
		}
		return new RegistryEntry(entryClass, entryName, entryDescription, editorClass);
	}
}

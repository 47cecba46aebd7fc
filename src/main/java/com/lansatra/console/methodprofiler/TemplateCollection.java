/*
 * Keeps templates in a map by name and watches each stored template, so its edits, as well as adds
 * and removes, reach the TemplateChangeListeners as TemplateChangeEvents.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.console.util.ChangeProvidingMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The method profiling templates by name. Adding, removing and changing a template is told to the
 * TemplateChangeListeners, after the map has changed.
 */
public class TemplateCollection extends ChangeProvidingMap {
	private EventListenerList m_listeners = new EventListenerList();
	/**
	 * Names the event after the template's own getName, not its map key, so a template stored
	 * under another name reports its own name.
	 */
	private ChangeListener m_contentHandler = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			fireTemplateChange(TemplateChangeEvent.TEMPLATE_CONTENT_CHANGE, ((MethodProfilerTemplate) e.getSource()).getName());
		}
	};

	/**
	 * Replaces a template of the same name.
	 */
	public void addTemplate(String name, MethodProfilerTemplate template) {
		MethodProfilerTemplate old = (MethodProfilerTemplate) get(name);
		// Detaching the replaced template stops its later edits from firing; a replacement still
		// fires TEMPLATE_ADDED, not a content change.
		if (old != null) {
			old.removeChangeListener(m_contentHandler);
		}
		template.addChangeListener(m_contentHandler);
		put(name, template);
		fireTemplateChange(TemplateChangeEvent.TEMPLATE_ADDED, name);
	}

	public void removeTemplate(String name) {
		MethodProfilerTemplate old = (MethodProfilerTemplate) get(name);
		if (old != null) {
			old.removeChangeListener(m_contentHandler);
		}
		remove(name);
		// Fires even when no template had that name.
		fireTemplateChange(TemplateChangeEvent.TEMPLATE_REMOVED, name);
	}

	public Object getTemplate(String name) {
		return get(name);
	}

	public boolean hasTemplates() {
		return !keySet().isEmpty();
	}

	public void addTemplateChangeListener(TemplateChangeListener listener) {
		m_listeners.add(TemplateChangeListener.class, listener);
	}

	private void fireTemplateChange(String type, String name) {
		TemplateChangeEvent event = new TemplateChangeEvent(type, name);
		// getListeners returns a fresh array, so listeners added or removed during the loop take
		// effect from the next event.
		TemplateChangeListener[] listeners = m_listeners.getListeners(TemplateChangeListener.class);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onTemplateChange(event);
		}
	}
}

package com.lansatra.console.util;

import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * A Map with the added feature of being a ChangeProvider.
 */
public class ChangeProvidingMap implements ChangeProvider {
	/**
	 * Only put and remove notify listeners. values() and keySet() return the HashMap's live views,
	 * so changes made through those views fire no event.
	 */
	private Map m_map;
	private ChangeListenerDelegate m_delegate;

	/**
	 * Create a new ChangeProvidingMap.
	 */
	public ChangeProvidingMap() {
		m_map = new HashMap();
		m_delegate = new ChangeListenerDelegate(this);
	}
	
	/**
	 * @see ChangeProvider#addChangeListener(ChangeListener)
	 */	
	public void addChangeListener(ChangeListener l) {
		m_delegate.addChangeListener(l);
	}
	
	/**
	 * @see ChangeProvider#removeChangeListener(ChangeListener)
	 */	
	public void removeChangeListener(ChangeListener l) {
		m_delegate.removeChangeListener(l);
	}

	/**
	 * @see Map#put(Object, Object)
	 */
	public void put(Object key, Object value) {
		m_map.put(key, value);
		// Fires after the map is updated, so listeners see the new entry. It fires even if the
		// value is unchanged.
		m_delegate.fireStateChanged();
	}

	/**
	 * @see Map#get(Object)
	 */
	public Object get(Object key) {
		return m_map.get(key);
	}

	/**
	 * @see Map#values()
	 */
	public Collection values() {
		return m_map.values();
	}

	/**
	 * @see Map#remove(Object)
	 */
	public void remove(Object o) {
		m_map.remove(o);
		// Fires even when the key was not present.
		m_delegate.fireStateChanged();
	}

	/**
	 * @see Map#keySet()
	 */
	public Collection keySet() {
		return m_map.keySet();
	}

	/**
	 * @see Map#containsKey(Object)
	 */
	public boolean containsKey(Object o) {
		return m_map.containsKey(o);
	}

}

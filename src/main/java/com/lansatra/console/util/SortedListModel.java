/*
 * Keeps its elements in an ArrayList ordered by their String.valueOf text, ignoring case, and
 * tells listeners of each insert or removal.
 */
package com.lansatra.console.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model that keeps its elements sorted by their text, ignoring case.
 */
public class SortedListModel extends AbstractListModel {
	private final List m_elements = new ArrayList();

	public int getSize() {
		return m_elements.size();
	}

	public Object getElementAt(int index) {
		return m_elements.get(index);
	}

	public void addElement(Object o) {
		// The linear scan moves past every element whose text is not greater, so ties go after the
		// existing ones; with "a" and "C" in the list, adding "B" stops at index 1.
		int i = 0;
		while (i < m_elements.size()
				&& String.valueOf(m_elements.get(i)).compareToIgnoreCase(String.valueOf(o)) <= 0)
			i++;
		m_elements.add(i, o);
		fireIntervalAdded(this, i, i);
	}

	public boolean removeElement(Object o) {
		// indexOf matches by equals, so only the first equal element is removed.
		int i = m_elements.indexOf(o);
		if (i < 0)
			return false;
		m_elements.remove(i);
		fireIntervalRemoved(this, i, i);
		return true;
	}

	public void clear() {
		int size = m_elements.size();
		if (size > 0) {
			m_elements.clear();
			fireIntervalRemoved(this, 0, size - 1);
		}
	}
}

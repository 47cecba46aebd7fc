package com.lansatra.console.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A simple implementation of a circular array. A Circular array differs from an
 * ordinary array/vector in that it has a fixed, maximum capacity. Should the
 * array get full the first element will be overwritten.
 * 
 */
public class CircularArray implements Collection {

	private static class CircularArrayIterator implements Iterator {
		private int m_index;
		private CircularArray m_array;

		CircularArrayIterator(CircularArray array) {
			m_array = array;
		}

		public boolean hasNext() {
			return m_index < m_array.size();
		}

		public Object next() {
			return m_array.get(m_index++);
		}

		public void remove() {
			throw new UnsupportedOperationException("remove not supported");
		}
	}

	public static interface CircularArrayFullCallback {
		public void onCircularArrayFull(CircularArray array);
	}

	/**
	 * One slot always stays unused, so start == end can only mean empty. A full array holds
	 * m_array.length - 1 elements.
	 */
	private Object[] m_array;
	private int m_startIndex;
	private int m_endIndex;

	private CircularArrayFullCallback m_callback;

	/**
	 * Construct a CircularArray with a maximum size.
	 * 
	 * @param maxSize
	 *            the maximum size allowed.
	 */
	public CircularArray(int maxSize) {
		if (maxSize <= 0)
			throw new IllegalArgumentException("The max size " + maxSize
					+ " isn't allowed!");
		// One extra slot keeps full and empty distinguishable. For example, maxSize 3 allocates 4
		// slots.
		m_array = new Object[maxSize + 1];
	}

	/**
	 * Append an object to the array.
	 * 
	 * @param object
	 *            the object to append.
	 * @return true if successful, otherwize false.
	 */
	public boolean add(Object object) {
		int nextEndIndex = inc(m_endIndex);
		// The array is full when the next end would meet the start. The callback runs before the
		// write, while getFirst still returns the element about to be overwritten.
		if (nextEndIndex == m_startIndex && m_callback != null)
			m_callback.onCircularArrayFull(this);

		m_array[m_endIndex] = object;
		m_endIndex = nextEndIndex;
		// When end catches up with start, start moves on and the oldest element drops out. For
		// example, with capacity 2, adding a, b, c leaves b, c.
		if (m_endIndex == m_startIndex)
			m_startIndex = inc(m_startIndex);

		return true;
	}

	private int inc(int i) {
		return ++i % m_array.length;
	}

	/**
	 * Get an object from the array.
	 * 
	 * @param index
	 *            the position of the object.
	 * @return the object at the specified index.
	 * @throws IndexOutOfBoundsException
	 *             If <tt>index >= size</tt>.
	 */
	public Object get(int index) throws IndexOutOfBoundsException {
		int size = size();
		if (index >= size)
			throw new IndexOutOfBoundsException("Index was: " + index
					+ ", but size was: " + size);
		// Index 0 is the oldest element. The modulo wraps past the end of the backing array.
		return m_array[(m_startIndex + index) % (m_array.length)];
	}

	/**
	 * Get the number of objects in the array.
	 * 
	 * @return the number of stored objects.
	 */
	public int size() {
		if (m_startIndex == m_endIndex) {
			return 0;

		} else if (m_endIndex > m_startIndex) {
			return m_endIndex - m_startIndex;

		} else {
			// Wrapped case. For example, with length 4, start 3 and end 1, the size is (4 - 3) + 1
			// = 2.
			return (m_array.length - m_startIndex) + m_endIndex;
		}
	}

	/**
	 * Remove the first object in the array. The startIndex is updated to
	 * fictively remove the object.
	 */
	public void removeFirst() {
		if (isEmpty())
			return;
		// Clears the slot so the array no longer holds a reference to the removed object.
		m_array[m_startIndex] = null;
		m_startIndex = inc(m_startIndex);
	}

	/**
	 * Remove the last object in the array. The endIndex is updated to
	 * fictively remove the object.
	 */
	public void removeLast() {
		if (isEmpty())
			return;
		// The end index moves back one slot and wraps from 0 to the last slot.
		if (m_endIndex > 0) {
			m_array[--m_endIndex] = null;
		} else {
			m_endIndex = m_array.length - 1;
			m_array[m_endIndex] = null;
		}
	}

	public int getCapacity() {
		return m_array.length - 1;
	}

	/**
	 * Sets a callback to be called every time that a new object is added and
	 * the array is full.
	 */
	public void setCallback(CircularArrayFullCallback callback) {
		m_callback = callback;
	}

	public CircularArrayFullCallback getCallback() {
		return m_callback;
	}

	public boolean isEmpty() {
		return m_startIndex == m_endIndex;
	}

	/**
	 * Get the last object added to the array.
	 * 
	 * @return the last object added to this array, or <tt>null</tt> if this
	 *         array is empty.
	 */
	public Object getLast() {
		if (isEmpty())
			return null;

		int lastElement;
		// The newest element sits just before end, wrapping to the last slot when end is 0.
		if (m_endIndex == 0)
			lastElement = m_array.length - 1;
		else
			lastElement = m_endIndex - 1;

		return m_array[lastElement];
	}

	/**
	 * Get the first object added to the array.
	 * 
	 * @return the first object added to this array, or <tt>null</tt> if this
	 *         array is empty.
	 */
	public Object getFirst() {
		if (isEmpty())
			return null;

		return m_array[m_startIndex];
	}

	/**
	 * Remove all objects.
	 */
	public void clear() {
		// Removes one element at a time so every occupied slot is cleared.
		while (!isEmpty())
			removeFirst();
	}

	public boolean addAll(Collection collection) {
		// All-or-nothing: the whole collection must fit in the free slots, so addAll never
		// overwrites. For example, capacity 5 with size 3 accepts at most 2.
		if (collection.size() > getCapacity() - size())
			throw new IllegalArgumentException(
					"This array isn't big enough, or too full, "
					+ "to accept the elements from the specified array");

		for (Iterator i = collection.iterator(); i.hasNext();) {
			Object element = i.next();
			add(element);
		}

		return true;
	}

	public boolean contains(Object object) {
		for (Iterator i = iterator(); i.hasNext();) {
			Object element = i.next();

			// Null-aware equality, so a stored null matches a null argument.
			if (element == null) {
				if (object == null)
					return true;
			} else {
				if (element.equals(object))
					return true;
			}
		}

		return false;
	}

	public boolean containsAll(Collection collection) {
		throw new UnsupportedOperationException("containsAll not supported");
	}

	public Iterator iterator() {
		return new CircularArrayIterator(this);
	}

	public boolean remove(Object object) {
		throw new UnsupportedOperationException("remove not supported");
	}

	public boolean removeAll(Collection collection) {
		throw new UnsupportedOperationException("removeAll not supported");
	}

	public boolean retainAll(Collection collection) {
		throw new UnsupportedOperationException("retainAll not supported");
	}

	public List toList() {
		// Elements come out oldest first, in the same order as get(0) onward.
		List list = new ArrayList(size());
		for (Iterator i = iterator(); i.hasNext();) {
			Object element = i.next();
			list.add(element);
		}
		return list;
	}

	public Object[] toArray() {
		return toList().toArray();
	}

	public Object[] toArray(Object[] array) {
		return toList().toArray(array);
	}
}

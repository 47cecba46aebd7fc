package com.lansatra.console.aspect.storage;

import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.util.CircularArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores <code>AspectEvent</code>s in an internal array before they are thrown out.
 * 
 */
public class BufferingAspectStorage implements AspectStorage {
    /** The default array size to use */
    private static final int DEFAULT_CACHE_SIZE = 200;

    /**
     * Holds AspectEvent objects in insertion order. What happens when it is full depends on
     * CircularArray and any callback set on it.
     */
    private final CircularArray m_cache;
    
    /**
     * False until setAssociatedAspect is called.
     */
    private boolean m_isOpen = false;
    
    /**
     * Constructs a new <code>BufferingAspectStorage</code>. 
     */
    public BufferingAspectStorage() {
        this(DEFAULT_CACHE_SIZE);
    }
    
    /**
     * Constructs a new <code>BufferingAspectStorage</code>. 
     * 
     * @param numberOfCachedValues the number of elements to buffer, default is 200
     */
    public BufferingAspectStorage(int numberOfCachedValues) {
        m_cache = new CircularArray(numberOfCachedValues);
    }
    
    /**
     * Returns the first value in the in-memory array
     * 
     * @return the first AspectEvent
     */
    public synchronized AspectEvent getFirstAspectEvent() {
        return (AspectEvent)m_cache.getFirst();
    }

    /**
     * Returns the last <code>AspectEvent</code> in the in-memory array.
     * 
     * @return the last AspectEvent
     */
    public synchronized AspectEvent getLastAspectEvent() {
        return (AspectEvent)m_cache.getLast();
    }
    
    /**
     * Gets all values held in memory
     * 
     * @return the array of AspectEvents
     */
    public synchronized List getAllAspectEvents() {
    	// Every call returns a new list, so callers may add to it.
    	if (m_cache.isEmpty()) {
			return new LinkedList();
		}
		ArrayList list = new ArrayList(m_cache.size());
		
		for (int i = 0; i < m_cache.size(); i++) {
			list.add(m_cache.get(i));
		}
		return list;
    }
    
    /**
	 * Returns a <code>List</code> containing all events stored in this storage between from and to. A value is kept by method if:
	 * <p/>
	 * from &lt; event timestamp &lt; to
	 * 
	 * @param from the low timestamp boundary
	 * @param to the high timestamp boundary
	 * 
	 * @return the list of events
	 */
    public synchronized List getAspectEvents(long from, long to) {
        if (m_cache.isEmpty()) {
			return new LinkedList();
		}
		ArrayList list = new ArrayList();
		
		int cacheSize = m_cache.size();
		for (int i = 0; i < cacheSize; i++) {
			long currentTimestamp = getEvent(i).getTimestamp();
			// Both bounds are exclusive, and the scan assumes ascending timestamps. Events 10, 20,
			// 30, 40 with from 10 and to 40 give 20 and 30.
			if (currentTimestamp > from) {
				for (int j = i; j < cacheSize; j++) {
					currentTimestamp = getEvent(j).getTimestamp();
					// The first event at or past 'to' ends the scan.
					if (currentTimestamp < to ) {
						list.add(m_cache.get(j));
					} else {
						return list;
					}
				}
				return list;				
			} 
			// continue to iterate...
		}
		
		return list; // if we came this far
    }
    
    /**
     * Adds a new <code>AspectEvent</code> to the in-memory array.
     * 
     * @param event the AspectEvent to add
     */
    public synchronized void addAspectEvent(AspectEvent event) {
        m_cache.add(event);
    }

    private AspectEvent getEvent(int index) {
        return (AspectEvent)m_cache.get(index);
    }
    
    protected CircularArray getCache() {
        return m_cache;
    }

    /**
     * Marks the storage as closed. 
     * 
     * @see com.lansatra.console.aspect.AspectStorage#close()
     */
    public void close() {
        // Only the flag changes; buffered events stay in the cache.
        m_isOpen = false;
    }

    /**
     * Returns whether the storage is open or not.
     * 
     * @see com.lansatra.console.aspect.AspectStorage#isOpen()
     */
    public boolean isOpen() {
        return m_isOpen;
    }

    /**
     * Marks the link between this <code>AspectStorage</code> and the aspect
     * given as open.
     * 
     * @see com.lansatra.console.aspect.AspectStorage#setAssociatedAspect(com.lansatra.console.aspect.Aspect)
     */
    public void setAssociatedAspect(Aspect aspect) {
        // The aspect itself is not kept here, only the open state.
        m_isOpen = true;
    }

}

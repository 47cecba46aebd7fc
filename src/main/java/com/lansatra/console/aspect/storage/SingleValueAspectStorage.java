package com.lansatra.console.aspect.storage;

import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds at most one event. Each add replaces the previous one, so the first and last event are
 * always the same object.
 */
public final class SingleValueAspectStorage implements AspectStorage {

    private AspectEvent m_event;
    private boolean m_isOpen = false;
    
    /**
     * Retrieves all AspectEvents held by this AspectStorage.
     * @return the List of AspectEvents, empty if none has been added.
     */
    public List getAllAspectEvents() {
        return getAspectAsList();
    }
    
    /**
     * Returns a list of AspectEvents that occurred during the interval starting
     * at from and ending at to.
     * @param from A given time in milliseconds
     * @param to A given time in milliseconds
     * @return A List of aspect events that are between from and to ms.
     */
    public List getAspectEvents(long from, long to) {
        // Both bounds are inclusive. With no event, or one outside [from, to], the result is an
        // empty list.
        if (m_event != null && m_event.getTimestamp() >= from && m_event.getTimestamp() <= to ) { 
            return getAspectAsList();
        } else {
            return new LinkedList();
        }
    }
    
    /**
     * @see com.lansatra.console.aspect.AspectStorage#setAssociatedAspect(com.lansatra.console.aspect.Aspect)
     */
    public void setAssociatedAspect(Aspect aspect) {
        // The aspect argument is ignored; associating an aspect only marks the storage as open.
        m_isOpen  = true;
    }
    
    /**
     * @return The first aspect event received by this storage or null.
     */
    public AspectEvent getFirstAspectEvent() {
        return m_event;
    }

    /**
     * @return The last aspect event received by this storage or null.
     */
    public AspectEvent getLastAspectEvent() {
        return m_event;
    }

    /**
     * @see com.lansatra.console.aspect.AspectStorage#isOpen()
     */
    public boolean isOpen() {
        return m_isOpen;
    }

    
    /**
     * Adds the given AspectEvent to this AspectStorage.
     * @param event The event to add.
     */
    public void addAspectEvent(AspectEvent event) {
        // Passing null clears the storage, after which every query returns empty or null.
        m_event = event;
    }
    
    /**
     * Closes this AspectStorage.
     */
    public void close() {
        m_isOpen = false;
    }
    
    /**
     * Builds a fresh list on each call, so callers can change it without touching the stored
     * event.
     */
    private List getAspectAsList() {
        LinkedList list = new LinkedList();
        if (m_event != null) list.add(m_event);
        return list;
    }

}

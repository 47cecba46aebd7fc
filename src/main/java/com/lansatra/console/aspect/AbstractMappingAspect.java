package com.lansatra.console.aspect;

import com.lansatra.console.connection.ConnectorModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is the base class to represent an aspect as a collection of subaspects
 * of the same type.
 * Whenever one of the underlying aspects has changed.
 * That is when a new value has been provided, the value is put into a Map
 * together with former values of any other sub-aspect already received new values.
 * 
 */
public abstract class AbstractMappingAspect extends AbstractAspect implements
		StoppableAspect, AspectChangeListener {

    /**
     * Maps each key to its sub-aspect, and each sub-aspect to its latest event.
     */
    private Map m_elements = Collections.synchronizedMap(new HashMap());
    private Map m_events = Collections.synchronizedMap(new HashMap());
	private boolean m_isUpdating = false;
	  
	public AbstractMappingAspect(ConnectorModel connectorModel,
								 AspectStorage aspectStorage) {
        super(connectorModel, aspectStorage);
    }
	
	/**
	 * Integer.MIN_VALUE marks "no fixed rate"; composite aspects pass it on unchanged.
	 */
	public int getAverageUpdateTime() {
		return Integer.MIN_VALUE; 
	}

	public Class getDataClass() {
		return Map.class;
	}

	public String getUnitString() {
		return "";
	}
	
	public boolean setUpdating(boolean isUpdating) {
		boolean successful = true;
		if (m_isUpdating != isUpdating) {
		    // The lock is needed to iterate a synchronized map. The loop keeps going after a
		    // failure so every sub-aspect gets the request.
		    synchronized (m_elements) {
		        for (Iterator i = m_elements.keySet().iterator(); i.hasNext();){
		            Object key = i.next();
		            StoppableAspect aspect = (StoppableAspect) m_elements.get(key);
		            if (!aspect.setUpdating(isUpdating)){
		                successful = false;
		            }
		        }
		    }
		    m_isUpdating = isUpdating;
		}
		return successful;
	}

	public boolean isUpdating() {
		return m_isUpdating;
	}

	public void onAspectChange(AspectEvent event) {
		Aspect source = event.getSource();
		m_events.put(source, event);
		// The event carries a copy of m_events taken now, so later updates do not show through it.
		Map snapshot;
		synchronized (m_events) {
			snapshot = new HashMap(m_events);
		}
		storeAndFireEvent(new AspectEvent(this, event.getTimestamp(), snapshot));
	}

	/**
	 * Stops then restarts every sub-aspect, leaving this aspect updating whatever its prior state.
	 */
	public void resetCounters() {
		setUpdating(false);
		setUpdating(true);
	}
    
    protected void addElement(Object key) {
    	// A duplicate key is ignored. A new sub-aspect starts in this aspect's current updating
    	// state.
    	if (!m_elements.containsKey(key)) {
			StoppableAspect aspect = createSubAspect(key, isUpdating());
			m_elements.put(key, aspect);
			aspect.addAspectChangeListener(this);
	    }
	}

    protected abstract StoppableAspect createSubAspect(Object key, boolean isUpdating);
	
    protected AspectEvent getLastAspectEvent(Object key) {
    	Aspect aspect = getSubAspect(key);
    	if (aspect == null) {
    		return null;
    	}
		return aspect.getLastAspectEvent();
	}

	protected Aspect getSubAspect(Object key) {
		Aspect aspect = (Aspect) m_elements.get(key);
		return aspect;
    }

	protected void removeElement(Object key) {
		StoppableAspect aspect = (StoppableAspect) m_elements.remove(key);
		if (aspect != null) {
			// Stopped before being detached, so it no longer pulls data once removed.
			aspect.setUpdating(false);
			aspect.removeAspectChangeListener(this);
			m_events.remove(aspect);
		}
	}

}

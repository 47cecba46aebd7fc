/*
 * Provides the shared base for aspects. It keeps a connector model and a replaceable event
 * storage, delegates every history query to that storage, and notifies registered listeners.
 * Subclasses report a new value through storeAndFireEvent, which records the event before
 * delivering it, so a listener querying the storage already finds it. The storage may be swapped
 * only while the connector model is disconnected.
 */
package com.lansatra.console.aspect;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.connection.ConnectorModel;

import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Base implementation of the {@link Aspect} interface.
 * This implements observable functionality and storing of all events.
 * 
 */
public abstract class AbstractAspect implements Aspect {

    private EventListenerList m_aspectListenerList = new EventListenerList();
    
    private ConnectorModel m_connectorModel;
    private AspectStorage m_aspectStorage;
   
    public final static String UNIT_STRING_PERCENT = "%";
	public final static String UNIT_STRING_BYTES = "bytes";

    
    public AbstractAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    	m_connectorModel = connectorModel;
    	m_aspectStorage = aspectStorage;
    }
      
    public void addAspectChangeListener(AspectChangeListener listener) {
        // Keys the listener by its own runtime class, which always satisfies the list's instance
        // check. Removal must pass the same listener object so that it yields the same key.
        m_aspectListenerList.add((Class) listener.getClass(), listener);
    }
    
    public void removeAspectChangeListener(AspectChangeListener listener) {
        m_aspectListenerList.remove((Class) listener.getClass(), listener);
    }

    private void fireAspectChange(AspectEvent aspectEvent) {

        // Guaranteed to return a non-null array
        Object[] listeners = m_aspectListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The list stores class and listener pairs flat, so i steps by two and i + 1 is the
            // listener. A null event returns at the first matching listener, so no listener is
            // notified at all.
            if (listeners[i + 1] instanceof AspectChangeListener) {
                if (aspectEvent == null) {
                    return;
                } else {
                    ((AspectChangeListener) listeners[i + 1])
                            .onAspectChange(aspectEvent);
                }
            }
        }
    }

    
    public ConnectorModel getConnectorModel(){
    	return m_connectorModel;
    }
    
    public AspectStorage getAspectStorage(){
    	return m_aspectStorage;
    }
    
     public void setAspectStorage(AspectStorage aspectStorage) {
    	Assertion.assertTrue(!getConnectorModel().isConnected(), "Must not be connected while changing Storage");
		
        // The old storage is closed before the new one is installed and told which aspect owns it;
        // events held by the old storage are not copied across.
        m_aspectStorage.close();
    	
        m_aspectStorage = aspectStorage;
    
        m_aspectStorage.setAssociatedAspect(this);
       
    }

    public List getAllAspectEvents(){
    	return getAspectStorage().getAllAspectEvents();
    }
    
    public AspectEvent getFirstAspectEvent() {
		return getAspectStorage().getFirstAspectEvent();
    }
    
    public AspectEvent getLastAspectEvent() {
		return getAspectStorage().getLastAspectEvent();
    }
   
    protected void storeAndFireEvent(AspectEvent event){
    	getAspectStorage().addAspectEvent(event);
    	fireAspectChange(event);
    }
           
    public List getAspectEvents(long from, long to) {
        return getAspectStorage().getAspectEvents(from, to);
    }
    
 	/**
 	 * Returns null both when no event is stored and when the last event carries a null value.
 	 */
 	public Object getLastValue() {
		AspectEvent lastEvent = getLastAspectEvent();
		if (lastEvent == null) {
			return null;
        } else {
            return lastEvent.getValue();
        }
	}

}

/*
 * Fans out exception events to listeners kept in a Swing EventListenerList; both handleException
 * overloads funnel into notifyAllListeners, which calls each registered listener or warns on
 * standard error when none exists.
 */
package com.lansatra.console.model;

import com.lansatra.console.event.ExceptionEvent;
import com.lansatra.console.event.ExceptionListener;

import javax.swing.event.EventListenerList;

public class ExceptionHandler {
	
	private EventListenerList
		m_exceptionListenerList = new EventListenerList();
		
	public void addExceptionListener( ExceptionListener exceptionListener ) {
		m_exceptionListenerList.add( ExceptionListener.class, exceptionListener );
	}
	
	public void removeExceptionListener(ExceptionListener exceptionListener) {
		m_exceptionListenerList.remove( ExceptionListener.class, exceptionListener );
	}
	
	private void notifyAllListeners(ExceptionEvent exceptionEvent) {
		// The array holds class/listener pairs, so a length below two means no listener is
		// registered.
		Object[] listeners = m_exceptionListenerList.getListenerList();
		//Checks if there were any ExceptionListeners listening
		if(listeners.length < 2) {
			System.err.println("Warning! An exception was thrown in "+(exceptionEvent != null ? exceptionEvent.getSource() : this)+" but there was no exception handler to take care of it! \n" +
					"The exception was a " + (exceptionEvent == null || exceptionEvent.getException() == null ? "null" : exceptionEvent.getException().getClass().getName() + " " + exceptionEvent.getException().getMessage()));
		}
		// Walks pairs from the end, so the latest listener runs first; with two listeners, i is 2
		// then 0.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ExceptionListener.class) {
				// A null event is replaced on first match by one sourced from this handler with no
				// throwable.
				if (exceptionEvent==null) {
					exceptionEvent = new ExceptionEvent(this,null);
				}
				((ExceptionListener)listeners[i+1]).handleException(exceptionEvent);
			}
		}
	}
	
	public void handleException( ExceptionEvent exceptionEvent ) {
		notifyAllListeners( exceptionEvent );
	}
	
	public void handleException( Object source, Throwable t) {
		// Fall back to this handler as source when none is given
		notifyAllListeners( new ExceptionEvent( source != null ? source : this, t ) );
	}

}

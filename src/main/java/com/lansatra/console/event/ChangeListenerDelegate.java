package com.lansatra.console.event;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ChangeListenerDelegate implements ChangeProvider 
{
	/**
	 * Transient, so it is null after deserialization. It is then recreated with this delegate as
	 * source instead of the constructor's source.
	 */
	private transient ChangeEvent m_changeEvent = null;
	private EventListenerList m_changeListenerList = new EventListenerList();

	public ChangeListenerDelegate(Object source)
	{
		m_changeEvent  = new ChangeEvent(source);		
	}
	
	public void addChangeListener (ChangeListener l) 
	{
		m_changeListenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener (ChangeListener l) 
	{
		m_changeListenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Notifys all listeners that have registered interest for
	 * notification on this event type.  The event instance
	 * is lazily created using the parameters passed into
	 * the fire method.
	 * 
	 * @see EventListenerList
	 */
	public void fireStateChanged () 
	{
		if (m_changeEvent == null)
			m_changeEvent = new ChangeEvent(this);

		fireStateChanged(m_changeEvent);
	}
	
	/**
	 * Notifys all listeners that have registered interest for
	 * notification on this event type.  The event instance
	 * is lazily created using the parameters passed into
	 * the fire method.
	 * 
	 * @see EventListenerList
	 */
	public void fireStateChanged (ChangeEvent e) 
	{
		// Guaranteed to return a non-null array
		Object[] listeners = m_changeListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -=2) 
		{
			// Entries are class/listener pairs, so the class sits at the even index and its
			// listener at i+1.
			if (listeners[i] == ChangeListener.class) 
			{
				// A null argument is replaced by the shared event, so listeners never receive
				// null.
				if (e == null) 
				{
					// Lazily create the event:
					if (m_changeEvent == null)
						m_changeEvent = new ChangeEvent(this);
					e = m_changeEvent;
				}

				((ChangeListener)listeners[i+1]).stateChanged(e);
			}
		}
	}	
}

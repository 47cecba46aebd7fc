package com.lansatra.console.event;

import javax.swing.event.ChangeListener;

/**
 * Interface which defines methods which a class must implement to provide change notifications.
 * This interface is used in a strategy pattern manner, so classes are allowed to implement
 * this methods but it is up to them to use a {@link ChangeListenerDelegate} do implement
 * the behavior. 
 */
public interface ChangeProvider 
{
	/**
	 * Adds a ChangeListener.
	 */
	public abstract void addChangeListener(ChangeListener listener);

	/**
	 * Removes a ChangeListener.
	 */
	public abstract void removeChangeListener(ChangeListener listener);
}

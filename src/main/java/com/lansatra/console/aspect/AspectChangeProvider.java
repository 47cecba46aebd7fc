package com.lansatra.console.aspect;

/**
 * To avoid having different types of listeners being registered
 * to different Aspects, Aspects should announce only to registered
 * listeners that implements this interface: {@link AspectChangeListener}
 * 
 */
public interface AspectChangeProvider {

	/**
	 * Listeners are kept per instance; remove takes the same instance that was added.
	 */
	public void addAspectChangeListener(AspectChangeListener listener);
	public void removeAspectChangeListener(AspectChangeListener listener);
 
}

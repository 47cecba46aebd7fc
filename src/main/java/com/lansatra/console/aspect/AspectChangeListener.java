package com.lansatra.console.aspect;

import java.util.EventListener;

/**
 * All Aspect observers implement this interface.
 * 
 */
public interface AspectChangeListener extends EventListener {

	/**
	 * Called when an Aspect changes state.
	 */
	public void onAspectChange(AspectEvent event);
}

package com.lansatra.console.aspect;

/**
 * A special type of Aspect that might stop updating.
 * 
 */
public interface StoppableAspect extends Aspect {

	/**
	 * @param isUpdating
	 * @return returns false if the new state could not be set.
	 */
	public boolean setUpdating(boolean isUpdating);
	public boolean isUpdating();
}

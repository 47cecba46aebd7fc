package com.lansatra.console.aspect;

/**
 * A special type of Aspect that supports numerical data.
 * 
 */
public interface NumericalAspect extends Aspect {
	
	/**
	 * Numbers are returned so implementations may use any numeric data class.
	 */
	public Number getMaximumValue();
	public Number getMinimumValue();
	
}

package com.lansatra.console.widget;

import com.lansatra.console.event.ChangeProvider;

/**
 * The model for a Velocimeter. To be used in order to setup the
 * Velocimeter widget.
 */
public interface VelocimeterModel extends ChangeProvider {
	public int getMaximum();
	public void setMaximum(int max);
	public int getMinimum();
	public void setMinimum(int min);
	public void setValue(int value);
	public int getValue();
	public int getSecondaryValue();
	public void setSecondaryValue(int secondaryValue);
	/**
	 * Sets the warning level of this model. 
	 * The warning level may be defined as whatever level we wish to
	 * indicate as "warning" or "danger".
	 * @param warningLevel The warning level to set.
	 */
	public void setWarningLevel(int warningLevel);
	/**
	 * Gets the warning level of this model. 
	 * @return The warning level of this model. 
	 */
	public int getWarningLevel();
	/**
	 * This is to easily create a water mark effect. 
	 * @return The high watermark of this model.
	 */
	public int getCurrentMax();
	/**
	 * Resets currentMax
	 */
	public void resetCurrentMax();
}

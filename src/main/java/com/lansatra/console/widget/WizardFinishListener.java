package com.lansatra.console.widget;

/**
 * Listener interface for the event of someone pressing finish
 * in the wizard.
 */
public interface WizardFinishListener
{
	/**
	 * When someone pushes finish in the wizard, this method will be called.
	 * @param object An argument object
	 */
	public void onFinish(Object object);
}

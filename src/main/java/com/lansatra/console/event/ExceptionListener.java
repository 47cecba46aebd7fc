/*
 * Callback contract for receiving ExceptionEvent notifications.
 */
package com.lansatra.console.event;

import java.util.EventListener;

public interface ExceptionListener extends EventListener 
{
	public void handleException(ExceptionEvent nEvent);	
}

/*
 * A composite aspect built on the current-time aspect: each change of that single sub-aspect makes
 * it store and fire a new event that carries the triggering event's timestamp and a shared
 * placeholder value, giving listeners a periodic tick. The sub-aspect class is looked up by name
 * once and cached in a static field before the factory is asked for the instance tied to the
 * connector model.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.connection.ConnectorModel;

/**
 * This aspect can be used to trigger rules by sending periodic
 * aspect updates.
 */
public final class HeartbeatAspect extends AbstractCompositeAspect
{
	/**
	 * One shared object is the value of every event, so only the timestamp carries information.
	 */
	private static final Object DUMMY_VALUE = new Object();
	public static final String ASPECT_NAME = "Heartbeat";
	public static final String ASPECT_DESCRIPTION = "Periodical update as long as JRockit is connected";

	 HeartbeatAspect(ConnectorModel p_model, AspectStorage p_storage)
	 {
		 super(new Aspect[]{
			 AspectFactory.getAspect((currentTimeAspectClass == null) ? (currentTimeAspectClass = loadClass("com.lansatra.console.aspect.impl.CurrentTimeAspect")) : currentTimeAspectClass, p_model)}, p_storage);
	 }

	 /**
	  * Returns null for this aspect.
	  */
	 public String getUnitString()
	 {
		 return null;
	 }

	 public Class getDataClass()
	 {
		 return null;
	 }

	public String getName()
	{
		return ASPECT_NAME;
	}

	public String getDescription()
	{
		return ASPECT_DESCRIPTION;
	}

 	 protected void onSubAspectChange(AspectEvent p_triggingEvent, Object[] p_aspectValues)
 	 {
		 storeAndFireEvent(new AspectEvent(this, p_triggingEvent.getTimestamp(), DUMMY_VALUE));
 	 }

 	 /** Lazily loaded class reference */
 	static Class currentTimeAspectClass;
   static Class loadClass(String p_className)
   {
 	  try
 	  {
 		  return Class.forName(p_className);
 	  }
 	  catch (ClassNotFoundException e)
 	  {
 		  throw new NoClassDefFoundError(e.getMessage()); // Should never happen
 	  }
   }
}

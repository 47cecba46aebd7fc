/*
 * Derives the JVM uptime in milliseconds from two sub-aspects, the start time and the current
 * time. Whenever either one changes, onSubAspectChange reads both latest values from the array,
 * whose positions follow the order given to the superclass constructor. It subtracts them and
 * stores and fires a Long event stamped with the triggering event's time.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.connection.ConnectorModel;

public final class JvmUptimeAspect extends AbstractCompositeAspect
{
	public static final String ASPECT_NAME = "JVM Uptime";
	public static final String ASPECT_DESCRIPTION = "The time JRockit has been running since it was started";

	/** Constants for sub aspect storage positions */
	private static final int START_TIME = 0; 
	/**
	 * These indexes must match the sub-aspect array order in the constructor, with start time
	 * first and current time second.
	 */
	private static final int CURRENT_TIME = 1;
	
	private long m_startTime = 0;

	JvmUptimeAspect(ConnectorModel p_model, AspectStorage p_storage)
	{
		super(new Aspect[]{
			AspectFactory.getAspect((startTimeAspectClass == null) ? (startTimeAspectClass = loadClass("com.lansatra.console.aspect.impl.StartTimeAspect")) : startTimeAspectClass, p_model),
			AspectFactory.getAspect((currentTimeAspectClass == null) ? (currentTimeAspectClass = loadClass("com.lansatra.console.aspect.impl.CurrentTimeAspect")) : currentTimeAspectClass, p_model)}, p_storage);
	}

    public String getUnitString()
    {
		 return "ms";
    }

	/**
	 * The Class object for Long is loaded by name once and then reused from the static field.
	 */
	public Class getDataClass()
	{
		return (longClass == null) ? (longClass = loadClass("java.lang.Long")) : longClass;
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
		long startTime = ((Long)p_aspectValues[START_TIME]).longValue();
		long currentTime = ((Long)p_aspectValues[CURRENT_TIME]).longValue();
		// For example, a start of 1000 and a current time of 61000 give 60000, while a current
		// time behind the start gives 0.
		long uptime = Math.max((currentTime - startTime), 0); // never report a negative uptime
		storeAndFireEvent(new AspectEvent(this, p_triggingEvent.getTimestamp(), new Long(uptime)));
	}
	
    /** Lazily loaded class references */
   static Class startTimeAspectClass;
   static Class currentTimeAspectClass;
   static Class longClass;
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

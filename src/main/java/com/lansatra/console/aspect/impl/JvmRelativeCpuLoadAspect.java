package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

public final class JvmRelativeCpuLoadAspect extends AbstractCompositeAspect implements NumericalAspect
{
	public static final String ASPECT_NAME = "JVM Relative CPU Load";
	public static final String ASPECT_DESCRIPTION = "The relative percentage of the total processor activity that is spent on the JVM process";
	
	private static final Number MIN_VALUE = new Double(0.0);
	private static final Number MAX_VALUE = new Double(100.0);

	/** Constants for sub aspect storage positions */
	private static final int CPU_LOAD = 0; 
	private static final int JVM_RELATIVE_CPU_LOAD = 1;
	
    JvmRelativeCpuLoadAspect(ConnectorModel p_model, AspectStorage p_storage)
    {
        super(new Aspect[]{
           AspectFactory.getAspect((cpuLoadAspectClass == null) ? (cpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.CpuLoadAspect")) : cpuLoadAspectClass, p_model),
           AspectFactory.getAspect((jvmAbsoluteCpuLoadAspectClass == null) ? (jvmAbsoluteCpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.JvmAbsoluteCpuLoadAspect")) : jvmAbsoluteCpuLoadAspectClass, p_model),
           }, p_storage);
    }

	public Class getDataClass()
	{
		return (doubleClass == null) ? (doubleClass = loadClass("java.lang.Double")) : doubleClass;
	}

	public String getDescription()
	{
		return ASPECT_DESCRIPTION;
	}

	public Number getMaximumValue()
	{
		return MAX_VALUE;
	}

	public Number getMinimumValue()
	{
		return MIN_VALUE;
	}

	public String getName()
	{
		return ASPECT_NAME;
	}

	public String getUnitString()
	{
		return "%";
	}

	/**
	 * Both values are percentages. Dividing the JVM load by the total load and multiplying by 100
	 * gives the JVM's share of the total. For example, 50.0 and 40.0 give 80.0. The loads are
	 * sampled apart, and one may still be the previous value, so the share is capped at 100.
	 */
	protected void onSubAspectChange(AspectEvent p_triggingEvent, Object[] p_aspectValues)
	{
		// Both sub-aspect values must be Doubles, or the casts throw ClassCastException.
		double cpuLoad = ((Double)p_aspectValues[CPU_LOAD]).doubleValue();
		double jvmRelativeLoad = ((Double)p_aspectValues[JVM_RELATIVE_CPU_LOAD]).doubleValue();
		double jvmAbsolute = (cpuLoad > 0.0) ? Math.min(100.0, (jvmRelativeLoad * 100.0) / cpuLoad) : 0.0; // * 100 as load values are percentages here
		// The event uses the timestamp of the triggering sub-aspect update, not the time of
		// calculation.
		storeAndFireEvent(new AspectEvent(this, p_triggingEvent.getTimestamp(), new Double(jvmAbsolute)));	
	}
	
    /** Lazily loaded class references */
    static Class cpuLoadAspectClass;
    static Class jvmAbsoluteCpuLoadAspectClass;
    static Class doubleClass;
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

/*
 * A numerical core aspect that parses the value under the key "VMCP" as a double and reports it as
 * the percentage of absolute processor load spent on the JVM, with a declared range of 0.0 to
 * 100.0 and continuous updating switched on.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

public final class JvmAbsoluteCpuLoadAspect extends AbstractCoreAspect implements NumericalAspect
{
	public static final String ASPECT_NAME = "JVM Absolute CPU Load";
	public static final String ASPECT_DESCRIPTION = "The percentage of the absolute processor load that is spent on the JVM process";
	
	/**
	 * Shared Double bounds returned by getMinimumValue and getMaximumValue, matching the
	 * percentage unit.
	 */
	private static final Number MIN_VALUE = new Double(0.0);
	private static final Number MAX_VALUE = new Double(100.0);

    JvmAbsoluteCpuLoadAspect(ConnectorModel p_model, AspectStorage p_storage)
    {
        super(p_model, p_storage, CoreDataParser.DOUBLE_PARSER, "VMCP");
    }

	public boolean isContinuousUpdate()
	{
		return true;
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

}

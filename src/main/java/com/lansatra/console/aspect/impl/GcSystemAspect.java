/*
 * A core aspect whose value, read under the key "GCSY" with the string parser, names the garbage
 * collection algorithm in use; it has no unit, so getUnitString returns the empty string instead
 * of null.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

public final class GcSystemAspect extends AbstractCoreAspect
{
	public static final String ASPECT_NAME = "GC System";
	public static final String ASPECT_DESCRIPTION = "The algorithm used to perform garbage collection";
	
    GcSystemAspect(ConnectorModel p_model, AspectStorage p_storage)
    {
        super(p_model, p_storage, CoreDataParser.STRING_PARSER, "GCSY");
    }
    
    /**
     * Returns the empty string for this aspect.
     */
    public String getUnitString()
    {
		return "";
    }

	public String getName()
	{
		return ASPECT_NAME;
	}

	public String getDescription()
	{
		return ASPECT_DESCRIPTION;
	}

	/**
	 * Reports a fixed average update time of 2000 for this aspect.
	 */
	public int getAverageUpdateTime()
	{
		return 2000;
	}
}

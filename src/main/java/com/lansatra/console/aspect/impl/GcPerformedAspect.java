package com.lansatra.console.aspect.impl;

import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/** 
 * Fired when a GC-session is finished. The value property of
 * the AspectEvent is an Object[] with two indices where the following
 * is stored:<br>
 * index 0: Long - start time of GC-session<br>
 * index 1: Long - end time of GC-session
 */
public final class GcPerformedAspect extends AbstractCoreAspect
{
	public static final String ASPECT_NAME = "Garbage Collected";
	public static final String ASPECT_DESCRIPTION = "The garbage collection session is finished";
	
    GcPerformedAspect(ConnectorModel p_model, AspectStorage p_storage)
    {
        // The parser turns each value into an Object[] of two Longs, start and end time, as
        // described in the class comment.
        super(p_model, p_storage, CoreDataParser.LONG_PAIR_PARSER, "GCCM");
    }

    /**
     * Returns null for this aspect.
     */
    public String getUnitString()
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

	/**
	 * The value is parsed before it is read back, so the event read below is the one just
	 * received.
	 */
	public void onCoreDataChange(long p_timestamp, String p_rmpValue)
	{
		// Must run first so that getLastAspectEvent returns this update and not the previous one.
		super.onCoreDataChange(p_timestamp, p_rmpValue);
		AspectEvent aspectEvent = getLastAspectEvent();
		Object[] timePair = (Object[]) aspectEvent.getValue();
		// A missing pair is skipped without logging.
		if (timePair == null)
		{
			return;
		}
		long start = ((Long) timePair[0]).longValue();
		long end = ((Long) timePair[1]).longValue();
		Debug.println("GC completed: From " + start + " to " + end + ", " + "spending: " + (end - start));
	}
}

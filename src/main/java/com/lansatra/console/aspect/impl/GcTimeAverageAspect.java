package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Percentage of time spent in GC over the last five minutes. It is recalculated on every completed
 * GC and on every heartbeat, so the value can decay even when no GC happens.
 */
public final class GcTimeAverageAspect extends AbstractCompositeAspect implements NumericalAspect
{
	public static final String ASPECT_NAME = "Average time spent in GC";
	public static final String ASPECT_DESCRIPTION = "Triggers when the average time spent in GC (in percent) exceeds the threshold value.";
	
	private static final Number MIN_VALUE = new Long(0);
	private static final Number MAX_VALUE = new Long(100);

	/** Constants for sub aspect storage positions */
	private static final int GC_PERFORMED = 0; 
	private static final int HEARTBEAT = 1;
	
	/** Time averaging interval for GC time */
	private static final int AVERAGING_TIME = 5 * 60 * 1000; 

	/**
	 * The two lists are parallel and newest first. Index i of m_timeStamps is the end time of the
	 * GC whose duration is at index i of m_gcTimes.
	 */
	private LinkedList m_timeStamps = new LinkedList();
	private LinkedList m_gcTimes = new LinkedList();
	private long m_lastUpdateTime = -1;
	private long m_firstUpdateTime = -1;
	/** Difference between the GC end clock and the event clock, taken at the latest GC. */
	private long m_clockOffset = 0;
	/**
	 * Set to -1 so the first calculated average, even 0, always differs and is fired.
	 */
	private double m_lastAverage = -1;
	
     GcTimeAverageAspect(ConnectorModel p_model, AspectStorage p_storage)
     {
         super(new Aspect[]{
             AspectFactory.getAspect((gcPerformedAspectClass == null) ? (gcPerformedAspectClass = loadClass("com.lansatra.console.aspect.impl.GcPerformedAspect")) : gcPerformedAspectClass, p_model),
             AspectFactory.getAspect((heartbeatAspectClass == null) ? (heartbeatAspectClass = loadClass("com.lansatra.console.aspect.impl.HeartbeatAspect")) : heartbeatAspectClass, p_model)}, p_storage);
     }

     public String getUnitString()
     {
		  return "%";
     }
     
	public String getName()
	{
		return ASPECT_NAME;
	}
	
	public String getDescription()
	{
		return ASPECT_DESCRIPTION;
	}
	
	private long sumGcTimes()
	{
		long sum = 0;
		Iterator i = m_gcTimes.iterator();
		while (i.hasNext())
		{
			Long gcTime = (Long) i.next();
			sum += gcTime.longValue();
		}
		return sum;
	}
	
	/**
	 * Get the time used for averaging. We want to use all existing measurements
	 * if time measured time is less than the averaging period.
	 */
	private double getAveragingTime()
	{
		// Before five minutes of data exist, only the covered span is used. For example, GCs
		// ending at 1000 and 61000 give 60000 rather than 300000.
		double timeSinceStartedMeasuring = (m_lastUpdateTime - m_firstUpdateTime);
		return Math.min(timeSinceStartedMeasuring, AVERAGING_TIME); 
	}
	
	private double calculateAverage()
	{
		dropOldValues();
		long sumGcTimes = sumGcTimes();
		// A single GC gives first time equal to last time, so the span is zero; at least two
		// entries are needed for a non-zero span.
		if (sumGcTimes == 0 || m_gcTimes.size() < 2)
		{	// current time interval contained no gc, which means average could be said to be zero.
			return 0;
		}
		else
		{
			// Guards the division when several GCs share the same end time.
			if (getAveragingTime() == 0)
			{
				return 0;
			}
			// Example: 3000 ms of GC in a 300000 ms window gives 100 * 3000 / 300000 = 1.0
			// percent.
			double average = (100 * (double) sumGcTimes) / getAveragingTime();
			return average;
		}
	}
	
	private void dropOldValues()
	{
		if (m_lastUpdateTime == -1)
		{
			return;
		}
		// Keeps entries whose end time is at most five minutes before the latest update.
		long oldestTimeToKeep = m_lastUpdateTime - AVERAGING_TIME;
		if (m_timeStamps.isEmpty())
		{
			return;
		}
		long oldestTimeInList = ((Long)m_timeStamps.getLast()).longValue();
		// Oldest entries are at the tail, so trimming stops at the first entry that is recent
		// enough.
		while (oldestTimeInList < oldestTimeToKeep)
		{
			m_timeStamps.removeLast();
			// Removed together with the timestamp to keep both lists the same length.
			m_gcTimes.removeLast();
			if (m_timeStamps.isEmpty())
			{
				return;
			}
			oldestTimeInList = ((Long)m_timeStamps.getLast()).longValue();
		}
	}

     
	public Class getDataClass()
	{
		return (doubleClass == null) ? (doubleClass = loadClass("java.lang.Double")) : doubleClass;
	}

	private void addDataFromCompletedGC(long p_start, long p_end)
	{
		
		long timeSpent = p_end - p_start;
		// The window is measured on the GC clock; heartbeats advance it through m_clockOffset.
		m_lastUpdateTime = p_end;
		if (m_firstUpdateTime == -1)
		{
			m_firstUpdateTime = p_end;
		}
		// Added at the head so the tail always holds the oldest entry for dropOldValues.
		m_gcTimes.addFirst(new Long(timeSpent));
		m_timeStamps.addFirst(new Long(p_end));
	}
	
	public Number getMaximumValue()
	{
		return MAX_VALUE;
	}

	public Number getMinimumValue()
	{
		return MIN_VALUE;
	}
	
     protected void onSubAspectChange(AspectEvent p_triggingEvent, Object[] p_aspectValues)
     {
		Object[] gcTimes = (Object[])p_aspectValues[GC_PERFORMED];
		// A heartbeat only advances the window and triggers a recalculation. Adding its stale GC
		// pair again would count the last GC twice.
		if (p_triggingEvent.getSource() instanceof GcPerformedAspect)
		{	// This callback wasn't caused by a heartbeat aspect, the current GC measurement will be counted in.
			long gcStart = ((Long)gcTimes[0]).longValue();
			long gcEnd = ((Long)gcTimes[1]).longValue();
			addDataFromCompletedGC(gcStart, gcEnd);
			m_clockOffset = gcEnd - p_triggingEvent.getTimestamp();
		}
		else if (m_lastUpdateTime != -1)
		{
			m_lastUpdateTime = Math.max(m_lastUpdateTime, p_triggingEvent.getTimestamp() + m_clockOffset);
		}
		double average = calculateAverage();
		// Unchanged averages are not stored or fired, so heartbeats without GC fire only while the
		// average decays.
		if (average == m_lastAverage)
		{
			return;
		}
		m_lastAverage = average;
		storeAndFireEvent(new AspectEvent(this, p_triggingEvent.getTimestamp(), new Double(average)));
     }
     
 	/** Lazily loaded class references */
	static Class gcPerformedAspectClass;
	static Class heartbeatAspectClass;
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

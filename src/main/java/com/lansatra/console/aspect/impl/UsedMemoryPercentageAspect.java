package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect for percentage of used memory
 */
public final class UsedMemoryPercentageAspect extends AbstractCompositeAspect implements NumericalAspect {
    /** Name of aspect */
    public static final String ASPECT_NAME = "Used memory %";
    /** Description of aspect */
    public static final String ASPECT_DESCRIPTION = "Used memory (in percent). Triggers when used memory reaches the max threshold.";
    
    /** The minimum value possible */
    private static final Number MIN_VALUE = new Long(0);
    /** The maximum value possible */
    private static final Number MAX_VALUE = new Long(100);
    
    /** Index in subaspect array where total memory is present */
    private static final int TOTAL_MEMORY = 0;
    /** Index in subaspect array where used memory is present */
    private static final int USED_MEMORY = 1;
    
    /** Cached class of total memory aspect */
    static Class totalMemoryAspectClass;
    /** Cached class of used memory aspect */
    static Class usedMemoryAspectClass;
    /** Cached class of type java.lang.Long */
    static Class longClass;
    
    /**
     * @param connectionModel Current connection model
     * @param aspectStorage Aspect storage to be used
     */
    UsedMemoryPercentageAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // Array order is fixed: total memory at index 0 and used memory at index 1, matching
        // TOTAL_MEMORY and USED_MEMORY. Swapping the entries inverts the ratio. Both classes are
        // loaded once and cached in static fields.
        super(new Aspect[]{
                AspectFactory.getAspect((totalMemoryAspectClass == null) ? (totalMemoryAspectClass = loadClass("com.lansatra.console.aspect.impl.TotalMemoryAspect")) : totalMemoryAspectClass, connectionModel),
                AspectFactory.getAspect((usedMemoryAspectClass == null) ? (usedMemoryAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedMemoryAspect")) : usedMemoryAspectClass, connectionModel)
        }, aspectStorage);
    }

    /**
     * @return The Long class
     * @see com.lansatra.console.aspect.Aspect#getDataClass()
     */
    public Class getDataClass() {
        // Long matches the value built in onSubAspectChange.
        return (longClass == null) ? (longClass = loadClass("java.lang.Long")) : longClass;
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#getDescription()
     */
    public String getDescription() {
        return ASPECT_DESCRIPTION;
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.NumericalAspect#getMaximumValue()
     */
    public Number getMaximumValue() {
        // 100 is the top of the percentage range declared by these bounds.
        return MAX_VALUE;
    }

    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.NumericalAspect#getMinimumValue()
     */
    public Number getMinimumValue() {
        return MIN_VALUE;
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#getName()
     */
    public String getName() {
        return ASPECT_NAME;
    }

    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#getUnitString()
     */
    public String getUnitString() {
        return "%";
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AbstractCompositeAspect#onSubAspectChange(com.lansatra.console.aspect.AspectEvent, java.lang.Object[])
     */
    protected void onSubAspectChange(AspectEvent triggingEvent, Object[] aspectValues) {
        // Both sub-aspect values must be Long; a null or any other type fails here.
        final long totalMemory = ((Long)aspectValues[TOTAL_MEMORY]).longValue();
        final long usedMemory = ((Long)aspectValues[USED_MEMORY]).longValue();
        final long usedPercentage;
        // A zero total would throw ArithmeticException in the division, so 0% is reported instead.
        if (totalMemory == 0) {
            usedPercentage = 0;
        } else {
            // Multiplying before dividing keeps whole percents under integer division. Used 512
            // and total 2048 give 25; used 2047 gives 99, because the result is cut off rather
            // than rounded.
            usedPercentage = (100 * usedMemory) / totalMemory;
        }
        // Reuses the triggering event's timestamp so the derived value lines up with the sample
        // that caused it.
        storeAndFireEvent(new AspectEvent(this, triggingEvent.getTimestamp(), new Long(usedPercentage)));
    }
    
    /**
     * @param className Name of class to load
     * @return Loaded class
     */
    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, so the constructor needs no checked
            // exception handling.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // This should never happen...
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}

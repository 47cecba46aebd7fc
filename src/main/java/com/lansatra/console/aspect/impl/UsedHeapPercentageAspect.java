package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect for percentage of used java heap
 */
public final class UsedHeapPercentageAspect extends AbstractCompositeAspect implements NumericalAspect {
    /** Name of aspect */
    public static final String ASPECT_NAME = "Used heap %";
    /** Description of aspect */
    public static final String ASPECT_DESCRIPTION = "Used Java heap (in percent). Triggers when used memory reaches the max threshold.";
    
    /** The minimum value possible */
    private static final Number MIN_VALUE = new Long(0);
    /** The maximum value possible */
    private static final Number MAX_VALUE = new Long(100);
    
    /** Index in subaspect array where total java heap is present */
    private static final int TOTAL_HEAP = 0;
    /** Index in subaspect array where used java heap is present */
    private static final int USED_HEAP = 1;
    
    /** Cached class of total heap aspect */
    static Class totalHeapAspectClass;
    /** Cached class of used heap aspect */
    static Class usedHeapAspectClass;
    /** Cached class of type java.lang.Long */
    static Class longClass;
    
    /**
     * @param connectionModel Current connection model
     * @param aspectStorage Aspect storage to be used
     */
    UsedHeapPercentageAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // Array order is fixed: total heap at index 0 and used heap at index 1, matching
        // TOTAL_HEAP and USED_HEAP. Swapping the entries inverts the ratio. Both classes are
        // loaded once and cached in static fields.
        super(new Aspect[]{
                AspectFactory.getAspect((totalHeapAspectClass == null) ? (totalHeapAspectClass = loadClass("com.lansatra.console.aspect.impl.TotalHeapAspect")) : totalHeapAspectClass, connectionModel),
                AspectFactory.getAspect((usedHeapAspectClass == null) ? (usedHeapAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedHeapAspect")) : usedHeapAspectClass, connectionModel)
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
        final long totalHeap = ((Long)aspectValues[TOTAL_HEAP]).longValue();
        final long usedHeap = ((Long)aspectValues[USED_HEAP]).longValue();
        final long usedPercentage;
        // A zero total would throw ArithmeticException in the division, so 0% is reported instead.
        if (totalHeap == 0) {
            usedPercentage = 0;
        } else {
            // Multiplying before dividing keeps whole percents under integer division. Used 750
            // and total 1000 give 75; used 999 gives 99, because the result is cut off rather than
            // rounded.
            usedPercentage = 100 * usedHeap / totalHeap;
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

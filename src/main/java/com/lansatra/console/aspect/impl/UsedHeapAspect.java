/*
 * Reports the bytes currently allocated in the Java heap as a long value and, unlike the
 * total-heap aspect, asks for continuous updates.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect showing used heap in JVM
 */
public final class UsedHeapAspect extends AbstractCoreAspect {
    /* Name of this aspect */
    public static final String ASPECT_NAME = "Used Java Heap";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "The total size of all currently allocated data in the java heap";
    
    UsedHeapAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // UsedHeapPercentageAspect reads this value at index 1 as the numerator: with 256 MB used
        // of a 1024 MB total it computes 100 * 256 / 1024 = 25, using integer division, so
        // fractions are dropped.
        super(connectionModel, aspectStorage, CoreDataParser.LONG_PARSER, "MEUH");
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getUnitString()
     */
    public String getUnitString() {
        return "bytes";
    }
    /**
     * @see com.lansatra.console.aspect.AspectGroup#getName()
     */
    public String getName() {
        return ASPECT_NAME;
    }
    /**
     * @see com.lansatra.console.aspect.Aspect#getDescription()
     */
    public String getDescription() {
        return ASPECT_DESCRIPTION;
    }
    
    /**
     * @see com.lansatra.console.aspect.Aspect#isContinuousUpdate()
     */
    public boolean isContinuousUpdate() {
        // Returning true requests continuous updating, as the thread-count aspects also do.
        return true;
    }
}

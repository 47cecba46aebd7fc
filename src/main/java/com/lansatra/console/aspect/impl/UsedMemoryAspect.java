/*
 * Reports the physical memory in use on the monitored machine in bytes as a long value, adding
 * only name, description and unit to AbstractCoreAspect.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect showing used memory in machine
 */
public final class UsedMemoryAspect extends AbstractCoreAspect {

    /* Name of this aspect */
    public static final String ASPECT_NAME = "Used Physical Memory";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "The size of all used physical memory on the system";
    
    UsedMemoryAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // UsedMemoryPercentageAspect takes this as the numerator at index 1: 3 of 8 units used
        // gives (100 * 3) / 8 = 37, since integer division truncates 37.5.
        super(connectionModel, aspectStorage, CoreDataParser.LONG_PARSER, "MEUP");
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getUnitString()
     */
    public String getUnitString() {
        // Bytes, the same unit as TotalMemoryAspect, which the percentage calculation relies on
        // when it divides one value by the other.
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
}

/*
 * Reports the total physical memory of the monitored machine in bytes as a long value; only name,
 * description and unit are added to AbstractCoreAspect.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect showing total available memory in machine
 */
public final class TotalMemoryAspect extends AbstractCoreAspect {
    /* Name of this aspect */
    public static final String ASPECT_NAME = "Total Physical Memory";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "The total amount of available physical memory on the system";
    
    TotalMemoryAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // This is the denominator, at index 0, of UsedMemoryPercentageAspect, which casts the
        // value to Long; if it arrives as 0 that aspect reports 0% rather than dividing.
        super(connectionModel, aspectStorage, CoreDataParser.LONG_PARSER, "METP");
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
}

/*
 * Describes an aspect built on the shared core-aspect base. Its constructor hands the parser
 * constant for memory-leak trend analysis, the short identifier "MLTA", an empty string and a
 * false flag to that base. The remaining methods return the two fixed strings below and a null
 * unit string.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

public class MemoryTrendAnalysisAspect extends AbstractCoreAspect {
    public static final String ASPECT_NAME = "Memory Leak Trend Analysis";
    public static final String ASPECT_DESCRIPTION = "Histogram of types on the heap";
    
    public MemoryTrendAnalysisAspect(ConnectorModel connectorModel, AspectStorage storage) {
        // The last three arguments go to AbstractCoreAspect unchanged, and their meaning is set
        // there.
        super(connectorModel, storage, CoreDataParser.MEMLEAK_TREND_ANALYSIS, "MLTA", "", false);
    }

    /**
     * @see com.lansatra.console.aspect.Aspect#getUnitString()
     */
    public String getUnitString() {
        // No unit label is supplied for this aspect, so any caller of getUnitString receives null.
        return null;
    }
    
    /**
     * @see com.lansatra.console.aspect.Aspect#getName()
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

package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect to get total no of threads in JVM
 */
public final class TotalThreadsAspect extends AbstractCoreAspect implements NumericalAspect {

    /** Name of aspect */
    public static final String ASPECT_NAME = "Total no of threads";
    /** Description of aspect */
    public static final String ASPECT_DESCRIPTION = "Returns the total number of running threads in the JVM, including daemon threads.";
    
    /** The minimum value possible */
    private static final Number MIN_VALUE = new Long(0);
    /** The maximum value possible */
    private static final Number MAX_VALUE = new Long(Long.MAX_VALUE);
    
    TotalThreadsAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
        // Samples come through LONG_PARSER, so each value is a long thread count, daemon threads
        // included.
        super(connectorModel, aspectStorage, CoreDataParser.LONG_PARSER, "TH#T");
    }
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getUnitString()
     */
    public String getUnitString() {
        return "pcs";    
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getName()
     */
    public String getName() {
        return ASPECT_NAME;
    }

    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#getDescription()
     */
    public String getDescription() {
        return ASPECT_DESCRIPTION;
    }

    /**
     * @see com.lansatra.console.aspect.NumericalAspect#getMaximumValue()
     */
    public Number getMaximumValue() {
        // Upper bound is Long.MAX_VALUE, the largest value a long sample can hold. The bounds are
        // Long objects to match the parsed samples.
        return MAX_VALUE;
    }
    
    /**
     * @see com.lansatra.console.aspect.NumericalAspect#getMinimumValue()
     */
    public Number getMinimumValue() {
        // A thread count cannot be negative, so the lower bound is zero.
        return MIN_VALUE;
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#isContinuousUpdate()
     */
    public boolean isContinuousUpdate() {
        // Reported as continuously updating, unlike aspects that keep the superclass default.
        return true;
    }
}

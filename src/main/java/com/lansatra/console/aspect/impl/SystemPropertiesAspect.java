/*
 * Reports the monitored JVM's system properties as a string value, polled every 15 seconds; apart
 * from this parser, the interval, name, description and an empty unit, all behaviour comes from
 * AbstractCoreAspect.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect showing JVM kontextual properties 
 */
public final class SystemPropertiesAspect extends AbstractCoreAspect {
    /** Update every 15 seconds */
    private static final int UPDATE_TIME = 15000;
    /* Name of this aspect */
    public static final String ASPECT_NAME = "System Properties";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "The current system properties of the JVM";
    
    SystemPropertiesAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // Uses STRING_PARSER where the memory and thread aspects use LONG_PARSER, so code that
        // casts values to Long, as the percentage aspects do, does not apply to this aspect.
        super(connectionModel, aspectStorage, CoreDataParser.STRING_PARSER, "SYSP");
    }

    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getUnitString()
     */
    public String getUnitString() {
        return "";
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
     * @see com.lansatra.console.aspect.AbstractCoreAspect#getAverageUpdateTime()
     */
    public int getAverageUpdateTime() {
        // Same 15000 ms interval as ProcessAffinityAspect, overriding the inherited one.
        return UPDATE_TIME;
    }
}

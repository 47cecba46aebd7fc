/*
 * Reports the JVM process's CPU affinity as a bitmask value with no unit, polled on a fixed
 * 15-second interval; every behaviour beyond the name, description, unit and interval is inherited
 * from AbstractCoreAspect.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect monitoring process affinity for a JVM
 */
public class ProcessAffinityAspect extends AbstractCoreAspect {
    /** Update every 15 seconds */
    private static final int UPDATE_TIME = 15000;
    /* Name of this aspect */
    public static final String ASPECT_NAME = "Process Affinity";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION= "The current CPU affinity for the JVM process";
    
    /**
     * Package-private, so instances are built from inside this package, in the way the composite
     * aspects obtain their sub-aspects through AspectFactory.getAspect.
     */
    ProcessAffinityAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        super(connectionModel, aspectStorage, CoreDataParser.BITMASK_PARSER, "AFFI");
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
        // Overrides the inherited update interval; the value is in milliseconds, so 15000 means
        // one poll every 15 seconds.
        return UPDATE_TIME;
    }
}

package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect returning the start time for the monitored JVM
 * 
 */
public final class StartTimeAspect extends AbstractCoreAspect {
    /* Name of this aspect */
    public static final String ASPECT_NAME = "JVM Start Time";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "The time for startup of the running JVM session";
    
    StartTimeAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // Read as a long. isContinuousUpdate is not overridden, so the superclass default applies.
        super(connectionModel, aspectStorage, CoreDataParser.LONG_PARSER, "STIM");
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getUnitString()
     */
    public String getUnitString() {
        // The long is a wall-clock millisecond value rather than a duration, hence the system time
        // note.
        return "ms (system time)";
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

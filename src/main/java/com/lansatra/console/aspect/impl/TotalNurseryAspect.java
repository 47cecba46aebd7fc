/*
 * Reports the size of the garbage collector's nursery in bytes as a long value, adding only name,
 * description and unit to AbstractCoreAspect.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect showing GC nursery size in JVM
 */
public final class TotalNurseryAspect extends AbstractCoreAspect {
    /* Name of this aspect */
    public static final String ASPECT_NAME = "Nursery Size";
    /* Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "The size of the GC nursery";
    
    TotalNurseryAspect(ConnectorModel connectionModel, AspectStorage aspectStorage) {
        // Unlike the used-heap aspect, this one does not override isContinuousUpdate, so it keeps
        // whatever update behaviour AbstractCoreAspect defines.
        super(connectionModel, aspectStorage, CoreDataParser.LONG_PARSER, "METN");
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AspectGroup#getUnitString()
     */
    public String getUnitString() {
        // The unit string is bytes, the same as the heap and memory aspects, so their values can
        // be compared directly.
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

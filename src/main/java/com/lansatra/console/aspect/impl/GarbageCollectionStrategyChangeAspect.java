/*
 * Signals garbage collection strategy changes as a stoppable core aspect. The base class gets the
 * tag "GCCH" and its own change parser, so the values are not plain numbers.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.StoppableAspect;
import com.lansatra.console.connection.ConnectorModel;

public final class GarbageCollectionStrategyChangeAspect extends AbstractCoreAspect implements StoppableAspect {
  public static final String ASPECT_NAME = "Garbage Collection Strategy Change";
  public static final String ASPECT_DESCRIPTION = "The JVM has changed GC strategy";
  
  GarbageCollectionStrategyChangeAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // An empty argument string, with the sixth argument fixed to true, in the same position where
    // SingleExceptionCountAspect passes its isUpdating flag.
    super(connectorModel, aspectStorage, CoreDataParser.GARBAGE_COLLECTION_CHANGE_PARSER, "GCCH", "", true);
  }

  public String getUnitString() {
    // Returns null rather than an empty string, unlike the other aspects here, so callers that
    // show the unit must handle null.
    return null;
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }
}

/*
 * Publishes the free part of the allocated Java heap as a core aspect: the base class gets the tag
 * "MEFH" and the long parser, and this class adds the name, the description and the unit "bytes".
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

public final class FreeHeapAspect extends AbstractCoreAspect {
  public static final String ASPECT_NAME = "Free Java Heap";
  public static final String ASPECT_DESCRIPTION = "The amount of the currently allocated java heap that is available";

  FreeHeapAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // Uses the long parser, so sizes arrive as whole byte counts that match the "bytes" unit.
    super(connectorModel, aspectStorage, CoreDataParser.LONG_PARSER, "MEFH");
  }

  public String getUnitString() {
    return "bytes";
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }

}

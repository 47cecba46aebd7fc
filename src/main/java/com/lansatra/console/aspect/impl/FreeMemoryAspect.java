/*
 * Publishes the system's free physical memory as a core aspect: the base class gets the tag "MEFP"
 * and the long parser, and this class adds the name, the description and the unit "bytes".
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

public final class FreeMemoryAspect extends AbstractCoreAspect {
  public static final String ASPECT_NAME = "Free Physical Memory";
  public static final String ASPECT_DESCRIPTION = "The amount of physical memory on the system that is available";

  FreeMemoryAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // The long parser fits the byte count, which can exceed the range of an int on large machines.
    super(connectorModel, aspectStorage, CoreDataParser.LONG_PARSER, "MEFP");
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

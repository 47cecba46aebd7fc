/*
 * Publishes the number of CPUs as a core aspect: the base class is given the tag "#CPU" and the
 * long parser, and this class adds only the name, the description and an empty unit string.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

public final class CpuCountAspect extends AbstractCoreAspect {
  public static final String ASPECT_NAME = "Number of CPUs";
  public static final String ASPECT_DESCRIPTION = "The number of CPUs on the system";

  CpuCountAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // The tag and parser chosen here decide which data the base class reads and that values come
    // out as longs.
    super(connectorModel, aspectStorage, CoreDataParser.LONG_PARSER, "#CPU");
  }

  public String getUnitString() {
    return "";
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }

}

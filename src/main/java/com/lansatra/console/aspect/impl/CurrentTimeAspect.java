/*
 * Publishes the system's current time as a core aspect: the base class gets the tag "CRTM" and the
 * long parser, and this class adds only the name, the description and the unit text.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.connection.ConnectorModel;

public final class CurrentTimeAspect extends AbstractCoreAspect {
  public static final String ASPECT_NAME = "Current System Time";
  public static final String ASPECT_DESCRIPTION = "The current time on the system";

  CurrentTimeAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // Values are parsed as longs, so the time arrives as a whole number of milliseconds, as the
    // unit string says.
    super(connectorModel, aspectStorage, CoreDataParser.LONG_PARSER, "CRTM");
  }

  public String getUnitString() {
    return "ms (system time)";
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }

}

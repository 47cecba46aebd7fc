/*
 * Publishes CPU load as a numerical core aspect: the base class gets the tag "CPLD" and the double
 * parser. The class also declares fixed bounds for the values. AspectFactory maps this class to
 * BufferingAspectStorage by default.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.connection.ConnectorModel;

public final class CpuLoadAspect extends AbstractCoreAspect implements NumericalAspect {
  public static final String ASPECT_NAME = "CPU Load";
  public static final String ASPECT_DESCRIPTION = "The percentage of time the CPU (or CPUs) spend processing";
  /**
   * Fixed bounds of 0 to 100, matching the "%" unit; they are returned as Double objects.
   */
  private static final Number MIN_VALUE = new Double(0);
  private static final Number MAX_VALUE = new Double(100);

  CpuLoadAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    super(connectorModel, aspectStorage, CoreDataParser.DOUBLE_PARSER, "CPLD");
  }

  public String getUnitString() {
    return "%";
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }

  public Number getMaximumValue() {
    return MAX_VALUE;
  }

  public Number getMinimumValue() {
    return MIN_VALUE;
  }

  /**
   * Always true for this aspect.
   */
  public boolean isContinuousUpdate() {
    return true;
  }

}

/*
 * Reports how long the current connection has lasted, in milliseconds. It uses the HeartbeatAspect
 * only as a trigger: each heartbeat change recomputes the uptime from the connector model's start
 * time and fires it with the heartbeat's timestamp. The value is null while disconnected or while
 * the start time is unknown.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.connection.ConnectorModel;

public final class ConnectionUptimeAspect extends AbstractCompositeAspect {
  public static final String ASPECT_NAME = "Connection Uptime";
  public static final String ASPECT_DESCRIPTION = "The time this current connection has lasted so far";
  
  ConnectionUptimeAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // The heartbeat's values are never read; it only sets how often the uptime is recomputed.
    super(new Aspect[] { AspectFactory.getAspect(heartbeatAspectClass == null ? (heartbeatAspectClass = classForName("com.lansatra.console.aspect.impl.HeartbeatAspect")) : heartbeatAspectClass, connectorModel) }, aspectStorage);
  }

  public String getUnitString() {
    return "ms";
  }

  static Class longClass;
  public Class getDataClass() {
    return longClass == null ? (longClass = classForName("java.lang.Long")) : longClass;
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }

  static Class heartbeatAspectClass;
  protected void onSubAspectChange(AspectEvent triggingEvent, Object[] aspectValues) {
    // An event is fired on every heartbeat, even when the value is null or unchanged.
    Long uptimeValue = getUptimeValue();
    storeAndFireEvent(new AspectEvent(this, triggingEvent.getTimestamp(), uptimeValue));
  }
  
  /**
   * Example: a start time of 1000 and a current clock of 6500 give 5500 ms. The local clock is
   * compared with the start time the model reports.
   */
  private Long getUptimeValue() {
    if (getConnectorModel().isConnected()) {
      long startTime = getConnectorModel().getStartTime();
      // -1 is the model's marker for an unknown start time.
      if (startTime == -1) {
        return null;
      } else {
        return new Long(System.currentTimeMillis() - startTime);
      }
    } else {
      return null;
    }
  }

  // Loads a class by name; a missing class fails like an unresolved class reference
  static Class classForName(String typeName) {
    try {
      return (Class.forName(typeName));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}

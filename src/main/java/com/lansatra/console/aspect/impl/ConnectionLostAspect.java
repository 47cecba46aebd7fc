/*
 * Gives a Boolean that is true while the connection counts as lost, derived from the connector
 * model's ConnectionStatusAspect. Each change of that sub-aspect passes its status value to
 * onSubAspectChange. An event is stored and fired only when the lost flag actually flips, using
 * the triggering event's timestamp.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCompositeAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.connection.ConnectorModel;

public final class ConnectionLostAspect extends AbstractCompositeAspect {
  public static final String ASPECT_NAME = "Connection Lost";
  public static final String ASPECT_DESCRIPTION = "Turns true if the connection to JRockit is unexpectedly lost";
  
  /**
   * Index into aspectValues; it matches the position of the status aspect in the array passed to
   * super.
   */
  private static final int CONNECTION_STATUS = 0;
  
  private boolean m_isConnectionLost = false;
  
  ConnectionLostAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    // Goes through AspectFactory.getAspect, so the connector model's cached ConnectionStatusAspect
    // is shared rather than built again.
    super(new Aspect[] { AspectFactory.getAspect(connectionStatusAspectClass == null ? (connectionStatusAspectClass = classForName("com.lansatra.console.aspect.impl.ConnectionStatusAspect")) : connectionStatusAspectClass, connectorModel) }, aspectStorage);
  }

  public String getUnitString() {
    return "";
  }

  static Class booleanClass;
  public Class getDataClass() {
    return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }

  static Class connectionStatusAspectClass;
  protected void onSubAspectChange(AspectEvent triggingEvent, Object[] aspectValues) {
    // Expects the Integer status value that ConnectionStatusAspect publishes.
    Integer status = (Integer) aspectValues[CONNECTION_STATUS];
    
    if (updateConnectionLost(status)) {
      storeAndFireEvent(new AspectEvent(this, triggingEvent.getTimestamp(), new Boolean(isConnectionLost())));
    }
  }
  
  public boolean isConnectionLost() {
    return m_isConnectionLost;
  }
  
  private boolean updateConnectionLost(Integer connectionStatus) {
    // Compares by reference against the CONNECTION_LOST instance. Trace: flag false and status
    // CONNECTION_LOST sets it true and fires; another CONNECTION_LOST returns false, so nothing
    // fires; CONNECTED then clears the flag and fires again.
    if (isConnectionLost() && connectionStatus != ConnectionStatusAspect.CONNECTION_LOST) {
      m_isConnectionLost = false;
      return true;
    } else if (!isConnectionLost() && connectionStatus == ConnectionStatusAspect.CONNECTION_LOST) {
      m_isConnectionLost = true;
      return true;
    } else {
      return false;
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

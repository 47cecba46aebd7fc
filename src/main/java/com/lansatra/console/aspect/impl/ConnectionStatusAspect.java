/*
 * Tracks the connection status as one of three Integer constants by listening for changes on the
 * connector model. On each change, updateStatus maps isConnected and isConnectionLost onto a
 * constant and reports whether the value differs from the previous one. Only then is an event
 * stored and fired, and only if the model has a timestamp. The constructor registers the listener
 * and runs stateChanged once, so the status is set from the start.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractAspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.connection.ConnectorModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides an aspect representing the current connection status (connected, disconnected or connection lost) between the
 * JRockit Management Console and JRockit.
 */
public class ConnectionStatusAspect extends AbstractAspect implements ChangeListener {
  public static final String ASPECT_NAME = "Connection Status";
  public static final String ASPECT_DESCRIPTION = "The connection status (connected, disconnected or connection lost) for the JRockit";
  /**
   * These exact instances are stored in m_status and compared with != here and in
   * ConnectionLostAspect, so status values must be these objects and not equal-valued Integers.
   */
  public static final Integer DISCONNECTED = new Integer(0);
  public static final Integer CONNECTED = new Integer(1);
  public static final Integer CONNECTION_LOST = new Integer(2);
  
  /**
   * Null only until the constructor's stateChanged call, which always sets it because null differs
   * from every constant.
   */
  private Integer m_status = null;
  
  public ConnectionStatusAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    super(connectorModel, aspectStorage);
    connectorModel.addChangeListener(this);
    // The first evaluation always counts as a change, so an initial event is fired whenever the
    // model already has a timestamp.
    stateChanged(null);
  }

  public String getUnitString() {
    return "";
  }

  static Class integerClass;
  public Class getDataClass() {
    return integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }
  
  private boolean updateStatus() {
    // Connected is tested first, so if the model reports both connected and lost, the status
    // becomes CONNECTED.
    if (getConnectorModel().isConnected()) {
      if (getStatus() != CONNECTED) {
        m_status = CONNECTED;
        return true;
      }
    } else if (getConnectorModel().isConnectionLost()) {
      if (getStatus() != CONNECTION_LOST) {
        m_status = CONNECTION_LOST;
        return true;
      }
    } else {
      if (getStatus() != DISCONNECTED) {
        m_status = DISCONNECTED;
        return true;
      }
    }
    return false;
  }

  public void stateChanged(ChangeEvent e) {
    if (updateStatus()) {
      long timestamp = getConnectorModel().getLatestTimestamp();
      // With no timestamp (-1) the status is still updated but no event is stored; a later call
      // with the same status then sees no change and fires nothing.
      if (timestamp != -1) {
        storeAndFireEvent(new AspectEvent(this, timestamp, getStatus()));
      }
    }
  }
  
  public Integer getStatus() {
    return m_status;
  }    

  public int getAverageUpdateTime() {
    // A fixed value, independent of the connection state.
    return Integer.MIN_VALUE;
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

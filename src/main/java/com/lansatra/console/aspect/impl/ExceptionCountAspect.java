/*
 * Keeps one throw-count sub-aspect for each watched exception. addException and removeException
 * pass an ExceptionIdentifier key to the mapping base class, which calls createSubAspect for each
 * key. Each sub-aspect is a SingleExceptionCountAspect built directly with its own new
 * SingleValueAspectStorage, not through AspectFactory.getAspect, so it is not registered on the
 * connector model. getLastExceptionAspectEvent reads the latest event stored for one key.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AbstractMappingAspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.StoppableAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.exceptioncount.ExceptionIdentifier;

public final class ExceptionCountAspect extends AbstractMappingAspect {
  public static final String ASPECT_NAME = "Exception Count";
  public static final String ASPECT_DESCRIPTION = "All exceptions that are being watched, with their respective throw count";

  ExceptionCountAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
    super(connectorModel, aspectStorage);
  }

  /**
   * Lazily resolved separately from the field of the same name in AspectFactory.
   */
  static Class singleValueAspectStorageClass;
  protected StoppableAspect createSubAspect(Object key, boolean isUpdating) {
    ExceptionIdentifier exception = (ExceptionIdentifier) key;
    // Every call builds a new storage and a new sub-aspect; the isUpdating flag given by the base
    // class is passed straight through.
    return new SingleExceptionCountAspect(getConnectorModel(), AspectFactory.createAspectStorage(singleValueAspectStorageClass == null ? (singleValueAspectStorageClass = classForName("com.lansatra.console.aspect.storage.SingleValueAspectStorage")) : singleValueAspectStorageClass), exception, isUpdating);
  }

  public String getName() {
    return ASPECT_NAME;
  }

  public String getDescription() {
    return ASPECT_DESCRIPTION;
  }
  
  public void addException(ExceptionIdentifier exception) {
    super.addElement(exception);
  }
  
  public void removeException(ExceptionIdentifier exception) {
    super.removeElement(exception);
  }
  
  public AspectEvent getLastExceptionAspectEvent(ExceptionIdentifier identifier) {
    return super.getLastAspectEvent(identifier);
  }

  // Loads a class by name; a missing class fails like an unresolved class reference
  static Class classForName(String typeName) {
    try {
      return (Class.forName(typeName));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * A core aspect for one exception: the tag "EXCO" plus an argument built from the identifier,
   * parsed as a long count.
   */
  public static final class SingleExceptionCountAspect extends AbstractCoreAspect {
    private ExceptionIdentifier m_identifier;
    
    SingleExceptionCountAspect(ConnectorModel connectorModel, AspectStorage aspectStorage, ExceptionIdentifier identifier, boolean isUpdating) {
      // The argument is computed before the field is set, which is why buildArgumentString is
      // static and takes the identifier as a parameter.
      super(connectorModel, aspectStorage, CoreDataParser.LONG_PARSER, "EXCO", buildArgumentString(identifier), isUpdating);
      m_identifier = identifier;
    }

    public String getUnitString() {
      return "";
    }

    public String getDescription() {
      return "The number of times this exception was thrown";
    }

    public String getName() {
      // The name depends on the identifier's toString.
      return "Exception Count for " + m_identifier;
    }
    
    private static String buildArgumentString(ExceptionIdentifier identifier) {
      // Example: class name java.io.IOException with subclasses included gives
      // "java.io.IOException#true".
      String argument = identifier.getClassName() + "#" + identifier.isIncludeSubclasses();
      return argument;
    }
    
  }

}

/*
 * Builds aspects by reflection and gives each one its own storage. getAspect first returns any
 * aspect already registered on the connector model for that class. Otherwise it picks a storage
 * class: a special mapping if one is set, then a default mapping, then SingleValueAspectStorage.
 * It builds that storage with its no-argument constructor and calls the aspect's (ConnectorModel,
 * AspectStorage) constructor. It then links the storage back to the aspect and registers the
 * aspect, so later calls get the same instance. The static Class fields are resolved lazily
 * through classForName and reused.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.connection.ConnectorModel;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class AspectFactory {
  static Class cpuLoadAspectClass;
  static Class bufferingAspectStorageClass;
  static Class gcTimeAverageAspectClass;
  static Class usedHeapPercentageAspectClass;
  static Class connectorModelClass;
  static Class aspectStorageClass;
  static Class singleValueAspectStorageClass;

  /**
   * An aspect class must declare a constructor with exactly these two parameter types in this
   * order; otherwise getDeclaredConstructor throws NoSuchMethodException and getAspect logs it and
   * returns null.
   */
  private static final Class[] ASPECT_CONSTRUCTOR_PARAMETER_TYPES = { connectorModelClass == null ? (connectorModelClass = classForName("com.lansatra.console.connection.ConnectorModel")) : connectorModelClass, aspectStorageClass == null ? (aspectStorageClass = classForName("com.lansatra.console.aspect.AspectStorage")) : aspectStorageClass };
  private static final Class[] STORAGE_CONSTRUCTOR_PARAMETER_TYPES = {};

  /**
   * Maps an aspect class to the storage class used when no special storage is set for it.
   */
  private static Map m_defaultStorages = new HashMap();
  /**
   * Per-aspect overrides set through setSpecialStorage; getAssociatedAspectStorageClass looks here
   * before it looks in the defaults.
   */
  private static Map m_specialStorages = new HashMap();
  
  static {
    // Only these three aspect classes default to BufferingAspectStorage; every other class falls
    // through to SingleValueAspectStorage.
    m_defaultStorages.put(cpuLoadAspectClass == null ? (cpuLoadAspectClass = classForName("com.lansatra.console.aspect.impl.CpuLoadAspect")) : cpuLoadAspectClass, bufferingAspectStorageClass == null ? (bufferingAspectStorageClass = classForName("com.lansatra.console.aspect.storage.BufferingAspectStorage")) : bufferingAspectStorageClass);
    m_defaultStorages.put(gcTimeAverageAspectClass == null ? (gcTimeAverageAspectClass = classForName("com.lansatra.console.aspect.impl.GcTimeAverageAspect")) : gcTimeAverageAspectClass, bufferingAspectStorageClass == null ? (bufferingAspectStorageClass = classForName("com.lansatra.console.aspect.storage.BufferingAspectStorage")) : bufferingAspectStorageClass);
    m_defaultStorages.put(usedHeapPercentageAspectClass == null ? (usedHeapPercentageAspectClass = classForName("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect")) : usedHeapPercentageAspectClass, bufferingAspectStorageClass == null ? (bufferingAspectStorageClass = classForName("com.lansatra.console.aspect.storage.BufferingAspectStorage")) : bufferingAspectStorageClass);
  }
  
  public static Aspect getAspect(Class aspectClass, ConnectorModel connectorModel) {
    // An aspect registered on this connector model is returned as is, so each connector model
    // holds at most one instance per aspect class created here.
    Aspect cachedAspect = connectorModel.getAspect(aspectClass);
    if (cachedAspect != null) {
      return cachedAspect;
    }

    try {
      // The storage has to exist before the aspect, because the aspect constructor takes it as an
      // argument.
      AspectStorage storage = createAssociatedAspectStorage(aspectClass);
      Constructor constructor = aspectClass.getDeclaredConstructor(ASPECT_CONSTRUCTOR_PARAMETER_TYPES);
      Object[] parameters = { connectorModel, storage };
      Aspect aspect = (Aspect) constructor.newInstance(parameters);
      // The back-link can only be set after construction, since the storage was created before its
      // aspect existed.
      storage.setAssociatedAspect(aspect);
      connectorModel.registerAspect(aspectClass, aspect);
      return aspect;
    } catch (NoSuchMethodException e) {
      Debug.println("Aspect constructor doesn't look as expected!");
      Debug.exception(e);
    } catch (Exception e) {
      Debug.exception(e);
    }

    // Reached only after a logged failure, so callers must be ready for null.
    return null;
  }
  
  /**
   * Needs a constructor with no parameters on the storage class; returns null, after logging, if
   * there is none or if construction throws.
   */
  public static AspectStorage createAspectStorage(Class storageClass) {
    try {
      Constructor constructor = storageClass.getDeclaredConstructor(STORAGE_CONSTRUCTOR_PARAMETER_TYPES);
      Object[] parameters = {};
      AspectStorage storage = (AspectStorage) constructor.newInstance(parameters);
      return storage;
    } catch (NoSuchMethodException e) {
      Debug.println("Aspect constructor doesn't look as expected!");
      Debug.exception(e);
    } catch (Exception e) {
      Debug.exception(e);
    }
    return null;
  }
  
  public static AspectStorage createAssociatedAspectStorage(Class aspectClass) {
    return createAspectStorage(getAssociatedAspectStorageClass(aspectClass));    
  }
  
  /**
   * Lookup order is special, then default, then fallback; for example, CpuLoadAspect gets
   * BufferingAspectStorage unless a special storage is set, and ConnectionStatusAspect gets
   * SingleValueAspectStorage.
   */
  public static Class getAssociatedAspectStorageClass(Class aspectClass) {
    Class storageClass = (Class) m_specialStorages.get(aspectClass);
    if (storageClass != null) {
      return storageClass;
    }

    storageClass = (Class) m_defaultStorages.get(aspectClass);
    if (storageClass != null) {
      return storageClass;
    }
    
    return singleValueAspectStorageClass ==  null ? (singleValueAspectStorageClass = classForName("com.lansatra.console.aspect.storage.SingleValueAspectStorage")) : singleValueAspectStorageClass;
  }
  
  /**
   * Only aspects created after this call are affected: getAspect returns an already registered
   * aspect without consulting the storage maps.
   */
  public static void setSpecialStorage(Class aspectClass, Class storageClass) {
    m_specialStorages.put(aspectClass, storageClass);
  }
  
  public static void removeSpecialStorage(Class aspectClass) {
    m_specialStorages.remove(aspectClass);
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

package com.lansatra.console.aspect.impl;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AbstractMappingAspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.StoppableAspect;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Aspect measuring how much time a method spends on execution
 */
public final class MethodTimingAspect extends AbstractMappingAspect {
    
    /**
     * One sub-aspect per watched method. It reads a single long per sample through LONG_PARSER and
     * reports it in milliseconds.
     */
    public static final class SingleMethodTimingAspect extends AbstractCoreAspect {
        /** The method that timing gets fetched about  */
        private MethodIdentifier m_method;
        
        /**
         * @param connectionModel Current connection model
         * @param aspectStorage	Storage to be used for this aspect
         * @param method MethodIdentifier to fetch timing about
         * @param isUpdating Is it updating or timed?
         */
        SingleMethodTimingAspect(ConnectorModel connectionModel, AspectStorage aspectStorage, final MethodIdentifier method, final boolean isUpdating) {
            // The argument is built by a static helper because no instance member can be used
            // before the superclass constructor returns.
            super(connectionModel, aspectStorage, CoreDataParser.LONG_PARSER, "MPTI", buildArgumentString(method), isUpdating);
            // m_method is still null while the superclass constructor runs, so getName gives no
            // method name until this line has run.
            m_method = method;
        }
        
        /**
         * Builds the "class#method#descriptor" argument for the timing query.
         */
        private static String buildArgumentString(final MethodIdentifier method) {
            // Joins the three parts with '#': class "a.B", method "run" and formal descriptor "D"
            // give "a.B#run#D". A null method throws NullPointerException here, before any
            // superclass work.
            final String argument = method.getClassName() + "#" + method.getMethodName() + "#"
                    + method.getDescriptor().getFormalDescriptor();
            return argument;
        }

        /* (non-Javadoc)
         * @see com.lansatra.console.aspect.Aspect#getDescription()
         */
        public String getDescription() {
            return "The accumulated time in millseconds spent in this method";
        }
        /* (non-Javadoc)
         * @see com.lansatra.console.aspect.Aspect#getName()
         */
        public String getName() {
            // The method part comes from the identifier's own toString.
            return "Method Timing for " + m_method;
        }
        /* (non-Javadoc)
         * @see com.lansatra.console.aspect.Aspect#getUnitString()
         */
        public String getUnitString() {
            return "ms";
        }
    }
    
    /** Name of the aspect group */
    public static final String ASPECT_NAME = "Method Timing";
    /** Description of this aspect */
    public static final String ASPECT_DESCRIPTION = "A collection of methods with the corresponding accumulated time in millseconds spent in those methods";
    
    /** Cached class of single value aspect storage */
    static Class singleValueAspectStorageClass;
    
    /**
     * @param connectorModel Current connector model
     * @param aspectStorage AspectStorage
     */
    MethodTimingAspect(ConnectorModel connectorModel, AspectStorage aspectStorage) {
        super(connectorModel, aspectStorage);
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#getDescription()
     */
    public String getDescription() {
        return ASPECT_DESCRIPTION;
    }
    
    /**
     * @param method MethodIdentifyer to fetch AspectEvent about
     * @return The latest AspectEvent fetched about selected method
     */
    public AspectEvent getLastMethodTimingAspectEvent(final MethodIdentifier method) {
        // Pass the same identifier that was given to addMethod; events are stored per key.
        return super.getLastAspectEvent(method);
    }
    
    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.Aspect#getName()
     */
    public String getName() {
        return ASPECT_NAME;
    }

    /**
     * Adds a method to the list of methods that timing gets fetched about.
     * @param method
     */
    public void addMethod(MethodIdentifier method) {
        super.addElement(method);
    }
    
    /**
     * Removes a method of the list of methods that timing gets fetched about.
     * @param method
     */
    public void removeMethod(MethodIdentifier method) {
        super.removeElement(method);
    }

    /* (non-Javadoc)
     * @see com.lansatra.console.aspect.AbstractMappingAspect#createSubAspect(java.lang.Object, boolean)
     */
    protected StoppableAspect createSubAspect(Object key, boolean isUpdating) {
        // Keys only arrive through addMethod, so anything other than a MethodIdentifier fails here
        // with ClassCastException.
        final MethodIdentifier method = (MethodIdentifier) key;
        // Each method gets its own new storage. The storage class is looked up once and cached in
        // a static field; two threads racing here only repeat the lookup, since Class.forName
        // yields the same class each time.
        return new SingleMethodTimingAspect(getConnectorModel(), AspectFactory.createAspectStorage((singleValueAspectStorageClass == null) ? (singleValueAspectStorageClass = loadClass("com.lansatra.console.aspect.storage.SingleValueAspectStorage")) : singleValueAspectStorageClass), method, isUpdating);
    }
    
    /**
     * @param className Name of class to load
     * @return Loaded class
     */
    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an unchecked Error, so callers need no
            // checked exception handling.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // This should never happen...
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

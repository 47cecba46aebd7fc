package com.lansatra.console.view;

import com.lansatra.common.util.Debug;
import com.lansatra.console.connection.ConnectorModel;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Static factory that creates aspect views using the createAspectView
 * method and stores them in an internal cache.
 */
public final class AspectViewFactory {

    /**
     * Private constructor. All access goes through the static methods.
     */
    private AspectViewFactory() {
        super();
    }

    /**
     * Builds a new view by reflection, calling the view class's declared constructor that takes
     * exactly one ConnectorModel. That constructor may be package-private, as the chart views'
     * are. Any reflection failure, including an exception thrown by the constructor itself, is
     * logged and rethrown as IllegalArgumentException naming the class.
     */
    public static AbstractAspectView createAspectView(
                                    ConnectorModel connectorModel,
                                    Class viewClass) {
        CacheKey key = new CacheKey(connectorModel, viewClass);
        AbstractAspectView view = null;
        if (view == null) {
            try {
                // Find the class and extract its constructor:
                Constructor constr =
                    viewClass.getDeclaredConstructor(FORMAL_CONSTRUCTOR_TYPES);

                // Create an instance via the constructor:
                Object[] args = new Object[1];
                args[0] = connectorModel;
                view = (AbstractAspectView)constr.newInstance(args);

            } catch (Exception e) {
                // Rethrow exception as an IllegalArgumentException instance:
                Debug.exception(e);
                throw new IllegalArgumentException(
                            "Can't create instance of a view with class name: "
                            + viewClass.getName()
                            + ". Embedded Exception: " + e);
            }
            // Stores the new view under the (model, class) key; a later call with an equal key
            // replaces the entry.
            CACHE.put(key, view);
        }
        return view;
    }

    private static class CacheKey {

        /**
         * The connector model used to create the aspect view.
         */
        private ConnectorModel m_connectorModel;

        /**
         * The aspectView's class type.
         */
        private Class m_viewClass;

        /**
         * Creates an instance of a AspectViewFactory.CacheKey, used
         * as key in the internal cache.
         *
         * @param connectorModel the ConnectorModel for the view.
         * @param aspectViewClass the class for the aspect view being
         *                        cached.
         */
        public CacheKey(ConnectorModel connectorModel, Class aspectViewClass) {
            m_connectorModel = connectorModel;
            m_viewClass = aspectViewClass;
        }

        /**
         * Implementation of Object's equals().
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            CacheKey other = (CacheKey)obj;
            // Both fields must be non-null, because equals and hashCode dereference them; a null
            // connectorModel makes CACHE.put throw NullPointerException.
            return other.m_connectorModel.equals(m_connectorModel)
                   && other.m_viewClass.equals(m_viewClass);
        }

        /**
         * Overriding Object's hashCode().
         */
        public int hashCode() {
            // Keeps the equals/hashCode contract, since keys that are equal have equal models and
            // classes and so equal hashes.
            return m_connectorModel.hashCode() | m_viewClass.hashCode();
        }
    } // End class AspectViewFactory.CacheKey.

    /**
     * Holds the constructor signature looked up in createAspectView: a single ConnectorModel
     * parameter. The class is resolved by name once and kept in connectorModelClass.
     */
    private static final Class[] FORMAL_CONSTRUCTOR_TYPES =
                            new Class[] {
                                    AspectViewFactory.connectorModelClass != null ?
                                    AspectViewFactory.connectorModelClass :
                                    (AspectViewFactory.connectorModelClass = classForName("com.lansatra.console.connection.ConnectorModel"))
                            };

    private static final Map CACHE = new HashMap();

    /**
     * Declared without an initializer so the value assigned while FORMAL_CONSTRUCTOR_TYPES is
     * initialized is not reset afterwards.
     */
    static Class connectorModelClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked Error so the lookup can run
     * inside a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // End class

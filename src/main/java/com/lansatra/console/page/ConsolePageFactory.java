package com.lansatra.console.page;

import com.lansatra.common.util.Debug;
import com.lansatra.console.connection.ConnectorModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The strategy for creating ConsolePage objects. This is a static factory that
 * carries an internal static cache for all DetailPanes that has been created.
 * When new DetailPane are requested, they are looked for in the cache and
 * returned if they match. The DetailPane are cached with it's class and
 * connectorModel as key.
 * 
 */
public final class ConsolePageFactory {
    /**
     * Define the detailPane cache for this factory. DetailPanes are
     * instantiated on request and kept here for later reuse.
     */
    private static Map m_detailPaneCache = new HashMap();

    /** Private constructor => Static factory */
    private ConsolePageFactory() {
        // No action.
    }

    /**
     * Instantiate a console page for the given DetailPane class.
     * 
     * @param detailPaneClass
     *            The DetailPane class for which a ConsolePage will be
     *            instantiated.
     * @return The instantiated console page.
     */
    public static ConsolePage createConsolePage(Class detailPaneClass) {
        // Contract: the detail pane class must have public static fields CONSOLE_PAGE_CLASS (a
        // Class), TAB_NAME and TAB_TOOLTIP (Strings). get(null) works only because they are
        // static.
        try {
            // Here we access public static fields in the class. These fields
            // decides the class of the console page that will be associated
            // with this detail pane, as well as the title that will be used
            // and the tool tip.
            // We choose to use this kind of "manual"
            // abstract static to avoid having to instantiate any of these
            // classes untill they really are about to be used.
            Field consolePageClassField = detailPaneClass
                    .getField("CONSOLE_PAGE_CLASS");
            Field tabNameField = detailPaneClass.getField("TAB_NAME");
            Field tabTooltipField = detailPaneClass.getField("TAB_TOOLTIP");
            Class consolePageClass = (Class) consolePageClassField.get(null);
            String tabName = (String) tabNameField.get(null);
            String tabTooltip = (String) tabTooltipField.get(null);

            // Instantiate the console page with the above information.
            Constructor constructor = consolePageClass
                    .getDeclaredConstructor(CONSOLE_PAGE_CONSTRUCTOR_PARAMETER_TYPES);
            Object[] parameters = {detailPaneClass, tabName, tabTooltip};
            ConsolePage consolePage = (ConsolePage) constructor
                    .newInstance(parameters);
            return consolePage;
        } catch (ClassCastException e) {
            Debug
                    .println("Program error when instantiating Console Page for "
                            + detailPaneClass);
            Debug.exception(e);
        } catch (Exception e) {
            Debug
                    .println("Program error when instantiating Console Page for "
                            + detailPaneClass);
            Debug.exception(e);
        }
        // Any failure, including a missing field or a wrong field type, yields null after logging.
        // Both catch blocks do the same thing.
        return null;
    }

    /**
     * Must be called with the classof the created detail pane, which must be a
     * subclass of the AbstractDetailPane class. In addition, a specific
     * connector model must be supplied. The detail pane's constructor must
     * accept one pareameter: A connector model instance. The detailpane is
     * returned from an internal cache if a DetailPane of the requested class
     * already is instantiated for the supplied connectormodel.
     * 
     * @param detailPaneClass
     *            A class that MUST be a subclass of AbstractDetailPane.
     * @param connector
     *            The connector to which this DetailPane will be connected.
     * @return The detail pane instance divised from the detailPaneClass
     */
    public static DetailPaneWrapper createDetailPaneWrapper(
            Class detailPaneClass, ConnectorModel connector) {
        // Try to find the DetailPane in the cache.
        DetailPaneCacheKey key = new DetailPaneCacheKey(detailPaneClass,
                connector);
        // Lookup uses class plus connector equality, so one pane exists per detail pane class and
        // connection. Entries are never removed.
        DetailPaneWrapper detailPaneHolder = (DetailPaneWrapper) m_detailPaneCache
                .get(key);
        if (detailPaneHolder == null) {
            // DetailPane not found in cache. Try to instantiate the detail pane
            try {

                Constructor constructor = detailPaneClass
                        .getDeclaredConstructor(DETAIL_PANE_CONSTRUCTOR_PARAMETER_TYPES);
                Object[] parameters = {connector};
                AbstractDetailPane detailPane = (AbstractDetailPane) constructor
                        .newInstance(parameters);

                // Wrap detail pane in a detail pane wrapper
                detailPaneHolder = new DetailPaneWrapper(connector,
                        detailPane);

                // Add this detailPane to the cache.
                m_detailPaneCache.put(key, detailPaneHolder);
            } catch (Exception e) {
                Debug
                        .println("Program error when instantiating DetailPane for "
                                + detailPaneClass);
                Debug.exception(e);
                // Failures are not cached, so the next request tries to create the pane again.
                return null;
            }
        }
        return detailPaneHolder;
    }
    
    public static Collection getAllDetailPaneWrapper() {
        // A live view of the cache map, not a copy. Adding a wrapper while a caller iterates it
        // throws ConcurrentModificationException.
        return m_detailPaneCache.values();
    }

    /** Call signature for the consolePage constructor. */
    private static final Class[] CONSOLE_PAGE_CONSTRUCTOR_PARAMETER_TYPES = {
            Class.class, 
            String.class, 
            String.class};

    /** Call signature for the detail pane constructor. */
    private static final Class[] DETAIL_PANE_CONSTRUCTOR_PARAMETER_TYPES = {ConnectorModel.class};

    /** Our cache key */
    private static class DetailPaneCacheKey {
        private final Class m_detailPaneClass;

        private final ConnectorModel m_connector;

        public DetailPaneCacheKey(Class detailPaneClass, ConnectorModel connector) {
            m_detailPaneClass = detailPaneClass;
            m_connector = connector;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof DetailPaneCacheKey)) {
                return false;
            }

            DetailPaneCacheKey other = (DetailPaneCacheKey) obj;

            // A key with a null connector equals only another null-connector key of the same
            // class.
            if (other.m_connector == null) {
                return m_connector == null
                        && other.m_detailPaneClass.equals(m_detailPaneClass);
            } else {
                return other.m_detailPaneClass.equals(m_detailPaneClass)
                        && other.m_connector.equals(m_connector);
            }
        }

        public int hashCode() {
            if (m_connector == null) {
                // Null connector: hash by class alone, matching the null branch of equals.
                return m_detailPaneClass.hashCode();
            }

            // Equal keys have equal class and connector hashes, so OR keeps hashCode consistent
            // with equals. Example: 0b0101 | 0b0011 = 0b0111.
            return m_detailPaneClass.hashCode() | m_connector.hashCode();
        }
    }
}

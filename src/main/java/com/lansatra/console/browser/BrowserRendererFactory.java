/*
 * Keeps a static map from browser node classes to Swing tree cell renderers, filled once when the
 * class is initialized. The renderer registered for the abstract node class only dispatches: it
 * looks up the renderer for the node's concrete class and delegates to it, so a JTree can install
 * that one renderer for every node. Connection nodes get a green or red icon from their
 * connector's connection state. Folder, invisible-root and connections-root nodes share one folder
 * renderer, and ignore-list folders have their own. Both of these draw every node as a non-leaf.
 */
package com.lansatra.console.browser;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.resource.ResourceAnchor;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final public class BrowserRendererFactory {

    /** Map between BrowserNodeClass to DefaultTreeCellRenderer */
    private static final Map m_node2Renderer = new HashMap();
    
    /** Icon used when connected to server. */
    private static final Icon m_iconGreen = new ImageIcon(
                                                          ResourceAnchor.class.getResource("green.gif"));
    
    /** Icon used when not connected to server. */
    private static final Icon m_iconRed = new ImageIcon(
                                                        ResourceAnchor.class.getResource("red.gif"));
    
    /** 
     * Node classes, loaded on first use and cached.
     */
    
    static Class browserAbstractNodeClass;
    static Class browserConnectionNodeClass;
    static Class browserFolderNodeClass;
    static Class browserInvisibleRootClass;
    static Class browserIgnoreListFolderNodeClass;
    static Class browserConnectionsRootNodeClass;
    
    /**
     * All use goes through the static methods, so no instance is ever needed.
     */
    private BrowserRendererFactory() {
        // Do nothing
    }
    
    /**
     * Adds mapping between specified Class and corresponding renderer
     * 
     * @param nodeClass
     * @param nodeRenderer
     */
    public static void addMapping(Class nodeClass, DefaultTreeCellRenderer nodeRenderer) {
        // A later call with the same class replaces the earlier renderer, so callers can override
        // any default registered during class initialization.
        m_node2Renderer.put(nodeClass, nodeRenderer);
    }
    
    /**
     * Returns current defined DefaultTreeCellRenderer for specified class
     * 
     * @param nodeClass
     * @return
     */
    public static DefaultTreeCellRenderer getBrowserNodeRenderer(Class nodeClass) {
        // The lookup uses the exact class and does not walk superclasses, so it returns null for a
        // class with no mapping of its own.
        return (DefaultTreeCellRenderer) m_node2Renderer.get(nodeClass);
    }
    
    /**
     * Creates a Renderer object for each nodeClasses
     */
    static {
        // This block comes after the static field initializers, so the map and both icons already
        // exist when registerDefaults adds entries.
        registerDefaults();
    }
    
    /* 
     * Registers default renderers. 
     * 
     */
    private static void registerDefaults() {
    
        // Each mapping reuses the cached class field if it is set, or else loads the class by name
        // and stores it. During class initialization the fields start null, so each class is
        // loaded here once.
        addMapping((browserAbstractNodeClass == null 
                ? (browserAbstractNodeClass = loadClass("com.lansatra.console.browser.BrowserAbstractNode"))
                : browserAbstractNodeClass),
                new DefaultTreeCellRenderer() {
                    /**
                     * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
                     */
                    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                            boolean expanded, boolean leaf, int row, boolean hasFocus) {
            
                        // Only browser nodes are expected here, because the node's concrete class
                        // picks the renderer that does the real work.
                        Assertion.assertTrue(value instanceof BrowserAbstractNode);
            
                        BrowserAbstractNode bvnode = (BrowserAbstractNode) value;
            
                        // Renders the node by using specific node renderer
                        return getBrowserNodeRenderer(bvnode.getClass()).getTreeCellRendererComponent(tree, value,
                                selected, expanded, leaf, row, hasFocus);
                    }
                });
    
        addMapping((browserConnectionNodeClass == null
                ? (browserConnectionNodeClass = loadClass("com.lansatra.console.browser.BrowserConnectionNode"))
                : browserConnectionNodeClass),
                new DefaultTreeCellRenderer() {
                    /**
                     * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
                     *      java.lang.Object, boolean, boolean, boolean, int,
                     *      boolean)
                     */
                    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                            boolean expanded, boolean leaf, int row, boolean hasFocus) {
            
                        // The cast holds because the dispatcher looks renderers up by exact class,
                        // and this one is mapped only to BrowserConnectionNode.
                        BrowserConnectionNode conNode = (BrowserConnectionNode) value;
                        ConnectorModel conModel = conNode.getConnectorModel();
            
                        // The superclass call sets the text, colors and default icon first. The
                        // icon is then replaced, and returning this keeps that configuration.
                        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            
                        // Update icon (green or red)
                        if (conModel.isConnected()) {
                            setIcon(m_iconGreen);
                        } else {
                            setIcon(m_iconRed);
                        }
            
                        return this;
                    }
                });
    
        // FOLDER RENDER
        DefaultTreeCellRenderer browserFolderRenderer = new DefaultTreeCellRenderer() {
            
            /**
             * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
             */
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
          
                // Passing false for leaf makes a folder with no children still show a folder icon
                // instead of a leaf icon.
                return super.getTreeCellRendererComponent(tree, value, selected, expanded, false, row, hasFocus);
            }
        };
    
        addMapping((browserFolderNodeClass == null 
                ? (browserFolderNodeClass = loadClass("com.lansatra.console.browser.BrowserFolderNode")) 
                : browserFolderNodeClass),
                browserFolderRenderer);
              
        // The invisible root reuses the same folder renderer instance, not a copy.
        addMapping((browserInvisibleRootClass == null 
                ? (browserInvisibleRootClass = loadClass("com.lansatra.console.browser.BrowserInvisibleRoot")) 
                : browserInvisibleRootClass), 
                browserFolderRenderer);
    
        // This renderer is separate from the folder renderer but likewise forces the non-leaf
        // rendering.
        addMapping((browserIgnoreListFolderNodeClass == null 
                ? (browserIgnoreListFolderNodeClass = loadClass("com.lansatra.console.browser.BrowserIgnoreListFolderNode")) 
                : browserIgnoreListFolderNodeClass),
                new DefaultTreeCellRenderer() {
                    /**
                     * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
                     *      java.lang.Object, boolean, boolean, boolean, int,
                     *      boolean)
                     */
                    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                            boolean expanded, boolean leaf, int row, boolean hasFocus) {
            
                        // Removing icons
                        return super.getTreeCellRendererComponent(tree, value, selected, expanded, false, row, hasFocus);
                    }
                });
        // The connections root also reuses the shared folder renderer.
        addMapping((browserConnectionsRootNodeClass == null 
                ? (browserConnectionsRootNodeClass = loadClass("com.lansatra.console.browser.BrowserConnectionsRootNode")) 
                : browserConnectionsRootNodeClass),
                browserFolderRenderer);    
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked Error. It can therefore
     * leave the static initializer, which may not throw checked exceptions, and the factory class
     * then fails to initialize.
     */
    static Class loadClass(String className) { 
       try {
          return Class.forName(className);
       } catch (ClassNotFoundException classNotFoundException) {
          throw new NoClassDefFoundError(classNotFoundException.getMessage());
       }
    }
    
}

/*
 * Tree node for one connection: its user object is a ConnectorModel, and the node listens to that
 * model. Any change in the model is reported to the tree model as a node change, which redraws the
 * node's label and icon. Requests to add folders, connections or models are forwarded to the
 * parent node. The renderer draws the default label and then picks a green or red icon depending
 * on whether the model is connected. The name and XML export are delegated to the model.
 */
package com.lansatra.console.browser;

import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.connection.EditConnectionDialog;
import com.lansatra.console.model.BrowserModel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Element;

/**
 * A node of this type represents a connection. It always contains a ConnectionModel.
 */
public class BrowserConnectionNode extends BrowserAbstractNode implements ChangeListener {

    private static ConnectionNodeRenderer m_nodeRenderer =
        new ConnectionNodeRenderer();

    /**
     * A null model is allowed here; initializeFromXml supplies it later through setUserObject,
     * which registers the listener at that point.
     */
    public BrowserConnectionNode(ConnectorModel connectorModel, BrowserModel browserModel) {
        super(connectorModel, browserModel);
        if (connectorModel != null)
            connectorModel.addChangeListener(this);
    }

    public ConnectorModel getConnectorModel() {
        return (ConnectorModel) getUserObject();
    }
    

    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#addFolder()
     */
    public void addFolder() {
        // Adding from a connection node is handed to the parent, so the parent decides where the
        // new item goes.
        BrowserAbstractNode parent = (BrowserAbstractNode) getParent();
        parent.addFolder();
    }
    
    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#addConnection()
     */
    public void addConnection() {
        BrowserAbstractNode parent = (BrowserAbstractNode) getParent();
        parent.addConnection();
    }

    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#addConnectorModel(com.lansatra.console.connection.ConnectorModel)
     */
    public void addConnectorModel(ConnectorModel cm) {
        BrowserAbstractNode parent = (BrowserAbstractNode) getParent();
        parent.addConnectorModel(cm);
    }

    public Component getNodeRenderer(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {
        return m_nodeRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

    }
    
    /**
     * Precondition: the user object must already hold a ConnectorModel.
     */
    public String getName() {
        return getConnectorModel().getName();
    }

    public void setName(String name) {
        getConnectorModel().setName(name);
        // Passing null reuses the change handler just to have the tree redraw this node with its
        // new name.
        stateChanged(null);
    }
    
    /**
     * @see com.lansatra.console.util.XmlEnabled#exportToXml(org.w3c.dom.Element)
     */
    public void exportToXml(Element parentNode) {
        ConnectorModel connector = (ConnectorModel) getUserObject();
        connector.exportToXml(parentNode);
    }

    /**
     * Invoke GUI dialog and enable editing properties of this node.
     */
    public void editProperties() {
        EditConnectionDialog.editConnection(getConnectorModel());
    }
    
    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        getBrowserModel().getTreeModel().nodeChanged(this);
    }

    
    /**
     * Every ConnectorModel set here gets this node as a change listener; non-model objects are
     * stored without one.
     */
    public void setUserObject(Object object) {
        super.setUserObject(object);
        if (object instanceof ConnectorModel) {
            ((ConnectorModel)object).addChangeListener(this);
        }
    }
    
    // Lazily loaded class used to locate the icon resources.
    static Class m_resourceAnchorClass;
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the static icon
     * initializers below need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static class ConnectionNodeRenderer
        extends DefaultTreeCellRenderer {

        /**
         * Both icons resolve green.gif and red.gif relative to the ResourceAnchor class, which is
         * loaded on first use and cached in m_resourceAnchorClass.
         */
        private static Icon m_iconGreen =
            new ImageIcon(
                ((m_resourceAnchorClass == null) ? (m_resourceAnchorClass = classForName("com.lansatra.console.resource.ResourceAnchor")) : m_resourceAnchorClass).getResource("green.gif"));
        private static Icon m_iconRed =
            new ImageIcon(
                ((m_resourceAnchorClass == null) ? (m_resourceAnchorClass = classForName("com.lansatra.console.resource.ResourceAnchor")) : m_resourceAnchorClass).getResource("red.gif"));

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
                
            // Only connection nodes reach this renderer, through their own getNodeRenderer.
            BrowserConnectionNode connectionNode = (BrowserConnectionNode) value;
            ConnectorModel connectorModel = connectionNode.getConnectorModel();
            // The superclass call sets the label, colours and default icon first; the icon is
            // replaced afterwards, so this order matters.
            super.getTreeCellRendererComponent(
                tree,
                value,
                selected,
                expanded,
                leaf,
                row,
                hasFocus);
            if (connectorModel.isConnected()) {
                setIcon(m_iconGreen);
            } else {
                setIcon(m_iconRed);
            }
            return this;
        }
    }
}

/*
 * Base tree node for the connection browser, shared by folder and connection nodes. A single
 * static renderer hands drawing back to each node's getNodeRenderer. Connect and disconnect first
 * gather the ConnectorModels under a node with a depth-first walk that stops at connection nodes.
 * They then act on each model and report the node as changed to the tree model. Loading from XML
 * sets the user object from a folder name or from a newly built ConnectorModel; folders then build
 * and add their child folder and connection nodes. Removal disconnects the subtree, moves the
 * selection to the parent and detaches the node before notifying the tree model.
 */
package com.lansatra.console.browser;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Assertion;
import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.BrowserModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Element;

public abstract class BrowserAbstractNode extends DefaultMutableTreeNode implements XmlEnabled {

    /**
     * Shared by all nodes; getTreeCellRenderer hands it to the tree, and it asks each node to
     * render itself.
     */
    private static BrowserNodeRenderer m_nodeRenderer = new BrowserNodeRenderer();
    private BrowserModel m_browserModel;

    private static class BrowserNodeRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
            
            // Every value the tree passes must be a BrowserAbstractNode, because the cast on the
            // next line relies on it.
            Assertion.assertTrue(value instanceof BrowserAbstractNode);
            BrowserAbstractNode node = (BrowserAbstractNode) value;
            return node.getNodeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        }
    }
    
    public BrowserAbstractNode(Object userObject, BrowserModel browserModel) {
        super(userObject);
        m_browserModel = browserModel;
    }

    public BrowserAbstractNode(BrowserModel browserModel) {
        m_browserModel = browserModel;
    }

    public void removeNode() {
        // The root has no parent, so the parent cast and parent.remove in removeNodeFromModel
        // could not work for it.
        Assertion.assertTrue(
            !getRoot().equals(this),
            "Can't remove root. Should not be an allowed action in the GUI.");
        
        int confirmation =
                JOptionPane.showConfirmDialog(
                    null,
                    "Are you sure you want to remove '" + getName() + "'?",
                    "Remove",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
        // Only an explicit Yes removes the node; No or closing the dialog leaves the tree as it
        // is.
        if (confirmation == JOptionPane.YES_OPTION) {
            removeNodeFromModel();
        }
    }
    
    public void removeNodeFromModel() {
        // Disconnect any child connections before removal.
        disconnectNode();
        // The selection moves to the parent before the node is detached, so it does not stay on a
        // node that is leaving the tree.
        BrowserAbstractNode parent = (BrowserAbstractNode)getParent();
        getBrowserModel().getSelectionModel().setSelection(parent);
        parent.remove(this);
        // nodeStructureChanged on the parent makes views reload its child list after the removal.
        getBrowserModel().getTreeModel().nodeStructureChanged(parent);        
    }
    
    /**
     * Does this node contain a connection then connect.
     * If this node is a folder then recursively connect All connectable children. 
     */
    public void connectNode() {
        // Includes this node's own model when it is a connection node, otherwise every connection
        // found beneath it.
        List connections = getConnectionsAsList();
        Iterator i = connections.iterator();
        while(i.hasNext()) {
            ConnectorModel connectorModel = (ConnectorModel) i.next();
            try {
                connectorModel.connect();
            } catch (JRockitConnectionException e) {
                // A failed connect goes to that model's own handler, and the loop carries on with
                // the remaining connections.
                connectorModel.getExceptionHandler().handleException(this, e);
            } 
        }
        // Only this node is reported changed to the tree model, not each descendant.
        getBrowserModel().getTreeModel().nodeChanged(this);
    }

    /**
     * Does this node contain a connection then disconnect.
     * If this node is a folder then recursively disconnect All connectable children. 
     */
    public void disconnectNode() {
        List connections = getConnectionsAsList();
        Iterator i = connections.iterator();
        while(i.hasNext()) {
            ConnectorModel connectorModel = (ConnectorModel) i.next();
            connectorModel.disconnect();
        }
        getBrowserModel().getTreeModel().nodeChanged(this);
    }

    public abstract void addFolder();
    
    public abstract void addConnection();
    
    public abstract void editProperties();
    
    public List getConnectionsAsList() {
        return recursivelyAddConnections(new LinkedList(), this);
    }

    /**
     * Depth-first walk. A connection node contributes its model and is not descended into. Any
     * other node contributes its children's results in child order. A null node adds nothing. One
     * list is filled and returned. Example: folder A holding connection c1 and folder B with c2
     * yields [c1, c2].
     */
    private List recursivelyAddConnections(List connections, BrowserAbstractNode node) {
        if (node == null) return connections;
        if (node instanceof BrowserConnectionNode) {
            connections.add(((BrowserConnectionNode) node).getConnectorModel());
        } else {
            Enumeration enumeration = node.children();
            while (enumeration.hasMoreElements()) {
                recursivelyAddConnections(connections, (BrowserAbstractNode)enumeration.nextElement());
            }
        }
        return connections;
    }
    
    /**
     * Creates and returns an invisible root node.
     * @return A the default root node of a BrowserModel.
     */
    public static BrowserAbstractNode getDefaultRoot(BrowserModel browserModel) {
        // The invisible root lets several top-level folders appear without a visible common
        // parent.
        return new BrowserInvisibleRoot("Invisible", browserModel);
    }

    public static DefaultTreeCellRenderer getTreeCellRenderer() {
        return m_nodeRenderer;
    }
    
    public abstract Component getNodeRenderer(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus);

    /**
     * @see com.lansatra.console.util.XmlEnabled#exportToXml(org.w3c.dom.Element)
     */
    public abstract void exportToXml(Element parentNode);

    /**
     * @see com.lansatra.console.util.XmlEnabled#initializeFromXml(org.w3c.dom.Element)
     */
    public void initializeFromXml(Element node) {
        // The tag picks the branch. A browser_model_root element sets no user object here and only
        // loads the ignore list below.
        String tagName = node.getTagName();
        if (tagName.equals("folder_node")) {
            Element folderNameNode = XmlToolkit.getElement(node, "folder_name");
            String folderName = XmlToolkit.getStringValue(folderNameNode);
            setUserObject(folderName);
            // Folders read their expansion flag and child nodes from this same element.
            recurseChildrenAndHandleVisibility(node);

        } else if (tagName.equals("connection")) {
            // A fresh model comes from the ConsoleModel singleton, is filled from the element and
            // becomes the user object. BrowserConnectionNode's setUserObject override registers
            // the node as a listener on it.
            ConnectorModel connectorModel =
                getConsoleModel().createConnectorModel();
            connectorModel.initializeFromXml(node);
            setUserObject(connectorModel);
        }
        // This is a separate if, not else-if, so the root check runs after the folder and
        // connection branches.
        if (tagName.equals("browser_model_root")) {
            BrowserIgnoreListFolderNode.getIgnoreListNode().initializeFromXml(
                XmlToolkit.getElement(node, "browser_ignore_list"));
        }
    }
    
    protected void recurseChildrenAndHandleVisibility(Element node) {
        // Expansion is applied only with a GUI, and the cast assumes the receiver is a
        // BrowserFolderNode; a missing is_expanded setting counts as false.
        if (!ConsoleLauncher.getConsole().isHeadless()) {
            // Expand node ?
            boolean isExpanded =
                Boolean
                    .valueOf(
                        XmlToolkit.getSetting(
                            node,
                            "is_expanded",
                            "false"))
                            .booleanValue();
            ((BrowserFolderNode)this).setExpanded(isExpanded);
        }
        
        // Create and add folder children.
        List folderList =
            XmlToolkit.getChildNodesByTag(node, "folder_node");
        // Folders are added before connections, so after a reload each folder lists all its
        // subfolders first, each group in XML order.
        if (folderList.size() > 0) {
            for (Iterator folderListIterator =
                    folderList.iterator();
                    folderListIterator.hasNext();
                    ) {
                Element childNode =
                    (Element) folderListIterator.next();
                // Each child starts with a null user object, is filled from its element and only
                // then added to this node.
                BrowserFolderNode treeNode = new BrowserFolderNode(null, getBrowserModel());
                treeNode.initializeFromXml(childNode);
                this.add(treeNode);
            }
        }

        // Create and add connection children.
        List connectionList =
            XmlToolkit.getChildNodesByTag(
                node,
                "connection");
        if (connectionList.size() > 0) {
            for (Iterator connectionListIterator =
                    connectionList.iterator();
                    connectionListIterator.hasNext();
                    ) {
                Element childNode =
                    (Element) connectionListIterator.next();
                // The constructor sees null here, so the change listener is registered later, when
                // initializeFromXml calls setUserObject with the new model.
                BrowserConnectionNode treeNode = new BrowserConnectionNode(null, getBrowserModel());
                treeNode.initializeFromXml(childNode);
                this.add(treeNode);
            }
        }

    }
    
    private ConsoleModel getConsoleModel() {
        return ConsoleModel.getInstance();
    }

    public BrowserModel getBrowserModel() {
        return m_browserModel;
    }

    public abstract String getName();

    public abstract void setName(String string);

    /**
     * The default renderers use toString for the label, so the tree shows getName.
     */
    public String toString() {
        return getName();
    }

    public abstract void addConnectorModel(ConnectorModel connectorModel);

    public static BrowserFolderNode getBrowserConnectionsRoot(BrowserModel browserModel) {
        // The Connections root reads the folder_node child of the passed element, defaults its
        // name to Connections and ignores removal requests.
        return new BrowserFolderNode("Connections", browserModel) {

            public void removeNode() { /* Connections folder node cannot be removed */
            }
            public void initializeFromXml(Element node) { /* Different xml */
                Element folderNode =
                    XmlToolkit.getElement(node, "folder_node");
                setUserObject(XmlToolkit.getSetting(folderNode, "folder_name", "Connections"));
                recurseChildrenAndHandleVisibility(folderNode);
            }
        };
    }
}

package com.lansatra.console.model;

import com.lansatra.console.browser.BrowserAbstractNode;
import com.lansatra.console.browser.BrowserConnectionsRootNode;
import com.lansatra.console.browser.BrowserFolderNode;
import com.lansatra.console.browser.BrowserIgnoreListFolderNode;
import com.lansatra.console.browser.BrowserSelectionModel;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;

/**
 * The model of the connection browser: the tree of folders and connections under an invisible
 * root, the selection model of the tree, and the ignore list of JDP discovery. It fires a change
 * whenever the tree or the state of a connection in it changes. It needs no GUI.
 */
public class BrowserModel extends AbstractModel implements XmlEnabled {

    private final BrowserSelectionModel m_selectionModel;
    private final BrowserAbstractNode m_root;
    private final BrowserConnectionsRootNode m_connectionsRoot;
    private final DefaultTreeModel m_treeModel;

    /**
     * Node changes come from the connectors' own threads (connect, disconnect, rename); they are
     * passed on to the tree and the listeners on the event dispatch thread.
     */
    private static class BrowserTreeModel extends DefaultTreeModel {
        BrowserTreeModel(TreeNode root) {
            super(root);
        }

        protected void fireTreeNodesChanged(final Object source, final Object[] path,
                final int[] childIndices, final Object[] children) {
            if (SwingUtilities.isEventDispatchThread()) {
                super.fireTreeNodesChanged(source, path, childIndices, children);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        BrowserTreeModel.super.fireTreeNodesChanged(source, path, childIndices, children);
                    }
                });
            }
        }
    }

    private class TreeChangeForwarder implements TreeModelListener {
        public void treeNodesChanged(TreeModelEvent e) {
            fireStateChanged();
        }

        public void treeNodesInserted(TreeModelEvent e) {
            fireStateChanged();
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            fireStateChanged();
        }

        public void treeStructureChanged(TreeModelEvent e) {
            fireStateChanged();
        }
    }

    public BrowserModel(BrowserSelectionModel selectionModel) {
        m_selectionModel = selectionModel;
        m_root = BrowserAbstractNode.getDefaultRoot(this);
        m_connectionsRoot = new BrowserConnectionsRootNode(this);
        m_root.add(m_connectionsRoot);
        m_root.add(new BrowserIgnoreListFolderNode(this));
        m_treeModel = new BrowserTreeModel(m_root);
        m_treeModel.addTreeModelListener(new TreeChangeForwarder());
    }

    public BrowserSelectionModel getSelectionModel() {
        return m_selectionModel;
    }

    public DefaultTreeModel getTreeModel() {
        return m_treeModel;
    }

    public BrowserFolderNode getConnectionsRoot() {
        return m_connectionsRoot;
    }

    /**
     * The ConnectorModel of every connection in the tree, depth first. It iterates over a copy,
     * so the tree may change meanwhile.
     */
    public Iterator iterator() {
        return m_connectionsRoot.getConnectionsAsList().iterator();
    }

    /**
     * True if a connection with the same server (ignoring case) and port is in the tree.
     */
    public boolean contains(ConnectorModel connectorModel) {
        for (Iterator i = iterator(); i.hasNext();) {
            if (((ConnectorModel) i.next()).equivalent(connectorModel)) {
                return true;
            }
        }
        return false;
    }

    public void disconnectAll() {
        for (Iterator i = iterator(); i.hasNext();) {
            ((ConnectorModel) i.next()).disconnect();
        }
    }

    public int getNumberOfConnectorNodes() {
        return m_connectionsRoot.getConnectionsAsList().size();
    }

    public int getNumberOfConnected() {
        int connected = 0;
        for (Iterator i = iterator(); i.hasNext();) {
            if (((ConnectorModel) i.next()).isConnected()) {
                connected++;
            }
        }
        return connected;
    }

    /**
     * Writes browser_model_root (the root folder) under the given element.
     */
    public void exportToXml(Element parentNode) {
        m_root.exportToXml(parentNode);
    }

    /**
     * Reads the ignore list and the connections root from browser_model_root, then restores
     * which folders were expanded.
     */
    public void initializeFromXml(Element browserModelRoot) {
        m_root.initializeFromXml(browserModelRoot);
        m_connectionsRoot.removeAllChildren();
        m_connectionsRoot.initializeFromXml(browserModelRoot);
        m_treeModel.reload();
        restoreExpansion(m_connectionsRoot, XmlToolkit.getElement(browserModelRoot, "folder_node"));
    }

    /**
     * Folders are expanded only once the whole tree is attached: while loading they are still
     * detached, and the reload above collapses everything. Child folders come first among the
     * children, in the order of their elements. Does nothing when headless.
     */
    private void restoreExpansion(BrowserFolderNode folder, Element folderElement) {
        if (Boolean.valueOf(XmlToolkit.getSetting(folderElement, "is_expanded", "false")).booleanValue()) {
            folder.setExpanded(true);
        }
        List folderElements = XmlToolkit.getChildNodesByTag(folderElement, "folder_node");
        for (int i = 0; i < folderElements.size() && i < folder.getChildCount(); i++) {
            restoreExpansion((BrowserFolderNode) folder.getChildAt(i), (Element) folderElements.get(i));
        }
    }
}

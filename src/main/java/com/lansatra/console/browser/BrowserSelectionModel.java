package com.lansatra.console.browser;

import com.lansatra.console.connection.ConnectorModel;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * The selection of the browser tree: the selected node and the connections below the selected
 * nodes. It is the JTree's own selection model, so user clicks and setSelection both fire
 * TreeSelectionEvents.
 */
public class BrowserSelectionModel extends DefaultTreeSelectionModel {

    public BrowserSelectionModel() {
        super();
    }

    public void setSelection(BrowserAbstractNode node) {
        setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * The node of the lead path (the first selected path if there is no lead), or null when
     * nothing is selected.
     */
    public BrowserAbstractNode getSelectedNode() {
        TreePath path = getLeadSelectionPath();
        if (path == null) {
            path = getSelectionPath();
        }
        return (path == null) ? null : (BrowserAbstractNode) path.getLastPathComponent();
    }

    /**
     * The connectors of every selected node, in selection and tree order, each once.
     */
    public List getSelectionAsConnectionList() {
        return new LinkedList(getSelectionAsConnectionSet());
    }

    public Set getSelectionAsConnectionSet() {
        Set connections = new LinkedHashSet();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                BrowserAbstractNode node = (BrowserAbstractNode) paths[i].getLastPathComponent();
                connections.addAll(node.getConnectionsAsList());
            }
        }
        return connections;
    }

    /**
     * The single selected connector, or null when the selection holds none or several.
     */
    public ConnectorModel getSelectedConnector() {
        List connections = getSelectionAsConnectionList();
        return (connections.size() == 1) ? (ConnectorModel) connections.get(0) : null;
    }
}

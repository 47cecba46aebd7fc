/*
 * Folder node whose user object is its name as a String. New folders and connections come from
 * dialogs, are added as children and announced to the tree model. Unless the console is headless,
 * they are also scrolled into view. Expansion state is read from and applied to the browser's tree
 * panel through this node's path. Export writes the folder as browser_model_root when it is the
 * root and as folder_node otherwise, with its name and expansion flag, then each child in order.
 */
package com.lansatra.console.browser;

import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.GUIManager;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectDialogUI;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.BrowserModel;
import com.lansatra.console.util.XmlToolkit;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

public class BrowserFolderNode extends BrowserAbstractNode {

    /**
     * Replaceable through setNodeRenderer; getNodeRenderer uses whatever is stored at the time of
     * the call.
     */
    private static FolderNodeRenderer m_nodeRenderer =
        new FolderNodeRenderer();

    public static final String DEFAULT_ROOT_NAME = "Connections";

    /**
     * Constructor for BrowserFolderNode.
     * @param name
     * @param browserModel
     */
    public BrowserFolderNode(String name, BrowserModel browserModel) {
        super(name, browserModel);
    }
    
    public String getName() {
        return (String)getUserObject();
    }

    public void setName(String name) {
        setUserObject(name);
    }
    
    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#getNodeRenderer(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getNodeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return m_nodeRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

    }
    
    private void addAndShowNode(BrowserAbstractNode node) {
        add(node);
        // The structure change is signalled before makeVisible, so the view already knows the new
        // node when asked to reveal it.
        getBrowserModel().getTreeModel().nodeStructureChanged(this);
        // Nothing to reveal in headless mode.
        if(ConsoleLauncher.getConsole().isHeadless()) return;
        ManagementConsole.getInstance().getBrowserUI().makeVisible(node);
    }

    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#addConnectorModel(com.lansatra.console.connection.ConnectorModel)
     */
    public void addConnectorModel(ConnectorModel connector) {
        BrowserAbstractNode node = new BrowserConnectionNode(connector, getBrowserModel());
        addAndShowNode(node);
    }

    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#addFolder()
     */
    public void addFolder() {
        String newFolderName = JOptionPane.showInputDialog(
            null,
            "Enter name of folder to create",
            "Add new folder",
            JOptionPane.PLAIN_MESSAGE
        );
        // A cancelled dialog returns null and adds nothing; an empty name is still accepted.
        if (newFolderName != null) {
            BrowserAbstractNode newNode = new BrowserFolderNode(newFolderName, getBrowserModel());
            addAndShowNode(newNode);
        }
    }

    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#addConnection()
     */
    public void addConnection() {
        
        GUIManager manager = ManagementConsole.getInstance().getGUIManager();
        ConnectDialogUI dlg = manager.showConnectionDialog();
        // A null model means the connection dialog produced no connection, so nothing is added.
        if (dlg.getConnectorModel() != null) {
            addConnectorModel(dlg.getConnectorModel());
        }
    }
    
    public boolean isExpanded() {
        // A leaf folder reports collapsed without asking the tree panel.
        if (isLeaf()) return false;
        TreePath path = new TreePath(getPath());
        return ManagementConsole.getInstance().getBrowserUI().getTreePanel().isExpanded(path);
    }
    
    public void setExpanded(boolean value) {
        // There is no tree panel to expand or collapse in headless mode.
        if(ConsoleLauncher.getConsole().isHeadless()) return;
        TreePath path = new TreePath(getPath());
        if(value) {
            ManagementConsole.getInstance().getBrowserUI().getTreePanel().expandPath(path);
        } else {
            ManagementConsole.getInstance().getBrowserUI().getTreePanel().collapsePath(path);
        }
    }
    
    static class FolderNodeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
            // Leaf always false, so empty folders still get a folder icon.
            return super.getTreeCellRendererComponent(tree, value, selected, expanded, false, row, hasFocus);
        }
    }
    

    /* (non-Javadoc)
    * @see com.lansatra.console.util.XmlEnabled#exportToXml(org.w3c.dom.Element)
    */
    public void exportToXml(Element parentNode) {

        String folderName = (String) getUserObject();
        Element folderNode = null;
        if (isRoot()) {
            // The root uses browser_model_root, the tag that initializeFromXml checks before
            // loading the ignore list.
            folderNode = XmlToolkit.addChildElement(parentNode, "browser_model_root");
        } else {
            folderNode = XmlToolkit.addChildElement(parentNode, "folder_node");
        }
        XmlToolkit.setSetting(folderNode, "folder_name", folderName);
        // Stored as "true" or "false" and read back with Boolean.valueOf, defaulting to false.
        XmlToolkit.setSetting(folderNode, "is_expanded", String.valueOf(isExpanded()));

        // Each child appends itself under folderNode, so the XML nesting mirrors the tree.
        Enumeration enumeration = children();
        while (enumeration.hasMoreElements()) {
            BrowserAbstractNode childNode =
                (BrowserAbstractNode) enumeration.nextElement();
            childNode.exportToXml(folderNode);
        }
    }

    /* (non-Javadoc)
    * @see com.lansatra.console.browser.BrowserAbstractNode#editProperties()
    */
    public void editProperties() {
        String newName = JOptionPane.showInputDialog(null,"Enter new name for '" + getName() + "'", "Folder properties", JOptionPane.PLAIN_MESSAGE);
        if (newName != null) {
            setName(newName);
            // The structure change notice makes the view pick up the renamed label.
            getBrowserModel().getTreeModel().nodeStructureChanged(this);
        }
    }

    public static FolderNodeRenderer getNodeRenderer() {
        return m_nodeRenderer;
    }

    /**
     * Affects every folder node rendered afterwards, since the field is static.
     */
    public static void setNodeRenderer(FolderNodeRenderer nodeRenderer) {
        m_nodeRenderer = nodeRenderer;
    }
}

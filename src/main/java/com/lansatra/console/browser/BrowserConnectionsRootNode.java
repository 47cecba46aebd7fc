package com.lansatra.console.browser;

import com.lansatra.console.model.BrowserModel;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

public class BrowserConnectionsRootNode extends BrowserFolderNode {

    public BrowserConnectionsRootNode(BrowserModel browserModel) {
        super( "Connections", browserModel);
    }
    
    /**
     * It is never possible to remove this node
     * even if there are no nested child
     */
    public void removeNode() {
        // Deliberately empty, so the root stays in the tree even after its last child is removed.
        return;
    }
    
    /**
     * @see com.lansatra.console.browser.BrowserAbstractNode#initializeFromXml(org.w3c.dom.Element)
     */
    public void initializeFromXml(Element parentElement) {
        Element elem = XmlToolkit.getElement(parentElement, "folder_node");
        // Falls back to "Connections" when the stored settings have no folder name.
        setUserObject(XmlToolkit.getSetting(elem, "folder_name", "Connections"));
        recurseChildrenAndHandleVisibility(elem);
    }
}

/*
 * Shows the JVMs that JDP discovery ignores as a tree folder, with one child per ignored packet,
 * matched by JDPPacket equality. In the GUI, initializeFromXml registers the folder with the
 * console's JDPClient and puts each saved entry on the client's ignore list. The client's events
 * then reach update on the event dispatch thread, which adds, relabels, removes or clears
 * children. Removing a child goes back through the client. Headless there is no client, and update
 * is fed locally built events instead. exportToXml writes each child as an ignored_jvm element
 * that initializeFromXml reads back.
 */
package com.lansatra.console.browser;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.jdp.IgnoreListEvent;
import com.lansatra.console.jdp.IgnoreListListener;
import com.lansatra.console.jdp.JDPClient;
import com.lansatra.console.model.BrowserModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.XmlToolkit;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Element;

/**
 * The folder of the JVMs that JDP discovery is told to ignore, kept as browser_ignore_list. In
 * the GUI it follows the JDPClient's ignore list; removing an entry takes it off that list. The
 * folder itself can't be removed or renamed; what is added on it goes to the connections root.
 */
public class BrowserIgnoreListFolderNode extends BrowserFolderNode implements IgnoreListListener {

    /**
     * Holds the most recently constructed folder, which getIgnoreListNode returns.
     */
    private static BrowserIgnoreListFolderNode m_ignoreListNode;
    /**
     * A single renderer shared by all entries.
     */
    private static final DefaultTreeCellRenderer m_entryRenderer = new DefaultTreeCellRenderer();

    /** The client this folder listens to; null when headless. */
    private JDPClient m_client;

    /**
     * One ignored JVM: its packet, labelled with the connection name it was known by, or
     * address:port.
     */
    private static class IgnoredJvmNode extends BrowserAbstractNode {
        private final JDPPacket m_packet;

        /**
         * The label becomes the user object that getName and setName read and write.
         */
        IgnoredJvmNode(JDPPacket packet, String label, BrowserModel browserModel) {
            super(label, browserModel);
            m_packet = packet;
        }

        public void addFolder() {
            getBrowserModel().getConnectionsRoot().addFolder();
        }

        public void addConnection() {
            getBrowserModel().getConnectionsRoot().addConnection();
        }

        public void addConnectorModel(ConnectorModel connectorModel) {
            getBrowserModel().getConnectionsRoot().addConnectorModel(connectorModel);
        }

        public void editProperties() {
        }

        public void removeNodeFromModel() {
            BrowserIgnoreListFolderNode parent = (BrowserIgnoreListFolderNode) getParent();
            // The selection moves to the folder first. The entry leaves the tree only through
            // update, either on the client's REMOVE event or directly when headless.
            getBrowserModel().getSelectionModel().setSelection(parent);
            parent.unignore(m_packet);
        }

        public String getName() {
            return (String) getUserObject();
        }

        public void setName(String name) {
            setUserObject(name);
        }

        public Component getNodeRenderer(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // Passes true for leaf, so entries are always drawn as leaves.
            return m_entryRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, true, row, hasFocus);
        }

        public void exportToXml(Element parentNode) {
            Element entry = XmlToolkit.addChildElement(parentNode, "ignored_jvm");
            XmlToolkit.setSetting(entry, "servername", m_packet.getAddress());
            XmlToolkit.setSetting(entry, "port", String.valueOf(m_packet.getPort()));
            // The label is saved as connection_name, which initializeFromXml passes back as the
            // label.
            XmlToolkit.setSetting(entry, "connection_name", getName());
        }
    }

    /**
     * Created by the BrowserModel, which it then serves as the ignore list node.
     */
    public BrowserIgnoreListFolderNode(BrowserModel browserModel) {
        super("Ignore List", browserModel);
        // Each construction replaces the static node.
        m_ignoreListNode = this;
    }

    public static BrowserIgnoreListFolderNode getIgnoreListNode() {
        return m_ignoreListNode;
    }

    /**
     * Left empty so the folder itself can't be removed.
     */
    public void removeNode() {
    }

    /** Folders and connections added here go to the connections root. */
    public void addFolder() {
        getBrowserModel().getConnectionsRoot().addFolder();
    }

    public void addConnection() {
        getBrowserModel().getConnectionsRoot().addConnection();
    }

    public void addConnectorModel(ConnectorModel connectorModel) {
        getBrowserModel().getConnectionsRoot().addConnectorModel(connectorModel);
    }

    public void editProperties() {
    }

    /**
     * Events come on the JDP thread from discovery; the tree is changed on the event dispatch
     * thread.
     */
    public void ignoreListChanged(final IgnoreListEvent e) {
        // On the event dispatch thread the tree changes before this returns; from any other thread
        // the change is queued.
        if (SwingUtilities.isEventDispatchThread()) {
            update(e);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    update(e);
                }
            });
        }
    }

    private void update(IgnoreListEvent e) {
        // Looked up before the type check, because both ADD and REMOVE use it.
        IgnoredJvmNode entry = findEntry(e.getAffectedElement());
        if (e.getEventType() == IgnoreListEvent.EVENT_TYPE_ADD) {
            String label = null;
            // A ConnectorModel gives its name and a String is used as is; any other metadata
            // leaves the label null.
            if (e.getMetaData() instanceof ConnectorModel) {
                label = ((ConnectorModel) e.getMetaData()).getName();
            } else if (e.getMetaData() instanceof String) {
                label = (String) e.getMetaData();
            }
            if (entry == null) {
                JDPPacket packet = e.getAffectedElement();
                add(new IgnoredJvmNode(packet,
                    label != null ? label : packet.getAddress() + ":" + packet.getPort(),
                    getBrowserModel()));
            } else if (label != null) {
                entry.setName(label);
            }
        } else if (e.getEventType() == IgnoreListEvent.EVENT_TYPE_REMOVE) {
            if (entry != null) {
                remove(entry);
            }
        } else if (e.getEventType() == IgnoreListEvent.EVENT_TYPE_CLEAR) {
            removeAllChildren();
        }
        // Runs for every event, including a REMOVE of an absent entry, so the tree model refreshes
        // the folder's subtree.
        getBrowserModel().getTreeModel().nodeStructureChanged(this);
    }

    private IgnoredJvmNode findEntry(JDPPacket packet) {
        for (Enumeration en = children(); en.hasMoreElements();) {
            // Every child is cast to IgnoredJvmNode, so only such nodes may be added to this
            // folder.
            IgnoredJvmNode entry = (IgnoredJvmNode) en.nextElement();
            // Matches on address and port only; the canonical name is ignored.
            if (entry.m_packet.equals(packet)) {
                return entry;
            }
        }
        return null;
    }

    private void unignore(JDPPacket packet) {
        if (m_client != null) {
            // With a client, the child goes only when the client's REMOVE event arrives.
            m_client.removeFromIgnoreList(packet);
        } else {
            update(new IgnoreListEvent(IgnoreListEvent.EVENT_TYPE_REMOVE, packet));
        }
    }

    public void exportToXml(Element parentNode) {
        Element ignoreList = XmlToolkit.addChildElement(parentNode, "browser_ignore_list");
        for (Enumeration en = children(); en.hasMoreElements();) {
            ((BrowserAbstractNode) en.nextElement()).exportToXml(ignoreList);
        }
    }

    /**
     * Headless, the entries are only shown; in the GUI they are put on the JDPClient's ignore
     * list, whose events then add them here.
     */
    public void initializeFromXml(Element ignoreList) {
        // The client is attached only on the first GUI call, so later calls don't register the
        // listener twice.
        if (m_client == null && !ConsoleLauncher.getConsole().isHeadless()) {
            m_client = ConsoleModel.getInstance().getJDPClient();
            m_client.addIgnoreListListener(this);
        }
        for (Iterator i = XmlToolkit.getChildNodesByTag(ignoreList, "ignored_jvm").iterator(); i.hasNext();) {
            Element entry = (Element) i.next();
            // A missing servername gives an empty address and a missing port gives 0; a
            // non-numeric port makes parseInt throw NumberFormatException.
            JDPPacket packet = new JDPPacket(XmlToolkit.getSetting(entry, "servername", ""),
                Integer.parseInt(XmlToolkit.getSetting(entry, "port", "0")));
            // Null when absent, in which case update labels the entry address:port.
            String name = XmlToolkit.getSetting(entry, "connection_name", null);
            if (m_client != null) {
                // No child is added here; the client's ADD event makes update add it.
                m_client.addToIgnoreList(packet, name);
            } else {
                update(new IgnoreListEvent(IgnoreListEvent.EVENT_TYPE_ADD, packet, name));
            }
        }
    }
}

package com.lansatra.console.browser;

import com.lansatra.console.application.AllUIOperations;
import com.lansatra.console.application.ConsoleStatusBar;
import com.lansatra.console.model.BrowserModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The connection browser left of the pages: a tree over the browser model, sharing its
 * selection model, with a right-click menu of the browser operations.
 */
public class BrowserUI extends JPanel {

    private final BrowserModel m_browserModel;
    private final JTree m_tree;
    private JPopupMenu m_popupMenu;

    public BrowserUI(BrowserModel browserModel, BrowserSelectionModel selectionModel) {
        super(new BorderLayout());
        m_browserModel = browserModel;
        m_tree = new JTree(browserModel.getTreeModel());
        m_tree.setSelectionModel(selectionModel);
        // Hidden root, so row 0 is the connections root.
        m_tree.setRootVisible(false);
        m_tree.setShowsRootHandles(true);
        m_tree.setCellRenderer(BrowserAbstractNode.getTreeCellRenderer());
        m_tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        add(new JScrollPane(m_tree), BorderLayout.CENTER);
    }

    /**
     * A right click on a row outside the selection selects that row first, so the menu acts on
     * the node clicked.
     */
    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        if (!m_tree.isPathSelected(path)) {
            m_tree.setSelectionPath(path);
        }
        getPopupMenu().show(m_tree, e.getX(), e.getY());
    }

    private JPopupMenu getPopupMenu() {
        if (m_popupMenu == null) {
            m_popupMenu = new JPopupMenu();
            m_popupMenu.add(AllUIOperations.NEW_FOLDER.getPopupMenuItem());
            m_popupMenu.add(AllUIOperations.NEW_CONNECTION.getPopupMenuItem());
            m_popupMenu.addSeparator();
            m_popupMenu.add(AllUIOperations.CONNECT.getPopupMenuItem());
            m_popupMenu.add(AllUIOperations.DISCONNECT.getPopupMenuItem());
            m_popupMenu.addSeparator();
            m_popupMenu.add(AllUIOperations.REMOVE.getPopupMenuItem());
            m_popupMenu.addSeparator();
            m_popupMenu.add(AllUIOperations.PROPERTIES.getPopupMenuItem());
            m_popupMenu.addPopupMenuListener(ConsoleStatusBar.getPopupMenuMessageHandler());
        }
        return m_popupMenu;
    }

    /**
     * The tree itself (named after the panel it used to be).
     */
    public JTree getTreePanel() {
        return m_tree;
    }

    public BrowserModel getBrowserModel() {
        return m_browserModel;
    }

    /**
     * Expands the path to the node, scrolls to it and selects it, so the next operation acts on
     * the node just added.
     */
    public void makeVisible(BrowserAbstractNode node) {
        TreePath path = new TreePath(node.getPath());
        m_tree.makeVisible(path);
        m_tree.scrollPathToVisible(path);
        m_tree.setSelectionPath(path);
    }
}

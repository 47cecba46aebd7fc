package com.lansatra.console.application;

import com.lansatra.console.model.BrowserModel;
import com.lansatra.console.view.ConnectorStatusView;
import com.lansatra.console.widget.MessagePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Overall status bar for the management console.
 * <p>
 * The status bar is responsible for showing things such as the connection status
 * and a misc message pane.
 * </p>
 * <p>
 * The class also contains message handlers that catches events from various components
 * for change the displayed message in the status bar.
 * </p>
 */
public class ConsoleStatusBar extends AbstractPanel {

    /**
     * Message handler that updates the status bar for a menu item
     */
    private static class MenuItemMessageHandler extends MouseAdapter {

        /**
         * Looked up on the first event rather than at construction, because this handler is a
         * static created when ConsoleStatusBar loads.
         */
        private GUIManager m_guiManager;

        private GUIManager getGuiManager() {
            if(m_guiManager == null) {
                m_guiManager = ManagementConsole.getInstance().getGUIManager();
            }
            return m_guiManager;
        }

        /**
         * Only components implementing UIOperation.ConsoleOperation show a description; other
         * components are ignored. There is no mouseExited here, so the text stays until
         * MenuMessageHandler clears it on deselect.
         */
        public void mouseEntered(MouseEvent e) {
            Component originator = e.getComponent();
            if(originator instanceof UIOperation.ConsoleOperation) {
                UIOperation.ConsoleOperation menuItem = (UIOperation.ConsoleOperation)originator;
                UIOperation con =  menuItem.getUIOperation();
                getGuiManager().setStatusBarMessage(con.getDescription());
            }
        }
    }

    /**
     * Message handler that updates the status bar for a toolbar button
     */
    private static class ToolBarButtonMessageHandler extends MouseAdapter {

        /**
         * Clears on leaving so a button's description does not stay in the status bar once the
         * pointer has moved off it.
         */
        public void mouseExited(MouseEvent e) {
            getGuiManager().clearStatusBarMessage();
        }

        /**
         * Shows the description of the operation behind the button; components that are not a
         * ConsoleOperation leave the status bar unchanged.
         */
        public void mouseEntered(MouseEvent e) {
            Component originator = e.getComponent();
            if(originator instanceof UIOperation.ConsoleOperation) {
                UIOperation.ConsoleOperation button = (UIOperation.ConsoleOperation)originator;
                UIOperation con =  button.getUIOperation();
                getGuiManager().setStatusBarMessage(con.getDescription());
            }
        }

        private GUIManager m_guiManager;
        private GUIManager getGuiManager() {
            if(m_guiManager == null) {
                m_guiManager = ManagementConsole.getInstance().getGUIManager();
            }
            return m_guiManager;
        }
    }

    /**
     * Menu-level listener that clears the message when the menu is deselected, removing the item
     * descriptions set while browsing it.
     */
    private static class MenuMessageHandler implements MenuListener {

        private GUIManager m_guiManager;
        private GUIManager getGuiManager() {
            if(m_guiManager == null) {
                m_guiManager = ManagementConsole.getInstance().getGUIManager();
            }
            return m_guiManager;
        }

        public void menuDeselected(MenuEvent e) {
            getGuiManager().clearStatusBarMessage();
        }

        public void menuCanceled(MenuEvent e) {
        }

        public void menuSelected(MenuEvent e) {
        }
    }

    /**
     * Clears the message whenever a popup closes, whether it was cancelled or an item was chosen;
     * opening it changes nothing.
     */
    private static class PopupMenuMessageHandler implements PopupMenuListener {

        private GUIManager m_guiManager;
        private GUIManager getGuiManager() {
            if(m_guiManager == null) {
                m_guiManager = ManagementConsole.getInstance().getGUIManager();
            }
            return m_guiManager;
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
            getGuiManager().clearStatusBarMessage();
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            getGuiManager().clearStatusBarMessage();
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
    }


    /**
     * One shared instance of each handler is handed out by the static getters to every component.
     * The handlers must therefore keep no per-component state; the cached GUI manager is the only
     * state they hold.
     */
    private static MouseListener             m_buttonHandler    = new ToolBarButtonMessageHandler();
    private static MenuListener              m_menuHandler      = new MenuMessageHandler();
    private static MouseListener             m_menuItemHandler  = new MenuItemMessageHandler();
    private static PopupMenuListener         m_popupMenuHandler = new PopupMenuMessageHandler();

    private ConnectorStatusView             m_connectionStatusUI;
    private JPanel                       m_statusBarPane;  
    private MessagePanel                 m_messagePanel;

    /**
     * Connection status sits at the west edge and the message panel takes the remaining centre
     * space; both get an etched border.
     */
    public ConsoleStatusBar(BrowserModel browserModel) {
        setLayout(new BorderLayout());
        m_connectionStatusUI = new ConnectorStatusView(browserModel);
        m_connectionStatusUI.setBorder(new EtchedBorder());
        add(getConnectionStatusUI(), BorderLayout.WEST);
        // This call creates the message panel, so it exists before any setMessage call reaches it.
        add(getMessagePanel(), BorderLayout.CENTER);
        getMessagePanel().setBorder(new EtchedBorder());        
    }

    /**
     * Gets a message handler that handles tooltip for a menu item.
     *
     * @return  the message handler.
     */
    public static MouseListener getMenuItemMessageHandler() {
        return m_menuItemHandler;
    }

    /**
     * Gets a message handler that handles tooltip for a menu.
     *
     * @return  the message handler.
     */
    public static MenuListener getMenuMessageHandler() {
        return m_menuHandler;
    }

    /**
     * Gets a message handler that handles tooltip for a popup menu
     *
     * @return  the message handler.
     */
    public static PopupMenuListener getPopupMenuMessageHandler() {
        return m_popupMenuHandler;
    }

    /**
     * Gets a message handler that handles tooltip for a tool bar button.
     *
     * @return  the message handler.
     */
    public static MouseListener getToolBarButtonMessageHandler() {
        return m_buttonHandler;
    }

    /**
     * Gets the connection status view.
     *
     * @return the connection status view.
     */
    private ConnectorStatusView getConnectionStatusUI() {
        return m_connectionStatusUI;
    }

    /**
     * Gets a panel inside the status bar that is used for displaying small text messages.
     *
     * @return the panel to be used for messages in the status bar.
     */
    private MessagePanel getMessagePanel() {
        // Created on first use; the constructor already forces this, so later calls return the
        // same panel.
        if(m_messagePanel==null) {
            m_messagePanel = new MessagePanel();
        }
        return m_messagePanel;
    }

    public void setMessage(String newMessage) {
        getMessagePanel().setMessage(newMessage);
    }
}

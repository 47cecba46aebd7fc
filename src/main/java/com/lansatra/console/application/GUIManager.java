/*
 * Turns errors, system messages and network discovery events into dialogs, and passes status bar
 * text through to the application's status bar. The private constructor registers an
 * IgnoreListMonitor with the console model's JDP client, which keeps the client's
 * packet-to-connector cache in step with the ignore list. The discovery handler either offers to
 * connect a connector already cached for a packet, or runs the user through an auto-connect dialog
 * and then a connection dialog. Failures from these paths, and from thread stack dumps, go through
 * handleException, which chooses between a non-modal warning and an exception dialog.
 */
package com.lansatra.console.application;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.console.connection.ConnectDialogUI;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.event.ExceptionEvent;
import com.lansatra.console.event.ExceptionListener;
import com.lansatra.console.jdp.DiscoveryHandler;
import com.lansatra.console.jdp.IgnoreListEvent;
import com.lansatra.console.jdp.IgnoreListListener;
import com.lansatra.console.jdp.JDPClient;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.ExceptionDialog;
import com.lansatra.console.util.ThreadStackDumpDialog;
import com.lansatra.console.util.UIToolkit;

import java.awt.Cursor;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Handles GUI controlling operations for the management console.
 */
public class GUIManager implements ExceptionListener {

    /**
     * Inner, not static, so its failures reach the enclosing manager's handleException; only the
     * field initializer of m_discoveryHandler creates one.
     */
    class GeneralDiscoveryHandler implements DiscoveryHandler {
        private GeneralDiscoveryHandler() {
        }

        /**
         * A cached connector means the JVM is already known, so the user only confirms. Any answer
         * but OK, including closing the dialog, ignores the packet and drops it from the cache.
         */
        public void handleDiscovery(JDPPacket packet) {
            JDPClient client = ConsoleModel.getInstance().getJDPClient();
            ConnectorModel model = (ConnectorModel) client.
                getPacketToConnectorCache().get(packet);
            AutoConnectDialog acd;
            if (model != null) {
                int result =
                    JOptionPane.showConfirmDialog(
                            getApplication(),
                            model.getName() + " seems to be alive. Do " +
                            "you wish to connect? (Cancel to add to ignore " +
                            "list)",
                            "Running management console detected!",
                            JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {
                    try {
                        model.connect();
                    } catch (JRockitConnectionException e) {
                        handleException(e);
                    }
                } else {
                    // Records the model with the packet and then uncaches it, so the same packet
                    // is not offered again through the cached branch.
                    client.addToIgnoreList(packet, model);
                    client.getPacketToConnectorCache().remove(packet);
                }
            } else {
                // Unknown packet: any auto-connect result other than the two handled below falls
                // through to a connection dialog prefilled with the packet's address and port.
                acd = showAutoConnectDialog(packet);

                // 1: add to ignore list, 0: cancel listening
                if (acd.getResult() == 1) {
                    blackList(packet);
                    return;
                } else if (acd.getResult() == 0) {
                    // do nothing.
                    return;
                }

                ConnectDialogUI dlg =
                showConnectionDialog(
                        packet.getAddress(), packet.getPort());
                // The dialog leaves no connector model when none was created, and only a non-null
                // one is added under the browser's currently selected node.
                if (dlg.getConnectorModel() != null) {
                    getApplication().getConsoleModel().
                    getBrowserSelectionModel().getSelectedNode().
                    addConnectorModel(dlg.getConnectorModel());
                }
            }
        }

        private boolean isBlackListed(JDPPacket packet) {
            return getConsoleModel().getJDPClient().isIgnored(packet);
        }

        /**
         * Uses the single-argument form, unlike the cached branch, because no connector model
         * exists for this packet yet.
         */
        private void blackList(JDPPacket packet) {
            getConsoleModel().getJDPClient().addToIgnoreList(packet);
        }
    }

    private class IgnoreListMonitor implements IgnoreListListener {

        /**
         * Event types other than the two listed leave the cache unchanged.
         */
        public void ignoreListChanged(IgnoreListEvent e) {
            // 2: whole list changed, 1: a single packet was removed
            if (e.getEventType() == 2) {
                ConsoleModel.getInstance().getJDPClient().
                getPacketToConnectorCache().clear();
            } else if (e.getEventType() == 1) {
                ConsoleModel.getInstance().getJDPClient().
                getPacketToConnectorCache().remove(e.getAffectedElement());
            }
        }

    }

    private static final Cursor CURSOR_DEFAULT = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor CURSOR_BUSY = new Cursor(Cursor.WAIT_CURSOR);

    /**
     * Each call builds a new manager, and its constructor registers another ignore-list listener
     * with the same JDP client.
     */
    public static GUIManager createManager() {
        return new GUIManager();
    }

    // This is just short-hand.
    private static ManagementConsole getApplication() {
        return ManagementConsole.getInstance();
    }

    /**
     * A connection exception with a helpful message shows only that message as a non-modal warning
     * in administrator mode, or an exception dialog carrying it otherwise; a null mode counts as
     * not administrator. Every other case gets the plain exception dialog.
     */
    public void handleException(Throwable t) {
        if (t instanceof JRockitConnectionException) {
            JRockitConnectionException jrce = (JRockitConnectionException) t;
            if (jrce.getHelpfulMessage() != null) {
                String modusOperandi = getApplication().getModusOperandi();
                if ("administrator".equals(modusOperandi))
                    showNonModalDialog(jrce.getHelpfulMessage(),
                            "JRockit Management Console", JOptionPane.WARNING_MESSAGE);
                else
                    ExceptionDialog.showException(getApplication(), jrce, jrce.getHelpfulMessage());
                return;
            }
        }
        ExceptionDialog.showException(getApplication(), t);
    }

    /**
     * Non-modal, so a message arriving mid-task does not block the rest of the interface.
     */
    public void handleSystemMessage(String message) {
        showNonModalDialog(
                "System message received from JRockit:\n" +
                message,
                "JRockit Management Console System Message",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Connection exceptions take the Throwable path, where their helpful message replaces the
     * event's user-friendly message.
     */
    public void handleException(ExceptionEvent e) {
        if (e.getException() instanceof JRockitConnectionException) {
            handleException(e.getException());
        } else {
            ExceptionDialog.showException(getApplication(), e.getException(),
                    e.getUserFriendlyMessage());
        }
    }

    /**
     * Modal show blocks until the dialog closes, so the caller can read the user's result from the
     * returned dialog.
     */
    public ConnectDialogUI showConnectionDialog() {
        ConnectDialogUI dialog = new ConnectDialogUI();
        UIToolkit.centerWindowOnScreen(dialog);
        dialog.setModal(true);
        dialog.show();
        return dialog;
    }

    public void showAboutBox() {
        AboutBox.showAboutDialog(
                getApplication().getLocation(),
                getApplication().getSize());

    }

    /**
     * Shows the preferences dialog.
     */
	public void viewPreferences() {
	    PreferencesDialog.showPreferences(getApplication().getSettings());
	}

    /**
     * Opens one dialog per selected connection; a failing query is reported and the loop moves on
     * to the next connection.
     */
    public void viewThreadStackDump() {
        final Set selectionSet = getApplication().getConsoleModel().
            getBrowserSelectionModel().getSelectionAsConnectionSet();
        if (selectionSet.isEmpty()) {
            JOptionPane.showMessageDialog(null, "No JRockit connection is selected!");
            return;
        }
        Iterator iter = selectionSet.iterator();
        while (iter.hasNext()) {
            ConnectorModel connectorModel = (ConnectorModel) iter.next();
            try {
                String stackDump = connectorModel.sendQuery("VMSD");
                ThreadStackDumpDialog.showThreadStackDumpDialog(
                        ManagementConsole.getInstance(),
                        stackDump,
                        connectorModel.getName());
            } catch (JRockitConnectionException e) {
                handleException(e);
            }
        }
    }

    /**
     * This method set the given text in the status bar.
     * @param message Message to set
     */
    public void setStatusBarMessage(String message) {
        getApplication().getStatusBar().setMessage(message);
    }

    public void clearStatusBarMessage() {
        // Clearing means showing an empty message in the status bar's message panel.
        getApplication().getStatusBar().setMessage("");
    }

    /**
     * Show a non-modal message dialog.
     * @param message message to show
     * @param title dialog title
     * @param type JOptionPane message type
     */
    public static void showNonModalDialog(String message, String title, int type) {
        // createDialog yields a modal dialog, so modality is switched off before show, letting
        // this return at once.
        JOptionPane pane = new JOptionPane(message, type);
        JDialog dlg = pane.createDialog(getApplication(), title);
        dlg.setModal(false);
        dlg.show();
    }

    /**
     * Same modal flow as the public form, but prefilled from a discovered packet.
     */
    private static ConnectDialogUI showConnectionDialog(String address, int port) {
        ConnectDialogUI dialog =
            new ConnectDialogUI(address, port, "Auto-detected connection");
        UIToolkit.centerWindowOnScreen(dialog);
        dialog.setModal(true);
        dialog.show();
        return dialog;
    }

    /**
     * Modal, so getResult is read by the caller only after the user has closed the dialog.
     */
    private static AutoConnectDialog showAutoConnectDialog(JDPPacket packet) {
        AutoConnectDialog acd = new AutoConnectDialog(packet);
        UIToolkit.centerWindowOnScreen(acd);
        acd.setModal(true);
        acd.show();
        return acd;
    }

    private static ConsoleModel getConsoleModel() {
        return getApplication().getConsoleModel();
    }

    /**
     * Get discovery handler that connects to the current management interface.
     * @return discovery handler that performs connect operations to JVMs.
     */
    public GeneralDiscoveryHandler getDiscoveryHandler(){
    	return m_discoveryHandler;
    }

    private GeneralDiscoveryHandler m_discoveryHandler = new GeneralDiscoveryHandler();
    private static String m_canonicalLocal;

    /**
     * Needs the console model and its JDP client to exist when the manager is created.
     */
    private GUIManager() {
        getConsoleModel().getJDPClient().
        addIgnoreListListener(new IgnoreListMonitor());
    }

    private int m_cursorBusyCount = 0;

}

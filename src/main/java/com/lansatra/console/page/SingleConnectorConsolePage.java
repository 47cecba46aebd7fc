package com.lansatra.console.page;

import com.lansatra.console.application.AbstractPanel;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * ConsolePage class that shows its detail pane only when a single
 * connection is selected in the browser.
 */
public class SingleConnectorConsolePage extends ConsolePage {

    /** Panel to display Select candidate info in. */
    private SelectConnectionInfoPanel m_selectConnectionInfoPanel;


    /**
     * Constructor for SingleConnectorConsolePage.
     * @param detailPaneClass Detail pane for this page.
     * @param title Page title.
     * @param toolTip Tool tip text.
     */
    SingleConnectorConsolePage(Class detailPaneClass, String title, String toolTip) {

        super(detailPaneClass, title, toolTip);
    }

    /**
     * Method to updated ConsolePage details depending on selected item.
     */
    public void updateDetailPaneList() {

        // Remove all detail panes before we view a new
        getContentPanel().removeAll();

        List selectionList = null;

        // selectionList stays null when no node is selected, which routes to the info panel below.
        if (ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().getSelectedNode() != null) {
            // Get the list of current selected nodes for the browser.
            selectionList =
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().getSelectedNode().
                    getConnectionsAsList();
        }

        // If only one node is selected, enable detail panes.
        if (selectionList != null && selectionList.size() == 1) {

            // View the selection.
            addDetailPane(getDetailPaneClass(), (ConnectorModel)selectionList.get(0));

        } else { // Otherwise, ask for a single connector to be selected.
            // Reached for zero connections, several connections, or no selected node. The earlier
            // removeAll keeps this shared panel from being added twice.
            getContentPanel().add(getSelectConnectionInfoPanel());
        }
    }

    /** Return the panel to display Select candidate info in.
     * @return Panel to display Select candidate info in.
     */
    private SelectConnectionInfoPanel getSelectConnectionInfoPanel() {

        // Built on first need and reused on every later update of this page.
        if (m_selectConnectionInfoPanel == null) {
            m_selectConnectionInfoPanel = new SelectConnectionInfoPanel();
        }
        return m_selectConnectionInfoPanel;
    }

    /** Panel containing info on how to select a single candidate.*/
    private static class SelectConnectionInfoPanel extends AbstractPanel {

        /** Create the panel. */
        public SelectConnectionInfoPanel() {

            JLabel textLabel = new JLabel("Please select a single connector!");
            textLabel.setHorizontalAlignment(SwingConstants.CENTER);
            setLayout(new BorderLayout());
            add(textLabel, BorderLayout.CENTER);
        }
    }
}

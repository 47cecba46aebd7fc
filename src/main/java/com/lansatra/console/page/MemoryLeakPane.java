/*
 * Builds the memory-leak detector pane: a pair of buttons that send commands to turn the detector
 * on or off, a pair that start and freeze continuous trend updates, and a table whose model is a
 * TrendAnalysisTableModel fed by the connection. Every button press goes through one
 * ButtonHandler, which runs the matching do-method and then refreshes button states. The pane
 * keeps its own enabled flag, set only from command results and cleared on disconnect. A
 * right-click on a selected row, while updates are frozen, opens a popup whose items open dialogs
 * for the selected type.
 */
package com.lansatra.console.page;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.memleak.LargestArraysDialog;
import com.lansatra.console.memleak.ReferringTypesDialog;
import com.lansatra.console.memleak.TrendAnalysisTableCellRenderer;
import com.lansatra.console.memleak.TrendAnalysisTableModel;
import com.lansatra.console.resource.ResourceAnchor;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import jrockit.memleak.TypeInfo;

/**
 * Panel component showing memory leak detection info.
 * Supports detecting memory leakers via trend analysis and referring type checks.
 */
public class MemoryLeakPane extends AbstractDetailPane implements ChangeListener {

    /** Name of the tab. */
    public static final String TAB_NAME           = "MemLeak Detector";
    /** Info label of the tab. */
    public static final String TAB_TOOLTIP        = "Memory leak detection";
    /** Class type reference of the console page. */
    public static final Class CONSOLE_PAGE_CLASS = ConsolePage.class;

    /**
     * Action commands shared by the buttons, popup items and the listeners that dispatch on them;
     * the listeners compare them by reference, so each button or item must be given these same
     * constants.
     */
    private static final String COMMAND_START_ANALYSIS    = "command_start_analysis";
    private static final String COMMAND_STOP_ANALYSIS     = "command_stop_analysis";
    private static final String COMMAND_DISABLE_MEMLEAK   = "command_disable_memleak";
    private static final String COMMAND_ENABLE_MEMLEAK    = "command_enable_memleak";
    private static final String COMMAND_GET_REFERRING_TYPES = "command_referring_types";
    private static final String COMMAND_GET_LARGEST_ARRAYS = "command_largest_arrays";

    private JTable                m_trendTable;
    private JButton               m_startAnalysisButton;
    private JButton               m_stopAnalysisButton; 
    private JButton               m_enableMemleakButton;
    private JButton               m_disableMemleakButton;
    /**
     * One handler instance serves all four buttons.
     */
    private ButtonHandler         m_buttonHandler = new ButtonHandler();
    private Icon                  m_infoIcon = new ImageIcon(ResourceAnchor.class.getResource("jb_information.gif"));
    /**
     * Starts false and changes only when an enable or disable command reports success, or when the
     * connection drops; it mirrors what this pane has done, not a value queried from the
     * connection.
     */
    private boolean               m_isMemleakEnabled = false;
    
    /**
     * Constructor.
     * Gather the mandatory arguments.
     *
     * @param connectorModel The given ConnectorModel.
     */
    public MemoryLeakPane(ConnectorModel connectorModel) {
        super(connectorModel);
        // Registered before initialize, so the pane hears connection changes from the start;
        // initialize itself reads the current connection state once to set up the buttons.
        connectorModel.addChangeListener(this);
        initialize();
    }

    /**
     * Gets the popup menu.
     *
     * @return The popup menu.
     */
    public JPopupMenu getPopupMenu() {
        // The menu is built anew on each call, so its items always reflect the row selected at
        // that moment.
        MenuListener menuListener = new MenuListener();
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem("Show types pointing to this type");        
        menuItem.addActionListener(menuListener);
        menuItem.setActionCommand(COMMAND_GET_REFERRING_TYPES);
        popupMenu.add(menuItem);

        // Relies on a row being selected: PopupListener only calls this when the selected row is
        // at least 0, since -1 would fail in the model lookup.
        TypeInfo selectedTypeInfo = getTrendTableModel().getTypeInfoAt(getTrendTable().getSelectedRow());
        // The second item is offered only for array types.
        if (selectedTypeInfo.isArray()) {
            menuItem = new JMenuItem("Show largest arrays of this type");
            menuItem.setActionCommand(COMMAND_GET_LARGEST_ARRAYS);
            menuItem.addActionListener(menuListener);
            popupMenu.add(menuItem);
        }
        return popupMenu;
    }
    
    /**
     * Creates and populates this tab.
     */
    private void initialize() {
        setLayout(new BorderLayout());

        // Top panel
        JPanel infoPanel = new JPanel (new FlowLayout());
        infoPanel.add(new JLabel("<html><b>" +
                "Technology Preview - For Development Use Only" +
                "</b> Updates/Production use, see http://www.vendor.example/tools</html>", m_infoIcon, SwingConstants.CENTER));
        
        JPanel buttonPanel = new JPanel (new FlowLayout());
        buttonPanel.add(getEnableMemleakButton());
        buttonPanel.add(getDisableMemleakButton());
        
        JPanel upperPanel = new JPanel(new BorderLayout());        
        upperPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // Center panel
        JPanel trendButtonPanel = new JPanel (new FlowLayout());
        trendButtonPanel.add(getStartAnalysisButton());
        trendButtonPanel.add(getStopAnalysisButton());
        
        JPanel trendAnalysisPanel = new JPanel(new GridLayout(1, 1));
        trendAnalysisPanel.add(new JScrollPane(getTrendTable()));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new TitledBorder(new EtchedBorder(), "Trend analysis: Is the system leaking?"));
        mainPanel.add(trendButtonPanel, BorderLayout.SOUTH);        
        mainPanel.add(trendAnalysisPanel, BorderLayout.CENTER);

        add(upperPanel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
        add(infoPanel, BorderLayout.SOUTH);
        // Sets the initial button states from the connection and the enabled flag, which is still
        // false here, so only the enable button can start out enabled.
        enableDisableButtons();
    }

    /**
     * Gets the trend table.
     *
     * @return Returns the trend table.
     */
    private JTable getTrendTable() {
        if (m_trendTable == null) {
            // Creating the model also registers it as a listener on the trend aspect for this
            // connection, so the table starts receiving histograms as soon as updates are switched
            // on.
            m_trendTable = new JTable(new TrendAnalysisTableModel(getConnectorModel()));
            TrendAnalysisTableCellRenderer renderer = new TrendAnalysisTableCellRenderer();
            // A single renderer instance is shared by every column; the lookup by column name
            // works because the model's column names are distinct.
            for (int i = 0; i < m_trendTable.getColumnCount(); i++) {
                TableColumn column = m_trendTable.getColumn(m_trendTable.getColumnName(i));
                column.setCellRenderer(renderer);
            }
            m_trendTable.getTableHeader().setReorderingAllowed(false);
            m_trendTable.addMouseListener(new PopupListener(this));
            // Single selection ensures getSelectedRow names the one type the popup and menu
            // actions act on.
            m_trendTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        return m_trendTable;
    }

    /**
     * Get the <code>TrendAnalysisTableModel</code>
     *
     * @return Returns the <code>TrendAnalysisTableModel</code>
     */
    private TrendAnalysisTableModel getTrendTableModel() {
        // Goes through getTrendTable so the table and model are created on first use.
        return (TrendAnalysisTableModel) getTrendTable().getModel();
    }

    /**
     * Gets the start trend analysis button.
     *
     * @return Returns the start trend analysis button.
     */
    private JButton getStartAnalysisButton() {
        if (m_startAnalysisButton == null) {
            m_startAnalysisButton = UIToolkit.createButton("Continuous update", COMMAND_START_ANALYSIS, getButtonHandler());
        }
        return m_startAnalysisButton;
    }

    /**
     * Gets the stop trend analysis button.
     *
     * @return Returns the stop trend analysis button.
     */
    private JButton getStopAnalysisButton() {
        if (m_stopAnalysisButton == null) {
            m_stopAnalysisButton = UIToolkit.createButton("Freeze", COMMAND_STOP_ANALYSIS, getButtonHandler());
        }
        return m_stopAnalysisButton;
    }

    /**
     * Gets the disable memleak button.
     *
     * @return Returns the disable memleak button.
     */
    private JButton getDisableMemleakButton() {
        if (m_disableMemleakButton == null) {
            m_disableMemleakButton = UIToolkit.createButton("Disable memleak system", COMMAND_DISABLE_MEMLEAK, getButtonHandler());
        }
        return m_disableMemleakButton;
    }

    /**
     * Gets the enable memleak button.
     *
     * @return Returns the enable memleak button.
     */
    private JButton getEnableMemleakButton() {
        if (m_enableMemleakButton == null) {
            m_enableMemleakButton = UIToolkit.createButton("Enable memleak system", COMMAND_ENABLE_MEMLEAK, getButtonHandler());
        }
        return m_enableMemleakButton;
    }

    /**
     * Gets the button handler.
     *
     * @return Returns the button handler.
     */
    private ButtonHandler getButtonHandler() {
        return m_buttonHandler;
    }

    /**
     * Checks if the trend analysis is started.
     * 
     * @return <code>true</code> if analysis is started.
     */
    private boolean isTrendAnalysisStarted() {
        // Asks the model, which asks the aspect, so this reflects the live updating state rather
        // than a field of the pane.
        return getTrendTableModel().isTrendAnalysisStarted();
    }    
    
    /**
     * Enables/disables buttons according to the connection, analysis and memleak states.
     */
    private void enableDisableButtons() {
        // Worked case: connected, detector enabled, not updating gives start on, freeze off,
        // enable off, disable on; once updating, start and freeze swap. When disconnected, all
        // four buttons are off whatever the other flags say.
        boolean isConnected = getConnectorModel().isConnected();
        boolean isStarted = isTrendAnalysisStarted();

        getStartAnalysisButton().setEnabled(isConnected && !isStarted && isMemleakEnabled());
        getStopAnalysisButton().setEnabled(isConnected && isStarted && isMemleakEnabled());
        getEnableMemleakButton().setEnabled(isConnected && !isMemleakEnabled());
        getDisableMemleakButton().setEnabled(isConnected && isMemleakEnabled());
    }

    /**
     * Subscribes to the trend analysis aspect and starts trend analysing.
     */
    private void doStartTrendAnalysis() {
        getTrendTableModel().startAnalysis();
    }

    /**
     * Stops the trend analysis aspect subscription.
     */
    private void doStopTrendAnalysis() {
        getTrendTableModel().stopAnalysis();
    }

    /**
     * Disables Memleak detector and stops the trend analysis aspect subscription.
     */
    private void doDisableMemleak() {
        try {
            // Updates are stopped before the command is sent, so they end even if the command then
            // fails or throws.
            if (isTrendAnalysisStarted()) {
                doStopTrendAnalysis();
            }
            boolean isDestroyed = getConnectorModel().sendCommand("MLDE", "");
            if (isDestroyed) {
                setMemleakEnabled(false);
                // Passing null empties the table, because the model reports zero rows for a null
                // histogram.
                getTrendTableModel().updateTableContents(null);
            } else {
                // On failure the enabled flag stays true, so the disable button remains available
                // for another try.
                JOptionPane.showMessageDialog(this, "Could not disable memory leak detection.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (JRockitConnectionException e) {
            // Connection errors go to the console's shared handler instead of a local dialog; the
            // enabled flag is left unchanged.
            ManagementConsole.getInstance().getGUIManager().handleException(e);
        }
    }

    /**
     * Enables the Memleak detector thru a command.
     */
    private void doEnableMemleak() {
        try {
            boolean isEnabled = getConnectorModel().sendCommand("MLEN", "");
            if (isEnabled) {
                // Only success sets the flag; ButtonHandler checks it right afterwards to decide
                // whether to start updates.
                setMemleakEnabled(true);
            } else {
                JOptionPane.showMessageDialog(this, "Could not enable memory leak detection.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (JRockitConnectionException e) {
            ManagementConsole.getInstance().getGUIManager().handleException(e);
        }
    }
    
    /**
     * Handles connector state changes.
     * {@inheritDoc}
     */
    public void stateChanged(ChangeEvent e) {
        // Buttons are refreshed first; on a disconnect all of them end up disabled because
        // isConnected is false, so clearing the flag afterwards changes nothing visible.
        enableDisableButtons();
        if (!getConnectorModel().isConnected()) {
            // On disconnect the table is emptied, updates are stopped and the enabled flag is
            // reset, so a reconnect starts again from the not-enabled state.
            getTrendTableModel().updateTableContents(null);
            if (isTrendAnalysisStarted()) {
                getTrendTableModel().stopAnalysis();
            }
            setMemleakEnabled(false);
        }
    }

    /**
     * Checks if the memory leak detector is enabled.
     * 
     * @return isMemleakEnabled
     */
    private boolean isMemleakEnabled() {
        return m_isMemleakEnabled;
    }
    
    /**
     * Sets the MemleakEnabled state.
     * 
     * @param isMemleakEnabled The MemleakEnabled state to set.
     */
    private void setMemleakEnabled(boolean isMemleakEnabled) {
        m_isMemleakEnabled = isMemleakEnabled;
    }

    /**
     * Popup listener for the popup menu.
     **/
    static class PopupListener extends MouseAdapter {

        private final MemoryLeakPane memoryLeakPane;

        PopupListener(MemoryLeakPane memoryLeakPane) {
            this.memoryLeakPane = memoryLeakPane;
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }
        
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Popup triggers are checked on both press and release because platforms differ on
                // which event carries the trigger. The menu is withheld while updates run and when
                // no row is selected, which getPopupMenu needs.
                if (memoryLeakPane.getTrendTable().getSelectedRow() >= 0 && !memoryLeakPane.isTrendAnalysisStarted()) {
                    memoryLeakPane.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * MenuListener for the popup menu.
     **/
    class MenuListener implements ActionListener {

        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent e) {
            // The table is reached through the popup's invoker, which is the component given to
            // show in PopupListener, here the trend table itself.
            JMenuItem menuItem = (JMenuItem) e.getSource(); 
            JPopupMenu menu = (JPopupMenu) menuItem.getParent();
            JTable table = (JTable) menu.getInvoker();

            TypeInfo info = getTrendTableModel().getTypeInfoAt(table.getSelectedRow());
            // The raw class name from the type info is passed on, not the converted type name the
            // table displays.
            String selectedType = info.getClassName();
            
            // Reference comparison works because the same constants were set as the items' action
            // commands in getPopupMenu.
            if (menuItem.getActionCommand() == COMMAND_GET_REFERRING_TYPES) {
                ReferringTypesDialog.doGetReferringTypesFor(ManagementConsole.getInstance(), getConnectorModel(), selectedType);
            } else if (menuItem.getActionCommand() == COMMAND_GET_LARGEST_ARRAYS) {
                LargestArraysDialog.doGetLargestArraysFor(ManagementConsole.getInstance(), getConnectorModel(), selectedType);                
            }
        }
    }    
    
    /**
     * Handles all the button events. 
     */
    private class ButtonHandler implements ActionListener {

        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent e) {
            if (COMMAND_START_ANALYSIS == e.getActionCommand()) {
                doStartTrendAnalysis();
                // Buttons are refreshed after every action so they track the new updating or
                // enabled state.
                enableDisableButtons();
            } else if (COMMAND_STOP_ANALYSIS == e.getActionCommand()) {
                doStopTrendAnalysis();
                enableDisableButtons();
            } else if (COMMAND_ENABLE_MEMLEAK == e.getActionCommand()) {
                doEnableMemleak();
                // A successful enable is followed immediately by starting the trend analysis.
                if (isMemleakEnabled()) {
                    doStartTrendAnalysis();
                }
                // Runs even when enabling failed, leaving the enable button available again.
                enableDisableButtons();
            } else if (COMMAND_DISABLE_MEMLEAK == e.getActionCommand()) {
                doDisableMemleak();
                // After a successful disable the flag is false, so all buttons but enable turn
                // off.
                enableDisableButtons();
            }
        }
    }
}

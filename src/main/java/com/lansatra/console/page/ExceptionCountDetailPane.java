/*
 * Builds a Swing pane that lets the user pick exception classes in the connected JVM and count how
 * often they are thrown, backed by an ExceptionCountTableModel tied to the pane's ConnectorModel.
 * Button clicks go through one ButtonHandler to the do* methods, which check the connection,
 * change the table model and then call enableDisableButtons. Connection changes arrive through
 * ConnectionListener, which stops a running count on disconnect and refreshes the buttons. Each
 * button state is derived from three facts read fresh on every refresh: whether the model is
 * counting, whether it has rows and whether the connector is connected.
 */
package com.lansatra.console.page;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.exceptioncount.ExceptionCountTableModel;
import com.lansatra.console.util.ClassProxy;
import com.lansatra.console.util.ManagementConsoleTableCellRenderer;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Detail pane whose counting state lives in the table model, so the pane keeps no started flag of
 * its own and rereads it through isStarted each time.
 */
public final class ExceptionCountDetailPane extends AbstractDetailPane {
    public static final String TAB_NAME = "Exception Count";
    public static final String TAB_TOOLTIP = "Exception information";

    public static final Class CONSOLE_PAGE_CLASS = ConsolePage.class;

    private static final String COMMAND_START = "START";
    private static final String COMMAND_STOP = "STOP";
    private static final String COMMAND_ADD = "ADD";
    private static final String COMMAND_REMOVE = "REMOVE";
    /**
     * Shared by all four buttons; it dispatches on the command constants above.
     */
    private ButtonHandler m_buttonHandler = new ButtonHandler();
    private ExceptionCountTableModel m_tableModel;
    private JTextField m_exceptionTextField;
    private JCheckBox m_subClassesCheckbox;
    private JTable m_exceptionTable;
    private JButton m_startButton;
    private JButton m_stopButton;
    private JButton m_addButton;
    private JButton m_removeButton;
    /**
     * Created at field initialization so it already exists when the constructor registers it with
     * the connector model; finalize unregisters it.
     */
    private ConnectionListener m_connectionListener = new ConnectionListener();

    ExceptionCountDetailPane(ConnectorModel connectorModel) {
        super(connectorModel);
        connectorModel.addChangeListener(m_connectionListener);
        // buildUI must run before the listener is invoked below, because enableDisableButtons
        // dereferences the four buttons that the panel builders create.
        buildUI();
        // Invoked directly, with a null event that stateChanged never reads, to set the initial
        // button states from the current connection.
        m_connectionListener.stateChanged(null);
    }

    /**
     * Unregisters the connection listener so the connector model stops notifying this pane once it
     * is finalized.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        getConnectorModel().removeChangeListener(m_connectionListener);
    }

    private ButtonHandler getButtonHandler() {
        return m_buttonHandler;
    }

    private boolean isStarted() {
        return getTableModel().isStarted();
    }

    /**
     * Lazily builds the table on first call; the anonymous subclass fixes column types so column 0
     * is a String, column 1 a Boolean and every later column a Long, and those types get renderers
     * aligned left, centered and right respectively.
     */
    private JTable getTable() {
        if (m_exceptionTable == null) {
            m_exceptionTable = new JTable(getTableModel()) {
                public Class getColumnClass(int column) {
                    if (column == 0) {
                        return String.class;
                    } else if (column == 1) {
                        return Boolean.class;
                    } else {
                        return Long.class;
                    }
                }
            };
            m_exceptionTable.setDefaultRenderer(Long.class,
                    new ManagementConsoleTableCellRenderer(SwingConstants.RIGHT));
            m_exceptionTable.setDefaultRenderer(String.class,
                    new ManagementConsoleTableCellRenderer(SwingConstants.LEFT));
            m_exceptionTable.setDefaultRenderer(Boolean.class,
                    new ManagementConsoleTableCellRenderer(SwingConstants.CENTER));
            // Column reordering is disabled so view column indexes stay equal to model indexes,
            // which the fixed per-index column classes above rely on.
            m_exceptionTable.getTableHeader().setReorderingAllowed(false);
        }
        return m_exceptionTable;
    }

    /**
     * Created lazily on first use; getTable, isStarted and the do* methods all go through here, so
     * the table view and the state checks share one model.
     */
    private ExceptionCountTableModel getTableModel() {
        if (m_tableModel == null) {
            m_tableModel = new ExceptionCountTableModel(getConnectorModel());
        }
        return m_tableModel;
    }

    /**
     * Places the entry row on top, the table in the middle and the Start/Stop/Remove row at the
     * bottom; building the entry row and button row assigns the four button fields.
     */
    private void buildUI() {
        setLayout(new BorderLayout());
        add(createExceptionEntryPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private Component createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        m_startButton = UIToolkit.createButton("Start", COMMAND_START, getButtonHandler());
        m_stopButton = UIToolkit.createButton("Stop", COMMAND_STOP, getButtonHandler());
        m_removeButton = UIToolkit.createButton("Remove", COMMAND_REMOVE, getButtonHandler());
        panel.add(m_startButton);
        panel.add(m_stopButton);
        panel.add(m_removeButton);
        return panel;
    }

    /**
     * The text field starts with java.lang.Exception; the checkbox value is read only when Add is
     * pressed and is passed to the model together with the class name.
     */
    private JPanel createExceptionEntryPanel() {
        JPanel exceptionEntry = new JPanel(new BorderLayout());
        JPanel actionPanel = new JPanel(new BorderLayout());
        exceptionEntry.add(new JLabel("Exception:"), BorderLayout.WEST);
        m_exceptionTextField = new JTextField("java.lang.Exception");
        actionPanel.add(m_exceptionTextField, BorderLayout.CENTER);
        m_subClassesCheckbox = new JCheckBox("Include all subclasses");
        m_addButton = UIToolkit.createButton("Add", COMMAND_ADD, getButtonHandler());
        actionPanel.add(m_subClassesCheckbox, BorderLayout.EAST);
        exceptionEntry.add(actionPanel, BorderLayout.CENTER);
        exceptionEntry.add(m_addButton, BorderLayout.EAST);
        return exceptionEntry;
    }

    private JPanel createTablePanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel("Exception count"), BorderLayout.NORTH);
        p.add(new JScrollPane(getTable()), BorderLayout.CENTER);
        return p;
    }

    /**
     * Adds the typed class only when counting is stopped and the connector is connected; while
     * counting it returns silently, and Add is disabled in that state anyway.
     */
    private void doAddException() {
        if (isStarted()) {
            return;
        }
        if (!getConnectorModel().isConnected()) {
            JOptionPane.showMessageDialog(this,
                    "You need to be connected to add exceptions for counting.",
                    "Connect!",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            String className = m_exceptionTextField.getText();
            // The class name is checked against the connected JVM through the connector model; a
            // name that is not a Throwable shows an information dialog, and a class lookup or
            // connection failure goes to the GUI manager's handler instead.
            if (ClassProxy.isThrowable(className, getConnectorModel())) {
                boolean sucess = getTableModel().addEntry(className, m_subClassesCheckbox.isSelected());
                // A false result from addEntry is reported as a duplicate; on success the buttons
                // are refreshed, so for example Start becomes enabled once the first row exists.
                if (sucess) {
                    enableDisableButtons();
                } else {
                    JOptionPane.showMessageDialog(this,
                            "You cannot add an exception that is already profiled.",
                            "Duplicate exception",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(this,
                        new StringBuffer()
                                .append("The specified exception class needs to be a subclass of java.lang.Throwable, which ")
                                .append(className)
                                .append(" is not.")
                                .toString(),
                        "Not an exception class",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (ClassNotFoundException e) {
            ManagementConsole.getInstance().getGUIManager().handleException(e);
        } catch (JRockitConnectionException e) {
            ManagementConsole.getInstance().getGUIManager().handleException(e);
        }
    }

    /**
     * Removes every selected row from the model, then refreshes the buttons so Start and Remove
     * become disabled when the table ends up empty.
     */
    private void doRemoveSelectedEntries() {
        int[] indexes = getTable().getSelectedRows();
        List indexList = new ArrayList(indexes.length);
        for (int i = 0; i < indexes.length; i++) {
            indexList.add(new Integer(indexes[i]));
        }
        // The indexes are sorted so the correction below holds; for selected rows 1, 3 and 4 the
        // model removes index 1, then 3-1=2, then 4-2=2.
        Collections.sort(indexList);
        // Rows are removed in ascending order; each removal shifts the later rows up by one
        int correction = 0;
        for (Iterator i = indexList.iterator(); i.hasNext();) {
            int index = ((Integer) i.next()).intValue();
            getTableModel().remove(index - correction);
            correction++;
        }
        enableDisableButtons();
    }

    /**
     * Starting requires a connection; otherwise the user is told to connect and nothing changes.
     */
    private void doStartCounting() {
        if (getConnectorModel().isConnected()) {
            getTableModel().start();
            enableDisableButtons();
        } else {
            JOptionPane.showMessageDialog(this,
                    "You need to be connected to start the exception count.",
                    "Connect!",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Stopping while disconnected does nothing here; ConnectionListener already stops a running
     * count when the connection drops.
     */
    private void doStopCounting() {
        if (getConnectorModel().isConnected()) {
            getTableModel().stop();
            enableDisableButtons();
        }
    }

    /**
     * Start needs stopped, non-empty and connected; Stop needs started and connected; Add needs
     * stopped and connected; Remove needs stopped and non-empty but no connection. For example,
     * when connected with two rows and not counting, Start, Add and Remove are enabled and Stop is
     * disabled.
     */
    private void enableDisableButtons() {
        boolean isStarted = isStarted();
        boolean hasExceptions = getTableModel().getRowCount() > 0;
        boolean isConnected = getConnectorModel().isConnected();
        m_startButton.setEnabled(!isStarted && hasExceptions && isConnected);
        m_stopButton.setEnabled(isStarted && isConnected);
        m_addButton.setEnabled(!isStarted && isConnected);
        m_removeButton.setEnabled(!isStarted && hasExceptions);
    }

    /**
     * Reacts to any connector change: a count still running after the connection is lost is
     * stopped in the model, and the buttons are recomputed, so without a connection Start, Stop
     * and Add all end up disabled.
     */
    private class ConnectionListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            if (!getConnectorModel().isConnected() && isStarted()) {
                getTableModel().stop();
            }
            enableDisableButtons();
        }
    }

    /**
     * Dispatches each action command to its do* method; commands other than the four constants are
     * ignored.
     */
    private class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (COMMAND_ADD == e.getActionCommand()) {
                doAddException();
            } else if (COMMAND_REMOVE == e.getActionCommand()) {
                doRemoveSelectedEntries();
            } else if (COMMAND_START == e.getActionCommand()) {
                doStartCounting();
            } else if (COMMAND_STOP == e.getActionCommand()) {
                doStopCounting();
            }
        }
    }

}

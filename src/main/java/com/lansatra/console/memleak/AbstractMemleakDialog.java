package com.lansatra.console.memleak;

import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.ManagementConsoleTableCellRenderer;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Abstract base class for dialogs that show JTables in the memory leak mode
 */
public abstract class AbstractMemleakDialog extends JDialog implements ActionListener {
	private static final String COMMAND_CLOSE_BUTTON = "Close";
	private ConnectorModel m_connectorModel;
	private JTable m_table;
	private ReferringTypesTableModel m_tableModel;

	/**
	 * Popup listener which shows the popup menu on the proper location
	 * when the user right-clicks on a row.
	 */
	static class PopupListener extends MouseAdapter {
		private final AbstractMemleakDialog dialog;

		PopupListener(AbstractMemleakDialog dialog) {
			this.dialog = dialog;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// The platform's popup trigger may come on press or on release, so both handlers
			// forward here. Nothing is shown without a selected row, because subclasses read the
			// selected row to build the menu or to act on it.
			if (e.isPopupTrigger() && dialog.getTable().getSelectedRow() >= 0) {
				dialog.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}
		}

	}

	/**
	 * Creates a new AbstractMemleakDialog.
	 * @param owner
	 * @param connection the ConnectorModel where to get the JVM info
	 * @throws HeadlessException
	 */
	public AbstractMemleakDialog(Frame owner, ConnectorModel connection) throws HeadlessException {
		super(owner);
		m_connectorModel = connection;
	}

	/**
	 * Build the GUI
	 */
	protected void buildGUI(String tableTitle) {
		JPanel tablePane = new JPanel(new GridLayout(1, 1));
		tablePane.setBorder(new TitledBorder(new EtchedBorder(), tableTitle));

		// getTable creates the table and its model here on first use. Subclasses must therefore
		// store the data their table model reads before calling buildGUI.
		tablePane.add(new JScrollPane(getTable()));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tablePane, BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Positions the dialog so that it is appears slightly down and to the right
	 * of the <tt>invoker</tt>.
	 * 
	 * @param invoker
	 */
	public void positionWindowOnScreen(Window invoker) {
		// Places the dialog 25 pixels right of and below the invoker's top-left corner. For
		// example, an invoker at (100, 50) puts the dialog at (125, 75).
		setLocation(invoker.getX() + 25, invoker.getY() + 25);
	}

	/**
	 * Get the connector model from which to extract info about the JVM.
	 * @return ConnectorModel
	 */
	protected ConnectorModel getConnectorModel() {
		return m_connectorModel;
	}

	/**
	 * Get the table, creating it on first use.
	 * @return JTable
	 */
	protected JTable getTable() {
		if (m_table == null) {
			m_table = createTable();
		}
		return m_table;
	}

	protected JTable createTable() {
		// Create and setup table
		JTable table = new JTable(getTableModel());
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumn(table.getColumnName(i));
			// The first column is left-aligned and the rest are right-aligned. Subclasses can
			// replace these renderers after calling super.createTable().
			if (i == 0) {
				column.setCellRenderer(new ManagementConsoleTableCellRenderer(SwingConstants.LEFT));
			} else {
				column.setCellRenderer(new ManagementConsoleTableCellRenderer(SwingConstants.RIGHT));
			}
		}
		table.getTableHeader().setReorderingAllowed(false);
		// With single selection, getSelectedRow is the one row that popup menu actions apply to.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Add the popup menu listener.
		
		table.addMouseListener(new PopupListener(this));

		return table;
	}

	/**
	 * Get the table model for the table
	 * @return AbstractTableModel
	 */
	abstract protected AbstractTableModel getTableModel();

	/**
	 * Create the button panel at bottom of dialog
	 * @return JPanel
	 */
	protected JPanel createButtonPanel() {
		JButton closeButton = UIToolkit.createButton("Close",
			COMMAND_CLOSE_BUTTON,
			this);

		JPanel panel = new JPanel(new FlowLayout());
		panel.add(closeButton);
		// Pressing Enter activates Close.
		getRootPane().setDefaultButton(closeButton);
		return panel;
	}

	/**
	 * Get the popup menu
	 * @return JPopupMenu
	 */
	abstract protected JPopupMenu getPopupMenu();

	public void actionPerformed(ActionEvent e) {
		// This is a reference comparison. It matches because the button was created with this same
		// constant as its action command.
		if (e.getActionCommand() == COMMAND_CLOSE_BUTTON) {
			setVisible(false);
			// Hiding alone would keep the window's native resources. dispose releases them, since
			// a closed dialog is not reopened.
			dispose();
		}
	}

}

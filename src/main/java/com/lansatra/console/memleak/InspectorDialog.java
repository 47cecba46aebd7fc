/*
 * Fetches the field values of one heap object over the connection and shows them in a dialog
 * table, with an Inspect popup item that repeats the fetch for the object a selected field refers
 * to, so the user can walk from object to object. Either doGetInspectorFor overload sends the
 * query, decodes the reply and hands the result to showInspectorDialog, which opens a dialog only
 * when the decoded array is not null. The constructor stores the fields before buildGUI because
 * building the table pulls them in through getTableModel.
 */
package com.lansatra.console.memleak;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.MemoryLeakToolkit;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.ManagementConsoleTableCellRenderer;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import jrockit.memleak.FieldValue;
import jrockit.memleak.ObjectInfo;

/**
 * Dialog that shows a list of the values of the fields of the specified
 * instances.
 */
public class InspectorDialog extends AbstractMemleakDialog {
	/**
	 * The listener compares action commands by reference, so the Inspect item must be given this
	 * same constant.
	 */
	private static String COMMAND_GET_INSPECTOR = "command_inspector";
	private ObjectInfo m_inspectedInstance;
	private FieldValue[] m_fieldValues;
	private FieldValuesTableModel m_tableModel;

	/**
	 * Listener for menu commands.
	 */
	class MenuListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem menuItem = (JMenuItem) e.getSource();
			JPopupMenu menu = (JPopupMenu) menuItem.getParent();
			// The invoker is the table, because the base class's popup listener shows the menu on
			// the component that received the click.
			JTable table = (JTable) menu.getInvoker();
			FieldValuesTableModel tableModel = (FieldValuesTableModel) getTableModel();
			ObjectInfo selectedInstance =
				tableModel.getObjectInfoAt(table.getSelectedRow());
			if (e.getActionCommand() == COMMAND_GET_INSPECTOR) {
				if (selectedInstance != null) {
					doGetInspectorFor(
						InspectorDialog.this,
						getConnectorModel(),
						selectedInstance);
				}
			}
		}
	}

	public static void doGetInspectorFor(
		Window invoker,
		ConnectorModel connection,
		ObjectInfo instance) {
		try {
			// The query is "MLIN" followed by the object id; the reply is an encoded string that
			// decodes into the field array.
			String encodedString =
				connection.sendQuery("MLIN" + instance.getObjectId());
			FieldValue[] fields =
				(FieldValue[]) MemoryLeakToolkit.decodeObjectFromString(encodedString);
			showInspectorDialog(invoker, connection, instance.getDisplayName(), fields);
		} catch (JRockitConnectionException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
	}

	public static void doGetInspectorFor(
		Window invoker,
		ConnectorModel connection,
		String typeName,
		int objectID) {
		try {
			String encodedString = connection.sendQuery("MLIN" + objectID);
			FieldValue[] fields =
				(FieldValue[]) MemoryLeakToolkit.decodeObjectFromString(encodedString);
			showInspectorDialog(
				invoker,
				connection,
				MemleakUtil.descriptorToTypeName(typeName) + "<" + objectID + ">",
				fields);
		} catch (JRockitConnectionException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
	}

	public static void showInspectorDialog(
		Window invoker,
		ConnectorModel connection,
		String instanceName,
		FieldValue[] fields) {
		// A null field array means the object is no longer on the heap, so a message is shown in
		// place of the dialog.
		if (fields == null) {
			JOptionPane.showMessageDialog(
				invoker,
				"Sorry, the object " + instanceName + " has been garbage collected!");
			return;
		}
		InspectorDialog dialog =
			new InspectorDialog(
				ManagementConsole.getInstance(),
				connection,
				instanceName,
				fields);
		dialog.setSize(600, 300);
		// Places the dialog 25 pixels to the right of and below the invoking window.
		dialog.positionWindowOnScreen(invoker);
		dialog.show();
	}

	/**
	 * Creates a new InspectorDialog.
	 */
	public InspectorDialog(
		Frame owner,
		ConnectorModel connection,
		String instanceName,
		FieldValue[] fields) {
		super(owner, connection);
		m_fieldValues = fields;
		setTitle("Inspector for " + instanceName);
		// This call must come after the fields are stored: buildGUI creates the table, which reads
		// the fields through getTableModel.
		buildGUI("Instance fields");
	}

	/**
	 * Get the table model for the JTable
	 * @return AbstractTableModel
	 */
	protected AbstractTableModel getTableModel() {
		if (m_tableModel == null) {
			m_tableModel = new FieldValuesTableModel(getFieldValues());
		}
		return m_tableModel;
	}

	/**
	 * Get the popup menu for the table.
	 * @return JPopupMenu
	 */
	protected JPopupMenu getPopupMenu() {
		// A new menu is built on each call, so the Inspect item's enabled state matches the row
		// that is selected at that moment.
		JPopupMenu popupMenu = new JPopupMenu();

		MenuListener menuListener = new MenuListener();

		JMenuItem menuItem = new JMenuItem("Inspect");
		menuItem.setActionCommand(COMMAND_GET_INSPECTOR);
		menuItem.addActionListener(menuListener);
		popupMenu.add(menuItem);

		// If the selected object is null or represents an array, disable the
		// menu option
		ObjectInfo object =
			((FieldValuesTableModel) getTableModel()).getObjectInfoAt(getTable().getSelectedRow());
		// Inspect is enabled only when the row's reference is present, is not a null object and is
		// not an array.
		menuItem.setEnabled(object != null && !object.isNull() && !object.isArray());
		return popupMenu;
	}

	/* (non-Javadoc)
	 * @see com.lansatra.console.memleak.AbstractMemleakDialog#createTable()
	 */
	protected JTable createTable() {
		// The base class left-aligns the first column and right-aligns the rest; the loop below
		// then left-aligns every column.
		JTable table = super.createTable();
		// Left-adjust all columns of the table
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumn(table.getColumnName(i));
			column.setCellRenderer(
				new ManagementConsoleTableCellRenderer(SwingConstants.LEFT));
		}
		return table;
	}

	/**
	 * @return FieldValue[]
	 */
	private FieldValue[] getFieldValues() {
		return m_fieldValues;
	}

	/**
	 * @return ObjectInfo
	 */
	private ObjectInfo getInspectedInstance() {
		return m_inspectedInstance;
	}

}

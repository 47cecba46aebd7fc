/*
 * Queries the connection for the largest arrays of one array type and lists them in a dialog, with
 * one row per array instance and its size. doGetLargestArraysFor sends the query, decodes the
 * reply and passes it to showLargestArraysDialog. Right-clicking a row offers a menu that opens
 * the referring-instances dialog for that array's object id. The type and the size entries are
 * stored before buildGUI, because building the table reads them through getTableModel.
 */
package com.lansatra.console.memleak;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.MemoryLeakToolkit;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jrockit.memleak.ArraySizeInfo;

public class LargestArraysDialog extends AbstractMemleakDialog {
	private static String COMMAND_GET_REFERRING_INSTANCES = "command_referring_instances";
	private ArraySizeInfo[] m_arraySizeInfos;
	private String m_arrayType;
	private JTable m_table;
	private LargestArraysTableModel m_tableModel;

	class MenuListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem menuItem = (JMenuItem) e.getSource();
			JPopupMenu menu = (JPopupMenu) menuItem.getParent();
			JTable table = (JTable) menu.getInvoker();
			LargestArraysTableModel tableModel =
				(LargestArraysTableModel) getTableModel();
			// The row index is the table's selected row; the base popup listener shows the menu
			// only when that index is not negative.
			int selectedObjectID = tableModel.getObjectIdAt(table.getSelectedRow());
			// Commands are compared by reference, so this matches only the same constant that
			// getPopupMenu sets on the item.
			if (e.getActionCommand() == COMMAND_GET_REFERRING_INSTANCES) {
				ReferringInstancesDialog.doGetReferringInstancesFor(
					LargestArraysDialog.this,
					getConnectorModel(),
					getArrayType(),
					selectedObjectID);
			}
		}
	}

	/**
	 * @param invoker
	 * @param connection
	 * @param arrayType
	 * @param arrays
	 */
	public static void showLargestArraysDialog(
		Window invoker,
		ConnectorModel connection,
		String arrayType,
		ArraySizeInfo[] arrays) {
		LargestArraysDialog dialog =
			new LargestArraysDialog(
				ManagementConsole.getInstance(),
				connection,
				arrayType,
				arrays);
		// The dialog is 400 by 300 pixels and is offset 25 pixels down and to the right of the
		// invoker.
		dialog.setSize(400, 300);
		dialog.positionWindowOnScreen(invoker);
		dialog.show();
	}

	/**
	 * This method does a query to the server to get the largest arrays for the
	 * given type.
	 * @param invoker the window which invoked the dialog
	 * @param connection
	 * @param arrayTypeName
	 */
	public static void doGetLargestArraysFor(
		Window invoker,
		ConnectorModel connection,
		String arrayTypeName) {
		try {
			String encodedString =
				connection.sendQuery("MLLA" + arrayTypeName);
			ArraySizeInfo[] infos =
				(ArraySizeInfo[]) MemoryLeakToolkit.decodeObjectFromString(
					encodedString);
			showLargestArraysDialog(invoker, connection, arrayTypeName, infos);
		} catch (JRockitConnectionException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
	}

	/**
	 * Creates a new LargestArraysDialog.
	 * @param owner
	 * @param connection
	 * @param type the type descriptor of the array type
	 * @param infos the 10 largest arrays
	 * @throws HeadlessException
	 */
	public LargestArraysDialog(Frame owner, ConnectorModel connection, String type, ArraySizeInfo[] infos) throws HeadlessException {
		super(owner, connection);
		setTitle(
			"Largest Arrays of Type " + MemleakUtil.descriptorToTypeName(type));
		// Both fields must be set before buildGUI, because building the table calls getTableModel,
		// which reads them.
		m_arrayType = type;
		m_arraySizeInfos = infos;
		buildGUI("The 10 largest arrays");
	}

	/**
	 * (non-Javadoc)
	 * @see com.lansatra.console.memleak.AbstractMemleakDialog#getPopupMenu()
	 * @return JPopupMenu
	 */
	protected JPopupMenu getPopupMenu() {
		// A new menu and listener are built on each call.
		MenuListener menuListener = new MenuListener();

		JPopupMenu popupMenu = new JPopupMenu();

		JMenuItem menuItem =
			new JMenuItem("Show instances pointing to this array");
		menuItem.addActionListener(menuListener);
		menuItem.setActionCommand(COMMAND_GET_REFERRING_INSTANCES);
		popupMenu.add(menuItem);
		return popupMenu;
	}

	protected AbstractTableModel getTableModel() {
		if (m_tableModel == null) {
			// The model is created once, and the table and the menu listener both use this same
			// instance.
			m_tableModel = new LargestArraysTableModel(getArrayType(), m_arraySizeInfos);
		}
		return m_tableModel;
	}

	private String getArrayType() {
		return m_arrayType;
	}

}

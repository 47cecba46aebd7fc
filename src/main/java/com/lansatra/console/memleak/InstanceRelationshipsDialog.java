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
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import jrockit.memleak.RelationshipInfo;

/**
 * Dialog showing which instances that are pointing to
 * instances of a specific type.
 */
public class InstanceRelationshipsDialog extends AbstractMemleakDialog {
	private static String COMMAND_GET_REFERRING_INSTANCES =
		"command_referring_instances";
	private static String COMMAND_GET_INSPECTOR = "command_inspector";
	private RelationshipInfo[] m_instanceRelationships;
	private JPopupMenu m_popupMenu;
	private InstanceRelationshipsTableModel m_tableModel;
	private String m_fromType;
	private String m_toType;

	/**
	 * Listener for actions from menu items.
	 */
	class MenuListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem menuItem = (JMenuItem) e.getSource();
			JPopupMenu menu = (JPopupMenu) menuItem.getParent();
			JTable table = (JTable) menu.getInvoker();
			// Row indexes map directly to the relationships array. Both actions operate on the
			// referring instance's id from that row.
			int selectedFromID =
				getInstanceRelationships()[table.getSelectedRow()].getFromId();
			// This is a reference comparison against the same constants the menu items were given.
			if (e.getActionCommand() == COMMAND_GET_REFERRING_INSTANCES) {
				ReferringInstancesDialog.doGetReferringInstancesFor(
					InstanceRelationshipsDialog.this,
					getConnectorModel(),
					m_fromType,
					selectedFromID);
			} else if (e.getActionCommand() == COMMAND_GET_INSPECTOR) {
				// The id overload is used, so the inspector title is built from m_fromType and the
				// id.
				InspectorDialog.doGetInspectorFor(
					InstanceRelationshipsDialog.this,
					getConnectorModel(),
					m_fromType,
					selectedFromID);
			}
		}
	}

	/**
	 * This method performs a query to the peer to get instances of
	 * <tt>fromType</tt> that are pointing to <tt>toType</tt>.
	 * The query asks for a maximum of <tt>MAX_INSTANCES</tt> relations and
	 * passes <tt>CUTOFF</tt> as the cutoff value.
	 * @param invoker the window launching the dialog
	 * @param connection the connection to use
	 * @param fromType the referring type
	 * @param toType the referred type
	 */
	public static void doGetInstanceRelationshipsFor(
		Window invoker,
		ConnectorModel connection,
		String fromType,
		String toType) {
		try {
			// CUTOFF is 100 * 1024 = 102400. It is sent together with MAX_INSTANCES = 200.
			final int CUTOFF = 100 * 1024;
			final int MAX_INSTANCES = 200;
			// Fields are '#'-separated: MLIR<fromType>#<toType>#200#102400.
			String encodedString =
				connection.sendQuery(
					"MLIR"
						+ fromType
						+ "#"
						+ toType
						+ "#"
						+ MAX_INSTANCES
						+ "#"
						+ CUTOFF);
			RelationshipInfo[] relations =
				(RelationshipInfo[]) MemoryLeakToolkit
					.decodeObjectFromString(encodedString);
			showInstanceRelationshipsDialog(
				invoker,
				connection,
				fromType,
				toType,
				relations);
		} catch (JRockitConnectionException e) {
			// A connection failure is reported through the GUI manager, and no dialog opens.
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
	}

	private static void showInstanceRelationshipsDialog(
		Window invoker,
		ConnectorModel connection,
		String fromType,
		String toType,
		RelationshipInfo[] relations) {
		InstanceRelationshipsDialog dialog =
			new InstanceRelationshipsDialog(
				ManagementConsole.getInstance(),
				connection,
				fromType,
				toType,
				relations);
		dialog.setSize(400, 300);
		dialog.positionWindowOnScreen(invoker);
		dialog.show();
	}

	/**
	 * Creates a new InstanceRelationshipsDialog.
	 * @param owner
	 * @param connection
	 * @param fromType
	 * @param toType
	 * @param relationships
	 */
	public InstanceRelationshipsDialog(
		Frame owner,
		ConnectorModel connection,
		String fromType,
		String toType,
		RelationshipInfo[] relationships) {
		super(owner, connection);
		// Both types and the relationships must be set before buildGUI, which creates the table
		// model from them.
		m_instanceRelationships = relationships;
		m_fromType = fromType;
		m_toType = toType;
		setTitle(
			"Instances of "
				+ MemleakUtil.descriptorToTypeName(fromType)
				+ " pointing to "
				+ MemleakUtil.descriptorToTypeName(toType));
		buildGUI("Instance relationships");
	}

	/**
	 * Get the table model for the JTable
	 * @return AbstractTableModel
	 */
	protected AbstractTableModel getTableModel() {
		if (m_tableModel == null) {
			m_tableModel =
				new InstanceRelationshipsTableModel(
					getInstanceRelationships(),
					m_fromType,
					m_toType);
		}
		return m_tableModel;
	}

	/**
	 * Queries the peer for how much data is kept alive by the referred
	 * instance of each relationship.
	 * @return long[] one value per relationship
	 */
	private long[] calculateDataKeptAlive() {
		final int CUTOFF = 100 * 1024;
		long[] keptAliveData =
			new long[getInstanceRelationships().length];
		for (int i = 0; i
			< getInstanceRelationships().length; i++) {
			int objectID = getInstanceRelationships()[i].getToId();
			try {
				String answer =
					getConnectorModel().sendQuery(
						"MLSR" + objectID + "#" + CUTOFF);
				keptAliveData[i] = Integer.parseInt(answer);
			} catch (JRockitConnectionException e) {
				ManagementConsole.getInstance().getGUIManager().handleException(
					e);
			}
		}
		return keptAliveData;
	}

	/* (non-Javadoc)
	 * @see com.lansatra.console.memleak.AbstractMemleakDialog#getPopupMenu()
	 */
	protected JPopupMenu getPopupMenu() {
		// The menu is built once and reused. Its items do not depend on the selection, because the
		// listener reads the selected row when an item fires.
		if (m_popupMenu == null) {
			m_popupMenu = new JPopupMenu();

			MenuListener menuListener = new MenuListener();

			JMenuItem menuItem =
				new JMenuItem("Show instances pointing to this one");
			menuItem.setActionCommand(COMMAND_GET_REFERRING_INSTANCES);
			menuItem.addActionListener(menuListener);
			m_popupMenu.add(menuItem);

			menuItem = new JMenuItem("Inspect");
			menuItem.setActionCommand(COMMAND_GET_INSPECTOR);
			menuItem.addActionListener(menuListener);
			m_popupMenu.add(menuItem);
		}
		return m_popupMenu;
	}

	/* (non-Javadoc)
	 * @see com.lansatra.console.memleak.AbstractMemleakDialog#createTable()
	 */
	protected JTable createTable() {
		// Keeps the base alignment: the instance name is left-aligned and the byte count is
		// right-aligned.
		JTable table = super.createTable();
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumn(table.getColumnName(i));
			if (i == 0) {
				column.setCellRenderer(
					new ManagementConsoleTableCellRenderer(
						SwingConstants.LEFT));
			} else {
				column.setCellRenderer(
					new ManagementConsoleTableCellRenderer(
						SwingConstants.RIGHT));
			}
		}
		return table;
	}

	/**
	 * @return RelationshipInfo[]
	 */
	private RelationshipInfo[] getInstanceRelationships() {
		return m_instanceRelationships;
	}

}

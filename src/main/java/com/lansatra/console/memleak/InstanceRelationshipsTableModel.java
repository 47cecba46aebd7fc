/*
 * Shows each relationship as a row naming the referring instance, as a readable type name followed
 * by <id>, and the number of bytes the relationship keeps alive, formatted for the default locale.
 * A null relationship array gives an empty table.
 */
package com.lansatra.console.memleak;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import jrockit.memleak.RelationshipInfo;

public class InstanceRelationshipsTableModel extends AbstractTableModel {

	private static final String[] COLUMNS =
		new String[] { "From instance", "Data kept alive (bytes)" };
	private RelationshipInfo[] m_instanceRelationships;
	private String m_fromType;
	private String m_toType;
	private NumberFormat m_formatter = NumberFormat.getInstance();

	public InstanceRelationshipsTableModel(
		RelationshipInfo[] relationships,
		String fromType,
		String toType) {
		m_instanceRelationships = relationships;
		m_fromType = fromType;
		m_toType = toType;
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public int getRowCount() {
		// A null array counts as zero rows, so the table shows empty.
		if (getInstanceRelationships() == null) {
			return 0;
		}
		return getInstanceRelationships().length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (getInstanceRelationships() == null) {
			return null;
		}
		RelationshipInfo relation = getInstanceRelationships()[rowIndex];
		switch (columnIndex) {
			case 0 :
				return MemleakUtil.descriptorToTypeName(m_fromType)
					+ "<"
					+ relation.getFromId()
					+ ">";
			case 1 :
				// Keep alive value.
				return getFormatter().format(relation.getKeepAliveSizeOf());
		}
		return null;
	}

	/**
	 * @return RelationshipInfo[]
	 */
	private RelationshipInfo[] getInstanceRelationships() {
		return m_instanceRelationships;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	/**
	 * @return NumberFormat
	 */
	private NumberFormat getFormatter() {
		return m_formatter;
	}

}

/*
 * Turns array size entries into a two-column table: the array instance, shown as a readable type
 * name followed by <id>, and its size in bytes, formatted for the default locale. getObjectIdAt
 * gives the object id behind a row.
 */
package com.lansatra.console.memleak;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import jrockit.memleak.ArraySizeInfo;

public class LargestArraysTableModel extends AbstractTableModel {
	private static final String[] COLUMNS =
		new String[] { "Array instance", "Size (bytes)" };
	private ArraySizeInfo[] m_arraySizeInfos;
	private String m_arrayType;
	private NumberFormat m_numberFormatter = NumberFormat.getInstance();

	public LargestArraysTableModel(
		String arrayType,
		ArraySizeInfo[] infos) {
		m_arraySizeInfos = infos;
		m_arrayType = arrayType;
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public int getRowCount() {
		// A null array counts as zero rows, so the table shows empty.
		if (getArraySizeInfos() == null) {
			return 0;
		}
		return getArraySizeInfos().length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (getArraySizeInfos() == null) {
			return null;
		}
		ArraySizeInfo info = getArraySizeInfo(rowIndex);
		switch (columnIndex) {
			case 0 :
				// For an entry with object id 7, this column shows the readable array type name
				// followed by "<7>".
				return MemleakUtil.descriptorToTypeName(m_arrayType)
					+ "<"
					+ info.getObjectId()
					+ ">";
			case 1 :
				return m_numberFormatter.format(info.getSize());
		}
		return null;
	}

	public int getObjectIdAt(int rowIndex) {
		// The array is indexed directly, so the row must lie between zero and one less than the
		// number of entries.
		return getArraySizeInfo(rowIndex).getObjectId();
	}

	public String getColumnName(int columnIndex) {
		return COLUMNS[columnIndex];
	}

	/**
	 * @return ArraySizeInfo[]
	 */
	private ArraySizeInfo[] getArraySizeInfos() {
		return m_arraySizeInfos;
	}

	private ArraySizeInfo getArraySizeInfo(int n) {
		return m_arraySizeInfos[n];
	}

}

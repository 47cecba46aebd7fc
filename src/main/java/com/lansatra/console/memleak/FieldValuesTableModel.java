/*
 * Shows an array of field values as a three-column table of name, type and value, one row per
 * element; the inspector dialog uses it for display and, through getObjectInfoAt, to find the
 * object that a selected row refers to.
 */
package com.lansatra.console.memleak;

import javax.swing.table.AbstractTableModel;

import jrockit.memleak.FieldValue;
import jrockit.memleak.ObjectInfo;

/**
 * Table model which takes an array of FieldValue[] objects
 * as input from the server for the instances.
 */
public class FieldValuesTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = new String[] {
		"Field name",
		"Type",
		"Value" };
	private FieldValue[] m_fieldValues;

	public FieldValuesTableModel(FieldValue[] fields) {
		m_fieldValues = fields;
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public int getRowCount() {
		return m_fieldValues.length;
	}

	public FieldValue getFieldValue(int row) {
		return m_fieldValues[row];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		FieldValue field = m_fieldValues[rowIndex];
		switch (columnIndex) {
			case 0 :
				return field.getName();
			case 1 :
				// The raw type descriptor of the field is turned into a readable type name through
				// MemleakUtil.
				return MemleakUtil.descriptorToTypeName(field.getTypeName());
			case 2 :
				// Primitive fields show their value as text; other fields show the display name of
				// the object they reference.
				if (field.isPrimitive()) {
					return field.getPrimitiveValue().toString();
				} else {
					return field.getReference().getDisplayName();
				}
		}
		return null;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}
	
	public ObjectInfo getObjectInfoAt(int rowIndex) {
		FieldValue field = m_fieldValues[rowIndex];
		return field.getReference();
	}

}

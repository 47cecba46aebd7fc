package com.lansatra.console.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the cell renderer used for all tables inside the management console. It has the functionality
 * of changing background/foreground in the event of a null value.
 * 
 * @see TableCellRenderer
 * @see DefaultTableCellRenderer
 */
public class ManagementConsoleTableCellRenderer extends DefaultTableCellRenderer {
	private static final Color COLOR_FG = Color.black;
	private static final Color COLOR_FG_NULL = Color.gray;
	private static final Color COLOR_BG = Color.white;
	private static final Color COLOR_BG_NULL = new Color(255,220,200);

	/**
	 * creates and initializes the cell renderer to be used for table cells. We do not create a default
	 * constructor since the only needed things to initialize is the horizontal alignment of the cell text.
	 * 
	 * @param aHorizontalAlignment is the horizontal alignment in cells, must be one of SwingConstants.LEFT, CENTER, RIGHT or LEADING/TRAILING
	 */
	public ManagementConsoleTableCellRenderer(int aHorizontalAlignment) {
		super();
		setHorizontalAlignment(aHorizontalAlignment);
	}

	public Component getTableCellRendererComponent(
		JTable aTable,
		Object aValue,
		boolean aIsSelected,
		boolean aHasFocus,
		int aRow,
		int aColumn) {
		//check if value is empty

		if (aValue == null) {
			setForeground(COLOR_FG_NULL);
			setBackground(COLOR_BG_NULL);
			// Replaced before the type checks below, so a null cell shows "?" in the null colours.
			aValue = "?";
		} else {
			setBackground(COLOR_BG);
			setForeground(COLOR_FG);
		}

		if (aValue instanceof Long) {
			aValue = prettyPrintLong((Long) aValue);
		}
		
		if(aValue instanceof Integer){
			// Integers are shown as flags: 1 is "Yes", 2 is "No", anything else is "?".
			switch(((Integer) aValue).intValue()){
				case 1:
					aValue ="Yes";
					break;
				case 2:
					aValue="No";
					break;	
				default:
					aValue="?";					
			}
		}
		// Passes false for focus, so the focused cell is drawn without a focus border.
		return super.getTableCellRendererComponent(aTable, aValue, aIsSelected, false, aRow, aColumn);
	}

	public static String prettyPrintLong(Long aNumber) {
		if (aNumber == null) {
			return "?";
		}
		String numberString = aNumber.toString();
		String ret = "";
		// Groups digits in threes from the right, with a trailing space. For example, 1234567
		// gives "1 234 567 ", 123456 gives " 123 456 ", and -123 gives "- 123 ".
		for (int i = numberString.length(); i >= 0; i -= 3) {
			ret = numberString.substring((i - 3 >= 0 ? i - 3 : 0), i) + " " + ret;
		}
		return ret;
	}

}//end ManagementConsoleTableCellRenderer

/*
 * Adapts a PointToTypeInfo into a two-column Swing table of referring types and their reference
 * counts. Cells show a readable type name and a count formatted for the locale. getTypeNameAt and
 * getNumberOfReferencesAt return the raw descriptor and the raw count, which the dialog needs for
 * its queries and its confirmation threshold.
 */
package com.lansatra.console.memleak;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import jrockit.memleak.PointToTypeInfo;

public class ReferringTypesTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = { "Type", "#references" };

    private PointToTypeInfo m_pointToTypeInfo;
    private NumberFormat m_numberFormatter;

    public ReferringTypesTableModel( PointToTypeInfo aPointToTypeInfo ) {
        // Uses the default locale's format with grouping, e.g. 12345 shows as "12,345" in a US
        // locale.
        m_numberFormatter = NumberFormat.getInstance();
        m_pointToTypeInfo = aPointToTypeInfo;
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName( int aColumnIndex ) {
        return COLUMNS[ aColumnIndex ];
    }

    public int getRowCount() {
        // There is one row per element of the instances array, read by row index.
        return getPointToTypeInfo().getInstances().length;
    }

    public Object getValueAt( int aRowIndex, int aColumnIndex) {
        if( getPointToTypeInfo() == null ) {
            return null;
        }
        switch(aColumnIndex) {
        case 0:
            // The displayed name is converted, while getTypeNameAt returns the same row's
            // unconverted descriptor.
            return MemleakUtil.descriptorToTypeName( getPointToTypeInfo().getReferrer( aRowIndex ));
        case 1:
            // Returns the count as a formatted String, not a number.
            return format( getPointToTypeInfo().getInstances( aRowIndex ));
        default:
            return null;
        }
    }

    public String getTypeNameAt( int aRowIndex ) {
        return getPointToTypeInfo().getReferrer( aRowIndex );
    }

    /**
     * Gives the raw int that the dialog compares with its 250-reference threshold.
     */
    public int getNumberOfReferencesAt( int aRowIndex ) {
        return getPointToTypeInfo().getInstances( aRowIndex );
    }

    private String format( int aNumber ) {
        return m_numberFormatter.format( aNumber );
    }


    private PointToTypeInfo getPointToTypeInfo() {
        return m_pointToTypeInfo;
    }

}

/*
 * Exposes the referring instances from an InstanceReferrers result as a one-column Swing table.
 * There is one row per element of its instances array, and each row shows that object's display
 * name. getInstanceReferrer lets the dialog's popup menu turn a selected row back into the
 * ObjectInfo it stands for.
 */
package com.lansatra.console.memleak;

import javax.swing.table.AbstractTableModel;

import jrockit.memleak.InstanceReferrers;
import jrockit.memleak.ObjectInfo;

public class ReferringInstancesTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = { "Referring instance" };
    private InstanceReferrers m_instanceReferrers;

    public ReferringInstancesTableModel( InstanceReferrers aInstanceReferrers ) {
        m_instanceReferrers = aInstanceReferrers;
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public int getRowCount() {
        // The row count is the length of the instances array, and row i is element i.
        return getInstanceReferrers().getInstances().length;
    }

    public String getColumnName( int aColumnIndex ) {
        return COLUMNS[ aColumnIndex ];
    }
    public Object getValueAt( int aRowIndex, int aColumnIndex ) {
        // Returns null for every cell when no referrer info is held.
        if( getInstanceReferrers() == null ) {
            return null;
        }
        ObjectInfo info = getInstanceReferrer( aRowIndex );
        switch(aColumnIndex) {
        case 0:
            // Column 0 is the only column, and it shows the object's display name.
            return info.getDisplayName();
        default:
            return null;
        }
    }

    private InstanceReferrers getInstanceReferrers() {
        return m_instanceReferrers;
    }

    /**
     * Used by the popup listener to get the full ObjectInfo, not only its display name.
     */
    public ObjectInfo getInstanceReferrer( int aRowIndex ) {
        return getInstanceReferrers().getInstances()[ aRowIndex ];
    }
}

/*
 * Shows which types hold references to a given type, as a table fed by a decoded PointToTypeInfo.
 * The popup menu is rebuilt for each selection. From it the user can open another referring-types
 * query for the selected type, a largest-arrays query when that type is an array, or a view of the
 * instance-level references from the selected type to the referred type. The base dialog class
 * builds the table from getTableModel and shows the menu from getPopupMenu.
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
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jrockit.memleak.PointToTypeInfo;

public class ReferringTypesDialog extends AbstractMemleakDialog {

    /**
     * These constants are matched by reference in MenuListener, so the menu items must use these
     * exact constants.
     */
    private static final String COMMAND_GET_REFERRING_TYPES   = "ReferringTypes";
    private static final String COMMAND_GET_LARGEST_ARRAYS = "LargestArrays";
    private static final String COMMAND_GET_INSTANCE_RELATIONSHIPS = "command_instance_relationships";

    // The info on types that point to the type being examined in this dialog
    private PointToTypeInfo m_pointToTypeInfo;
    // The table displaying the referring types
    private JTable m_referrerTable;
    // The table model for the referrer table
    private ReferringTypesTableModel m_tableModel;



    class MenuListener implements ActionListener {
        public void actionPerformed( ActionEvent e ) {
            JMenuItem menuItem = (JMenuItem)e.getSource();
            JPopupMenu menu = (JPopupMenu)menuItem.getParent();
            JTable table = (JTable)menu.getInvoker();
            ReferringTypesTableModel tableModel = (ReferringTypesTableModel)getTableModel();
            // The model returns the raw descriptor, not the display name, because the follow-up
            // queries and the array check need the descriptor form.
            String selectedType = tableModel.getTypeNameAt( table.getSelectedRow() );
            if( menuItem.getActionCommand() == ReferringTypesDialog.COMMAND_GET_REFERRING_TYPES ) {
                ReferringTypesDialog.doGetReferringTypesFor(ReferringTypesDialog.this, getConnectorModel(), selectedType );
            } else if( menuItem.getActionCommand() == ReferringTypesDialog.COMMAND_GET_LARGEST_ARRAYS ) {
                // Array descriptors start with "[", e.g. "[I" or "[Ljava/lang/Object;".
                if( selectedType.startsWith( "[" ) ) {
                    LargestArraysDialog.doGetLargestArraysFor( ReferringTypesDialog.this, getConnectorModel(), selectedType );
                } else {
                    JOptionPane.showMessageDialog( ReferringTypesDialog.this, "The type " + selectedType + " is not an array type.", "Error - invalid type", JOptionPane.ERROR_MESSAGE);
                }
            } else if( menuItem.getActionCommand() == ReferringTypesDialog.COMMAND_GET_INSTANCE_RELATIONSHIPS ) {
                int noOfReferences = tableModel.getNumberOfReferencesAt( table.getSelectedRow() );
                // A count above 250 needs confirmation first. For example, 300 references asks the
                // user, while exactly 250 goes straight to the query.
                if( noOfReferences > 250 ) {
                    int answer = JOptionPane.showConfirmDialog( ReferringTypesDialog.this,
                            new String[] { "This operation may be very slow as there are " + noOfReferences + " references",
                                           "of this type. You could lose your connection to JRockit. Proceed anyway?"},
                            "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
                    if (answer != JOptionPane.YES_OPTION ) {
                        return;
                    }
                }
                // Passes the selected referring type first and the type this dialog examines
                // second.
                InstanceRelationshipsDialog.doGetInstanceRelationshipsFor( ReferringTypesDialog.this, getConnectorModel(), selectedType, getReferredType() );
            }
        }
    }

    /**
     * Exhibits a dialog with referring types.
     *
     * @param aConnector A connection to the JVM.
     * @param aPointToTypeInfo An object containing information on referring types.
     */
    public static void showReferringTypesDialog( Window invoker,
            final ConnectorModel aConnector,
            final PointToTypeInfo aPointToTypeInfo ) {
        // The owner is the console's main frame, and the invoker only sets the position.
        final ReferringTypesDialog dialog =
                new ReferringTypesDialog( ManagementConsole.getInstance(),
                        aConnector, aPointToTypeInfo );
        dialog.setSize( 400, 300 );
        dialog.positionWindowOnScreen( invoker );
        dialog.show();
    }


    /**
     * Does a JVM query to get the types with reference to the given type
     * and throws up a dialog with the result.
     *
     * @param aConnector The connector to the JVM
     * @param aType We want to find the types pointing at this type.
     */
    public static void doGetReferringTypesFor( Window invoker, final ConnectorModel aConnector, final String aType ) {
        try {
            // The query is "MLRT" followed by the raw descriptor, e.g. "MLRT[I". The reply decodes
            // to a PointToTypeInfo.
            String encodedString = aConnector.sendQuery("MLRT" + aType);
            final PointToTypeInfo pointToTypeInfo = (PointToTypeInfo)MemoryLeakToolkit.decodeObjectFromString(encodedString);
            showReferringTypesDialog( invoker, aConnector, pointToTypeInfo );
        } catch( final JRockitConnectionException e ) {
            final ManagementConsole mc = ManagementConsole.getInstance();
            mc.getGUIManager().handleException( e );
        }
    }


    /**
     * Create a new ReferringTypesDialog
     */
    public ReferringTypesDialog(Frame aParent,
                                ConnectorModel aConnectorModel,
                                PointToTypeInfo aPointToTypeInfo)
    throws HeadlessException {
        super( aParent, aConnectorModel );
        m_pointToTypeInfo = aPointToTypeInfo;
        // The title uses the readable name, while getReferredType keeps the raw descriptor for
        // queries.
        setTitle("Types Pointing to " + MemleakUtil.descriptorToTypeName( aPointToTypeInfo.getReferredType() ) );
        buildGUI( "Referring types" );
    }

    private String getReferredType() {
        return getPointToTypeInfo().getReferredType();
    }

    private PointToTypeInfo getPointToTypeInfo() {
        return m_pointToTypeInfo;
    }



    /**
     * Created lazily and cached, so the table, the popup builder and MenuListener share one model.
     */
    protected AbstractTableModel getTableModel() {
        if( m_tableModel == null ) {
            m_tableModel = new ReferringTypesTableModel( getPointToTypeInfo() );
        }
        return m_tableModel;
    }


    /**
     * Unlike the cached menu in ReferringInstancesDialog, this menu is rebuilt on every call
     * because its items depend on the selected row.
     */
    protected JPopupMenu getPopupMenu() {
        MenuListener menuListener = new MenuListener();
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem( "Show types pointing to this type" );
        menuItem.setActionCommand( COMMAND_GET_REFERRING_TYPES );
        menuItem.addActionListener( menuListener );
        popupMenu.add( menuItem );

        // The selection is read when the menu is built, so the array item appears only if the
        // selected row holds an array type.
        String selectedType = ((ReferringTypesTableModel)getTableModel()).getTypeNameAt( getTable().getSelectedRow() );
        if( selectedType.startsWith( "[" ) ) {
            menuItem = new JMenuItem( "Show largest arrays of this type" );
            menuItem.setActionCommand( COMMAND_GET_LARGEST_ARRAYS );
            menuItem.addActionListener( menuListener );
            popupMenu.add( menuItem );
        }

        // The label shows the readable name of the referred type.
        menuItem = new JMenuItem( "Show instances of this type pointing to " + MemleakUtil.descriptorToTypeName( getReferredType() ) );
        menuItem.setActionCommand( COMMAND_GET_INSTANCE_RELATIONSHIPS );
        menuItem.addActionListener( menuListener );
        popupMenu.add( menuItem );

        return popupMenu;
    }

}

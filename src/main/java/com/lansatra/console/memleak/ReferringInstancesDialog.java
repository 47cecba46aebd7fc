/*
 * Shows the result of a live JVM query for the objects that reference one given instance. The
 * dialog lists static fields that refer to that instance, shows a count of thread roots, and has a
 * table of referring instances backed by ReferringInstancesTableModel. The table's popup menu lets
 * the user follow a referrer, which runs another query and opens another dialog of this type, or
 * inspect it. The base dialog class calls getTableModel and getPopupMenu to build and drive the
 * table.
 */
package com.lansatra.console.memleak;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.MemoryLeakToolkit;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import jrockit.memleak.InstanceReferrers;
import jrockit.memleak.ObjectInfo;

public class ReferringInstancesDialog extends AbstractMemleakDialog {

    /**
     * MenuListener compares action commands with ==, so the menu items must be given these same
     * String objects.
     */
    private static String COMMAND_GET_REFERRING_INSTANCES = "command_referring_instances";
    private static String COMMAND_GET_INSPECTOR = "command_inspector";

    // The info on referring instances of the type displayed in this dialog
    private InstanceReferrers m_instanceReferrers;
    // The table model for the instance table
    private ReferringInstancesTableModel m_tableModel;

    /**
     * Built once on first request and then reused, because its items do not depend on which row is
     * selected.
     */
    private JPopupMenu m_popupMenu;


    /**
     * Finds the table through the popup's invoker, then maps the table's selected row to an
     * ObjectInfo through the shared table model.
     */
    class MenuListener implements ActionListener {
        public void actionPerformed( ActionEvent e ) {
            JMenuItem menuItem = (JMenuItem)e.getSource();
            JPopupMenu menu = (JPopupMenu)menuItem.getParent();
            JTable table = (JTable)menu.getInvoker();
            ReferringInstancesTableModel tableModel = (ReferringInstancesTableModel)getTableModel();
            // The selected row index is used directly as an index into the referrer array held by
            // the model.
            ObjectInfo objectInfo = tableModel.getInstanceReferrer( table.getSelectedRow() );
            if( e.getActionCommand() == COMMAND_GET_REFERRING_INSTANCES ) {
                // Each follow-up query opens a new dialog, so the user can walk a chain of
                // referrers one dialog at a time.
                ReferringInstancesDialog.doGetReferringInstancesFor(ReferringInstancesDialog.this, getConnectorModel(), objectInfo.getClassName(), objectInfo.getObjectId() );
            } else if( e.getActionCommand() == COMMAND_GET_INSPECTOR ) {
                InspectorDialog.doGetInspectorFor( ReferringInstancesDialog.this, getConnectorModel(), objectInfo );
            }
        }
    }

    /**
     * Exhibits a dialog with referring instances.
     *
     * @param aReferringInstancesInfo The instances and roots referring to the given instance.
     */
    public static void showReferringInstancesDialog( Window invoker, final ConnectorModel aConnector, final String aType, int aId, final InstanceReferrers aReferringInstancesInfo ) {
        // The dialog's owner is always the console's main frame. The invoker is used only to
        // position the new window.
        final ReferringInstancesDialog dialog =
                new ReferringInstancesDialog (ManagementConsole.getInstance(), aConnector, aType,
                        aId, aReferringInstancesInfo  );
        dialog.setSize( 400, 420 );
        dialog.positionWindowOnScreen( invoker );
        dialog.show();
    }


    /**
     * Does a JVM query to get the instances with reference to the given instance
     * and throws up a dialog with the result.
     *
     * @param aConnector The connector to the JVM
     * @param aType The type of the instance, shown in the dialog title.
     * @param aId We want to find the instances pointing at the instance with this id.
     */
    public static void doGetReferringInstancesFor( final Window invoker, final ConnectorModel aConnector, final String aType, final int aId ) {
        try {
            // The query is "MLRI" followed by the decimal id, e.g. id 42 gives "MLRI42". The
            // encoded reply is decoded into the referrer info.
            String encodedString = aConnector.sendQuery("MLRI" + aId);
            final InstanceReferrers referringInstancesInfo = (InstanceReferrers)MemoryLeakToolkit.decodeObjectFromString(encodedString);
            showReferringInstancesDialog( invoker, aConnector, aType,  aId, referringInstancesInfo );
        } catch( final JRockitConnectionException e ) {
            final ManagementConsole mc = ManagementConsole.getInstance();
            mc.getGUIManager().handleException( e );
        }
    }


    public ReferringInstancesDialog( Frame aParent,
                                     ConnectorModel aConnectorModel,
                                     String aReferredType,  int aId,
                                     InstanceReferrers aInstanceReferrers ) {
        super( aParent, aConnectorModel );
        // This must be assigned before buildGUI, which reads it for the static field list, the
        // thread root count and the table model.
        m_instanceReferrers = aInstanceReferrers;
        // Example: type "[Ljava/lang/String;" with id 7 gives the title "Instances Pointing to
        // java.lang.String[]<7>".
        setTitle("Instances Pointing to " + MemleakUtil.descriptorToTypeName( aReferredType ) + "<" + aId + ">" );
        buildGUI( "Referrer instances" );
    }

    protected void buildGUI( String aTableTitle ) {

        // A 1x1 grid makes the scroll pane fill the whole titled panel.
        final JPanel tablePanel = new JPanel( new GridLayout( 1, 1 ) );
        tablePanel.setBorder( new TitledBorder( new EtchedBorder(), aTableTitle ) );
        tablePanel.add( new JScrollPane( getTable() ) );

        // The array has one entry per static field class, each converted to a readable type name.
        String[] staticFieldTypes = new String[ getInstanceReferrers().getStaticFieldClasses().length ];
        for( int index = 0; index < getInstanceReferrers().getStaticFieldClasses().length; index++ ) {
            staticFieldTypes[ index ] = MemleakUtil.descriptorToTypeName( getInstanceReferrers().getStaticFieldClasses()[ index ] );
        }

        // Build list with all static fields pointing to this object
        JList staticFieldsList = new JList( staticFieldTypes );
        JPanel staticFieldsPanel = new JPanel( new GridLayout( 1, 1 ) );
        staticFieldsPanel.setBorder( new TitledBorder( new EtchedBorder(), "Occurrences in static fields" ) );
        staticFieldsPanel.add( new JScrollPane( staticFieldsList ) );

        // Only the number of referring thread roots is shown
        JPanel threadRootPanel = new JPanel();
        threadRootPanel.setBorder( new TitledBorder( new EtchedBorder(), "Threadroots" ) );
        threadRootPanel.add( new JLabel( "No of referring threadroots: " + getInstanceReferrers().getNumberOfThreadRoots() ) );

        JPanel upperPanel = new JPanel( new GridLayout( 1,2 ) );
        upperPanel.add( staticFieldsPanel );
        upperPanel.add( threadRootPanel );

        // Static fields and thread roots sit side by side at the top, the instance table fills the
        // centre, and the base class's button panel sits at the bottom.
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( upperPanel, BorderLayout.NORTH );
        getContentPane().add( tablePanel, BorderLayout.CENTER );
        getContentPane().add( createButtonPanel(), BorderLayout.SOUTH );

    }


    protected JPopupMenu getPopupMenu() {
        if( m_popupMenu == null ) {
            MenuListener menuListener = new MenuListener();
            m_popupMenu = new JPopupMenu();

            JMenuItem menuItem = new JMenuItem( "Show instances pointing to this instance" );
            menuItem.addActionListener( menuListener );
            menuItem.setActionCommand( COMMAND_GET_REFERRING_INSTANCES );
            m_popupMenu.add( menuItem );

            menuItem = new JMenuItem( "Inspect" );
            menuItem.addActionListener( menuListener );
            menuItem.setActionCommand( COMMAND_GET_INSPECTOR );
            m_popupMenu.add( menuItem );
        }
        return m_popupMenu;
    }

    /**
     * Created lazily and cached, so the table and MenuListener both work with the same model
     * instance.
     */
    protected AbstractTableModel getTableModel() {
        if( m_tableModel == null ) {
            m_tableModel = new ReferringInstancesTableModel( getInstanceReferrers() );
        }
        return m_tableModel;
    }


    private InstanceReferrers getInstanceReferrers() {
        return m_instanceReferrers;
    }


}

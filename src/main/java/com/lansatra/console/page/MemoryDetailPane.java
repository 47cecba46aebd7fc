/*
 * Builds the memory tab of the console: a panel stack showing live heap, memory and nursery
 * figures, and controls that send heap-size, nursery-size and memory-flag commands to the
 * connected JVM. Aspects obtained from AspectFactory push new values through listeners into lazily
 * created labels, and the same labels are seeded from each aspect's last event once the layout
 * exists. Connection changes and GC strategy changes both end in updateButtons, which enables
 * controls by connection state and nursery availability and reads two flags back from the JVM. The
 * constructor must fetch the aspects before building the panels, because both the text seeding and
 * the nursery check read them.
 */
package com.lansatra.console.page;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.GarbageCollectorChangeEventWrapper;
import com.lansatra.common.util.GarbageCollectorStrategyWrapper;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.FreeHeapAspect;
import com.lansatra.console.aspect.impl.FreeMemoryAspect;
import com.lansatra.console.aspect.impl.GarbageCollectionStrategyChangeAspect;
import com.lansatra.console.aspect.impl.TotalHeapAspect;
import com.lansatra.console.aspect.impl.TotalMemoryAspect;
import com.lansatra.console.aspect.impl.TotalNurseryAspect;
import com.lansatra.console.aspect.impl.UsedHeapAspect;
import com.lansatra.console.aspect.impl.UsedMemoryAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.event.ExceptionEvent;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.AspectViewToolkit;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.view.AspectViewFactory;
import com.lansatra.console.view.GcChartAspectView;
import com.lansatra.console.view.HeapChartAspectView;
import com.lansatra.console.view.UsedHeapAspectView;
import com.lansatra.console.view.UsedMemoryAspectView;
import com.lansatra.console.widget.NumberTextField;
import com.lansatra.console.widget.SwitchPanel;
import com.lansatra.console.widget.SwitchPanelLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class MemoryDetailPane  extends AbstractDetailPane implements ChangeListener {
    public static final String TAB_NAME = "Memory";
    public static final String TAB_TOOLTIP = "Memory information";
    /**
     * Resolved once, in the static block, by loading the page class by name, so a missing class
     * fails class initialization with NoClassDefFoundError.
     */
    public static final Class CONSOLE_PAGE_CLASS;

    /**
     * Each command constant is passed to UIToolkit as both the control text and the action
     * command, and ButtonHandler matches events against these same constants.
     */
    private static final String COMMAND_SET_HEAPSIZE = "Change heap size";
    private static final String COMMAND_SET_NURSERYSIZE = "Change nursery size";
    private static final String COMMAND_LOCK_HEAPSIZE = "Lock heapsize";
    private static final String COMMAND_EXIT_ON_OOM = "Exit on OOM";

    /**
     * Tooltip that replaces the normal one on any control disabled because a flag query failed in
     * updateButtons.
     */
    private static final String NOT_SUPPORTED = "Only supported if connected to a JRockit 8.1SP3 or later!";

    /**
     * Factors that turn the nursery field's KByte value and the heap field's MByte value into
     * bytes before they are sent.
     */
    private static final int KB_MULTIPLIER=1024;
    private static final int MB_MULTIPLIER=1024*1024;

    //Aspects providing the displayed values
    private UsedHeapAspect m_usedHeapAspect;
    private FreeHeapAspect m_freeHeapAspect;
    private TotalHeapAspect m_totalHeapAspect;
    private UsedMemoryAspect m_usedMemoryAspect;
    private FreeMemoryAspect m_freeMemoryAspect;
    private TotalMemoryAspect m_totalMemoryAspect;
    private TotalNurseryAspect m_totalNurseryAspect;
    private GarbageCollectionStrategyChangeAspect m_gcStrategyChangeAspect;

    //Panels and components
    private SwitchPanel m_velocimeterPanel;
    private SwitchPanel m_historyPanel;
    private SwitchPanel m_numericalPanel;
    private SwitchPanel m_gcPanel;
    private SwitchPanel m_memoryControlPanel;

    private NumberTextField m_nurseryTextField;
    private NumberTextField m_heapTextField;
    private JCheckBox m_heapSizeLockedBox;
    private JCheckBox m_exitOnOOMBox;
    private JButton m_setHeapSizeButton;
    private JButton m_setNurserySizeButton;

    private JLabel m_usedHeapLabel;
    private JLabel m_freeHeapLabel;
    private JLabel m_totalHeapLabel;

    private JLabel m_usedMemoryLabel;
    private JLabel m_freeMemoryLabel;
    private JLabel m_totalMemoryLabel;
    private JLabel m_totalNurseryLabel;

    private JLabel m_usedHeadCaption;
    private JLabel m_freeHeapCaption;
    private JLabel m_totalHeapCaption;

    private JLabel m_usedMemoryCaption;
    private JLabel m_freeMemoryCaption;
    private JLabel m_totalMemoryCaption;
    private JLabel m_totalNurseryCaption;

    private JLabel m_changeHeapSizeLabel;
    private JLabel m_changeNurserySizeLabel;

    private JLabel m_changeHeapSizeUnitLabel;
    private JLabel m_changeNurserySizeUnitLabel;

    /**
     * A single handler shared by both buttons and both check boxes; it must exist before the
     * control panels are built, since they register it.
     */
    private ButtonHandler m_buttonHandler;

    static {
        CONSOLE_PAGE_CLASS = loadClass("com.lansatra.console.page.ConsolePage");
    }

    /**
     * Captions and the button handler are created before initialize, because the panel builders
     * add these existing objects instead of creating them.
     */
    MemoryDetailPane(final ConnectorModel connectorModel) {
        super(connectorModel);
        m_usedHeadCaption = new JLabel("Used heap:");
        m_freeHeapCaption = new JLabel("Free heap:");
        m_totalHeapCaption = new JLabel("Total heap:");

        m_usedMemoryCaption = new JLabel("Used memory:");
        m_freeMemoryCaption = new JLabel("Free memory:");
        m_totalMemoryCaption = new JLabel("Total memory:");

        m_totalNurseryCaption = new JLabel("Total nursery:");

        m_changeHeapSizeLabel = new JLabel("New heap size:");
        m_changeNurserySizeLabel = new JLabel("New nursery size:");

        m_changeHeapSizeUnitLabel = new JLabel("MByte");
        m_changeNurserySizeUnitLabel = new JLabel("KByte");

        m_buttonHandler = new ButtonHandler();
        // Registers this pane so that stateChanged, and with it updateButtons, runs again on every
        // connection change.
        connectorModel.addChangeListener(this);

        // Aspects come first: initialize reads their last events to seed the labels and, through
        // stateChanged, the GC strategy aspect to decide on nursery support.
        initializeAspects();
        initialize();
    }

    /**
     * True only when the gauge, history and numerical panels are all collapsed; the GC and memory
     * control panels do not affect the result.
     */
    public boolean isCollapsed() {
        return m_velocimeterPanel.isCollapsed() &&
        m_historyPanel.isCollapsed() &&
        m_numericalPanel.isCollapsed();
    }

    /**
     * Each value label getter creates its label on first call, with the "<unknown>" placeholder,
     * so aspect listeners and the layout code share one instance whichever of them runs first.
     */
    private JLabel getFreeHeapLabel() {
        if (m_freeHeapLabel == null) {
            m_freeHeapLabel = createLabel();
        }
        return m_freeHeapLabel;
    }

    private JLabel getFreeMemoryLabel() {
        if (m_freeMemoryLabel == null) {
            m_freeMemoryLabel = createLabel();
        }
        return m_freeMemoryLabel;
    }

    private JLabel getTotalHeapLabel() {
        if (m_totalHeapLabel == null) {
            m_totalHeapLabel = createLabel();
        }
        return m_totalHeapLabel;
    }

    private JLabel getTotalMemoryLabel() {
        if (m_totalMemoryLabel == null) {
            m_totalMemoryLabel = createLabel();
        }
        return m_totalMemoryLabel;
    }

    private JLabel getTotalNurseryLabel() {
        if (m_totalNurseryLabel == null) {
            m_totalNurseryLabel = createLabel();
        }
        return m_totalNurseryLabel;
    }

    private JLabel getUsedHeapLabel() {
        if (m_usedHeapLabel == null) {
            m_usedHeapLabel = createLabel();
        }
        return m_usedHeapLabel;
    }

    private JLabel getUsedMemoryLabel() {
        if (m_usedMemoryLabel == null) {
            m_usedMemoryLabel = createLabel();
        }
        return m_usedMemoryLabel;
    }

    /**
     * Caption cells anchor WEST, while value cells from labelNewGridBagConstraint anchor EAST;
     * both use 4 pixels top, bottom and right and 8 pixels on the left.
     */
    private GridBagConstraints captionNewGridBagConstraint(int x, int y) {

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 8, 4, 4);

        return constraints;
    }

    private JLabel createLabel() {
        return createLabel("<unknown>");
    }

    /**
     * Every value label gets the pane's label font and black text, so aspect updates only ever
     * need to change the text.
     */
    private JLabel createLabel(final String caption) {
        JLabel label = new JLabel();
        label.setFont(getLabelFont());
        label.setText(caption);
        label.setForeground(Color.black);

        return label;
    }

    /**
     * The panels are added in display order: gauges, heap history, GC chart, numerical values and
     * memory controls; only the last two are built with the extra true flag.
     */
    private void initialize() {
        setLayout(new SwitchPanelLayout());

        m_velocimeterPanel = new SwitchPanel(createVelocimeterPanel());
        add(m_velocimeterPanel);

        final JPanel historyContent = AspectViewFactory.createAspectView(getConnectorModel(), HeapChartAspectView.class);
        m_historyPanel = new SwitchPanel(historyContent);
        add(m_historyPanel);

        m_gcPanel = new SwitchPanel(createGCPanel());
        add(m_gcPanel);

        m_numericalPanel = new SwitchPanel(createNumericalPanel(), true);
        add(m_numericalPanel);

        m_memoryControlPanel = new SwitchPanel(createMemoryControlPanel(), true);
        add(m_memoryControlPanel);
        //information has been collected, initialize the textfields:
        initializeTextFields();

        // The event argument is ignored by stateChanged, so passing null here sets the initial
        // enabled state and tooltips of every control before any connection event arrives.
        stateChanged(null);
    }

    private JPanel createMemoryControlPanel() {
        final JPanel controlPanel = new JPanel(new BorderLayout());

        controlPanel.setName("Memory Controls");

        // A GridBagLayout holding one component with default constraints keeps the size controls
        // at their preferred size, centred in the area below the check boxes.
        final JPanel sizesPanel = new JPanel(new GridBagLayout());
        sizesPanel.add(createSizeControlPanel());

        controlPanel.add(createMCPCheckBoxPanel(), BorderLayout.NORTH);
        controlPanel.add(sizesPanel, BorderLayout.CENTER);

        return controlPanel;
    }

    /**
     * Both check boxes start unchecked; updateButtons later sets them from the JVM's answers to
     * two queries while connected.
     */
    private JPanel createMCPCheckBoxPanel() {
        final JPanel checkBoxes = new JPanel(new FlowLayout(FlowLayout.CENTER));
        m_heapSizeLockedBox = UIToolkit.createCheckBox("lock heapsize", false,COMMAND_LOCK_HEAPSIZE, m_buttonHandler);
        m_exitOnOOMBox = UIToolkit.createCheckBox("exit on OOM",false,COMMAND_EXIT_ON_OOM, m_buttonHandler);

        checkBoxes.add(m_heapSizeLockedBox);
        checkBoxes.add(m_exitOnOOMBox);

        return checkBoxes;
    }

    /**
     * Lays out two rows of four columns (caption, number field, unit, button): row 0 sets the heap
     * size in MByte, starting at 512, and row 1 sets the nursery size in KByte, starting at 4096.
     */
    private JPanel createSizeControlPanel() {
        final JPanel sizeControlPanel = new JPanel(new GridBagLayout());
        int row = 0;

        sizeControlPanel.add(m_changeHeapSizeLabel, captionNewGridBagConstraint(0, row));

        m_heapTextField = new NumberTextField(10);
        m_heapTextField.setText("512");
        sizeControlPanel.add(m_heapTextField, labelNewGridBagConstraint(1, row));

        sizeControlPanel.add(m_changeHeapSizeUnitLabel, captionNewGridBagConstraint(2, row));
        m_setHeapSizeButton = UIToolkit.createButton(COMMAND_SET_HEAPSIZE, COMMAND_SET_HEAPSIZE, m_buttonHandler);
        sizeControlPanel.add(m_setHeapSizeButton, labelNewGridBagConstraint(3, row++));

        sizeControlPanel.add(m_changeNurserySizeLabel, captionNewGridBagConstraint(0, row));

        m_nurseryTextField = new NumberTextField(10);
        m_nurseryTextField.setText("4096");
        sizeControlPanel.add(m_nurseryTextField, labelNewGridBagConstraint(1, row));

        sizeControlPanel.add(m_changeNurserySizeUnitLabel, captionNewGridBagConstraint(2, row));

        m_setNurserySizeButton = UIToolkit.createButton(COMMAND_SET_NURSERYSIZE, COMMAND_SET_NURSERYSIZE, m_buttonHandler);
        sizeControlPanel.add(m_setNurserySizeButton, labelNewGridBagConstraint(3, row++));

        return sizeControlPanel;
    }


    /**
     * A one-row GridLayout with zero columns gives each gauge an equal share of the width, used
     * memory to the left of used heap.
     */
    private JPanel createVelocimeterPanel() {
        final JPanel velocimeterContent = new JPanel(new GridLayout(1, 0));
        velocimeterContent.add(AspectViewFactory.createAspectView(getConnectorModel(), UsedMemoryAspectView.class));
        velocimeterContent.add(AspectViewFactory.createAspectView(getConnectorModel(), UsedHeapAspectView.class));
        velocimeterContent.setName("Usage Gauges");

        return velocimeterContent;
    }

    /**
     * The GC chart fills the centre, and a fixed note below it states that the graph is only
     * supported for parallel collectors.
     */
    private JPanel createGCPanel() {
        final JPanel gcContentPanel = new JPanel(new BorderLayout());
        gcContentPanel.setName("Average time spent in GC");
        final JPanel gcGraphPanel = AspectViewFactory.createAspectView(getConnectorModel(), GcChartAspectView.class);
        gcContentPanel.add(gcGraphPanel, BorderLayout.CENTER);

        final JPanel tmpPanel = new JPanel(new FlowLayout());
        tmpPanel.add(new JLabel("Note: The GC graph is supported only for parallel garbage collectors."));
        gcContentPanel.add(tmpPanel, BorderLayout.SOUTH);

        return gcContentPanel;
    }

    /**
     * Labels otherwise keep "<unknown>" until each aspect's first change event; seeding from the
     * last known events shows values at once when a connection already has data.
     */
    private void initializeTextFields(){

        //pre-initialize with aspect values:
        getUsedHeapLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_usedHeapAspect.getLastAspectEvent()));
        getFreeHeapLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_freeHeapAspect.getLastAspectEvent()));
        getTotalHeapLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_totalHeapAspect.getLastAspectEvent()));

        getUsedMemoryLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_usedMemoryAspect.getLastAspectEvent()));
        getFreeMemoryLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_freeMemoryAspect.getLastAspectEvent()));
        getTotalMemoryLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_totalMemoryAspect.getLastAspectEvent()));
        getTotalNurseryLabel().setText(AspectViewToolkit.filteredBytesRepresentation(m_totalNurseryAspect.getLastAspectEvent()));
    }

    /**
     * Three caption/value column pairs: heap figures in columns 0-1 and memory figures in columns
     * 2-3, both on rows 0 to 2, and total nursery in columns 4-5 on row 2 only, level with the two
     * total rows.
     */
    private JPanel createNumericalPanel() {

        final JPanel numericalContent = new JPanel(new GridBagLayout());

        int rowCount = 0;

        numericalContent.add(m_usedHeadCaption, captionNewGridBagConstraint(0, rowCount));
        numericalContent.add(getUsedHeapLabel(), labelNewGridBagConstraint(1, rowCount++));

        numericalContent.add(m_freeHeapCaption, captionNewGridBagConstraint(0, rowCount));
        numericalContent.add(getFreeHeapLabel(), labelNewGridBagConstraint(1, rowCount++));

        numericalContent.add(m_totalHeapCaption, captionNewGridBagConstraint(0, rowCount));
        numericalContent.add(getTotalHeapLabel(), labelNewGridBagConstraint(1, rowCount++));

        // The row counter is reset so that the memory column lines up row by row with the heap
        // column.
        rowCount = 0;
        numericalContent.add(m_usedMemoryCaption, captionNewGridBagConstraint(2, rowCount));
        numericalContent.add(getUsedMemoryLabel(), labelNewGridBagConstraint(3, rowCount++));

        numericalContent.add(m_freeMemoryCaption, captionNewGridBagConstraint(2, rowCount));
        numericalContent.add(getFreeMemoryLabel(), labelNewGridBagConstraint(3, rowCount++));

        numericalContent.add(m_totalMemoryCaption, captionNewGridBagConstraint(2, rowCount));
        numericalContent.add(getTotalMemoryLabel(), labelNewGridBagConstraint(3, rowCount++));

        // Row 2 is set directly to put the nursery figure on the same line as the totals; the
        // increment that follows is never read.
        rowCount = 2;
        numericalContent.add(m_totalNurseryCaption, captionNewGridBagConstraint(4, rowCount));
        numericalContent.add(getTotalNurseryLabel(), labelNewGridBagConstraint(5, rowCount++));

        numericalContent.setName("Numerical Status");
        return numericalContent;
    }

    private GridBagConstraints labelNewGridBagConstraint(int x, int y) {

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(4, 8, 4, 4);

        return constraints;
    }

    /**
     * Each value aspect is looked up per connector model and cast to its concrete class, and its
     * listener casts the event value to Number and reformats it as bytes into the matching label.
     */
    private void initializeAspects() {

        m_usedHeapAspect = (UsedHeapAspect) AspectFactory.getAspect(UsedHeapAspect.class, getConnectorModel());
        m_usedHeapAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getUsedHeapLabel().setText(AspectViewToolkit.filteredBytesRepresentation((Number)event.getValue()));
            }
        });

        m_freeHeapAspect = (FreeHeapAspect)AspectFactory.getAspect(FreeHeapAspect.class, getConnectorModel());
        m_freeHeapAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getFreeHeapLabel().setText(AspectViewToolkit.filteredBytesRepresentation((Number)event.getValue()));
            }
        });

        m_totalHeapAspect = (TotalHeapAspect)AspectFactory.getAspect(TotalHeapAspect.class, getConnectorModel());
        m_totalHeapAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getTotalHeapLabel().setText(AspectViewToolkit.filteredBytesRepresentation((Number)event.getValue()));
            }
        });

        m_usedMemoryAspect = (UsedMemoryAspect)AspectFactory.getAspect(UsedMemoryAspect.class, getConnectorModel());
        m_usedMemoryAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getUsedMemoryLabel().setText(AspectViewToolkit.filteredBytesRepresentation((Number)event.getValue()));
            }
        });

        m_freeMemoryAspect = (FreeMemoryAspect)AspectFactory.getAspect(FreeMemoryAspect.class, getConnectorModel());
        m_freeMemoryAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getFreeMemoryLabel().setText(AspectViewToolkit.filteredBytesRepresentation((Number)event.getValue()));
            }
        });

        m_totalMemoryAspect = (TotalMemoryAspect)AspectFactory.getAspect(TotalMemoryAspect.class, getConnectorModel());
        m_totalMemoryAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getTotalMemoryLabel().setText(AspectViewToolkit.filteredBytesRepresentation((Number)event.getValue()));
            }
        });

        m_totalNurseryAspect = (TotalNurseryAspect)AspectFactory.getAspect(TotalNurseryAspect.class, getConnectorModel());
        m_totalNurseryAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(final AspectEvent event) {
                getTotalNurseryLabel().setText(AspectViewToolkit.filteredBytesRepresentation(
                    (Number)event.getValue()));
            }
        });


        // This aspect's last event is also what hasNursery inspects, so a strategy switch to or
        // from a generational collector is reflected in the nursery controls as soon as this
        // listener runs.
        m_gcStrategyChangeAspect = (GarbageCollectionStrategyChangeAspect)AspectFactory.
            getAspect(GarbageCollectionStrategyChangeAspect.class, getConnectorModel());
        m_gcStrategyChangeAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                // The connected state is read from the event source's connector model rather than
                // from this pane's own model.
                updateButtons(event.getSource().getConnectorModel().isConnected());
            }
        });
    }

    /**
     * Called on connection changes and once from initialize with a null event; the event is not
     * used, only the model's current connection state.
     */
    public void stateChanged(final ChangeEvent e) {
        updateButtons(getConnectorModel().isConnected());
    }

    /**
     * Heap controls follow the connection state alone, while nursery controls also need
     * hasNursery; for example, connected with a non-generational strategy enables the heap field
     * and button but disables the nursery field and button and shows the "lacks nursery" tooltip.
     */
    private void updateButtons(final boolean connected) {
        boolean hasNursery=hasNursery();

        m_changeHeapSizeLabel.setEnabled(connected);
        m_changeHeapSizeUnitLabel.setEnabled(connected);
        m_changeNurserySizeLabel.setEnabled(connected&&hasNursery);
        m_changeNurserySizeUnitLabel.setEnabled(connected&&hasNursery);
        m_setHeapSizeButton.setEnabled(connected);
        m_setHeapSizeButton.setToolTipText("Click this button to suggest a new heapsize in MB. Note that the memory system may not be able to change the size to what you have specified.");
        m_setNurserySizeButton.setEnabled(connected&&hasNursery);
        m_setNurserySizeButton.setToolTipText(hasNursery?
            "Click this button to suggest a new nursery size in KB. Note that the memory system may not be able to change the size to what you have specified."
            :"The current GC strategy lacks nursery. This option is currently disabled.");
        m_heapTextField.setEnabled(connected);
        m_nurseryTextField.setEnabled(connected&&hasNursery);

        m_exitOnOOMBox.setEnabled(connected);
        m_exitOnOOMBox.setToolTipText("Check this to make the JVM exit on out of memory, instead of throwing an OutOfMemoryError.");
        m_heapSizeLockedBox.setEnabled(connected);
        m_heapSizeLockedBox.setToolTipText("Check this to make the JVM stop altering the heapsize dynamically.");

        // Two flags are read back only while connected; when disconnected, the check boxes keep
        // their last selection and are just disabled.
        if(connected){
            try{
                // Boolean.valueOf yields true only for the reply "true", ignoring case, so any
                // other reply, including null, leaves the box unchecked.
                m_exitOnOOMBox.setSelected(Boolean.valueOf(getConnectorModel().sendQuery("IEOO")));
            }catch(final JRockitConnectionException jce){
                m_exitOnOOMBox.setSelected(false);
                m_exitOnOOMBox.setEnabled(false);
                m_exitOnOOMBox.setToolTipText(NOT_SUPPORTED);
            }
            try{
                m_heapSizeLockedBox.setSelected(Boolean.valueOf(getConnectorModel().sendQuery("MILH")));
            }catch(final JRockitConnectionException jce){
                m_heapSizeLockedBox.setSelected(false);
                m_heapSizeLockedBox.setEnabled(false);
                m_heapSizeLockedBox.setToolTipText(NOT_SUPPORTED);
                m_setHeapSizeButton.setEnabled(false);
                m_setHeapSizeButton.setToolTipText(NOT_SUPPORTED);
                m_setNurserySizeButton.setEnabled(false);
                m_setNurserySizeButton.setToolTipText(NOT_SUPPORTED);
                m_heapTextField.setEnabled(false);
                m_nurseryTextField.setEnabled(false);
            }
        }
    }

    /**
     * Returns false until the GC strategy aspect has produced an event with a non-null value;
     * otherwise it looks at the strategy being switched to.
     */
    private boolean hasNursery(){
        final AspectEvent ae=m_gcStrategyChangeAspect.getLastAspectEvent();
        GarbageCollectorChangeEventWrapper gccew=null;
        if(ae!=null&&ae.getValue()!=null){
            gccew=(GarbageCollectorChangeEventWrapper)ae.getValue();
        }
        if(gccew==null) return false; //we don't have a strategy yet, can't have nursery...
        final GarbageCollectorStrategyWrapper gcsw=  gccew.getTo();
        // Matches only the exact lowercase property value "true"; a missing property or any other
        // spelling means no nursery.
        return "true".equals(gcsw.getProperties().getProperty("generational"));
    }

    //handles the exception case
    private void handleConnectionException(final JRockitConnectionException e) {
        ConsoleModel.getInstance().getExceptionHandler().handleException(
            new ExceptionEvent(this, e,"This functionality is only available when connected to a JRockit " +
                               "that understands this message."));
    }

    /**
     * Used by the static initializer; a missing class becomes NoClassDefFoundError carrying the
     * original exception's message.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    //handles button-press actions
    private class ButtonHandler implements ActionListener {

        /**
         * Commands are matched by identity (==), so an event matches only if it carries the very
         * constant instance given to UIToolkit; anything else reaches Assertion.fail.
         */
        public void actionPerformed(final ActionEvent event) {
            try {
                if (COMMAND_SET_HEAPSIZE == event.getActionCommand()) {
                    // The field value is in MByte: the default 512 becomes 512 * 1048576 =
                    // 536870912 bytes; getAsLong makes this long arithmetic, so it does not wrap
                    // at int range.
                    getConnectorModel().sendCommand("MESH", String.valueOf(m_heapTextField.getAsLong()*MB_MULTIPLIER));
                }
                else if(COMMAND_SET_NURSERYSIZE== event.getActionCommand()){
                    // The field value is in KByte: the default 4096 becomes 4096 * 1024 = 4194304
                    // bytes.
                    getConnectorModel().sendCommand("MESN", String.valueOf(m_nurseryTextField.getAsLong()*KB_MULTIPLIER));
                }
                else if(COMMAND_EXIT_ON_OOM== event.getActionCommand()){
                    // Sends the box's state after the click; the boolean result of sendCommand is
                    // not looked at here.
                    getConnectorModel().sendCommand("EXOO", String.valueOf(m_exitOnOOMBox.isSelected()));
                }
                else if(COMMAND_LOCK_HEAPSIZE == event.getActionCommand()){
                    final boolean val=m_heapSizeLockedBox.isSelected();
                    // When sendCommand reports false, the box is set back to its previous state so
                    // it keeps matching what the JVM holds.
                    if(!getConnectorModel().sendCommand("MELH",String.valueOf(val))){
                        m_heapSizeLockedBox.setSelected(!val);
                    }
                }
                else {
                    Assertion.fail("Unknown command:" + event.getActionCommand());
                }
            }
            catch (final JRockitConnectionException e) {
                // A connection failure from any of the four commands ends here and is reported
                // through the shared exception handler instead of propagating out of the Swing
                // event.
                handleConnectionException(e);
            }
        }

    }


}

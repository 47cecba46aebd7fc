package com.lansatra.console.page;

import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.CpuCountAspect;
import com.lansatra.console.aspect.impl.CpuLoadAspect;
import com.lansatra.console.aspect.impl.JvmAbsoluteCpuLoadAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.AspectViewToolkit;
import com.lansatra.console.view.AbstractAspectView;
import com.lansatra.console.view.AspectViewFactory;
import com.lansatra.console.widget.SwitchPanel;
import com.lansatra.console.widget.SwitchPanelLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/** Detail pane displaying the processor load. A line chart displays the client
    process's historic CPU load. (Since the available data is per processor,
    more than one line appears on the chart if more than one processor is
    available.) The pane also displays processor load and CPU load of the
    client JVM process numerically. */
public final class ProcessorDetailPane extends AbstractDetailPane {

    public static final String TAB_NAME = "Processor";

    public static final String TAB_TOOLTIP = "Processor information";

    static Class consolePageClass;

    /**
     * Resolved once, while the class initializes, because consolePageClass is still null then. If
     * the class cannot be found, the NoClassDefFoundError from loadClassByName makes initializing
     * this class fail.
     */
    public static final Class CONSOLE_PAGE_CLASS = (consolePageClass == null ?
            consolePageClass = loadClassByName("com.lansatra.console.page.ConsolePage") : consolePageClass);


    /** Aspect providing information about the system processor load. */
    private CpuLoadAspect m_processorLoadAspect;
    /** Aspect providing information about the VM monitored CPU load. */
    private JvmAbsoluteCpuLoadAspect m_vmCpuLoadAspect;
    /** Aspect providing information about the number of processors. */
    private CpuCountAspect m_processorCountAspect;
    /** Caption for displaying number of available processors. */
    private JLabel m_processorCountCaption;
    /** Label for displaying number of available processors. */
    private JLabel m_processorCountLabel;
    /** Caption for displaying processor load. */
    private JLabel m_processorLoadCaption;
    /** Label for displaying processor load. */
    private JLabel m_processorLoadLabel;
    /** Caption for displaying VM CPU load. */
    private JLabel m_vmCpuLoadCaption;
    /** Label for displaying VM CPU load. */
    private JLabel m_vmCpuLoadLabel;
    /** Shows the load value over time as a Line Chart. */
    private AbstractAspectView m_processorLoadChart;

    /**
     * These cache Class objects on first use through the ternaries below, so each name is looked
     * up by loadClassByName at most once after it succeeds.
     */
    static Class processorLoadAspectViewClass;
    static Class processorChartAspectViewClass;
    static Class jvmAbsoluteCpuLoadAspectClass;
    static Class cpuCountAspectClass;
    static Class cpuLoadAspectClass;


    /** Create the detail pane.
     * @param connectorModel Model with list of connections. */
    ProcessorDetailPane(ConnectorModel connectorModel) {

        // Initialize the parent class, sets the model
        super(connectorModel);

        // Captions are created here rather than lazily because createNumericalPanel adds them
        // directly without a getter, and adding a null component throws. This constructor must
        // also run initializeAspects before initialize, because initializeTextLabels reads the
        // last event of each aspect field.
        m_processorCountCaption = new JLabel("Number of processors:");
        m_processorLoadCaption = new JLabel("CPU load (%):");
        m_vmCpuLoadCaption = new JLabel("JVM process load (%):");

        // Set the layout manager
        setLayout(new BorderLayout());

        // Initialize listening aspects
        initializeAspects();

        // Initialize GUI
        initialize();
    }

    /** Return the label displaying the number of available processors.
     * @return Label displaying the number of available processors. */
    private JLabel getProcessorCountLabel() {
        // Lazy creation lets an aspect listener registered in initializeAspects set text before
        // initialize has built the panel. The same instance is later placed in the grid.
        if (m_processorCountLabel == null) {
            m_processorCountLabel = createLabel();
        }
        return m_processorCountLabel;
    }

    /** Return the label displaying the processor load.
     * @return Label displaying processor load. */
    private JLabel getProcessorLoadLabel() {
        if (m_processorLoadLabel == null) {
            m_processorLoadLabel = createLabel();
        }
        return m_processorLoadLabel;
    }

    /** Return the label displaying the JVM CPU load.
     * @return Label displaying JVM CPU load. */
    private JLabel getVmCpuLoadLabel() {
        if (m_vmCpuLoadLabel == null) {
            m_vmCpuLoadLabel = createLabel();
        }
        return m_vmCpuLoadLabel;
    }

    /** Create a grid bag constraint for the specified position.
     * @param x Column number to place component in.
     * @param y Row number to place component in.
     * @return Grid bag constraint with specified values set. */
    private GridBagConstraints createCaptionGridBagConstraint(int x, int y) {

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = x;
        constraint.gridy = y;
        // Captions hug the left of their cell and values the right (createLabelGridBagConstraint),
        // with 4 pixels of padding on every side.
        constraint.anchor = GridBagConstraints.WEST;
        constraint.insets = new Insets(4, 4, 4, 4);

        return constraint;
    }

    /** Create a new label.
     * @return New value label. */
    private JLabel createLabel() {

        // Create the label
        JLabel label = new JLabel();

        // Set standard formatting
        label.setFont(getLabelFont());
        // Shown until initializeTextLabels or a listener supplies a value.
        label.setText("<unknown>");
        label.setForeground(Color.black);

        return label;
    }

    /** Create a grid bag constraint for the specified position.
     * @param x Column number to place component in.
     * @param y Row number to place component in.
     * @return Grid bag constraint with specified values set. */
    private GridBagConstraints createLabelGridBagConstraint(int x, int y) {

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = x;
        constraint.gridy = y;
        constraint.anchor = GridBagConstraints.EAST;
        constraint.insets = new Insets(4, 4, 4, 4);
        return constraint;
    }

    /** Initialize GUI. */
    private void initialize() {

        // Remove all components
        removeAll();

        // Set the main layout manager
        setLayout(new SwitchPanelLayout());

        // Create the chart panel and the numerical panel
        JPanel tmpPanel = createChartAndBarPanel();
        // The CENTER and SOUTH constraints are passed to the SwitchPanelLayout that replaced the
        // BorderLayout set in the constructor.
        add(new SwitchPanel(tmpPanel), BorderLayout.CENTER);

        tmpPanel = createNumericalPanel();
        add(new SwitchPanel(tmpPanel, true), BorderLayout.SOUTH);

        initializeTextLabels();
    }

    private JPanel createChartAndBarPanel() {

        JPanel tmpPanel = new JPanel(new GridBagLayout());

        // Add processor load bar
        AbstractAspectView processorLoadBar =
                AspectViewFactory.createAspectView(getConnectorModel(),
                processorLoadAspectViewClass == null ?
                (processorLoadAspectViewClass =
                loadClassByName("com.lansatra.console.view.ProcessorLoadAspectView")) :
                processorLoadAspectViewClass);
        // Extra width is shared by weightx, 0.5 for the bar against 4.0 for the chart. For
        // example, 90 spare pixels give the bar 10 and the chart 80.
        tmpPanel.add(processorLoadBar, new GridBagConstraints(
                0,  0, 1, 1, 0.5, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

        // Add processor load chart
        m_processorLoadChart = AspectViewFactory.createAspectView(getConnectorModel(),
                processorChartAspectViewClass == null ?
                (processorChartAspectViewClass = loadClassByName("com.lansatra.console.view.ProcessorChartAspectView")) :
                processorChartAspectViewClass);
        tmpPanel.add(m_processorLoadChart, new GridBagConstraints(
                1, 0, 1, 1, 4.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

        return tmpPanel;
    }

    private JPanel createNumericalPanel() {

        JPanel numericalPanel = new JPanel();
        // Grid columns are 0 for the legend swatch, 1 for the caption and 2 for the value. Each
        // row's last add post-increments rowCount, so the three components of a row share an index
        // and rows run 0, 1, 2. Row 0 has no swatch.
        int rowCount = 0;

        // Create the label for processor load
        // and bar that keeps the color of the line
        JPanel cpuLegendPanel = new JPanel();
        cpuLegendPanel.setBackground(Color.green);
        cpuLegendPanel.setBorder(new EtchedBorder());

        // Create the label for the VM load
        // and a bar that keeps the color of the line
        JPanel vmLegendPanel = new JPanel();
        vmLegendPanel.setBackground(Color.yellow);
        vmLegendPanel.setBorder(new EtchedBorder());

        // The panel to hold the items
        numericalPanel.setLayout(new GridBagLayout());

        // Display information about the number of processors available
        numericalPanel.add(m_processorCountCaption, createCaptionGridBagConstraint(1, rowCount));
        // The increment belongs on the last component of the row. Moving it earlier splits the row
        // across two grid rows.
        numericalPanel.add(getProcessorCountLabel(), createLabelGridBagConstraint(2, rowCount++));

        // Display information about the processor load
        numericalPanel.add(cpuLegendPanel,
                new GridBagConstraints(0, rowCount, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));
        numericalPanel.add(m_processorLoadCaption, createCaptionGridBagConstraint(1, rowCount));
        numericalPanel.add(getProcessorLoadLabel(), createLabelGridBagConstraint(2, rowCount++));

        // Display information about the VM CPU load
        numericalPanel.add(vmLegendPanel,
                new GridBagConstraints(0, rowCount, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));
        numericalPanel.add(m_vmCpuLoadCaption, createCaptionGridBagConstraint(1, rowCount));
        numericalPanel.add(getVmCpuLoadLabel(), createLabelGridBagConstraint(2, rowCount++));

        return numericalPanel;
    }


    /** Initialize the text labels.
     For the initial Text Labels to be displayed, they need to be
     updated initially from the last known aspect values.
     */
    private void initializeTextLabels(){
        // Update labels with initial value.
        getProcessorCountLabel().setText(AspectViewToolkit.filteredLongRepresentation(
                m_processorCountAspect.getLastAspectEvent(), 2));
        // The second argument must match the one used by the matching listener in
        // initializeAspects, so that the initial text and later updates are formatted alike.
        getProcessorLoadLabel().setText(AspectViewToolkit.filteredLongRepresentation(
                m_processorLoadAspect.getLastAspectEvent(), 3));
        getVmCpuLoadLabel().setText(AspectViewToolkit.filteredLongRepresentation(
                m_vmCpuLoadAspect.getLastAspectEvent(), 3));
    }


    /** Initialize listening aspects. */
    private void initializeAspects() {

        // Initialize the JVM CPU load and display it numerically
        m_vmCpuLoadAspect = (JvmAbsoluteCpuLoadAspect)AspectFactory.getAspect(
                jvmAbsoluteCpuLoadAspectClass == null ?
                (jvmAbsoluteCpuLoadAspectClass =
                loadClassByName("com.lansatra.console.aspect.impl.JvmAbsoluteCpuLoadAspect")) :
                jvmAbsoluteCpuLoadAspectClass, getConnectorModel());
        // The event value is cast to Number, so an aspect delivering any other type throws
        // ClassCastException inside the listener.
        m_vmCpuLoadAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(AspectEvent event) {
                getVmCpuLoadLabel().setText(AspectViewToolkit.filteredLongRepresentation(
                        (Number)event.getValue(), 3));
            }
        });


        // Initialize the number of processors and display it numerically
        m_processorCountAspect = (CpuCountAspect)AspectFactory.getAspect(
                cpuCountAspectClass == null ?
                (cpuCountAspectClass =
                loadClassByName("com.lansatra.console.aspect.impl.CpuCountAspect")) :
                cpuCountAspectClass, getConnectorModel());
        m_processorCountAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(AspectEvent event) {
                getProcessorCountLabel().setText(AspectViewToolkit.filteredLongRepresentation(
                        (Number)event.getValue(), 2));
            }
        });

        // Initialize the system processor load aspect and display it numerically
        m_processorLoadAspect = (CpuLoadAspect)AspectFactory.getAspect(
                cpuLoadAspectClass == null ?
                (cpuLoadAspectClass =
                loadClassByName("com.lansatra.console.aspect.impl.CpuLoadAspect")) :
                cpuLoadAspectClass, getConnectorModel());
        m_processorLoadAspect.addAspectChangeListener(new AspectChangeListener() {

            public void onAspectChange(AspectEvent event) {
                getProcessorLoadLabel().setText(AspectViewToolkit.filteredLongRepresentation(
                        (Number)event.getValue(), 3));
            }
        });
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside field
     * initializers and expressions without a try block. Only the message is kept, not the cause.
     */
    static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

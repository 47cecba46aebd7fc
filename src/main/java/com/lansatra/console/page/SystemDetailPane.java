/*
 * Builds and maintains a Swing detail pane that shows a connected process's garbage collection
 * system, JVM uptime, connection uptime, thread count and system properties, plus a row of
 * per-processor affinity toggle buttons. The constructor first creates one aspect per data source
 * through AspectFactory and attaches a change listener to each. It then builds the panels, seeding
 * the labels from each aspect's last event, and finally applies the console mode. After that,
 * aspect listeners push new values straight into the labels, text area and buttons. Pressing a
 * processor button sends the selected mask to the process and re-queries the actual affinity. The
 * m_isWindows flag, written by isWindows and read by updateToggleButtons, decides whether the
 * buttons can be used.
 */
package com.lansatra.console.page;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Debug;
import com.lansatra.common.util.GarbageCollectorChangeEventWrapper;
import com.lansatra.common.util.GarbageCollectorStrategyWrapper;
import com.lansatra.common.util.NativeToolkit;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.ConnectionUptimeAspect;
import com.lansatra.console.aspect.impl.GarbageCollectionStrategyChangeAspect;
import com.lansatra.console.aspect.impl.JvmUptimeAspect;
import com.lansatra.console.aspect.impl.ProcessAffinityAspect;
import com.lansatra.console.aspect.impl.SystemPropertiesAspect;
import com.lansatra.console.aspect.impl.TotalThreadsAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.AspectViewToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Detail pane with a package-private constructor, so instances are created from within this
 * package with the connector model to observe.
 */
public final class SystemDetailPane extends AbstractDetailPane {

    // PUBLIC CONSTANTS

    public static final String TAB_NAME = "System";
    public static final String TAB_TOOLTIP = "JRockit system information";
    /**
     * Assigned in the static initializer through loadClass, so a missing class makes class
     * initialization fail with NoClassDefFoundError rather than leaving the field null.
     */
    public static final Class CONSOLE_PAGE_CLASS;


    // PRIVATE MEMBERS

    private static final Icon ACTIVE_CPU_ICON;
    /**
     * The icons come in enabled/disabled pairs: active for mask entry 1, inactive for 0, unknown
     * for any other value or no mask. The disabled variant shows while the buttons are disabled on
     * non-Windows hosts.
     */
    private static final Icon ACTIVE_DISABLED_CPU_ICON;
    private static final Icon INACTIVE_CPU_ICON;
    private static final Icon INACTIVE_DISABLED_CPU_ICON;
    private static final Icon UNKNOWN_CPU_ICON;
    private static final Icon UNKNOWN_DISABLED_CPU_ICON;

    /**
     * Action commands that ButtonHandler dispatches on; every processor toggle button is given
     * COMMAND_SUGGEST_AFFINITY in initProcessorsPanel.
     */
    private static final String COMMAND_GET_AFFINITY = "getAffinity";
    private static final String COMMAND_SUGGEST_AFFINITY = "suggestAffinity";

    /**
     * Key searched for in the filtered system properties text by isWindows.
     */
    private static final String OS_NAME_PROPERTY = "os.name";
    /**
     * Shown in the affinity note whenever the connector model reports no connection, whatever the
     * operating system.
     */
    private static final String DISCONNECTED_AFFINITY_TEXT = "Select buttons" +
        " to suggest the CPU affinity for the JRockit process" +
        " (disconnected).";

    /**
     * The combo box holds these exact constant objects, which is what lets useVerbatimProperties
     * compare the selection by identity.
     */
    private static final String PARSED_PROPERTIES = "Parsed";
    private static final String VERBATIM_PROPERTIES = "Verbatim";

    private boolean m_isInitialized = false;
    private boolean m_isConnected = false;
    /**
     * Last result of isWindows, false until a properties event arrives; updateToggleButtons(int[],
     * boolean) reapplies it so rebuilt buttons keep the right enabled state.
     */
    private boolean m_isWindows = false;

    private GarbageCollectionStrategyChangeAspect m_gcStrategyChangeAspect;
    private JvmUptimeAspect      m_uptimeAspect;
    private ConnectionUptimeAspect      m_connectionUptimeAspect;
    private SystemPropertiesAspect m_systemPropertiesAspect;
    private ProcessAffinityAspect m_processAffinityAspect;
    private TotalThreadsAspect m_threadsAspect;

    private JLabel m_threadsLabel;
    private JLabel m_gcSystemLabel;
    private JLabel m_jrockitUptimeLabel;
    private JLabel m_connectionUptimeLabel;
    private JScrollPane m_systemPropertiesPane;
    private JTextArea m_systemPropertiesArea;

    private JLabel m_gcSystemCaption =
        new JLabel("Garbage collection system:");
    private JLabel m_jrockitUptimeCaption =
        new JLabel("JRockit has been running for:");
    private JLabel m_connectionUptimeCaption =
            new JLabel("Management Console has been connected for:");
    private JLabel m_systemPropertiesCaption =
        new JLabel("System properties:");
    private JLabel m_threadsCaption =
        new JLabel("Total number of running threads:");

    /**
     * Starts with the disconnected text and is rewritten by updateToggleButtons(boolean) after
     * each button refresh.
     */
    private JLabel m_affinityNoteCaption =
        new JLabel("Select buttons to suggest the CPU affinity for the JRockit process (disconnected).");

    private JPanel m_affinityPanel;
    private JPanel m_processorsPanel;
    /**
     * Null until initProcessorsPanel runs with a positive count; afterwards its length equals the
     * processor count of the latest mask that caused a rebuild.
     */
    private JToggleButton[] m_processorToggleButtons;
    /**
     * One shared handler instance, so initProcessorsPanel can detach it from the old buttons
     * before creating new ones.
     */
    private ButtonHandler m_buttonHandler = new ButtonHandler();

    /**
     * True only in "jrockit" mode, where the GC label shows the strategy's full description
     * instead of the short name.
     */
    private boolean m_showFullGCSystemInfo = false;
    private static final Object[] COMBO_ENTRIES =
        {PARSED_PROPERTIES, VERBATIM_PROPERTIES};
    /**
     * Its action listener is added lazily on the first call of getSystemPropertiesArea, not here.
     */
    private JComboBox m_systemPropertiesRendering =
        new JComboBox(COMBO_ENTRIES);

    /**
     * Class initializer.
     */
    static
    {
        // Every constant is resolved by class name through loadClass; the icon images are
        // resources located next to ResourceAnchor.
        CONSOLE_PAGE_CLASS = loadClass("com.lansatra.console.page.ConsolePage");
        ACTIVE_CPU_ICON = new ImageIcon(
            loadClass("com.lansatra.console.resource.ResourceAnchor")
                      .getResource("cpu_green.gif"));
        ACTIVE_DISABLED_CPU_ICON = new ImageIcon(
            loadClass("com.lansatra.console.resource.ResourceAnchor")
                      .getResource("cpu_green_disabled.gif"));
        INACTIVE_CPU_ICON = new ImageIcon(
            loadClass("com.lansatra.console.resource.ResourceAnchor")
                      .getResource("cpu_red.gif"));
        INACTIVE_DISABLED_CPU_ICON= new ImageIcon(
            loadClass("com.lansatra.console.resource.ResourceAnchor")
                      .getResource("cpu_red_disabled.gif"));
        UNKNOWN_CPU_ICON = new ImageIcon(
            loadClass("com.lansatra.console.resource.ResourceAnchor")
                      .getResource("cpu_unknown.gif"));
        UNKNOWN_DISABLED_CPU_ICON = new ImageIcon(
            loadClass("com.lansatra.console.resource.ResourceAnchor")
                      .getResource("cpu_unknown_disabled.gif"));
    }

    SystemDetailPane(final ConnectorModel connectorModel) {
        super(connectorModel);
        registerAspects();
        // Aspects must exist before initialize(), because building the panels reads their last
        // events. The mode is applied afterwards, and applying it re-renders the GC label in the
        // form that the mode calls for.
        initialize();
        // The mode comes from the ManagementConsole singleton, so that instance must exist before
        // the pane is constructed.
        String mode =
            ManagementConsole.getInstance().getModusOperandi();
        setModusOperandi(mode);
    }

    /**
     * Creates the aspects, then gives each one a listener that updates exactly one part of the
     * view. The system properties listener also recomputes the Windows flag and applies it to the
     * buttons.
     */
    private void registerAspects() {
        createAspects();

        m_processAffinityAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                // The affinity value is an int array with one entry per processor; passing true
                // makes the button selection mirror the mask as well as the icons.
                final int[] bitMask = (int[])event.getValue();
                updateToggleButtons(bitMask, true);
            }
        });

        m_gcStrategyChangeAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                getGcSystemLabel().setText(getConvertedGCSystemText(event));
            }
        });

        m_systemPropertiesAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                // The listener renders the filtered representation, and PropertiesHandler
                // re-renders from the raw event value.
                final String props =
                    AspectViewToolkit.filteredObjectRepresentation(
                        event.getValue());
                updateSystemProperties(
                    props, useVerbatimProperties());
                // isWindows stores its result in m_isWindows before the buttons are enabled or
                // disabled with it.
                updateToggleButtons(isWindows(props));
            }
        });

        m_uptimeAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                getJRockitUptimeLabel().setText(humanReadableTime(event));
            }
        });

        m_connectionUptimeAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                getConnectionUptimeLabel().setText(humanReadableTime(event));
            }
        });
        
        m_threadsAspect.addAspectChangeListener(new AspectChangeListener() {
            public void onAspectChange(final AspectEvent event) {
                getThreadsLabel().setText(
                    AspectViewToolkit.filteredObjectRepresentation(event.getValue())
                );
            }
        });
    }

    /**
     * Each aspect is fetched from AspectFactory by class and this pane's connector model; the
     * casts rely on the factory returning an instance of the requested class.
     */
    private void createAspects() {
        m_processAffinityAspect = (ProcessAffinityAspect)AspectFactory.getAspect(
            loadClass("com.lansatra.console.aspect.impl.ProcessAffinityAspect"),
            getConnectorModel());

        m_gcStrategyChangeAspect = (GarbageCollectionStrategyChangeAspect)AspectFactory.getAspect(
            loadClass("com.lansatra.console.aspect.impl.GarbageCollectionStrategyChangeAspect"),
            getConnectorModel());

        m_systemPropertiesAspect = (SystemPropertiesAspect)AspectFactory.getAspect(
            loadClass("com.lansatra.console.aspect.impl.SystemPropertiesAspect"),
            getConnectorModel());

        m_uptimeAspect = (JvmUptimeAspect)AspectFactory.getAspect(
            loadClass("com.lansatra.console.aspect.impl.JvmUptimeAspect"),
            getConnectorModel());

        m_connectionUptimeAspect = (ConnectionUptimeAspect)AspectFactory.getAspect(
            loadClass("com.lansatra.console.aspect.impl.ConnectionUptimeAspect"),
            getConnectorModel());

        m_threadsAspect = (TotalThreadsAspect)AspectFactory.getAspect(
            loadClass("com.lansatra.console.aspect.impl.TotalThreadsAspect"),
            getConnectorModel());
    }

    /**
     * Lays out the text grid above the affinity panel in the north and the properties area in the
     * centre. Because getAffinityPanel and the label getters are lazy, a repeated call reuses the
     * same components.
     */
    private void initialize() {
        removeAll();
        setLayout(new BorderLayout());
        JPanel upperPanel = new JPanel(new BorderLayout());
        upperPanel.add(createTextPanel(), BorderLayout.CENTER);
        upperPanel.add(getAffinityPanel(), BorderLayout.SOUTH);
        add(upperPanel, BorderLayout.NORTH);
        add(createSystemPropertiesPanel(), BorderLayout.CENTER);
        m_isInitialized = true;
    }

    /**
     * Calling getSystemPropertiesArea here, the first time, also registers PropertiesHandler on
     * the combo box and selects the parsed rendering.
     */
    private JPanel createSystemPropertiesPanel() {
        final JPanel systemPropsPanel = new JPanel(new BorderLayout());
        systemPropsPanel.add(
            createSystemPropertiesCaptionPane(), BorderLayout.NORTH);
        getSystemPropertiesPane().setViewportView(getSystemPropertiesArea());
        systemPropsPanel.add(getSystemPropertiesPane(), BorderLayout.CENTER);
        return systemPropsPanel;
    }

    /**
     * Four caption/value rows, with rowCount advanced after each value label. Only the first three
     * values are seeded from last events; the threads label keeps "<unknown>" from createLabel
     * until its first event.
     */
    private JPanel createTextPanel() {
        final JPanel textPanel = new JPanel(new GridBagLayout());
        int rowCount = 0;
        textPanel.add(getGcSystemCaption(), captionNewGridBagConstraint(0, rowCount));
        textPanel.add(getGcSystemLabel(), labelNewGridBagConstraint(1, rowCount++));
        textPanel.add(getJRockitUptimeCaption(), captionNewGridBagConstraint(0, rowCount));
        textPanel.add(getJRockitUptimeLabel(), labelNewGridBagConstraint(1, rowCount++));
        textPanel.add(getConnectionUptimeCaption(), captionNewGridBagConstraint(0, rowCount));
        textPanel.add(getConnectionUptimeLabel(), labelNewGridBagConstraint(1, rowCount++));
        textPanel.add(getThreadsCaption(), captionNewGridBagConstraint(0, rowCount));
        textPanel.add(getThreadsLabel(), labelNewGridBagConstraint(1, rowCount++));
        getGcSystemLabel().setText(
            getConvertedGCSystemText(
                m_gcStrategyChangeAspect.getLastAspectEvent()));
        getJRockitUptimeLabel().setText(
            humanReadableTime(
                m_uptimeAspect.getLastAspectEvent()));
        getConnectionUptimeLabel().setText(
            humanReadableTime(
                m_connectionUptimeAspect.getLastAspectEvent()));
        return textPanel;
    }


    /**
     * Built once and then cached. With no earlier affinity event it shows one placeholder button
     * with the unknown icon; otherwise one button per mask entry, so mask {1,0} gives P1 active
     * and P2 inactive.
     */
    private JPanel getAffinityPanel() {
        if (m_affinityPanel == null) {
            m_affinityPanel = new JPanel(new BorderLayout());

            m_affinityPanel.setBorder(
                new TitledBorder(
                    new EtchedBorder(), "Process Affinity"));

            m_processorsPanel = new JPanel(new FlowLayout());
            final AspectEvent event =
                m_processAffinityAspect.getLastAspectEvent();
            if (event == null) {
                initProcessorsPanel(1);
                updateToggleButtons(null, true);
            } else {
                final int[] bitMask = (int[])event.getValue();
                initProcessorsPanel(bitMask.length);
                updateToggleButtons(bitMask, true);
            }

            JPanel upperPanel = new JPanel();
            upperPanel.add(new JLabel("Processors"));

            JPanel lowerPanel = new JPanel(new FlowLayout());
            lowerPanel.add(m_affinityNoteCaption);
            m_affinityPanel.add(upperPanel, BorderLayout.NORTH);
            m_affinityPanel.add(m_processorsPanel, BorderLayout.CENTER);
            m_affinityPanel.add(lowerPanel, BorderLayout.SOUTH);
        }
        return m_affinityPanel;
    }

    /**
     * Caption cells anchor west and value cells anchor east; both use insets of 4 top, 8 left, 4
     * bottom, 4 right.
     */
    private GridBagConstraints captionNewGridBagConstraint(final int x, final int y) {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 8, 4, 4);
        return constraints;
    }

    private GridBagConstraints labelNewGridBagConstraint(final int x, final int y) {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(4, 8, 4, 4);
        return constraints;
    }

    /**
     * A null event yields "<unknown>"; otherwise the value must be a Number, or the cast throws
     * ClassCastException.
     */
    private String humanReadableTime(final AspectEvent event) {
        if (event == null) {
            return "<unknown>";
        } else {
            Object value = event.getValue();
            return AspectViewToolkit.filteredElapsedTimeRepresentation((Number)value);
        }
    }

    /**
     * Every value label starts as "<unknown>" and right-aligned until its aspect reports.
     */
    private JLabel createLabel(final String name) {
        final JLabel label = new JLabel();
        label.setName(name);
        label.setFont(getLabelFont());
        label.setText("<unknown>");
        label.setForeground(Color.black);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
    }

    /**
     * Clears the panel first. A count of zero or less leaves it empty and keeps the old button
     * array. Otherwise the handler is detached from the old buttons and new ones are created,
     * unselected with the unknown icon; a count of 3 gives P1, P2 and P3.
     */
    private void initProcessorsPanel(final int processorCount) {
        m_processorsPanel.removeAll();
        if (processorCount <= 0) {
            return;
        }

        // Detach the handler from previously created toggle buttons, if any.
        if (m_processorToggleButtons != null) {
            for (int i = 0; i < m_processorToggleButtons.length; i++) {
                m_processorToggleButtons[i].removeActionListener(m_buttonHandler);
            }
        }

        m_processorToggleButtons = new JToggleButton[processorCount];
        for (int i = 0; i < processorCount; i++) {
            m_processorToggleButtons[i] =
                new JToggleButton(
                    new StringBuffer().append("P").append(i + 1).toString(),
                    UNKNOWN_CPU_ICON, false);
            m_processorToggleButtons[i].setActionCommand(COMMAND_SUGGEST_AFFINITY);
            m_processorToggleButtons[i].addActionListener(m_buttonHandler);
            m_processorToggleButtons[i].setToolTipText(
                "Icon indicates whether processor runs JRockit or not");
            m_processorsPanel.add(m_processorToggleButtons[i]);
        }
        m_processorsPanel.repaint();
    }

    private JLabel getGcSystemCaption() {
        return m_gcSystemCaption;
    }

    private JLabel getJRockitUptimeCaption() {
        return m_jrockitUptimeCaption;
    }

    private JLabel getConnectionUptimeCaption() {
        return m_connectionUptimeCaption;
    }

    private JLabel getThreadsCaption() {
        return m_threadsCaption;
    }

    /**
     * The value label getters create their label on first use, so the listeners and
     * createTextPanel always get the same instance.
     */
    private JLabel getGcSystemLabel() {
        if (m_gcSystemLabel == null) {
            m_gcSystemLabel = createLabel("GcSystemLabel");
        }
        return m_gcSystemLabel;
    }

    private JLabel getJRockitUptimeLabel() {
        if (m_jrockitUptimeLabel == null) {
            m_jrockitUptimeLabel = createLabel("JRockitUptimeLabel");
        }
        return m_jrockitUptimeLabel;
    }

    private JLabel getConnectionUptimeLabel() {
        if (m_connectionUptimeLabel == null) {
            m_connectionUptimeLabel = createLabel("ConnectionUptimeLabel");
        }
        return m_connectionUptimeLabel;
    }

    private JLabel getThreadsLabel() {
        if (m_threadsLabel == null) {
            m_threadsLabel = createLabel("ThreadsLabel");
        }
        return m_threadsLabel;
    }

    private JLabel getSystemPropertiesCaption() {
        return m_systemPropertiesCaption;
    }

    private JPanel createSystemPropertiesCaptionPane() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(getSystemPropertiesCaption());
        panel.add(m_systemPropertiesRendering);
        return panel;
    }

    private JScrollPane getSystemPropertiesPane() {
        if (m_systemPropertiesPane == null) {
            m_systemPropertiesPane = new JScrollPane();
        }
        return m_systemPropertiesPane;
    }

    /**
     * First call only: it creates the read-only area, hooks PropertiesHandler to the combo box and
     * selects the parsed rendering.
     */
    private JTextArea getSystemPropertiesArea() {
        if (m_systemPropertiesArea == null) {
            final JTextArea textArea = new JTextArea();
            textArea.setName("SystemPropertiesTextArea");
            textArea.setFont(getLabelFont());
            textArea.setForeground(Color.black);
            textArea.setEditable(false);
            m_systemPropertiesArea = textArea;
            m_systemPropertiesRendering.addActionListener(
                new PropertiesHandler());
            m_systemPropertiesRendering.setSelectedItem(PARSED_PROPERTIES);
        }
        return m_systemPropertiesArea;
    }

    /**
     * Identity comparison against the constant held in the combo's entries.
     */
    private boolean useVerbatimProperties() {
        return m_systemPropertiesRendering.getSelectedItem() == VERBATIM_PROPERTIES;
    }

    /**
     * Builds a mask from the button selection, 1 for selected and 0 otherwise; P1 selected and P2
     * not gives {1,0}. It encodes the mask with NativeToolkit and sends it as "SAFF". On success
     * it re-queries without touching the selection, so the icons show the applied affinity while
     * the user's choice stays. Connection errors go to the GUI manager.
     */
    private void doSuggestAffinity() {
        final int[] bitMask = new int[m_processorToggleButtons.length];
        for (int i = 0; i < m_processorToggleButtons.length; i++) {
            bitMask[i] = m_processorToggleButtons[i].isSelected() ? 1 : 0;
        }
        final String bitMaskString =
            NativeToolkit.encodeBitMaskToString(bitMask);
        try {
            boolean success =
                getConnectorModel().sendCommand("SAFF", bitMaskString);
            if (success) {
                doGetAffinity(false);
            }
        } catch (JRockitConnectionException e) {
            ManagementConsole.getInstance().getGUIManager().handleException(e);
        }
    }

    /**
     * Queries "AFFI" and decodes the reply. A mask whose length differs from the button count is
     * logged and ignored, so the button row is never resized on this path.
     */
    private void doGetAffinity(final boolean updateButtonSelection) {
        try {
            final String bitMaskString =
                getConnectorModel().sendQuery("AFFI");
            final int[] bitMask =
                NativeToolkit.decodeStringToBitMask(bitMaskString);
            if (bitMask.length != m_processorToggleButtons.length) {
                Debug.println("Bit mask length and number of buttons differs. Bitmask = '" + bitMaskString + "', #buttons = " + m_processorToggleButtons.length);
                return;
            }
            updateToggleButtons(bitMask, updateButtonSelection);
        } catch (JRockitConnectionException e) {
            ManagementConsole.getInstance().getGUIManager().handleException(e);
        }
    }

    /**
     * Resizes the button row to the mask when needed. A null mask with no buttons returns at once,
     * and a null mask never triggers a rebuild. With 2 buttons and mask {1,0,1}, the row is
     * rebuilt to 3 buttons.
     */
    private void updateToggleButtons(final int[] bitMask, final boolean updateButtonSelection) {
        // Make sure the processor panel reflects real number of processors.
        if (m_processorToggleButtons == null) {
            if (bitMask == null) {
                return;
            } else {
                initProcessorsPanel(bitMask.length);
            }
        } else {
            if (bitMask != null && m_processorToggleButtons.length != bitMask.length) {
                initProcessorsPanel(bitMask.length);
            }
        }

        // Entry 1 shows active and entry 0 inactive; any other value shows unknown. The selection
        // changes only when updateButtonSelection is true, except that a null mask always clears
        // it.
        for (int i = 0; i < m_processorToggleButtons.length; i++) {
            if (bitMask == null) {
                m_processorToggleButtons[i].setIcon(UNKNOWN_CPU_ICON);
                m_processorToggleButtons[i].setDisabledIcon(UNKNOWN_DISABLED_CPU_ICON);
                m_processorToggleButtons[i].setSelected(false);
            } else {
                if (bitMask[i] == 1) {
                    m_processorToggleButtons[i].setIcon(ACTIVE_CPU_ICON);
                    m_processorToggleButtons[i].setDisabledIcon(ACTIVE_DISABLED_CPU_ICON);
                    if (updateButtonSelection) {
                        m_processorToggleButtons[i].setSelected(true);
                    }
                } else if (bitMask[i] == 0) {
                    m_processorToggleButtons[i].setIcon(INACTIVE_CPU_ICON);
                    m_processorToggleButtons[i].setDisabledIcon(INACTIVE_DISABLED_CPU_ICON);
                    if (updateButtonSelection) {
                        m_processorToggleButtons[i].setSelected(false);
                    }
                } else {
                    m_processorToggleButtons[i].setIcon(UNKNOWN_CPU_ICON);
                    m_processorToggleButtons[i].setDisabledIcon(UNKNOWN_DISABLED_CPU_ICON);
                    if (updateButtonSelection) {
                        m_processorToggleButtons[i].setSelected(false);
                    }
                }
            }
            m_processorToggleButtons[i].updateUI();
        }
        // Reapplies the stored Windows flag, because a rebuild creates enabled buttons.
        updateToggleButtons(m_isWindows);
    }

    /**
     * Enables the buttons only on Windows hosts. The note text depends on whether the connector
     * model reachable through the connection uptime aspect is connected.
     */
    private void updateToggleButtons(final boolean isWindows) {
        for (int i = 0; i < m_processorToggleButtons.length; i++) {
            m_processorToggleButtons[i].setEnabled(isWindows);
        }
        if (m_connectionUptimeAspect.getConnectorModel().isConnected()) {
            m_affinityNoteCaption.setText(
                isWindows ?
                    "Select buttons to suggest the CPU affinity for the JRockit process." :
                    "Affinity selection only available on Windows");
        } else {
            m_affinityNoteCaption.setText(DISCONNECTED_AFFINITY_TEXT);
        }
    }

    /**
     * Finds the first "os.name" in the text and takes a window of at most 20 characters after the
     * key, limited by the text length. It then tests that window case-insensitively for "windows",
     * so "os.name=Windows XP" yields true. The result is also stored in m_isWindows.
     */
    private boolean isWindows(final String props) {
        final boolean isWindows;
        int index = props.indexOf(OS_NAME_PROPERTY);
        if (index < 0) {
            isWindows = false;
        } else {
            index = index + OS_NAME_PROPERTY.length();
            final String osProperty = props.substring(index, Math.min(index + 20, props.length() - 1));
            if (osProperty == null) {
                isWindows = false;
            } else if (osProperty.toLowerCase().indexOf("windows") >= 0) {
                isWindows = true;
            } else {
                isWindows = false;
            }
        }
        m_isWindows = isWindows;
        return isWindows;
    }

    /**
     * "developer" and "jrockit" show the affinity panel and other modes hide it. The GC label is
     * re-rendered at once so it follows the new mode.
     */
    public void setModusOperandi(final String mode) {
        super.setModusOperandi(mode);
        final boolean enable =
            "developer".equals(mode) || "jrockit".equals(mode);
        getAffinityPanel().setVisible(enable);
        if ("jrockit".equals(mode)) {
            m_showFullGCSystemInfo = true;
        } else {
            m_showFullGCSystemInfo = false;
        }
        getGcSystemLabel().setText(
            getConvertedGCSystemText(
                m_gcStrategyChangeAspect.getLastAspectEvent()));
    }

    /**
     * A missing event or value goes to filteredObjectRepresentation(null). Otherwise the target
     * strategy of the change is used: its full description in full mode, or else a short name.
     */
    private String getConvertedGCSystemText(final AspectEvent event) {
        boolean generational = false;
        boolean parSweep     = false;
        boolean parMark      = false;

        GarbageCollectorChangeEventWrapper changeEventWrapper = null;
        if (event != null && event.getValue() != null) {
            changeEventWrapper = (GarbageCollectorChangeEventWrapper)event.getValue();
        }
        if (changeEventWrapper == null) {
            return AspectViewToolkit.filteredObjectRepresentation(null);
        } else {
            final GarbageCollectorStrategyWrapper wrapper =
                changeEventWrapper.getTo();

            if (m_showFullGCSystemInfo) {
                return wrapper.getDescription();
            } else {
                generational =
                    "true".equals(wrapper.getProperties().getProperty("generational"));
                parSweep     =
                    "parallel".equals(wrapper.getProperties().getProperty("sweep"));
                parMark      =
                    "parallel".equals(wrapper.getProperties().getProperty("mark"));
                // Parallel sweep and mark win over generational. Generational true with sweep
                // "parallel" and mark anything else gives "gencon"; neither case gives
                // "singlecon".
                if (parSweep && parMark) {
                    return "parallel";
                } else if (generational) {
                    return "gencon";
                }
                return "singlecon";
            }
        }
    }

    /**
     * Null input shows "<unknown>". If parsing fails, the combo box is switched to verbatim, and
     * PropertiesHandler, registered when the text area was created, then renders the text that
     * way.
     */
    private void updateSystemProperties(final String propertiesString, final boolean verbatim) {
        if (propertiesString == null) {
            getSystemPropertiesArea().setText("<unknown>");
        } else if (verbatim) {
            getSystemPropertiesArea().setText(sortVerbatimProperties(propertiesString));
        } else {
            final String parsedProps = parseAndSortProperties(propertiesString);
            if (parsedProps == null) {
                m_systemPropertiesRendering.setSelectedItem(VERBATIM_PROPERTIES);
            } else {
                getSystemPropertiesArea().setText(parsedProps);
            }
        }
    }

    private String parseAndSortProperties(
         final String propertiesString) {
        final StringReader propsReader = new StringReader(propertiesString);
        final Properties properties = new Properties();
        try {
            properties.load(propsReader);
        } catch (IOException e) {
            ConsoleModel.getInstance().getExceptionHandler().handleException(
                this, e);
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(
                this,
                "The format of the system properties seems to be pre 8.1SP3. " +
                "The console will revert back to verbatim.");
            return null;
        }

        // Keys are sorted and written as "key = value" lines, so "b=2\na=1" becomes "a = 1\nb =
        // 2\n".
        final StringBuffer buffer = new StringBuffer();
        final ArrayList keyList = new ArrayList(properties.keySet());
        Collections.sort(keyList);
        final Iterator iter = keyList.iterator();
        while (iter.hasNext()) {
            final String key = (String)iter.next();
            buffer.append(
                new StringBuffer()
                    .append(key)
                    .append(" = ")
                    .append(properties.getProperty(key))
                    .append("\n").toString());
        }
        return buffer.toString();
    }

    /**
     * Trims each line. Lines starting with '#' are kept first in their original order, and all
     * other lines are sorted and appended, so "#x\nz\na" becomes "#x\na\nz\n". The capacity 140
     * only sizes the list.
     */
    private String sortVerbatimProperties(final String propertiesString) {
        final StringBuffer result = new StringBuffer(propertiesString.length());
        final BufferedReader reader = new BufferedReader(new StringReader(propertiesString));
        final ArrayList strings = new ArrayList(140);
        try {
            String tmp = reader.readLine();
            while (tmp != null) {
                tmp = tmp.trim();
                if (tmp.startsWith("#")) {
                    result.append(tmp);
                    result.append('\n');
                } else {
                    strings.add(tmp);
                }
                tmp = reader.readLine();
            }
        } catch (IOException e) {
            ConsoleModel.getInstance().getExceptionHandler().handleException(
                this, e);
        }
        Collections.sort(strings);
        final Iterator iter = strings.iterator();
        while (iter.hasNext()) {
            result.append(iter.next());
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * Loads a class by name.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so that static initializers can call this
            // method without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // INNER CLASSES

    class ButtonHandler implements ActionListener {
        /**
         * Getting the affinity refreshes both icons and selection, while suggesting sends the
         * current selection as the new affinity.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e.getActionCommand() == COMMAND_GET_AFFINITY) {
                doGetAffinity(true);
            } else if (e.getActionCommand() == COMMAND_SUGGEST_AFFINITY) {
                doSuggestAffinity();
            }
        }
    }

    class PropertiesHandler implements ActionListener {
        /**
         * Re-renders the last properties event in the now-selected form, or "<unknown>" when no
         * event exists; the value is cast to String.
         */
        public void actionPerformed(final ActionEvent e) {
            final AspectEvent event = m_systemPropertiesAspect.getLastAspectEvent();
            updateSystemProperties(
                event == null ? null : (String)event.getValue(),
                useVerbatimProperties());
        }
    }

}

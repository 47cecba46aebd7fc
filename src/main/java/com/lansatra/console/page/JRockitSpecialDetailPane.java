/*
 * Shows a running list of methods reported as compiled in the connected JVM, fed by a
 * MethodCompiledAspect obtained from AspectFactory for this pane's connector model. The pane
 * registers itself as the aspect's listener, and Start and Stop switch the aspect's updating on or
 * off. Each aspect event appends timestamped lines to a CircularArray sized MAX_METHODS_SHOWN and
 * rewrites the text area from it, while Clear empties it. Every read or write of that array holds
 * its monitor, so iteration never interleaves with add or clear.
 */
package com.lansatra.console.page;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.MethodCompiledAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.CircularArray;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Listens for aspect events itself, so onAspectChange is the only path by which new method lines
 * reach the display.
 */
public final class JRockitSpecialDetailPane extends AbstractDetailPane implements AspectChangeListener {
    public static final String TAB_NAME = "JRockit Special";
    public static final String TAB_TOOLTIP = "Special JRockit developer information";

    public static final Class CONSOLE_PAGE_CLASS = ConsolePage.class;
    private static final String COMMAND_START = "start";
    private static final String COMMAND_STOP = "stop";
    private static final String COMMAND_CLEAR = "clear";
    /**
     * Size passed to the CircularArray that holds the displayed lines.
     */
    private static final int MAX_METHODS_SHOWN = 40;
    private MethodCompiledAspect m_methodCompiledAspect;
    private JButton m_startButton;
    private JButton m_stopButton;
    private JButton m_clearButton;
    private JPanel m_buttonPanel;
    private JScrollPane m_compiledMethodsPane = new JScrollPane();
    private JTextArea m_compiledMethodsArea;
    private JLabel m_compiledMethodsCaption = new JLabel("Compiled methods:");
    private ButtonHandler m_buttonHandler = new ButtonHandler();
    // a display list for compiled methods
    private final CircularArray m_displayedMethods = new CircularArray(MAX_METHODS_SHOWN);

    /**
     * A new page for (JRockit)special debugging purposes
     */
    JRockitSpecialDetailPane(ConnectorModel connectorModel) {
        super(connectorModel);
        setName("CompiledMethodsPageUI");
        setLayout(new BorderLayout());
        // registerAspects sets m_methodCompiledAspect, which doStart and doStop read when their
        // buttons are pressed.
        registerAspects();
        initialize();
    }

    /**
     * The event value is cast to a MethodIdentifier array; a null value is ignored, and otherwise
     * each method is added with the event's single timestamp before the text area is rewritten
     * once for the whole batch.
     */
    public void onAspectChange(AspectEvent event) {
        MethodIdentifier[] methods = (MethodIdentifier[]) event.getValue();
        if (methods == null) {
            return;
        }
        for (int i = 0; i < methods.length; i++) {
            addMethodToDisplay(event.getTimestamp(), methods[i]);
        }
        updateDisplay();
    }

    /**
     * Built lazily; the initial states, Start on and Stop and Clear off, match a pane that is not
     * listening and has nothing to clear.
     */
    private JPanel getButtonPanel() {
        if (m_buttonPanel == null) {
            m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            m_startButton = UIToolkit.createButton("Start", COMMAND_START, m_buttonHandler);
            m_startButton.setEnabled(true);
            m_stopButton = UIToolkit.createButton("Stop", COMMAND_STOP, m_buttonHandler);
            m_stopButton.setEnabled(false);
            m_clearButton = UIToolkit.createButton("Clear", COMMAND_CLEAR, m_buttonHandler);
            m_clearButton.setEnabled(false);
            m_buttonPanel.add(m_startButton);
            m_buttonPanel.add(m_stopButton);
            m_buttonPanel.add(m_clearButton);
        }
        return m_buttonPanel;
    }

    /**
     * Read-only text area using the pane's label font; updateDisplay replaces its whole text each
     * time rather than appending.
     */
    private JTextArea getCompiledMethodsArea() {
        if (m_compiledMethodsArea == null) {
            JTextArea textArea = new JTextArea();
            textArea.setName("CompiledMethodsTextArea");
            textArea.setFont(getLabelFont());
            textArea.setText("");
            textArea.setForeground(Color.black);
            textArea.setEditable(false);
            m_compiledMethodsArea = textArea;
        }
        return m_compiledMethodsArea;
    }

    private JLabel getCompiledMethodsCaption() {
        return m_compiledMethodsCaption;
    }

    private JScrollPane getCompiledMethodsPane() {
        return m_compiledMethodsPane;
    }

    private void setMethodCompiledAspect(MethodCompiledAspect methodCompiledAspect) {
        m_methodCompiledAspect = methodCompiledAspect;
    }

    private MethodCompiledAspect getMethodCompiledAspect() {
        return m_methodCompiledAspect;
    }

    /**
     * Formats a line as the timestamp, a tab and the method's human-readable name, so timestamp
     * 1500 and name N give 1500, tab, N; adding any line enables Clear.
     */
    private void addMethodToDisplay(long timestamp, MethodIdentifier method) {
        String description = new StringBuffer()
                .append(timestamp)
                .append("\t")
                .append(method.getHumanReadable())
                .toString();
        synchronized (m_displayedMethods) {
            m_displayedMethods.add(description);
        }
        m_clearButton.setEnabled(true);
    }

    /**
     * Disables Clear first, empties the list under its lock and rewrites the text area, which then
     * becomes empty.
     */
    private void doClear() {
        m_clearButton.setEnabled(false);
        synchronized (m_displayedMethods) {
            m_displayedMethods.clear();
        }
        updateDisplay();
    }

    /**
     * Turns on the aspect's updates and swaps which of Start and Stop is enabled; doStop is the
     * exact inverse.
     */
    private void doStart() {
        getMethodCompiledAspect().setUpdating(true);
        ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("Compiled methods listening started");
        m_stopButton.setEnabled(true);
        m_startButton.setEnabled(false);
    }

    private void doStop() {
        getMethodCompiledAspect().setUpdating(false);
        ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("Compiled methods listening stopped.");
        m_stopButton.setEnabled(false);
        m_startButton.setEnabled(true);
    }

    /**
     * Removes any existing children, then lays out the caption above the scrolled text area in the
     * center, with the button row at the bottom.
     */
    private void initialize() {
        removeAll();
        setLayout(new BorderLayout());
        JPanel compiledMethodsPanel = new JPanel(new BorderLayout());
        compiledMethodsPanel.add(getCompiledMethodsCaption(), BorderLayout.NORTH);
        getCompiledMethodsPane().setViewportView(getCompiledMethodsArea());
        compiledMethodsPanel.add(getCompiledMethodsPane(), BorderLayout.CENTER);
        add(compiledMethodsPanel, BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * The factory is asked for the MethodCompiledAspect for this connector model and the result is
     * cast to that class; registering this pane routes the aspect's events to onAspectChange.
     */
    private void registerAspects() {
        setMethodCompiledAspect((MethodCompiledAspect)
                AspectFactory.getAspect(MethodCompiledAspect.class, getConnectorModel()));
        getMethodCompiledAspect().addAspectChangeListener(this);
    }

    /**
     * Updates the compiled methods display
     */
    private void updateDisplay() {
        // The text is assembled while holding the list's lock, one line per stored entry each
        // ending in a newline, and setText is called only after the lock is released.
        StringBuffer buffer = new StringBuffer();
        synchronized (m_displayedMethods) {
            for (Iterator i = m_displayedMethods.iterator(); i.hasNext();) {
                String thisMethod = (String) i.next();
                buffer.append(thisMethod);
                buffer.append("\n");
            }
        }
        getCompiledMethodsArea().setText(buffer.toString());
    }

    /**
     * Routes the three command constants to doStart, doStop and doClear; any other command falls
     * through without effect.
     */
    class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand() == COMMAND_START) {
                doStart();
                return;
            }
            if (e.getActionCommand() == COMMAND_STOP) {
                doStop();
                return;
            }
            if (e.getActionCommand() == COMMAND_CLEAR) {
                doClear();
                return;
            }
        }
    }

}

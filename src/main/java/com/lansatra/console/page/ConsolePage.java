package com.lansatra.console.page;

import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.widget.SwitchPanelLayout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Contains a number of DetailPanes in a gui component which is suitable for a
 * Tab in a tabbed pane.
 * 
 */
public class ConsolePage implements TreeSelectionListener, ChangeListener {
    private final JPanel m_contentPanel;
    private final String m_title;
    private final String m_toolTip;

    private final Class m_detailPaneClass;

    private final List m_detailPaneWrappers = new LinkedList();

    /**
     * Constructor. Only subclasses are allowed to instantiate this class.
     * 
     * @param detailPaneClass
     *            The class of this TabPane. This class MUST be a subclass of
     *            AbstractDetailPane.
     * @param title
     *            The text shown in the tab for this component
     * @param toolTip
     *            The tool tip shown in the tab for this component
     */
    ConsolePage(Class detailPaneClass, String title, String toolTip) {
        // Called reflectively by ConsolePageFactory with (Class, String, String); a subclass must
        // keep exactly this parameter list.
        m_title = title;
        m_detailPaneClass = detailPaneClass;
        m_toolTip = toolTip;
        m_contentPanel = new JPanel(new SwitchPanelLayout());
        // Both registrations call updateDetailPaneList, so every page rebuilds on each browser
        // selection or model change, whether or not its tab is showing.
        ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().addTreeSelectionListener(this);
        ManagementConsole.getInstance().getConsoleModel().getBrowserModel().addChangeListener(this);
    }

    /**
     * Get the tab contents.
     * 
     * @return The swing component representing the tab contents
     */
    public JPanel getContentPanel() {
        return m_contentPanel;
    }

    /**
     * Get the DetailPane class instantiated by this TabPane.
     * 
     * @return This tabs DetailPane class.
     */
    public Class getDetailPaneClass() {
        return m_detailPaneClass;
    }

    /**
     * Add this TabPane to a tabbed pane.
     * 
     * @param tabbedPane
     *            Add this tab to this tabbed pane.
     */
    public void addToTab(JTabbedPane tabbedPane) {
        tabbedPane.addTab(m_title, null, m_contentPanel, m_toolTip);
    }

    public void stateChanged(ChangeEvent e) {
        updateDetailPaneList();
        m_contentPanel.revalidate();
        m_contentPanel.repaint();
    }

    /**
     * Forces the class to update the contents of this TabPane. This call does
     * almost the same as <code>stateChanged</code> and
     * <code>valueChanged</code>.
     */
    public void updateDetailPaneList() {
        // Wrappers are cached in ConsolePageFactory, so clearing here only detaches them; the same
        // instances are added back below.
        m_contentPanel.removeAll();
        m_detailPaneWrappers.clear();

        // Populate the panel with detail pane currently selected
        // connection(s).
        List connectors = ManagementConsole.getInstance().getConsoleModel()
                .getBrowserSelectionModel().getSelectionAsConnectionList();
        // A single selected connection is always shown, even if disconnected. The
        // show-only-connected filter applies only to zero or several connections; an empty
        // selection leaves the panel empty.
        if (connectors.size() == 1) {
            addDetailPane(getDetailPaneClass(), (ConnectorModel) connectors
                    .get(0));
        } else {
            Iterator i = connectors.iterator();
            while (i.hasNext()) {
                ConnectorModel connector = (ConnectorModel) i.next();
                if (ConsolePageContainer.getInstance().isShowOnlyConnected()
                        && !connector.isConnected()) {
                    // Do not add disconnected connections to the
                    // details lists when we're in the show only
                    // connected mode.
                    continue;
                }
                addDetailPane(getDetailPaneClass(), connector);
            }
        }
    }

    public void valueChanged(TreeSelectionEvent e) {
        updateDetailPaneList();
        m_contentPanel.revalidate();
        m_contentPanel.repaint();
    }

    /**
     * Add a detail pane to this tab.
     * 
     * @param connector
     *            This is the connection that should apply to the detail pane.
     */
    protected void addDetailPane(Class detailPaneClass, ConnectorModel connector) {
        // Returns the cached wrapper for this class and connector if one exists, so reselecting a
        // connection restores the same pane and its state.
        DetailPaneWrapper newDetailPaneWrapper = ConsolePageFactory
                .createDetailPaneWrapper(detailPaneClass, connector);
        m_detailPaneWrappers.add(newDetailPaneWrapper);
        m_contentPanel.add(newDetailPaneWrapper);
    }
}

package com.lansatra.console.page;

import com.lansatra.common.util.Debug;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.util.ModusAwareComponent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The ConsolePage container is the actual datamodel that decides which
 * ConsolePage is shown and how. It is also responsible for filling up the model
 * with the contents of the current tae.
 *  
 */
public final class ConsolePageContainer implements ChangeListener,
        TreeSelectionListener, ModusAwareComponent {

    /** List pf Consolepage currently displayed */
    private final List m_pages = new LinkedList();

    /** The tabbed pane used to display this datamodel */
    private final JTabbedPane m_tabbedPane = new JTabbedPane(SwingConstants.TOP);

    /** The modus operandi that is active */
    private String m_modusOperandi;

    /** The "show only connected" property for this container */
    private boolean m_showOnlyConnected;

    /** Singleton class instance */
    private static ConsolePageContainer m_instance;

    /** Cached admin pages */
    private static final ConsolePage[] ADMINISTRATOR_PAGES = {
            ConsolePageFactory.createConsolePage(OverviewDetailPane.class),
            ConsolePageFactory.createConsolePage(MemoryDetailPane.class),
            ConsolePageFactory.createConsolePage(ProcessorDetailPane.class),
            ConsolePageFactory.createConsolePage(SystemDetailPane.class),
            ConsolePageFactory.createConsolePage(NotificationEditorDetailPane.class),
    };

    /** Cached developer pages */
    private static final ConsolePage[] DEVELOPER_PAGES = {
            ConsolePageFactory.createConsolePage(MethodProfilerDetailPane.class),
            ConsolePageFactory.createConsolePage(ExceptionCountDetailPane.class),
            ConsolePageFactory.createConsolePage(MemoryLeakPane.class),
    };

    /** Cached JRockit pages */
    private static final ConsolePage[] JROCKIT_PAGES = {
            ConsolePageFactory.createConsolePage(JRockitSpecialDetailPane.class),};

    /** Singleton pattern => private constructor */
    private ConsolePageContainer() {
        // Build the tab list for the current modus operandi.
        m_modusOperandi = ManagementConsole.getInstance().getModusOperandi();
        // Must run after m_modusOperandi is set, because updateTabList calls equals on it. It also
        // runs before the change listener is added, so the tab rebuild here fires no stateChanged
        // back into this object.
        updateTabList();

        // Make sure that the tab container monitors selections in the
        // browser tree so that we can update our tabbed contents.
        ManagementConsole.getInstance().getConsoleModel()
                .getBrowserSelectionModel().addTreeSelectionListener(this);
        // Switching tabs rebuilds only the newly selected page's detail list.
        m_tabbedPane.addChangeListener(this);
    }

    /**
     * Returns the singleton instance of the console page container.
     * 
     * @return The singleton container object.
     */
    public static ConsolePageContainer getInstance() {
        if (m_instance == null) {
            m_instance = new ConsolePageContainer();
        }
        return m_instance;
    }

    /**
     * Should be called when the user selects a detail pane type to show.
     * @param detailPaneClass
     */
    public void setSelectedTab(Class detailPaneClass) {
        // Find index of tab displaying the specified class.
        Iterator i = m_pages.iterator();
        while (i.hasNext()) {
            ConsolePage page = (ConsolePage) i.next();
            // Matched by class; the first page showing that class wins. If nothing matches, the
            // current tab is kept and only a debug line is logged.
            if (page.getDetailPaneClass().equals(detailPaneClass)) {
                getTabbedPane().setSelectedComponent(page.getContentPanel());
                return;
            }
        }

        Debug
                .println("Error: detail pane class not currently displayed: "
                        + detailPaneClass);
    }
    
    /**
     * Method involved when the modus operandi changes. This will affect visibility on some DetailPanes.
     * 
     * @param modusOperandi The modus operandi to set
     */
    public void setModusOperandi(String modusOperandi) {
        // Store first: updateTabList reads this field.
        m_modusOperandi = modusOperandi;

        // Change the tab offerings now when we know that the modus operandi
        // is known.
        updateTabList();

        // Propagate changes in modus operandi to our detail panes.
        Iterator i = ConsolePageFactory.getAllDetailPaneWrapper().iterator();
        // Reaches every wrapper ever created, including those on tabs the new mode hides, so they
        // already know the mode if shown later.
        while(i.hasNext()) {
            DetailPaneWrapper detailPaneHolder = (DetailPaneWrapper) i.next();
            detailPaneHolder.setModusOperandi(modusOperandi);
        }
    }

    /**
     * Set the <code>showOnlyConnected</code> property. When
     * <code>showOnlyConnected</code> is true, all detail panes will only
     * display the connecions that are currently connected.
     * 
     * @param showOnlyConnected
     *            True if this container should show only connected processes.
     */
    public void setShowOnlyConnected(boolean showOnlyConnected) {
        m_showOnlyConnected = showOnlyConnected;
        // Refreshes only the visible page; other pages apply the flag on their next rebuild.
        displayedTabChanged();
    }

    /**
     * Returns true if this container only shows connected processes
     * @return true if this container only shows connected processes.
     */
    public boolean isShowOnlyConnected() {
        return m_showOnlyConnected;
    }

    /**
     * Returns the tabbed pane used to display this datamodel
     * 
     * @return The tabbed pane used to display this data model.
     */
    public JTabbedPane getTabbedPane() {
        return m_tabbedPane;
    }

    // ((javax.swing.event.ChangeListener)) //////////////////////////////

    public void stateChanged(ChangeEvent e) {
        displayedTabChanged();
    }

    // ((javax.swing.event.TreeSelectionListener)) //////////////////////////////

    public void valueChanged(TreeSelectionEvent e) {
        displayedTabChanged();
    }

    // ((private methods)) //////////////////////////////

    /**
     * Returns the current selected Console Page.
     * 
     * @return The currently selected ConsolePage.
     */
    private ConsolePage getSelectedConsolePage() {
        int index = getTabbedPane().getSelectedIndex();
        // Tab indexes map to m_pages because updateTabList adds tabs in m_pages order. The index
        // is -1 when no tab is selected.
        if (index < 0 || index >= m_pages.size()) {
            return null;
        }
        return (ConsolePage) (m_pages.get(index));
    }

    /**
     * This method is root invoked when a new tab is selected or when the
     * selection in the browser changes.
     */
    private void displayedTabChanged() {
        // Get the current ConsolePage that is selected.
        ConsolePage selectedPage = getSelectedConsolePage();
        if (selectedPage == null) {
            return;
        }
        
        // Update the contents of this ConsolePage.
        selectedPage.updateDetailPaneList();

        // Repaint this ConsolePage container.
        m_tabbedPane.repaint();
    }

    /**
     * Updates the tabbed pane with the pages currently used by this data model.
     */
    private void updateTabList() {
        m_pages.clear();
        // The same cached ConsolePage objects are reused on every rebuild, so their content panels
        // stay identical across mode changes.
        m_pages.addAll(Arrays.asList(ADMINISTRATOR_PAGES));

        // Only "developer" and "jrockit" add pages. Tab order is administrator, then developer,
        // then JRockit; any other mode shows only the five administrator pages.
        if (m_modusOperandi.equals("developer")) {
            // Add also the developer pages to the list of pages.
            m_pages.addAll(Arrays.asList(DEVELOPER_PAGES));
        }

        if (m_modusOperandi.equals("jrockit")) {
            m_pages.addAll(Arrays.asList(DEVELOPER_PAGES));
            m_pages.addAll(Arrays.asList(JROCKIT_PAGES));
        }

        // Add the pages suitable for our current modus operandi
        // to the tab pane.
        ConsolePage oldActivePage = getSelectedConsolePage();
        // Once the change listener is registered, removing and re-adding tabs fires stateChanged,
        // which rebuilds the selected page during this loop.
        m_tabbedPane.removeAll();
        Iterator i = m_pages.iterator();
        while (i.hasNext()) {
            ConsolePage page = (ConsolePage) i.next();
            page.addToTab(m_tabbedPane);
        }

        // If we knew, before the Tab contents was updated, which component that
        // was selected, it would be very nice if that still was active.
        if (oldActivePage != null) {
            try {
                m_tabbedPane.setSelectedComponent(oldActivePage.getContentPanel());
                m_tabbedPane.getSelectedComponent().setVisible(true);
            } catch (IllegalArgumentException ex) {
                // setSelectedComponent throws IllegalArgumentException when the panel is not a
                // tab. Index 0 is always valid, because the administrator pages are always added.
                m_tabbedPane.setSelectedIndex(0);
            }
        } else {
            m_tabbedPane.setSelectedIndex(0);
        }
    }
}

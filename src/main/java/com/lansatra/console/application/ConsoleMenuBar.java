package com.lansatra.console.application;

import com.lansatra.console.useractions.UserActionRegistry;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;

/**
 * 
 * The JMenuBar for the Console.
 * This class contains the basic menues, and the structure of
 * them. 
 *
 */
public class ConsoleMenuBar extends JMenuBar {

	/**
	 * Default Constructor.
	 */
	public ConsoleMenuBar() {
		// The user actions menu is not added here. It appears only after setModusOperandi is
		// called.
		initializeMenu();
	}
	/**
	 * Sets up the menue.
	 * 
	 */
	private void initializeMenu() {
		// The call order fixes the left-to-right order of the menus.
		addConnectionMenu();
		addViewMenu();
		addToolsMenu();
		addHelpMenu();
	}
	/**
	 * 
	 * Adds the Help menue.
	 *
	 */
	private void addHelpMenu() {
		m_helpMenu = createMenu("Help", 'h', new JComponent[] {
				AllUIOperations.ABOUT.getMenuItem() });
		add(m_helpMenu);
	}

	/**
	 * 
	 * Creates the Tools menue.
	 *
	 */
	private void addToolsMenu() {
		m_toolsMenu = createMenu(
				"Tools",
				't',
				new JComponent[] {
						AllUIOperations.PREFERENCES.getMenuItem(),
						new JSeparator(),
						AllUIOperations.THREAD_STACK_DUMP.getMenuItem() });
		add(m_toolsMenu);
	}

	/**
	 * 
	 * Creates the View menue
	 *
	 */
	private void addViewMenu() {
		m_viewMenu = createMenu(
						"View",
						'v',
						new JComponent[] {
								AllUIOperations.VIEW_TOOLBAR.getMenuItem(),
								AllUIOperations.VIEW_STATUSBAR.getMenuItem(),
								new JSeparator(),
								AllUIOperations.VIEW_ONLY_CONNECTED
										.getMenuItem(),
								new JSeparator(),
								getHistoricalDataViewMenu(),
								AllUIOperations.VIEW_NOTIFICATION_APPLICATION_ALERTS.getMenuItem(), 
								new JSeparator(),
								AllUIOperations.VIEW_OVERVIEW.getMenuItem(),
								AllUIOperations.VIEW_MEMORY.getMenuItem(),
								AllUIOperations.VIEW_PROCESSOR.getMenuItem(),
								AllUIOperations.VIEW_SYSTEM.getMenuItem(),
								AllUIOperations.VIEW_PROFILING.getMenuItem(),
								AllUIOperations.VIEW_EXCEPTION_COUNT.getMenuItem(), 
								AllUIOperations.VIEW_NOTIFICATION.getMenuItem(), 
								AllUIOperations.VIEW_JROCKIT_SPECIAL.getMenuItem(),
						});
		add(m_viewMenu);
	}
	/**
	 * 
	 * @return the history view sub menue.
	 */
	private  JMenu getHistoricalDataViewMenu() {
		JMenu menu = createMenu(
				"View Historical Data", 
				'v', 
				new JComponent[] {
						AllUIOperations.VIEW_HISTORICAL_CPU.getMenuItem(),
						AllUIOperations.VIEW_HISTORICAL_GC.getMenuItem(),
						AllUIOperations.VIEW_HISTORICAL_HEAP.getMenuItem()						
				});
		return menu;
	}

	/**
	 * 
	 * Creates the Connection menue.
	 *
	 */
	private void addConnectionMenu() {
		m_connectionMenu = createMenu(
						"Connection",
						'c',
						new JComponent[] {
								AllUIOperations.NEW_FOLDER.getMenuItem(),
								AllUIOperations.NEW_CONNECTION.getMenuItem(),
								new JSeparator(),
								AllUIOperations.CONNECT.getMenuItem(),
								AllUIOperations.DISCONNECT.getMenuItem(),
								new JSeparator(),
								AllUIOperations.REMOVE.getMenuItem(),
								AllUIOperations.PROPERTIES.getMenuItem(),
								new JSeparator(),
								AllUIOperations.EXIT.getMenuItem() });
		add(m_connectionMenu);
	}

	/**
	 * 
	 * Add generated user actions to the menue.
	 *
	 */
	private void addUserActionsMenu(String mode) {
		// The registry may return null for a mode, in which case no user menu is shown. When
		// present, the menu goes after Help.
		m_userMenu = UserActionRegistry.getInstance().getActionsAsMenu(mode);
		if (m_userMenu != null) {
			add(m_userMenu);
		}
	}
	/**
	 * 
	 * Generic menue creator
	 * @param menuText name of the menue
	 * @param mnemonic mnemonic
	 * @param items List of menue components
	 * @return the menue
	 */
	private static JMenu createMenu(String menuText, char mnemonic,
			JComponent[] items) {
		// Items are added in array order, and every menu reports to the status bar through the
		// shared menu listener.
		JMenu menu = new JMenu(menuText);
		menu.setMnemonic(mnemonic);
		for (int i = 0; i < items.length; i++) {
			menu.add(items[i]);
		}
		menu.addMenuListener(ConsoleStatusBar.getMenuMessageHandler());
		return menu;
	}

	/**
	 * 
	 * Replaces the user actions menu with the one for the given mode.
	 * 
	 * @param mode the modus operandi whose user actions are shown
	 */
	public void setModusOperandi(String mode) {
		// The old menu is hidden and removed first, so at most one user actions menu is on the
		// bar. revalidate then lays the bar out again.
		if (m_userMenu != null) {
			m_userMenu.setVisible(false);
			remove(m_userMenu);
		}
		addUserActionsMenu(mode);
		this.revalidate();
	}
	/** The Connection menu. */
	private JMenu m_connectionMenu;
	/** The View menu. */
	private JMenu m_viewMenu;
	/** The Tools menu . */
	private JMenu m_toolsMenu;
	/** The Help menu. */
	private JMenu m_helpMenu;
	/** The menue containing all the user created actions */
	private JMenu m_userMenu;

}

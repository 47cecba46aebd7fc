/*
 * Bundles one console command with its label, mnemonic, icon, shortcut and model action, and
 * builds the Swing widgets that trigger it. Each operation registers itself with AllUIOperations
 * when it is constructed. The toolbar button, menu item and popup item are each created on first
 * request through overridable factory methods and then cached. When a widget that has an action
 * command fires, actionPerformed clears the status bar message and asks AllUIOperations to execute
 * by command string, so this class never invokes m_action itself.
 */
package com.lansatra.console.application;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class UIOperation implements ActionListener {

    private final String m_name;
    private final char m_mnemonic;
    private final String m_description;
    private final String m_iconName;
    private final String m_actionCommand;
    private final KeyStroke m_shortcut;
    /**
     * Only exposed through getAction; nothing in this class calls it.
     */
    private final ModelAction m_action;

    /**
     * Cached widgets, null until their getter first builds them; each getter builds at most one
     * instance.
     */
    private JMenuItem m_menuItem;
    private JMenuItem m_popupMenuItem;
    private AbstractButton m_button;

    //interface shared by all _action_ classes in the UI-operations.
    public interface ModelAction {
        void doAction();
    }

    //interface all UI components present in the GUI for the operations should
    //implement.
    public interface ConsoleOperation {
        public UIOperation getUIOperation();
    }

    private static class ConsoleButton extends JButton
            implements ConsoleOperation {

		private UIOperation m_operation;

		public ConsoleButton(UIOperation operation) {
            m_operation = operation;
        }

        public UIOperation getUIOperation() {
            return m_operation;
        }
    }

    private static class ConsoleMenuItem extends JMenuItem
            implements ConsoleOperation {

		private UIOperation m_operation;

		public ConsoleMenuItem(String text, UIOperation operation) {
            super(text);
            m_operation = operation;
        }

        public UIOperation getUIOperation() {
            return m_operation;
        }
    }

    UIOperation(String name, char mnemonic, String description,
            String actionCommand, String iconName, KeyStroke shortcut,
            ModelAction action) {
        m_name = name;
        m_mnemonic = mnemonic;
        m_description = description;
        m_actionCommand = actionCommand;
        m_iconName = iconName;
        m_shortcut = shortcut;
        m_action = action;
        // Runs before any subclass constructor body, so the registry holds the operation before a
        // subclass has finished setting its own state.
        AllUIOperations.addOperation(this);
    }

    public AbstractButton getToolBarButton() {
        if (m_button == null) {
            m_button = createToolBarButton();
            m_button.setName(getName());
            // Falls back to the "blank" icon when the name is null or its resource is missing; the
            // result is still null if blank.gif is missing too.
            Icon icon = getIcon(getIconName());
            if (icon == null) {
                icon = getIcon("blank");
            }
            m_button.setIcon(icon);
            m_button.setMargin(new Insets(0, 0, 0, 0));
            m_button.setHorizontalTextPosition(SwingConstants.CENTER);
            m_button.setVerticalTextPosition(SwingConstants.BOTTOM);
            m_button.setToolTipText(getName());
            m_button.addMouseListener(ConsoleStatusBar
                    .getToolBarButtonMessageHandler());
            // Without an action command the button is not wired to this listener, so clicking it
            // triggers nothing through this class.
            if (getActionCommand() != null) {
                m_button.setActionCommand(getActionCommand());
                m_button.addActionListener(this);
            }
        }
        return m_button;
    }

    public JMenuItem getMenuItem() {
        if (m_menuItem == null) {
            m_menuItem = createMenuItem(getName());
            if (getActionCommand() != null) {
                m_menuItem.setActionCommand(getActionCommand());
                m_menuItem.addActionListener(this);
                // Unlike the toolbar button there is no blank fallback here, so a missing icon
                // leaves the item without one.
                m_menuItem.setIcon(getMenuIcon());
            }
            if (getShortcut() != null) {
                m_menuItem.setAccelerator(getShortcut());
            }
            m_menuItem.setMnemonic(m_mnemonic);
            m_menuItem.addMouseListener(ConsoleStatusBar
                    .getMenuItemMessageHandler());
        }
        return m_menuItem;
    }
    
    /**
     * Returns an item distinct from the one getMenuItem returns, so both can be shown at once,
     * since a Swing component has a single parent. Unlike getMenuItem it sets no accelerator or
     * mnemonic, and adds the status bar mouse listener only when there is an action command.
     */
    public JMenuItem getPopupMenuItem() {
        if (m_popupMenuItem == null) {
            m_popupMenuItem = createMenuItem(getName());
            if (getActionCommand() != null) {
                m_popupMenuItem.setActionCommand(getActionCommand());
                m_popupMenuItem.addActionListener(this);
                m_popupMenuItem.setIcon(getMenuIcon());
                m_popupMenuItem.addMouseListener(ConsoleStatusBar.getMenuItemMessageHandler());
            }
        }
        return m_popupMenuItem;
    }

    public ModelAction getAction() {
        return m_action;
    }

    public String getActionCommand() {
        return m_actionCommand;
    }

    public String getDescription() {
        return m_description;
    }

    public String getIconName() {
        return m_iconName;
    }

    public String getName() {
        return m_name;
    }

    public KeyStroke getShortcut() {
        return m_shortcut;
    }

    /**
     * Resolves iconName + ".gif" beside the resource anchor class. A null name or a missing
     * resource gives null, which callers take as "no icon".
     */
    protected static Icon getIcon(String iconName) {
        if (iconName == null) {
            return null;
        }

        // Loads and caches the anchor class on the first call. If that class cannot be found,
        // loadClass throws NoClassDefFoundError rather than this method returning null.
        URL url = (resourceAnchorClass == null
                        ? (resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor"))
                        : resourceAnchorClass).getResource(iconName + ".gif");
        if (url == null) {
            return null;
        }
        return new ImageIcon(url);
    }

    protected AbstractButton createToolBarButton() {
        return new ConsoleButton(this);
    }

    protected JMenuItem createMenuItem(String text) {
        return new ConsoleMenuItem(text, this);
    }

    protected Icon getMenuIcon() {
        return getIcon(getIconName());
    }

    /**
     * The event's command string equals this operation's action command, since the listener is
     * only attached when one exists. The command then selects the action inside AllUIOperations.
     */
    public void actionPerformed(ActionEvent e) {
        ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("");
        AllUIOperations.executeAction(e.getActionCommand());
    }
    
    public void setModusOperandi(String mode) {
    	// Does nothing by default; subclasses may override.
    }
    
    /**
     * Null until getIcon first needs it; shared by every operation.
     */
    static Class resourceAnchorClass;
    
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error so callers need not declare it, keeping
			// the original message.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}

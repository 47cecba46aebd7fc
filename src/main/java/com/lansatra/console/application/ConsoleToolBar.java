/*
 * Fills a toolbar with the toolbar buttons of six shared operations in a fixed order; three
 * separators split them into four groups, so on-screen order follows the add calls.
 */
package com.lansatra.console.application;

import javax.swing.JToolBar;

/**
 * A toolbar for the management console.
 */
public class ConsoleToolBar extends JToolBar {

    public ConsoleToolBar() {
        add(AllUIOperations.NEW_FOLDER.getToolBarButton());
        add(AllUIOperations.NEW_CONNECTION.getToolBarButton());
        addSeparator();
        add(AllUIOperations.CONNECT.getToolBarButton());
        add(AllUIOperations.DISCONNECT.getToolBarButton());
        addSeparator();
        add(AllUIOperations.VIEW_ONLY_CONNECTED.getToolBarButton());
        addSeparator();
        add(AllUIOperations.PREFERENCES.getToolBarButton());
    }
}

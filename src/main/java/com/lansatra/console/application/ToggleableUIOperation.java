/*
 * Extends the operation with an on/off state that is mirrored on a toggle toolbar button and a
 * checkbox menu item. The constructor binds the ToggleableModelAction back to this operation and
 * then applies the initial state. When the action runs, it flips the stored flag, pushes the new
 * flag to both widgets, and hands the new value to the subclass through setNewState.
 */
package com.lansatra.console.application;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ToggleableUIOperation extends UIOperation {

    private boolean m_activated;

    public static abstract class ToggleableModelAction implements ModelAction {

		private ToggleableUIOperation m_uiOperation;

		public void setUIOperation(ToggleableUIOperation uiOperation) {
            m_uiOperation = uiOperation;
        }

        public ToggleableUIOperation getUIOperation() {
            return m_uiOperation;
        }

        /**
         * Reads the state before flipping it, so a toggle from false sets true on the operation
         * and both widgets, then passes true to setNewState. Needs setUIOperation to have been
         * called, which the operation's constructor does.
         */
        public void doAction() {
            boolean newState = !getUIOperation().isActivated();
            getUIOperation().setActivated(newState);
            setNewState(newState);
        }

        public abstract void setNewState(boolean newState);
    }

    private static class ConsoleToggleableMenuItem
            extends JCheckBoxMenuItem implements ConsoleOperation {

        private UIOperation m_operation;

        public ConsoleToggleableMenuItem(String text, UIOperation operation) {
            super(text);
            m_operation = operation;
        }

        public UIOperation getUIOperation() {
            return m_operation;
        }
    }

    private static class ConsoleToggleableButton extends JToggleButton
            implements ConsoleOperation {

		private UIOperation m_operation;

		public ConsoleToggleableButton(UIOperation operation) {
            m_operation = operation;
        }

        public UIOperation getUIOperation() {
            return m_operation;
        }
    }

    ToggleableUIOperation(String name, char mnemonic, String description,
            String actionCommand, String iconName, KeyStroke shortcut,
            ToggleableModelAction action, boolean activated) {
        super(name, mnemonic, description, actionCommand, iconName, shortcut,
              action);
        // Binds the action back to this operation so that doAction can read and flip this
        // operation's state.
        action.setUIOperation(this);
        setActivated(activated);
    }

    public boolean isActivated() {
        return m_activated;
    }

    public void setActivated(boolean activated) {
        m_activated = activated;
        // The getters build the toolbar button and menu item if they do not exist yet. The cast
        // holds because createMenuItem is overridden below to return a checkbox item.
        getToolBarButton().setSelected(m_activated);
        ((JCheckBoxMenuItem) getMenuItem()).setState(m_activated);
    }

    protected AbstractButton createToolBarButton() {
        return new ConsoleToggleableButton(this);
    }

    protected JMenuItem createMenuItem(String text) {
        return new ConsoleToggleableMenuItem(text, this);
    }
}

package com.lansatra.console.useractions;

import com.lansatra.console.notification.Describable;
import com.lansatra.console.util.XmlEnabled;

import java.util.List;

/**
 * The actions are invoked when they are selected via the "plugin" menu.
 */
public interface UserAction extends XmlEnabled, Describable {

    /**
     * When an action is executed, a list of the current connections (CMs) are
     * passed to the action routine.
     *
     * @param connections a list of the current connections.
     */
    public void executeAction(List connections);

    /**
     * Returns the modus level in which the user action should be shown in the
     * plugin menu. Possible return values:
     * "jrockit", "developer", "administrator".
     */
    public String getModusLevel();
}

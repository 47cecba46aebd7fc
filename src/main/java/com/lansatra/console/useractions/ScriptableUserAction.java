package com.lansatra.console.useractions;

import java.util.List;

/**
 * A user action that can also be executed from a script.
 */
public interface ScriptableUserAction extends UserAction {

    /**
     * When an action is executed, a list of the current connections (CMs) are
     * passed to the action routine.
     *
     * @param connections a list of the current connections.
     */
    public void executeScriptableAction(List connections);


}

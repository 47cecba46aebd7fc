package com.lansatra.console.application;

/**
 * 
 * Interface that is used to provide minimal amount of functions
 * necessary for the commands to run.
 */
public interface ConsoleLauncherCommandable {
    
    /**
     * 
     * Asks the console to execute a command.
     * 
     * @param command the executable command
     */
    public void executeCommand(ConsoleCommand command);
    
    /**
     * 
     * Causes the currently running console to stop
     * running. There is no guarantee that the operation
     * succeeds.
     */
    public void shutDownConsole();
    
    /**
     * 
     * Causes the current console to handle an exception.
     * 
     * @param e the exception
     */
    public void handleException(CommandExecutionException e);
	
	/**
	 * 
	 * @return true if this console is headless.
	 */
	public boolean isHeadless();
}

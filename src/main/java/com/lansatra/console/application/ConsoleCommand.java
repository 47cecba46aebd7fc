package com.lansatra.console.application;

/**
 * Base class for all commands in the Management Console.
 * 
 */
public abstract class ConsoleCommand {

    /**
     * Constructor.
     * 
     * @param name Name of the command.
     * @param arguments Arguments for the command. May be <code>null</code>
     * 	if the command has no arguments.
     */
    public ConsoleCommand(String name, String[] arguments) {
        m_name = name;
        // The array is stored as given, not copied, so later changes by the caller show in
        // getArguments.
        m_arguments = arguments;
    }
    
    /**
     * Execute the command.
     */
    public abstract void executeCommand() throws CommandExecutionException;

    /**
     * Get the name of this command.
     * @return Name of this command.
     */
    public String getCommandName() {
        return m_name;
    }

    /**
     * Get the arguments of this command.
     * 
     * @return Arguments of this command, possibly <code>null</code>
     * 	if this command has no arguments.
     */
    public String[] getArguments() {
        return m_arguments;
    }

    /**
     * For name "connect" and arguments {"a", "b"} this yields "command connect ( a b)". Null or
     * empty arguments give "command connect ()".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("command ");
        buf.append(getCommandName());
        buf.append(" (");
        if (getArguments() != null && getArguments().length > 0) {
            for (int i = 0; i < getArguments().length; i++) {
                buf.append(" ");
                buf.append(getArguments()[i]);
            }
        }
        buf.append(")");
        return buf.toString();
    }
    
    
    // Private variables.
    private String m_name;
    private String[] m_arguments;
}

/*
 * Turns command-line flags into command objects, starts either the headless or the GUI console,
 * then hands the commands to that console in a fixed order. parseCommands groups each
 * dash-prefixed flag with the plain arguments after it, and createCommand maps the flag name to a
 * ConsoleCommand subclass stored by name in m_commandMap, so a repeated flag replaces the earlier
 * one. executeCommands consumes the settings, headless, jrockitmode, connect, connectall and
 * autoconnect entries first, removing them, then passes every remaining command to the console.
 * Delayed commands do their work later on a Timer, and version and name come from a lazily loaded
 * console.properties resource.
 */
package com.lansatra.console.application;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Print;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.jdp.DiscoveryHandler;
import com.lansatra.console.jdp.JDPClient;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.useractions.ScriptableUserAction;
import com.lansatra.console.useractions.UserActionRegistry;
import com.lansatra.console.util.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ConsoleLauncher {

    /**
     * Filled on the first call to getConsoleProperties and reused after that.
     */
    private static Properties m_consoleProperties;
    private static final String PROPERTY_CONSOLE_NAME    = "console.name";
    private static final String PROPERTY_CONSOLE_VERSION = "console.version";
    private static final String DEFAULT_CONSOLE_VERSION  = "debug";

    /**
     * Argument array handed to ManagementConsole.main when the jrockitmode flag is given and the
     * console is not headless.
     */
    private static final String[] JROCKIT_MODE_ARGS = { "-" + ConsoleLauncher.COMMAND_JROCKIT_MODE};

    /**
     * Keys are flag names without the dash, values the ConsoleCommand built for them; as a HashMap
     * it gives no fixed order to the leftover commands run at the end of executeCommands.
     */
    private HashMap m_commandMap = new HashMap();
    /**
     * Set in executeCommands; static so the nested command classes can reach the running console
     * through getConsole.
     */
    private static ConsoleLauncherCommandable m_console = null;

    /**
     * Parsing must come first because executeCommands only reads the map that parseCommands fills.
     */
    public static void main(String[] args) {
        ConsoleLauncher launcher = new ConsoleLauncher();
        launcher.parseCommands(args);
        launcher.executeCommands();
    }

    public void parseCommands(String[] args) {
        int j;
        // The step skips the flag plus the j arguments consumed for it. For
        // {"-connect","a","b","-headless"}: at i=0 j becomes 2 and collects a and b, then i =
        // 0+2+1 = 3 reaches "-headless" with no arguments. Tokens before the first flag are passed
        // over without effect.
        for (int i = 0; i < args.length; i += j, i++) {
            j = 0;
            if (args[i].startsWith("-")) {
                j = 0;
                ArrayList argList = new ArrayList();
                // Any token starting with a dash ends the argument list, so it is always read as
                // the next flag rather than as an argument.
                while (j + i + 1 < args.length && !args[j + i + 1].startsWith("-")) {
                    j++;
                    argList.add(args[i + j]);
                }
                createCommand(args[i], makeStringArray(argList.toArray()));
            }
        }
    }

    public void executeCommands() {
        // The version flag prints and exits before any console starts, so every other flag is
        // ignored.
        if (m_commandMap.containsKey(COMMAND_VERSION)) {
            Print.info(getApplicationName() + " Version: " + getVersion());
            System.exit(0);
        }

        // Settings are loaded before either console's main runs, so startup sees them.
        if (m_commandMap.containsKey(COMMAND_SETTINGS_FILE)) {
            initializeSettingsFile();
        }
        // Headless wins over jrockitmode; in that case the jrockitmode entry stays in the map as a
        // DefaultConsoleCommand and reaches the final loop, where it does nothing.
        if (m_commandMap.containsKey(COMMAND_HEADLESS)) {
            m_console = HeadlessConsole.getInstance();
            HeadlessConsole.main(new String[0]);
            // Removed so the final loop does not hand it to the console again.
            m_commandMap.remove(COMMAND_HEADLESS);
        } else {
            m_console = ManagementConsole.getInstance();
            if (m_commandMap.containsKey(COMMAND_JROCKIT_MODE)) {
                m_commandMap.remove(COMMAND_JROCKIT_MODE);
                ManagementConsole.main(JROCKIT_MODE_ARGS);
            } else {
                ManagementConsole.main(new String[0]);
            }
        }

        // The ExitCommand needs the console before its timer fires; it stays in the map and is
        // scheduled by the final loop. The cast holds because createCommand always builds an
        // ExitCommand for this name.
        if (m_commandMap.containsKey(COMMAND_UPTIME)) {
            ((ExitCommand) m_commandMap.get(COMMAND_UPTIME)).setConsole(m_console);
        }
        // Connect commands go before autoconnect and before all remaining commands.
        checkAndDispatch(COMMAND_CONNECT, m_console);
        checkAndDispatch(COMMAND_CONNECT_ALL, m_console);
        checkAutoConnect(m_console);

        // What is left here: uptime, useraction and any unrecognised flags.
        for (Iterator iter = m_commandMap.values().iterator(); iter.hasNext(); ) {
            m_console.executeCommand((ConsoleCommand) iter.next());
        }
    }

    /**
     * Uses the first argument as the settings path; read or parse failures only log a warning and
     * startup carries on. The entry is removed whether or not a path was given.
     */
    private void initializeSettingsFile() {
        ConsoleCommand command = (ConsoleCommand) m_commandMap.get(COMMAND_SETTINGS_FILE);
        if (command.getArguments().length > 0) {
            try {
                Print.info("Reading console settings from " + command.getArguments()[0]);
                Settings.getInstance().initialize(command.getArguments()[0]);
            } catch (IOException e) {
                Print.warning("Failed to initialize settings from " + command.getArguments()[0] + " Exception message was: "
                        + e.getMessage());
            } catch (SAXException e) {
                Print.warning("Failed to initialize settings from " + command.getArguments()[0] + " Exception message was: "
                        + e.getMessage());
            }
        }
        m_commandMap.remove(command.getCommandName());
    }

    /**
     * Without the autoconnect flag, only the GUI console gets the GUI's own discovery handler; a
     * headless console gets no handler.
     */
    private void checkAutoConnect(ConsoleLauncherCommandable console) {
        if (m_commandMap.containsKey(COMMAND_AUTO_CONNECT)) {
            checkAndDispatch(COMMAND_AUTO_CONNECT, console);
        } else if (!getConsole().isHeadless()) {
            console.executeCommand(new ConsoleCommand("Adding discovery handler", null) {
                public void executeCommand() {
                    ConsoleModel.getInstance().getJDPClient().addDiscoveryHandler(ManagementConsole
                            .getInstance().getGUIManager().getDiscoveryHandler());
                }
            });
        }
    }

    /**
     * Removing after dispatch keeps the final loop in executeCommands from running the command a
     * second time.
     */
    private void checkAndDispatch(String command, ConsoleLauncherCommandable console) {
        if (m_commandMap.containsKey(command)) {
            console.executeCommand((ConsoleCommand) m_commandMap.get(command));
            m_commandMap.remove(command);
        }
    }

    private void createCommand(String commandString, String[] args) {
        // Strips the dash ("-connect" becomes "connect"); intern() makes the == tests against the
        // constant literals below work, since compile-time constant strings are interned.
        String commandName = commandString.substring(1, commandString.length()).intern();
        ConsoleCommand command = null;
        if (COMMAND_CONNECT == commandName) {
            command = new ConnectCommand(COMMAND_CONNECT, args);
        } else if (COMMAND_CONNECT_ALL == commandName) {
            command = new ConnectAllCommand(COMMAND_CONNECT_ALL, args);
        } else if (COMMAND_UPTIME == commandName) {
            command = new ExitCommand(commandName, args);
        } else if (COMMAND_AUTO_CONNECT == commandName) {
            command = new AutoConnectCommand(commandName, args);
        } else if (COMMAND_USERACTION == commandName) {
            // For useraction, args[0] is the action name, args[1] the delay and args[2] the period
            // in seconds, each defaulting to "0". "-useraction dump 5 60" gives name dump and
            // {"5","60"}. Non-numeric values surface only when the command runs.
            String[] timerargs = new String[2];
            if (args.length > 1) {
                timerargs[0] = args[1];
            } else {
                timerargs[0] = "0";
            }
            if (args.length > 2) {
                timerargs[1] = args[2];
            } else {
                timerargs[1] = "0";
            }
            command = new UserActionCommand(COMMAND_USERACTION, args.length > 0 ? args[0] : "", timerargs);
        } else {
            command = new DefaultConsoleCommand(commandName, args);
        }
        // A later flag with the same name overwrites the earlier command.
        m_commandMap.put(command.getCommandName(), command);
    }

    /**
     * Copies the Object[] from ArrayList.toArray into a String[]; the cast holds because
     * parseCommands adds only String elements.
     */
    private static String[] makeStringArray(Object[] array) {
        String[] strArray = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            strArray[i] = (String) array[i];
        }
        return strArray;
    }

    public static String getVersion() {
        return getConsoleProperties().getProperty(PROPERTY_CONSOLE_VERSION);
    }

    public static String getApplicationName() {
        return getConsoleProperties().getProperty(PROPERTY_CONSOLE_NAME);
    }

    /**
     * Loads console.properties from beside this class on first call. An IOException is logged and
     * leaves the properties empty, so getVersion and getApplicationName then return null.
     */
    private static Properties getConsoleProperties() {
        if (m_consoleProperties == null) {
            m_consoleProperties = new Properties();
            // Resolves and caches the ConsoleLauncher class through loadClass before asking it for
            // the resource.
            InputStream is = (consoleLauncherClass == null ? (consoleLauncherClass = loadClass("com.lansatra.console.application.ConsoleLauncher")) : consoleLauncherClass)
                    .getResourceAsStream("console.properties");
            try {
                m_consoleProperties.load(is);
                is.close();
                // If the version still holds the literal placeholder token, it is replaced with
                // "debug".
                if ("@CONSOLE_VERSION@".equals(m_consoleProperties.get(PROPERTY_CONSOLE_VERSION))) {
                    m_consoleProperties.setProperty(PROPERTY_CONSOLE_VERSION, DEFAULT_CONSOLE_VERSION);
                }
            } catch (IOException e) {
                Print.error("Error loading console.properties file.");
                e.printStackTrace();
            }
        }
        return m_consoleProperties;
    }

    public static void setConsole(ConsoleLauncherCommandable console) {
        m_console = console;
    }

    public static ConsoleLauncherCommandable getConsole() {
        return m_console;
    }

    private static class ConnectCommand extends ConsoleCommand {

        public ConnectCommand(String name, String[] args) {
            super(name, args);
        }

        /**
         * Each argument is matched by exact name against the connection tree; the first match is
         * connected and the search for that name stops. Connection failures are gathered into one
         * message with the last exception as cause. With names a and b, where a exists and
         * connects and b is absent, no exception is thrown.
         */
        public void executeCommand() throws CommandExecutionException {
            boolean found = false;
            StringBuffer buf = null;
            Exception lastException = null;
            List connections = ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot()
                    .getConnectionsAsList();
            for (int i = 0; i < getArguments().length; i++) {
                Iterator iter = connections.iterator();
                String connectionName = getArguments()[i];
                while (iter.hasNext()) {
                    ConnectorModel model = (ConnectorModel) iter.next();
                    if (model.getName().equals(connectionName)) {
                        found = true;
                        try {
                            model.connect();
                        } catch (JRockitConnectionException e) {
                            if (buf == null) {
                                buf = new StringBuffer();
                                buf.append("Failed to establish a connection to: ");
                            }
                            buf.append(connectionName);
                            buf.append(" ");
                            lastException = e;
                        }
                        break;
                    }
                }
            }
            // found stays false when no name matched, including when no arguments were given, so
            // no connect was attempted and buf is still null here.
            if (!found) {
                buf = new StringBuffer();
                buf.append("The command ");
                buf.append(toString());
                buf
                        .append(" was issued, but none of the connections listed were found in the connection tree.");
            }
            if (buf != null) {
                throw new CommandExecutionException(buf.toString(), lastException);
            }
        }
    }

    private static class ConnectAllCommand extends ConsoleCommand {
        public ConnectAllCommand(String name, String[] args) {
            super(name, args);
        }

        /**
         * Tries every connection in the tree, carrying on after failures and reporting all failed
         * names together at the end.
         */
        public void executeCommand() throws CommandExecutionException {
            StringBuffer buf = null;
            Exception lastException = null;
            for (Iterator connectionIter = ConsoleModel.getInstance().getBrowserModel()
                    .getConnectionsRoot().getConnectionsAsList().iterator(); connectionIter
                    .hasNext();) {
                ConnectorModel model = (ConnectorModel) connectionIter.next();
                try {
                    model.connect();
                } catch (JRockitConnectionException e) {
                    if (buf == null) {
                        buf = new StringBuffer();
                        buf.append("Failed to establish a connection to: ");
                    }
                    buf.append(model.getName());
                    buf.append(" ");
                    lastException = e;
                }
            }
            if (buf != null) {
                throw new CommandExecutionException(buf.toString(), lastException);
            }
        }
    }

    /**
     * Used for flags with no behaviour of their own, such as unrecognised flags or jrockitmode
     * under headless; executing it does nothing.
     */
    private static class DefaultConsoleCommand extends ConsoleCommand {
        public DefaultConsoleCommand(String name, String[] args) {
            super(name, args);
        }

        public void executeCommand() {
        }
    }

    /**
     * args[0] is a delay and args[1] a period, both in seconds, with missing values counting as 0.
     * A period above zero makes the task repeat; otherwise it runs once. Each instance creates its
     * own Timer when it is constructed.
     */
    abstract static class DelayedCommand extends ConsoleCommand {

        Timer m_timer = new Timer();

        public DelayedCommand(String name, String[] args) {
            super(name, args);
        }

        public void executeCommand() throws CommandExecutionException {
            try {
                TimerTask task = new TimerTask() {
                    public void run() {
                        executeTimerCommand();
                    }
                };
                // getDelay and getPeriod parse before anything is scheduled, so a
                // NumberFormatException leaves no task queued. "5","60" gives a 5000 ms delay and
                // a 60000 ms period.
                if (getPeriod() > 0) {
                    m_timer.schedule(task, getDelay(), getPeriod());
                } else {
                    m_timer.schedule(task, getDelay());
                }
            } catch (NumberFormatException nfe) {
                throw new CommandExecutionException("The " + toString()
                        + " was invoked with a non-numerical argument!");
            }
        }

        protected abstract void executeTimerCommand();

        public long getDelay() {
            if (getArguments().length <= 0) {
                return 0;
            }
            return Long.parseLong(getArguments()[0]) * 1000l;
        }

        public long getPeriod() {
            if (getArguments().length <= 1) {
                return 0;
            }
            return Long.parseLong(getArguments()[1]) * 1000l;
        }
    }

    /**
     * Shuts the console down when its timer fires; setConsole must be called before that, which
     * executeCommands does before dispatching it.
     */
    private static class ExitCommand extends DelayedCommand {
        private ConsoleLauncherCommandable m_console;

        public ExitCommand(String name, String[] args) {
            super(name, args);
        }

        /**
         * Runs on the Timer thread, not the thread that scheduled it.
         */
        protected void executeTimerCommand() {
            Print.info("Update command causing console shutdown.");
            m_console.shutDownConsole();
        }

        public void setConsole(ConsoleLauncherCommandable console) {
            m_console = console;
        }
    }

    /**
     * The args passed in are always the two-entry timerargs array built by createCommand, so
     * toString can index both entries.
     */
    private static class UserActionCommand extends DelayedCommand {
        String m_userActionName;

        public UserActionCommand(String name, String userActionName, String[] args) {
            super(name, args);
            m_userActionName = userActionName;
        }

        /**
         * The action is looked up by name only when the timer fires; a missing action goes to the
         * console's handleException instead of being thrown, since this runs on the Timer thread.
         */
        protected void executeTimerCommand() {
            ScriptableUserAction userAction = UserActionRegistry.getInstance().getActionByName(
                    m_userActionName);
            if (userAction != null) {
                userAction.executeScriptableAction(ConsoleModel.getInstance().getBrowserModel()
                        .getConnectionsRoot().getConnectionsAsList());
            } else {
                ConsoleLauncher.getConsole().handleException(
                        new CommandExecutionException("Could not find the user action "
                                + m_userActionName + "!"));
            }
        }

        public String toString() {
            return "command " + COMMAND_USERACTION + " (" + m_userActionName + ", delay = "
                    + getArguments()[0] + " sec, periodicity = " + getArguments()[1] + ")";
        }
    }

    private static class AutoConnectCommand extends ConsoleCommand {
        public AutoConnectCommand(String name, String[] args) {
            super(name, args);
        }

        /**
         * For each discovered packet, a connector cached for that packet is reconnected; otherwise
         * a new connector model is created from the packet's address and port, added to the
         * connection tree, then connected. Failures are passed to the console's handleException.
         */
        public void executeCommand() {
            ConsoleModel.getInstance().getJDPClient().addDiscoveryHandler(new DiscoveryHandler() {
                public void handleDiscovery(JDPPacket packet) {
                    JDPClient client = ConsoleModel.getInstance().getJDPClient();
                    ConnectorModel cachedConnector = (ConnectorModel) client.getPacketToConnectorCache()
                            .get(packet);
                    try {
                        if (cachedConnector != null) {
                            cachedConnector.connect();
                        } else {
                            ConnectorModel cm = ConsoleModel.getInstance().createConnectorModel(packet.getAddress(), packet.getPort());
                            ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot().addConnectorModel(cm);
                            cm.connect();
                        }
                    } catch (JRockitConnectionException e) {
                        ConsoleLauncher.getConsole().handleException(
                                new CommandExecutionException("Auto discovered live JRockit at "
                                        + packet.getCanonicalName() + " but failed to connect.", e));
                    }
                }
            });
        }
    }

    /**
     * Reads seven preference values from the given XML element through PrefsToolkit, pairing each
     * element name with a preference property key and a literal value.
     */
    public static void preInitFromXml(Element rootNode) {
        PrefsToolkit.loadXmlToProperty(rootNode, "core_update_interval", "com.lansatra.console.preferences.updateinterval", String.valueOf(800));
        PrefsToolkit.loadXmlToProperty(rootNode, "jdp_address", "com.lansatra.console.preferences.jdp.address", "232.192.1.212");
        PrefsToolkit.loadXmlToProperty(rootNode, "jdp_port", "com.lansatra.console.preferences.jdp.port", String.valueOf(7095));
        PrefsToolkit.loadXmlToProperty(rootNode, "smtp_server", "com.lansatra.console.preferences.smtpserver", "mail.example.com");
        PrefsToolkit.loadXmlToProperty(rootNode, "email", "com.lansatra.console.preferences.email", "email@example.com");
        PrefsToolkit.loadXmlToProperty(rootNode, "modus_operandi", "com.lansatra.console.preferences.expert_mode", "administrator");
        PrefsToolkit.loadXmlToProperty(rootNode, "log_file", "com.lansatra.console.preferences.log_file", "default.log");
    }

    /**
     * Cache for the ConsoleLauncher class object, filled on first use in getConsoleProperties.
     */
    static Class consoleLauncherClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so callers need no
     * try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The flag names without their dash; createCommand compares against these by identity, which
     * depends on them being compile-time constant literals.
     */
    public static final String COMMAND_HEADLESS      = "headless";
    public static final String COMMAND_CONNECT       = "connect";
    public static final String COMMAND_CONNECT_ALL   = "connectall";
    public static final String COMMAND_AUTO_CONNECT  = "autoconnect";
    public static final String COMMAND_USERACTION    = "useraction";
    public static final String COMMAND_UPTIME        = "uptime";
    public static final String COMMAND_SETTINGS_FILE = "settings";
    public static final String COMMAND_JROCKIT_MODE = "jrockitmode";
    public static final String COMMAND_VERSION       = "version";
}

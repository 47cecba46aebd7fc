package com.lansatra.console.application;

import com.lansatra.common.util.Print;
import com.lansatra.console.aspect.storage.AspectStorageManager;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.useractions.UserActionRegistry;
import com.lansatra.console.util.Settings;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

/**
 * A headless console is a console that have no GUI - more specifically it can run in
 * a non-X environment.
 */
public class HeadlessConsole implements XmlEnabled, ConsoleLauncherCommandable {

    /**
     * Created eagerly when the class loads; getInstance always returns this one instance.
     */
    private static final HeadlessConsole m_console   =  new HeadlessConsole();

    public static final HeadlessConsole getInstance(){
        return m_console;
    }

    /**
     * Initialize this instance from a given XML element.
     * @param root XML element to initialize from.
     */
    public void initializeFromXml(Element root) {
        // Pre-initialisation runs before the models are loaded, and user actions come last from
        // the "user_actions" child element.
        ConsoleLauncher.preInitFromXml(root);
        //initialize models
        ConsoleModel.getInstance().initializeFromXml(root);
        //initialize user actions
        UserActionRegistry.getInstance().
            initializeFromXml(XmlToolkit.getElement(root, "user_actions"));
    }

    /**
     * Export this instance to a XML tree.
     * @param parentNode Node to place the exported data in.
     */
    public void exportToXml(Element parentNode) {

    }
    /**
     * Command failures of type CommandExecutionException are logged, not rethrown; other
     * exceptions propagate to the caller.
     */
    public void executeCommand(ConsoleCommand command) {
        Print.info("Now executing "+command);
        try {
            command.executeCommand();
        } catch (CommandExecutionException e){
            handleException(e);
        }
    }

    /**
     * Only initialises from the settings document; no command is executed here.
     */
    public static void main(String args[]){
        HeadlessConsole console = getInstance();
        console.initializeFromXml(Settings.getInstance().getDocument().getDocumentElement());
    }

    public void shutDownConsole() {
        ConsoleModel.getInstance().getBrowserModel().disconnectAll();
        AspectStorageManager.closeOpenAspectFiles();
        // All connections are closed before the JVM exits.
        System.exit(0);
    }

    public void handleException(CommandExecutionException e) {
        // The cause's message is logged too when there is one, since the wrapper's own message may
        // not describe the underlying failure.
        Print.warning(e.getMessage());
        if(e.getCause()!=null){
            Print.warning("Encapsulated message was: "+e.getCause().getMessage());
        }
    }

    public boolean isHeadless() {
        return true;
    }
}

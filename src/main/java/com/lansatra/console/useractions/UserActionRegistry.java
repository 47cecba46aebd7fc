package com.lansatra.console.useractions;

import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.Print;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.w3c.dom.Element;

/** <p>Class that will take care of registering and storing the "plugin"
 * menu items.</p>
 * <p>Each action will be stored with a unique name.
 * Each item in the menu is a Action object, using the objects
 * executeAction when chosen in the menu.</p>
 * <p>Upon setup the UserActionRegistry will either register
 * the default user actions or get the settings from the settings xml.
 *</p>
 */

// little "problem" here:
// Will not register actions that are defined here
// if there are already "user_actions" defined in settings.xml
// therefore one has still to update settings.xml file when new actions are added
// or removed here

public class UserActionRegistry implements XmlEnabled {


    /* The UserActionRegistry is implemented as a singleton, only one instance. */
    private static final UserActionRegistry INSTANCE = new UserActionRegistry();

    /* The actions are stored in the HashMap with a unique action name as key. */
    private HashMap m_nameToActionMap = new HashMap();

    /* XML File tag constants                                                              */
    public static final String USER_ACTION_REGISTRY = "user_actions";
    /**
     * These tag names are the keys stored in the settings file. Renaming one means entries in
     * existing files are no longer found.
     */
    public static final String USER_ACTION_REGISTRY_ENTRY = "user_action";
    public static final String USER_ACTION_REGISTRY_ENTRY_CLASS =
            "user_action_class";
    public static final String USER_ACTION_REGISTRY_ENTRY_NAME =
            "user_action_name";
    public static final String USER_ACTION_REGISTRY_ENTRY_MENU_NAME =
            "user_action_menu_name";
    public static final String USER_ACTION_REGISTRY_ENTRY_DESCRIPTION =
            "user_action_description";

    /* Default actions that are always registered and come with the product. */
    private static final String CTRL_BREAK_CLASS =
            "com.lansatra.console.useractions.impl.CtrlBreakAction";
    private static final String CTRL_BREAK_NAME = "ctrlbreak";
    private static final String CTRL_BREAK_MENU_NAME = "Ctrl-Break invoker...";
    private static final String CTRL_BREAK_DESCRIPTION =
            "Invokes the currently selected Ctrl-Break handler on the selected JRockit(s)";
    private static final String JRA_RECORDING_CLASS =
            "com.lansatra.console.useractions.impl.JRARecordingAction";
    private static final String JRA_RECORDING_NAME = "jrarecording";
    private static final String JRA_RECORDING_MENU_NAME =
            "Start JRA recording...";
    private static final String JRA_RECORDING_DESCRIPTION =
            "Starts a JRA recording on the selected JRockit(s)";


    /* Param classes for the default classes constructors. */
    private Class[] PARAM_TYPES = new Class[]{String.class, String.class,
                                                    String.class};

    /** Singleton class can only be instantiated here. */
    private UserActionRegistry() {
    }

    /* Return singleton instance */
    public static UserActionRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Each registered action gets one new user_action child, defaults included. Order follows
     * HashMap iteration, so it is not stable between runs.
     */
    public void exportToXml(Element parentNode) {
        Iterator iter = m_nameToActionMap.values().iterator();
        while (iter.hasNext()) {
            // This might throw a cast exception if some class is wrong in a
            // class configuration.
            // Will take care of that during user action registration through
            // the createActionFromXml method.
            AbstractUserAction action = (AbstractUserAction)iter.next();
            action.preExportToXml(XmlToolkit.
                                  addChildElement(parentNode,
                    UserActionRegistry.USER_ACTION_REGISTRY_ENTRY));
        }
    }

    /**
     * The UserActionRegistry is implemented as a singleton, which
     * makes it necessary to make an initializeFromXml method. It's
     * not possible to pass any argument to the instance itself.
     */
    public void initializeFromXml(Element node) {

        // Either register what is there (trusting it is consistent) or register the default elements.
        // Note, that if you add another default user action you have to add it to
        // registerDefaultActions as well. The defaults are only registered when
        // there are no user action elements set up in settings.xml.

        List l = XmlToolkit.getChildNodesByTag(node, USER_ACTION_REGISTRY_ENTRY);
        // Any user_action entry at all suppresses every default. A file that lists only a custom
        // action will get neither ctrlbreak nor jrarecording.
        if (l.size() > 0) {
            Iterator iter = l.iterator();
            while (iter.hasNext()) {
                registerUserAction(createActionFromXml((Element)iter.next()));
            }
        } else {
            // This adds one entry element per default to the given node, so a later export finds
            // entries and never takes this branch again.
            registerDefaultActions(node);
        }
    }

    /**
     * Creates an AbstractUserAction from the xml in settings.xml
     *
     * @param element
     * @return an AbstractUserAction
     */
    private AbstractUserAction createActionFromXml(Element element) {
        String clazzName =
                XmlToolkit.getSetting(element, USER_ACTION_REGISTRY_ENTRY_CLASS,
                                      "");
        // An entry with no class name cannot be instantiated.
        Assertion.assertTrue(!"".equals(clazzName),
                             "Trying to register UserAction without a class name. Please specify the settings key " +
                             USER_ACTION_REGISTRY_ENTRY_CLASS +
                             " in the settings file...");
        AbstractUserAction clazzInstance = null;

        try {
            // The class needs a public no-argument constructor. Any failure to load or construct
            // it lands in the catch below.
            Class clazz = Class.forName(clazzName);
            Object tmpInstance = clazz.newInstance();
            if (tmpInstance instanceof AbstractUserAction)
                clazzInstance = (AbstractUserAction) tmpInstance;
            else
                Assertion.assertTrue(false, "The specified UserAction class (" +
                                     clazzName +
                                     ") must be a subclass of AbstractUserAction. Please correct.");

        } catch (Exception e) {
            Assertion.assertTrue(false, "The specified user class (" +
                                 clazzName + ") doesn't exist in your class path, or could not be instantiated. " +
                                 "Please either edit the settings file or add it to your classpath.");
        }
        if (clazzInstance == null) {
            Assertion.assertTrue(false, "Error while instantiating the UserAction " +
                                 clazzName +
                                 ". Please remove it from the settings file before proceeding.");
        }
        // when found, we call the class to initialize itself
        clazzInstance.preInitializeFromXml(element);
        return clazzInstance;
    }

    /**
     * When we want to register a new user action, we call this method and
     * just pass over the action instance after having created it.
     *
     * @param userAction
     */
    private void registerUserAction(AbstractUserAction userAction) {
        // Names must be unique. The name comes from preInitializeFromXml, so an entry without a
        // name is registered under "", and a second such entry trips this assertion.
        Assertion.assertTrue(m_nameToActionMap.get(userAction.getName()) ==
                             null, "The user action named " +
                             userAction.getName() + " has already been registered once! " +
                             "You need to find a unique name for your user action!");
        // We assured that this is unique, thanks to the assertion.
        m_nameToActionMap.put(userAction.getName(), userAction);
    }


    /**
     * Retrieves a certain user action instance. Can be used to invoke the
     * action.
     *
     * @param name the action name
     * @return the action instance of UserAction
     */
    public AbstractUserAction getActionByName(String name) {
        // Returns null for a name that was never registered.
        return (AbstractUserAction)m_nameToActionMap.get(name);
    }

    /**
     * Returns the JMenu that represents all user actions defined in this
     * registry <b>and</b> for the specified <b>modus</b> of MC. Returns null if
     * no user actions can be found for that modus.
     *
     * @return the reference to the plugin menu
     */
    public JMenu getActionsAsMenu(String mode) {
        JMenu menu = new JMenu("Plugins");

        // The empty check comes after the menu is built, so an empty registry discards that menu
        // and returns null.
        if (m_nameToActionMap.keySet().size() == 0)
            return null;

        // Items are sorted by action name, not by menu text. The names are Strings, so
        // Collections.sort can compare them.
        List keys = new LinkedList(m_nameToActionMap.keySet());
        Collections.sort(keys);
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            AbstractUserAction userAction = getActionByName(key);
            // "jrockit" mode shows everything. "developer" mode shows everything except "jrockit"
            // actions. "administrator" mode shows only "administrator" actions.
            if (mode == "jrockit" ||
                (mode == "developer" &&
                (userAction.getModusLevel() != "jrockit")) ||
                (mode == "administrator" &&
                (userAction.getModusLevel() == "administrator"))) {

                // setAction copies the text and tooltip from the Action, which defines neither. So
                // setText and setToolTipText must come after it, or the item would lose its label.
                JMenuItem menuItem = new JMenuItem(key);
                menuItem.setAction(new UserActionRegistryAction(userAction));
                menuItem.setText(userAction.getMenuName());
                menuItem.setToolTipText(userAction.getDescription());
                menu.add(menuItem);
            }
        }
        // Returns null when the registry has actions but none pass the mode filter. Callers must
        // handle null in both cases.
        if (menu.getItemCount() == 0)
            return null;
        return menu;
    }


    /**
     * By default we call this method to register the default user actions
     * that come with the product. The called instance will take care of
     * initializing itself, if it is found. If not, a warning will be printed.
     * <p/>
     * NOTE: WHENEVER YOU ADD A NEW DEFAULT ACTION YOU MUST POPULATE IT IN
     * THIS METHOD
     * "STATICALLY", NOT BY READING THE XML.
     */
    private void registerDefaultActions(Element node) {
        // Every class listed here is loaded on its own, and a failure only skips that one default.
        registerDefaultAction(node, CTRL_BREAK_CLASS, CTRL_BREAK_NAME,
                CTRL_BREAK_MENU_NAME, CTRL_BREAK_DESCRIPTION);
        registerDefaultAction(node, JRA_RECORDING_CLASS, JRA_RECORDING_NAME,
                JRA_RECORDING_MENU_NAME, JRA_RECORDING_DESCRIPTION);
    }

    private void registerDefaultAction(Element node, String className,
                                       String name, String menuName,
                                       String description) {
        try {
            Class c = Class.forName(className);
            if (c != null) {
                // Get the (name, menuName, description) constructor
                Constructor constr = c.getConstructor(PARAM_TYPES);
                // You need to pass in the arguments like this
                Object[] params = new Object[3];
                // The order must match the (name, menuName, description) constructor of
                // AbstractUserAction.
                params[0] = name;
                params[1] = menuName;
                params[2] = description;
                // Use newInstance to execute the constructor with the
                // parameters attached.
                UserAction action =
                        (AbstractUserAction)constr.newInstance(params);
                // It's ok to register them directly in the map since
                // they are registered only when coming in
                // as defaults to a virgin system.
                m_nameToActionMap.put(action.getName(), action);
                // and let the action initialize itself from a new entry node.
                action.initializeFromXml(XmlToolkit.addChildElement(node,
                        USER_ACTION_REGISTRY_ENTRY));
            }
        } catch (Exception e) {
            // This covers a missing class, a missing three-String constructor and a class that is
            // not an AbstractUserAction. The action is left out, and the remaining defaults are
            // still registered.
            Print.warning("I could not find/instantiate the default user action " +
                          name + " (" + className + ")" +
                          ". Message = " + e.getMessage() +
                          "If you have removed this user action on purpose, please ignore this message.");
        }
    }


    /** Class supplying the called action, gets the selection from
     * the selectionmodel, and passes the connections as a List
     * into the called action. */
    private static class UserActionRegistryAction extends AbstractAction {
        private AbstractUserAction m_entry;

        public UserActionRegistryAction(AbstractUserAction entry) {
            m_entry = entry;
        }

        public void actionPerformed(ActionEvent event) {
            // The selection is read when the item is clicked, not when the menu is built.
            m_entry.executeAction(ConsoleModel.getInstance().getBrowserModel().
                                  getSelectionModel().
                                  getSelectionAsConnectionList());
        }
    }

}

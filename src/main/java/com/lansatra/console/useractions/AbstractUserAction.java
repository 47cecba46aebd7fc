package com.lansatra.console.useractions;

import com.lansatra.console.util.XmlToolkit;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This is an abstract base implementation of a user action as specified by
 * the UserAction interface. Subclass this if you are implementing your own
 * user actions.
 *
 * By default the scriptable execution simply delegates to 'executeAction';
 * override 'executeScriptableAction' if the action needs to behave
 * differently when run from a script.
 **/

public abstract class AbstractUserAction implements ScriptableUserAction {
    private String m_name;
    private String m_menuName;
    private String m_description;

    /**
     * We need a default constructor for instantiation via reflection.
     */
    public AbstractUserAction() {
    }

    /**
     * Create a user action from name, menu name and description strings.
     *
     * @param name        should be a unique identifier without spaces between
     *                    words. If there is more than one instance of a name,
     *                    an assertion will fail when the user action is
     *                    registered from the settings.
     * @param menuName    the text displayed in the menu.
     * @param description a short description of the function of the user
     *                    action. It's displayed as the tooltip of the menu
     *                    item.
     */
    public AbstractUserAction(String name, String menuName,
                              String description) {
        m_name = name;
        m_menuName = menuName;
        m_description = description;
    }

    /**
     * The registry calls this when loading an entry from settings. The base fields are filled
     * before initializeFromXml runs, so overrides can already use getName, getMenuName and
     * getDescription.
     */
    void preInitializeFromXml(Element node) {
        m_name = XmlToolkit.getSetting(node, UserActionRegistry.
                                       USER_ACTION_REGISTRY_ENTRY_NAME, "");
        // The default here is the name read just above, so this read must come after the name. An
        // entry without a menu name shows its name in the menu instead.
        m_menuName = XmlToolkit.getSetting(node, UserActionRegistry.
                                           USER_ACTION_REGISTRY_ENTRY_MENU_NAME,
                                           m_name);
        m_description = XmlToolkit.
                getSetting(node, UserActionRegistry.
                           USER_ACTION_REGISTRY_ENTRY_DESCRIPTION, "");
        // Subclass settings are read last, from the same entry element.
        initializeFromXml(node);
    }

    /**
     * Initialize the user action from the xml node in settings.xml.
     */
    public void initializeFromXml(Element node) {
        //Override this to initialize your own settings.
    }

    /**
     * The class name is written first so that createActionFromXml can rebuild the action through
     * its no-argument constructor. Subclass settings then go into the same element.
     */
    void preExportToXml(Element parentNode) {
        XmlToolkit.setSetting(parentNode, UserActionRegistry.
                              USER_ACTION_REGISTRY_ENTRY_CLASS,
                              this.getClass().getName());
        XmlToolkit.setSetting(parentNode, UserActionRegistry.
                              USER_ACTION_REGISTRY_ENTRY_NAME, getName());
        XmlToolkit.setSetting(parentNode, UserActionRegistry.
                              USER_ACTION_REGISTRY_ENTRY_MENU_NAME,
                              getMenuName());
        XmlToolkit.setSetting(parentNode, UserActionRegistry.
                              USER_ACTION_REGISTRY_ENTRY_DESCRIPTION,
                              getDescription());
        exportToXml(parentNode);
    }

    public void exportToXml(Element parentNode) {
        //Override this and store your own settings in the xml node in
        //settings.xml
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    public String getMenuName() {
        return m_menuName;
    }

    void setDescription(String description) {
        m_description = description;
    }

    void setName(String name) {
        m_name = name;
    }

    void setMenuName(String menuName) {
        m_menuName = menuName;
    }

    /**
     * Returns the modus level in which the user action should be shown in the
     * plugin menu. Possible return values:
     * "jrockit", "developer", "administrator".
     *
     */
    public String getModusLevel() {
        // The registry shows "administrator" actions in all three modes. "developer" actions are
        // hidden only in "administrator" mode, and "jrockit" actions appear only in "jrockit"
        // mode.
        return "administrator";
    }

    /**
     * Unless a subclass overrides this, a scripted run behaves exactly like a menu run.
     */
    public void executeScriptableAction(List connections) {
        executeAction(connections);
    }
}

/*
 * Keeps one registry for the whole process, held in static fields: notification actions,
 * notification constraints and named notification rules. It also attaches rules to connector
 * models and detaches them. The constructor stores the console model and its exception handler,
 * and every other member reads or changes that shared state. initializeFromXml fills the action
 * and constraint registries from XML, or from built-in defaults when a section has no entries, and
 * then adds each complete rule. exportToXml writes the same three sections back out.
 * replaceNotificationRule and removeNotificationRule reach connectors through the stored console
 * model, so a NotificationModel must be constructed before either is called.
 */
package com.lansatra.console.model;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.notification.NotificationRule;
import com.lansatra.console.notification.NotificationType;
import com.lansatra.console.notification.RegistryEntry;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Instances hold no state of their own. Every field is static, so each construction replaces the
 * console model and exception handler used by all static methods.
 */
public class NotificationModel extends AbstractModel implements XmlEnabled {
    /**
     * Stays null until the first constructor call, and replaceNotificationRule dereferences it
     * through getConsoleModel.
     */
    private static ConsoleModel m_consoleModel;
    /**
     * Keeps registration order and does not filter duplicates. Registering the same entry twice
     * lists it twice.
     */
    private static List m_availableConstraints = new LinkedList();
    private static List m_availableActions = new LinkedList();
    /**
     * Keyed by each entry's registered class. Registering a second entry for the same class
     * replaces the map value, but both entries stay in their list.
     */
    private static Map m_classToRegisterEntryMap = new HashMap();
    /**
     * Keyed by rule name, so names must be unique. addNotificationRule asserts this before
     * inserting.
     */
    private static Map m_availableRules = new HashMap();
    private static ExceptionHandler m_assignedExceptionHandler;
    /**
     * Class objects cached on first use by the default registration methods, so loadClass runs at
     * most once per field while it succeeds.
     */
    static Class notificationActionMailClass;
    static Class notificationActionEditorMailClass;
    static Class notificationActionSystemOutClass;
    static Class notificationActionEditorEmptyClass;
    static Class notificationActionApplicationAlertClass;
    static Class notificationActionLogToFileClass;
    static Class notificationActionEditorLogToFileClass;
    static Class notificationConstraintDateRangeClass;
    static Class notificationConstraintEditorDateRangeClass;
    static Class notificationConstraintDayOfWeekClass;
    static Class notificationConstraintEditorDayOfWeekClass;
    static Class notificationConstraintTimeRangeClass;
    static Class notificationConstraintEditorTimeRangeClass;

    /**
     * Stores the model and its exception handler in shared static fields. This must happen before
     * rules are added, or those rules receive whatever handler was stored before, which may be
     * null.
     */
    public NotificationModel(ConsoleModel model) {
        m_consoleModel = model;
        setAssignedExceptionHandler(model.getExceptionHandler());
    }

    /**
     * Returns quietly for a null rule or a rule without a trigger, without touching
     * connectorModel. Any other rule is handed to the connector to unregister.
     */
    public static void unregisterRule(NotificationRule rule, ConnectorModel connectorModel) {
        if(rule == null || !rule.hasTrigger()) {
            return;
        }

        connectorModel.unregisterNotificationRule(rule);
    }

    /**
     * No checks are made here. Null handling and duplicate registration are left to the connector
     * model.
     */
    public static void registerRule(NotificationRule rule, ConnectorModel connectorModel) {
        connectorModel.registerNotificationRule(rule);
    }

    public static ConsoleModel getConsoleModel() {
        return m_consoleModel;
    }

    public static List getRegisteredNotificationRules(ConnectorModel connectorModel) {
        return connectorModel.getAllRegisteredRules();
    }

    /**
     * Flattens one level. Each element must be a NotificationType array or a Collection; anything
     * else fails the cast with ClassCastException, and a null element fails with
     * NullPointerException. For example, [[a, b], {c}] gives [a, b, c].
     */
    public static List flatten(Collection collection) {
        LinkedList targetList = new LinkedList();
        Iterator iter = collection.iterator();

        while (iter.hasNext()) {
            Object oNext = iter.next();

            if(oNext instanceof NotificationType[]) {
                NotificationType[] typeArray = (NotificationType[])oNext;

                for (int i = 0; i < typeArray.length; i++) {
                    targetList.add(typeArray[i]);
                }
            } else {
                Iterator iter2 = ((Collection)oNext).iterator();

                while (iter2.hasNext()) {
                    targetList.add(iter2.next());
                }
            }
        }

        return targetList;
    }

    /**
     * Returns the live registry list, so changes a caller makes to it change the registry.
     */
    public static List getAvailableConstraints() {
        return m_availableConstraints;
    }

    /**
     * Appends to the list and indexes the entry by class, so getEntryForClass can find it.
     */
    public static void registerConstraint(RegistryEntry constraintEntry) {
        m_availableConstraints.add(constraintEntry);
        m_classToRegisterEntryMap.put(constraintEntry.getRegisteredClass(), constraintEntry);
    }

    public static void registerAction(RegistryEntry actionEntry) {
        m_availableActions.add(actionEntry);
        m_classToRegisterEntryMap.put(actionEntry.getRegisteredClass(), actionEntry);
    }

    public static List getAvailableActions() {
        return m_availableActions;
    }

    /**
     * Returns null for a class that was never registered.
     */
    public static RegistryEntry getEntryForClass(Class myClass) {
        return (RegistryEntry)m_classToRegisterEntryMap.get(myClass);
    }

    /**
     * Returns the live values view of the rule map. Its order follows HashMap hashing, not
     * insertion order.
     */
    public static Collection getAvailableRules() {
        return m_availableRules.values();
    }

    /**
     * The name check comes first, so a duplicate name trips the assertion before the existing rule
     * is overwritten. The rule then gets the handler that is current at this moment.
     */
    public static void addNotificationRule(NotificationRule rule) {
        Assertion.assertTrue(isNameAvailable(rule.getName()));

        m_availableRules.put(rule.getName(), rule);
        rule.setExceptionHandler(getAssignedExceptionHandler());
    }

    /**
     * Every connector in the browser model that holds the old rule is switched to the replacement.
     * Then the old name is removed before the replacement is added. That order lets a replacement
     * keep the old rule's name: editing rule "disk" into a new rule also named "disk" frees "disk"
     * first, so the availability assertion in addNotificationRule passes.
     */
    public static void replaceNotificationRule(NotificationRule rule,
                                               NotificationRule replacement) {
        Iterator iter = getConsoleModel().getBrowserModel().iterator();

        while (iter.hasNext()) {
            ConnectorModel connectorModel = (ConnectorModel)iter.next();

            // Only connectors that currently hold the old rule get the replacement. Other
            // connectors are left as they are.
            if (connectorModel.isRegistered(rule)) {
                connectorModel.unregisterNotificationRule(rule);

                if (replacement != null) {
                    NotificationModel.registerRule(replacement, connectorModel);
                }
            }
        }

        m_availableRules.remove(rule.getName());

        if (replacement != null) {
            NotificationModel.addNotificationRule(replacement);
        }
    }
    
    /**
     * A null replacement turns the replace logic into removal from all connectors and from the
     * name map.
     */
    public static void removeNotificationRule(NotificationRule rule) {
        NotificationModel.replaceNotificationRule(rule, null);
    }

    public static boolean isNameAvailable(String name) {
        return !m_availableRules.containsKey(name);
    }

    /**
     * An unknown name is reported on standard error and nothing is registered. The connector's
     * name is used in both messages.
     */
    public static void registerRuleByName(String ruleName, ConnectorModel connectorModel) {
        NotificationRule rule = getRuleByName(ruleName);

        if(rule == null) {
            System.err.println("Error while adding rule to " + connectorModel.getName() +
                    ". Could not find the rule " + ruleName + ".");
            System.err.println("\tYou will have to create a new rule and add it to the " +
                                connectorModel.getName() + " connection.");
            return;
        }

        // Looks the rule up a second time. The result is the same non-null rule found above.
        registerRule(getRuleByName(ruleName), connectorModel);
    }

    /**
     * Returns null when no rule with that name has been added.
     */
    public static NotificationRule getRuleByName(String ruleName) {
        return (NotificationRule)m_availableRules.get(ruleName);
    }

//---XML ENABLED METHODS-----------------------------------------------------------------------

        public void exportToXml(Element parentNode) {
            // Writes three sibling elements in a fixed order: actions, constraints, then rules.
            // initializeFromXml reads them back by tag name.
            Element actions = XmlToolkit.addChildElement(parentNode, "notification_actions");
            Iterator actionIter = getAvailableActions().iterator();

            while(actionIter.hasNext()) {
                ((RegistryEntry)actionIter.next()).exportToXml(actions);
            }

            Element constraints = XmlToolkit.addChildElement(parentNode, "notification_constraints");
            Iterator constraintIter = getAvailableConstraints().iterator();

            while(constraintIter.hasNext()) {
                ((RegistryEntry)constraintIter.next()).exportToXml(constraints);
            }

            Element rulez = XmlToolkit.addChildElement(parentNode, "notification_rules");
            // Rules come out in the map's hash order, so their order in the XML can differ from
            // the order in which they were added.
            Iterator iter = getAvailableRules().iterator();

            while(iter.hasNext()) {
                ((NotificationRule)iter.next()).exportToXml(rulez);
            }
        }

        /**
         * Adds to whatever is already registered and clears nothing, so loading twice appends
         * every entry a second time.
         */
        public void initializeFromXml(Element node) {
            Element actions = XmlToolkit.getElement(node, "notification_actions");
            Element constraints = XmlToolkit.getElement(node, "notification_constraints");
            Element rules = XmlToolkit.getElement(node, "notification_rules");

            List actionsList = XmlToolkit.getChildNodesByTag(actions, "registry_entry");

            // Defaults are used only when the section has no registry_entry children at all. If
            // entries exist but createFromXml returns null for each, the action registry stays
            // empty.
            if(actionsList.size() == 0) {
                registerDefaultActions();
            } else {
                Iterator actionsIter = actionsList.iterator();

                while(actionsIter.hasNext()) {
                    Element action = (Element)actionsIter.next();
                    RegistryEntry re = RegistryEntry.createFromXml(action);

                    // Entries that createFromXml cannot build come back as null and are skipped.
                    // The remaining entries still load.
                    if(re != null) {
                        registerAction(re);
                    }
                }
            }

            List constraintsList = XmlToolkit.getChildNodesByTag(constraints, "registry_entry");

            // Same fallback as for actions: the defaults apply only when the constraints section
            // has zero registry_entry children.
            if(constraintsList.size() == 0) {
                registerDefaultConstraints();
            } else {
                Iterator constraintsIter = constraintsList.iterator();

                while(constraintsIter.hasNext()) {
                    Element constraint = (Element)constraintsIter.next();
                    RegistryEntry re = RegistryEntry.createFromXml(constraint);

                    if(re != null) {
                        registerConstraint(re);
                    }
                }
            }

            List ruleList = XmlToolkit.getChildNodesByTag(rules, "notification_rule");

            // The size check is not required for correctness, since an empty list simply skips the
            // loop.
            if(ruleList.size() > 0) {
                Iterator ruleIter = ruleList.iterator();

                while(ruleIter.hasNext()) {
                    NotificationRule rule = new NotificationRule();

                    Element ruleElem = (Element)ruleIter.next();
                    rule.initializeFromXml(ruleElem);
                    
                    // Incomplete rules are dropped quietly. A complete rule whose name is already
                    // taken trips the assertion in addNotificationRule.
                    if(rule.isComplete()) {
                        NotificationModel.addNotificationRule(rule);
                    }
                }
            }
        }

//---GET/SET-----------------------------------------------------------------------------------

    public static ExceptionHandler getAssignedExceptionHandler() {
        return m_assignedExceptionHandler;
    }

    /**
     * Only rules added after this call receive the new handler. Rules already in the map keep the
     * handler they were given.
     */
    public static void setAssignedExceptionHandler(ExceptionHandler assignedExceptionModel) {
        m_assignedExceptionHandler = assignedExceptionModel;
    }

//---PRIVATE-----------------------------------------------------------------------------------
    private static void registerDefaultActions(){
        // Registers four actions in a fixed order. The empty editor class is shared by the console
        // output and application alert actions, so the second of those reuses the cached Class
        // object.
        registerAction(new RegistryEntry((notificationActionMailClass == null ? (notificationActionMailClass = loadClass("com.lansatra.console.notification.NotificationActionMail")) : notificationActionMailClass),
                                        "Send e-mail",
                                        "E-mails the notification event using the user defined settings.",
                                         (notificationActionEditorMailClass == null ? (notificationActionEditorMailClass = loadClass("com.lansatra.console.notification.ui.NotificationActionEditorMail")) : notificationActionEditorMailClass)));
        registerAction(new RegistryEntry((notificationActionSystemOutClass == null ? (notificationActionSystemOutClass = loadClass("com.lansatra.console.notification.NotificationActionSystemOut")) : notificationActionSystemOutClass),
                                        "Console output",
                                        "Prints the notification event on console (system out). Only visible if the Management Console has been started from a console.",
                                         (notificationActionEditorEmptyClass == null ? (notificationActionEditorEmptyClass = loadClass("com.lansatra.console.notification.ui.NotificationActionEditorEmpty")) : notificationActionEditorEmptyClass)));
        registerAction(new RegistryEntry((notificationActionApplicationAlertClass == null ? (notificationActionApplicationAlertClass = loadClass("com.lansatra.console.notification.NotificationActionApplicationAlert")) : notificationActionApplicationAlertClass),
                                "Application alert",
                                "Displays an alert dialog in the application whenever the action is triggered.",
                                 (notificationActionEditorEmptyClass == null ? (notificationActionEditorEmptyClass = loadClass("com.lansatra.console.notification.ui.NotificationActionEditorEmpty")) : notificationActionEditorEmptyClass)));
        registerAction(new RegistryEntry((notificationActionLogToFileClass == null ? (notificationActionLogToFileClass = loadClass("com.lansatra.console.notification.NotificationActionLogToFile")) : notificationActionLogToFileClass),
                                "Log to file",
                                "Logs the notification event on the user specified log text file.",
                                 (notificationActionEditorLogToFileClass == null ? (notificationActionEditorLogToFileClass = loadClass("com.lansatra.console.notification.ui.NotificationActionEditorLogToFile")) : notificationActionEditorLogToFileClass)));
    }

    /**
     * Registers three constraints in a fixed order, each paired with its editor class and resolved
     * through the cached fields.
     */
    private static void registerDefaultConstraints() {
        registerConstraint(new RegistryEntry((notificationConstraintDateRangeClass == null ? (notificationConstraintDateRangeClass =  loadClass("com.lansatra.console.notification.NotificationConstraintDateRange")) : notificationConstraintDateRangeClass),
                                "Date span",
                                "A constraint that allows notification only if the issue date of the event is within the date range (inclusive).",
                                 (notificationConstraintEditorDateRangeClass == null ? (notificationConstraintEditorDateRangeClass = loadClass("com.lansatra.console.notification.ui.NotificationConstraintEditorDateRange")) : notificationConstraintEditorDateRangeClass)));
        registerConstraint(new RegistryEntry((notificationConstraintDayOfWeekClass == null ? (notificationConstraintDayOfWeekClass = loadClass("com.lansatra.console.notification.NotificationConstraintDayOfWeek")) : notificationConstraintDayOfWeekClass),
                                "Day of week",
                                "A constraint that allows notification only if the issue day of the event is one of the allowed days.",
                                 (notificationConstraintEditorDayOfWeekClass == null ? (notificationConstraintEditorDayOfWeekClass = loadClass("com.lansatra.console.notification.ui.NotificationConstraintEditorDayOfWeek")) : notificationConstraintEditorDayOfWeekClass)));
        registerConstraint(new RegistryEntry((notificationConstraintTimeRangeClass == null ? (notificationConstraintTimeRangeClass =  loadClass("com.lansatra.console.notification.NotificationConstraintTimeRange")) : notificationConstraintTimeRangeClass),
                                "Time span",
                                "A constraint that allows notification only if the issue time of the event was within the time boundary (inclusive).",
                                 (notificationConstraintEditorTimeRangeClass == null ? (notificationConstraintEditorTimeRangeClass = loadClass("com.lansatra.console.notification.ui.NotificationConstraintEditorTimeRange")) : notificationConstraintEditorTimeRangeClass)));
    }


    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, which is an Error, so
     * callers need no throws clause. A class that is not on the classpath stops default
     * registration at that entry, and the entries registered before it remain.
     */
    static Class loadClass(String className) throws NoClassDefFoundError {
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

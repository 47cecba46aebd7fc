/*
 * Defines the console's user-interface operations as shared static constants, each wrapping a
 * small action object that reaches into the ManagementConsole singleton, the selected browser node
 * or a view when it runs, not when the constant is built. executeAction finds an operation by its
 * command string in the shared registry list and runs its action; setModusOperandi walks the same
 * list so individual operations can show or hide their menu items for a mode id. The
 * page-selecting operations load their detail pane classes by name on first use and cache them in
 * static fields, so the pane classes are not loaded together with this class.
 */
package com.lansatra.console.application;

import com.lansatra.console.notification.ui.ApplicationAlertDialog;
import com.lansatra.console.view.HistoricalDataView;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * Keeps track of all UIOperations created.
 * 
 */
public class AllUIOperations {

    /**
     * Accelerators built with the Ctrl modifier; each one below is handed to exactly one
     * operation, for example CTRL_O to CONNECT, CTRL_D to DISCONNECT and CTRL_Q to EXIT.
     */
    private static final KeyStroke CTRL_N = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_O = KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_D = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_Q = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_Z = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_X = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_C = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
    private static final KeyStroke CTRL_V = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
    
    /**
     * Plain Delete key with no modifier, used as the accelerator for REMOVE.
     */
    private static final KeyStroke DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    private static final KeyStroke CTRL_DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK);
    
    /**
     * The action requires getSelectedNode to return a node whenever it fires. The whole lookup
     * chain is evaluated at call time, not during class initialization, so ManagementConsole need
     * not exist yet while these constants are being created.
     */
    public static final UIOperation NEW_FOLDER = new UIOperation(
            "New Folder ...",
            'f',
            "Add a new folder",
            "NEW_FOLDER",
            "new_folder",
            CTRL_N,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel()
                        .getSelectedNode().addFolder();
                }
            }
        );
    
    /**
     * Same selected-node pattern as NEW_FOLDER, but with null in the keystroke position, so no
     * keyboard accelerator is attached.
     */
    public static final UIOperation NEW_CONNECTION = new UIOperation(
            "New Connection ...",
            'n',
            "Add a new connection in the selected folder",
            "NEW_CONNECTION",
            "new_connection",
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel()
                        .getSelectedNode().addConnection();
                }
            }
        );
    
    public static final UIOperation PROPERTIES = new UIOperation(
            "Properties",
            'p',
            "Edit properties for the selected item",
            "EDIT_PROPERTIES",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel()
                        .getSelectedNode().editProperties();
                }
            }
        );
    
    /**
     * CONNECT and DISCONNECT both forward to the currently selected node, which does the
     * connecting or disconnecting itself; Ctrl+O and Ctrl+D trigger them.
     */
    public static final UIOperation CONNECT = new UIOperation(
            "Connect",
            'c',
            "Connect to selected JRockit",
            "CONNECT",
            "green",
            CTRL_O,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel()
                        .getSelectedNode().connectNode();
                }
            }
        );
    
    public static final UIOperation DISCONNECT = new UIOperation(
            "Disconnect",
            'd',
            "Disconnect from selected JRockit",
            "DISCONNECT",
            "red",
            CTRL_D,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel()
                        .getSelectedNode().disconnectNode();
                }
            }
        );

    /**
     * Bound to the bare Delete key, so pressing Delete while this accelerator is active removes
     * the selected browser element through that node's removeNode.
     */
    public static final UIOperation REMOVE = new UIOperation(
            "Remove ...",
            'v',
            "Remove the selected element from the browser tree",
            "REMOVE",
            null,
            DELETE,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel()
                        .getSelectedNode().removeNode();
                }
            }
        );
    
    public static final UIOperation EXIT = new UIOperation(
            "Exit",
            'x',
            "Exit the JRockit Management Console",
            "EXIT",
            null, 
            CTRL_Q,
            new UIOperation.ModelAction() {
                public void doAction() {
                    // Shuts down by disposing the ManagementConsole instance; no System.exit call
                    // is made here.
                    ManagementConsole.getInstance().dispose();
                }
            }
        );
    
    public static final UIOperation UNDO = new UIOperation(
        "Undo",
        'u',
        "Undo the last action",
        "UNDO",
        "undo",
        CTRL_Z,
        new UIOperation.ModelAction() {
            public void doAction() {
                // TODO Implement undo for last action
                System.err.println("Not implemented!");
            }
        }
    );

    public static final UIOperation CUT = new UIOperation(
        "Cut",
        't',
        "Remove selected item, and put it in the clipboard",
        "CUT",
        "cut",
        CTRL_X,
        new UIOperation.ModelAction() {
            public void doAction() {
                // TODO Implement cut of selected item
                System.err.println("Not implemented!");
            }
        }
    );

    public static final UIOperation COPY = new UIOperation(
        "Copy",
        'c',
        "Copy selected item to clipboard",
        "COPY",
        "copy",
        CTRL_C,
        new UIOperation.ModelAction() {
            public void doAction() {
                // TODO Implement copy of selected item
                System.err.println("Not implemented!");
            }
        }
    );
    
    public static final UIOperation PASTE = new UIOperation(
        "Paste",
        'p',
        "Insert the content of the clipboard",
        "PASTE",
        "paste",
        CTRL_V,
        new UIOperation.ModelAction() {
            public void doAction() {
                // TODO Implement paste of clipboard content
                System.err.println("Not implemented!");
            }
        }
    );

    /**
     * Toggle operation: its action receives the new selected state, and the tool bar's visibility
     * simply follows it, true shows and false hides.
     */
    public static final UIOperation VIEW_TOOLBAR = new ToggleableUIOperation(
        "Tool Bar",
        't',
        "Toggle display of the tool bar",
        "VIEW_TOOLBAR",
        null,
        null,
        new ToggleableUIOperation.ToggleableModelAction() {
            public void setNewState(boolean selected) {
                ManagementConsole.getInstance().getToolBar().setVisible(selected);
            }
        },
        true
    );
    
    public static final UIOperation VIEW_STATUSBAR = new ToggleableUIOperation(
        "Status Bar",
        's',
        "Toggle display of the status bar",
        "VIEW_STATUSBAR",
        null,
        null,
        new ToggleableUIOperation.ToggleableModelAction() {
            public void setNewState(boolean selected) {
                ManagementConsole.getInstance().getStatusBar().setVisible(selected);
            }
        },
        true
    );

    public static final UIOperation VIEW_ONLY_CONNECTED = new ToggleableUIOperation(
            "Hide Disconnected",
            'h',
            "Hides display of disconnected connections",
            "VIEW_ONLY_CONNECTED",
            "hide",
            null,
            new ToggleableUIOperation.ToggleableModelAction() {
                public void setNewState(boolean selected) {
                    // Passes the toggle state straight to the page container, so checking the
                    // entry turns the connected-only filter on and unchecking turns it off.
                    ManagementConsole.getInstance().getConsolePageContainer().setShowOnlyConnected(selected);
                }
            },
            false
        );
    
    public static final UIOperation VIEW_HISTORICAL_HEAP = new UIOperation(
            "Heap Usage",
            'h',
            "Displays chart with historical data for the heap usage",
            "VIEW_HISTORICAL_HEAP_USAGE",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    // Each historical chart operation delegates to a static HistoricalDataView
                    // method; no selection or console state is read here.
                    HistoricalDataView.showDataForHeapUsage();
                }
            }
    );
    
    public static final UIOperation VIEW_NOTIFICATION_APPLICATION_ALERTS = new ToggleableUIOperation(
            "Notification Alerts",
            'h',
            "Displays the notification events from rules with application alert actions.",
            "VIEW_NOTIFICATION_APPLICATION_ALERTS",
            null,
            null,
            new ToggleableUIOperation.ToggleableModelAction() {
                public void setNewState(boolean selected) {
                    // Shows or hides the alert dialog singleton to match the toggle;
                    // setVisible(false) hides the dialog without disposing it, so it can be shown
                    // again.
                    ApplicationAlertDialog.getInstance().setVisible(selected);
                }
            },
            false
        );

    public static final UIOperation VIEW_HISTORICAL_CPU = new UIOperation(
            "CPU Load",
            'c',
            "Displays chart with historical data for the CPU load",
            "VIEW_HISTORICAL_CPU_LOAD",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    HistoricalDataView.showDataForCpuLoad();
                }
            }
    );
    
    public static final UIOperation VIEW_HISTORICAL_GC = new UIOperation(
            "Average time in GC",
            'g',
            "Displays chart with historical data for the average time " +
            "spent in garbage collection",
            "VIEW_HISTORICAL_AVERAGE_TIME_IN_GC",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    HistoricalDataView.showDataForGcMovingAverage();
                }
            }
    );
    
    public static final UIOperation VIEW_OVERVIEW = new UIOperation(
            "Overview",
            'o',
            "Show the overview page",
            "VIEW_OVERVIEW",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {                    
                    // On the first call overviewDetailPaneClass is null, so the assignment inside
                    // the conditional loads the class by name, stores it and passes it on. Later
                    // calls pass the cached Class directly. The container receives a Class, not an
                    // instance, to choose the tab. A missing class surfaces as
                    // NoClassDefFoundError from loadClass.
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        overviewDetailPaneClass == null
                            ? (overviewDetailPaneClass 
                                = loadClass("com.lansatra.console.page.OverviewDetailPane"))
                            : overviewDetailPaneClass);
                }
            }
    );
    
    public static final UIOperation VIEW_MEMORY = new UIOperation(
            "Memory",
            'm',
            "Show the memory details page",
            "VIEW_MEMORY",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {                    
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        memoryDetailPaneClass == null
                            ? (memoryDetailPaneClass 
                                = loadClass("com.lansatra.console.page.MemoryDetailPane"))
                            : memoryDetailPaneClass);
                }
            }
    );
    
    public static final UIOperation VIEW_PROCESSOR = new UIOperation(
            "Processor",
            'p',
            "Show the processor details page",
            "VIEW_PROCESSOR",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {                    
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        processorDetailPaneClass == null 
                            ? (processorDetailPaneClass 
                                = loadClass("com.lansatra.console.page.ProcessorDetailPane"))
                            : processorDetailPaneClass);
                }
            }
    );
    
    public static final UIOperation VIEW_SYSTEM = new UIOperation(
            "System",
            'i',
            "Show the system information page",
            "VIEW_ADVANCED",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        systemDetailPaneClass == null
                            ? (systemDetailPaneClass 
                                = loadClass("com.lansatra.console.page.SystemDetailPane"))
                            : systemDetailPaneClass);
                }
            }
    );
    
    public static final UIOperation VIEW_PROFILING = new UIOperation(
            "Method Profiler",
            'm',
            "Show the method profiling page",
            "VIEW_PROFILING",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        methodProfilerDetailPaneClass == null
                            ? (methodProfilerDetailPaneClass 
                                = loadClass("com.lansatra.console.page.MethodProfilerDetailPane"))
                            : methodProfilerDetailPaneClass);
                }
            }
    ) {
        // Overrides the per-operation mode hook. An id of "administrator" hides the profiler menu
        // entry, and any other id, null included, shows it again, so each call fully resets the
        // entry's visibility.
        public void setModusOperandi(String id) {
            if ("administrator".equals(id)) {
                getMenuItem().setVisible(false);
            } else {
                getMenuItem().setVisible(true);
            }
        }
    };
    
    public static final UIOperation VIEW_EXCEPTION_COUNT = new UIOperation(
          "Exception Count",
          'e',
          "Show the Exception Count page",
          "VIEW_EXCEPTION_COUNT",
          null,
          null,
          new UIOperation.ModelAction() {
              public void doAction() {                    
                  ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                      exceptionCountDetailPaneClass == null
                          ? (exceptionCountDetailPaneClass = loadClass("com.lansatra.console.page.ExceptionCountDetailPane"))
                          : exceptionCountDetailPaneClass);
              }
          }
    ) {
        // Same rule as VIEW_PROFILING: the entry is hidden only for "administrator" and shown for
        // every other id.
        public void setModusOperandi(String id) {
            if ("administrator".equals(id)) {
                getMenuItem().setVisible(false);
            } else {
                getMenuItem().setVisible(true);
            }
        }
    };
    
    public static final UIOperation VIEW_JROCKIT_SPECIAL = new UIOperation(
            "JRockit Special",
            'j',
            "Show the JRockit Special page",
            "VIEW_JROCKIT_SPECIAL",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {                    
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        jRockitSpecialDetailPaneClass == null
                            ? (jRockitSpecialDetailPaneClass = loadClass("com.lansatra.console.page.JRockitSpecialDetailPane"))
                            : jRockitSpecialDetailPaneClass);
                }
            }
    ) {
        public void setModusOperandi(String id) {
            // Inverted rule: the entry is visible only for the id "jrockit", and any other id,
            // including null, hides it.
            if (! "jrockit".equals(id)) {
                getMenuItem().setVisible(false);
            } else {
                getMenuItem().setVisible(true);
            }
        }
    };
    
    public static final UIOperation VIEW_NOTIFICATION = new UIOperation(
            "Notification",
            'n',
            "Show the notification rules editor",
            "VIEW_NOTIFICATION",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {                    
                    ManagementConsole.getInstance().getConsolePageContainer().setSelectedTab(
                        notificationEditorDetailPaneClass == null
                            ? (notificationEditorDetailPaneClass = loadClass("com.lansatra.console.page.NotificationEditorDetailPane"))
                            : notificationEditorDetailPaneClass);
                }
            }
    );
    
    public static final UIOperation PREFERENCES = new UIOperation(
        "Preferences ...",
        'p',
        "Edit application preferences",
        "PREFERENCES",
        "preferences",
        null,
        new UIOperation.ModelAction() {
            public void doAction() {
                // Preferences, the thread dump and the about box are all handed to the GUI
                // manager, which is reached through the console singleton at call time.
                ManagementConsole.getInstance().getGUIManager().viewPreferences();
            }
        }
    );

    public static final UIOperation THREAD_STACK_DUMP = new UIOperation(
            "View Thread Stack Dump",
            't',
            "Display a thread stack dump of the running selected JRockit",
            "THREAD_STACK_DUMP",
            null,
            null,
            new UIOperation.ModelAction() {
                public void doAction() {
                    ManagementConsole.getInstance().getGUIManager().viewThreadStackDump();
                }
            }
        );

    public static final UIOperation ABOUT = new UIOperation(
        "About JRockit Management Console ...",
        'a',
        "Display version information about this application",
        "ABOUT",
        null,
        null,
        new UIOperation.ModelAction() {
            public void doAction() {
                ManagementConsole.getInstance().getGUIManager().showAboutBox();
            }
        }
    );
    
    /**
     * Try to execute the action with the given command.
     * @param actionCommand
     * @return true if a matching command was found, else false.
     */
    public static boolean executeAction(String actionCommand) {
        // Searches the registry in insertion order and runs the first operation whose command
        // equals actionCommand. If two operations share a command, only the earlier registered one
        // ever runs.
        Iterator i = getAllOperations().iterator();
        
        while (i.hasNext()) {
            UIOperation action = (UIOperation) i.next();
            
            // actionCommand is the receiver of equals, so a null argument throws
            // NullPointerException once the list has any entry. With an empty list the loop is
            // skipped and false is returned.
            if (actionCommand.equals(action.getActionCommand())) {
                // Calls doAction directly, bypassing any menu or toggle state, and then stops the
                // search.
                action.getAction().doAction();
                return true;
            }
        }
        
        return false;
    }
    
    private static List getAllOperations() {
        // The list is created lazily because addOperation can be called while the static constants
        // above are still being initialized, before the field declaration further down is reached.
        // The field has no initializer, so this list is not replaced when initialization gets
        // there.
        if (m_allOperations == null) m_allOperations = new LinkedList();
        
        return m_allOperations;
    }
    
    static void addOperation(UIOperation operation) {
        // Appends without checking for duplicates; an operation added twice is visited twice by
        // setModusOperandi.
        getAllOperations().add(operation);
    }
    
    /**
     * Calling this triggers the class initialization, which creates
     * all the operations above.
     */
    public static void initialize() {
    }
    
    
    /**
     * Forwards the mode id to every registered operation in insertion order. Here VIEW_PROFILING,
     * VIEW_EXCEPTION_COUNT and VIEW_JROCKIT_SPECIAL override the hook to toggle their menu items.
     */
    public static void setModusOperandi(String id) {
        Iterator i = getAllOperations().iterator();
        
        while (i.hasNext()) {
            ((UIOperation)i.next()).setModusOperandi(id);
        }        
    }
    
    
    /**
     * Loads and initializes the named class with Class.forName.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is unchecked, so the doAction methods can call loadClass
            // without declaring or catching ClassNotFoundException. Only the message of the
            // original exception is kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Registry of operations in the order they were added; it must stay without an initializer, as
     * explained in getAllOperations.
     */
    private static List m_allOperations;
    
    /**
     * Per-page Class caches, null until the matching view operation first runs; each one is filled
     * by its own operation's doAction.
     */
    static Class overviewDetailPaneClass;
    static Class memoryDetailPaneClass;
    static Class processorDetailPaneClass;
    static Class systemDetailPaneClass;
    static Class methodProfilerDetailPaneClass;
    static Class exceptionCountDetailPaneClass;
    static Class jRockitSpecialDetailPaneClass;
    static Class notificationEditorDetailPaneClass;
}

/*
 * Builds and runs the single main window of the console. getInstance sets the system look and feel
 * and English localization, registers the frame with ConsoleLauncher when none is registered,
 * exits if the charting libraries are absent, and then calls initialize to build the window.
 * initialize loads the saved settings document through initializeFromXml before it installs the
 * content pane. Closing the window runs exitApplication, which disconnects, closes aspect files
 * and writes the settings back through exportToXml. Child widgets are created lazily by their
 * getters and cached in fields, and the current mode is mirrored into a system property under the
 * key that exportToXml saves.
 */
package com.lansatra.console.application;

import com.lansatra.console.browser.BrowserUI;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.page.ConsolePageContainer;
import com.lansatra.console.page.MethodProfilerDetailPane;
import com.lansatra.console.util.Settings;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.util.WaitCursorEventQueue;
import com.lansatra.console.widget.Smoothable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * This single-instance class is the main entry point for the Console.
 * @see com.lansatra.console.application.ConsoleLauncher
 */

public final class ManagementConsole
   extends JFrame
   implements com.lansatra.console.util.XmlEnabled,
              com.lansatra.console.application.ConsoleLauncherCommandable {
   /** A JPanel holding the toolbar, the status bar and the split pane. */
   private JPanel m_applicationPanel;
   /**
    * Created only inside getApplicationPanel, so getSplitPane returns null until the content pane
    * has been built.
    */
   private JSplitPane m_splitPane;
   private BrowserUI m_browserUI;
   private ConsolePageContainer m_consolePageContainer;
   private ConsoleToolBar m_toolBar;
   private ConsoleStatusBar m_statusBar;
   private ConsoleMenuBar m_menuBar;
   /** The model of the Console. */
   private ConsoleModel m_consoleModel = ConsoleModel.getInstance();
   /** Connects the GUI to the model, e.g. reports exceptions from the model. */
   private com.lansatra.console.application.GUIManager m_guiManager;
   private Settings m_settings;
   /** The available modes of operation. */
   private static String[] m_modesOfOperation =
      new String[] {"administrator", "developer"};
   /** Currently selected mode of operation. */
   private String m_modeOfOperation = "administrator";
   /**
    * Set once by getInstance while holding the class lock; every later call returns this same
    * frame.
    */
   private static ManagementConsole m_instance;

   /** Private constructor, use getInstance() to create an instance of this. */
   private ManagementConsole() {
   }

   /**
    * Gets the instance of the ManagementConsole. Sets the look and feel and
    * the system event queue.
    *
    * @return instance of the ManagementConsole.
    */
   public static synchronized ManagementConsole getInstance() {
      // The check runs inside the synchronized method, so concurrent first calls build only one
      // frame.
      if (m_instance == null) {
         try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         } catch (Exception e) {
            // A failure to set the system look and feel is only printed; the default look and feel
            // stays and startup continues.
            com.lansatra.common.util.Print.exception(e);
         }
         com.lansatra.console.util.Localization.setEnglishUILanguage();
         
         // Assigned before initialize runs, so any call to getInstance made during initialization
         // returns this partly built frame instead of building another one.
         m_instance = new ManagementConsole();
         // Registers this frame with the launcher only when no console has been registered yet.
         if (ConsoleLauncher.getConsole() == null) {
            ConsoleLauncher.setConsole(m_instance);
         }
         // Runs after construction but before initialize, so a missing library ends the process
         // before any window content is built.
         checkForJFreeChartLibraries();
         m_instance.initialize();
      }

      return m_instance;
   }
   
   private static void checkForJFreeChartLibraries() {
      try {
         // Loading both classes by name tests whether the two chart library jars are on the
         // classpath; if either is missing, ClassNotFoundException leads to the exit path.
         Class.forName("com.jrefinery.JCommon");
         Class.forName("com.jrefinery.chart.JFreeChart");
      } catch (ClassNotFoundException e) {
         // The four message lines go to a modal error dialog with no parent and to standard
         // output; the download location comes from the console.download.url system property, with
         // a built-in fallback.
         String[] explanation = new String[4];
         explanation[0] = "To use the BEA WebLogic JRockit Management Console you need to ";
         explanation[1] = "download the LGPL libraries jcommon-0.7.0.jar and jfreechart-0.9.3.jar ";
         explanation[2] = "from " +
             System.getProperty("console.download.url", "http://docs.vendor.example/console/index.html")
            + " and place them";
         explanation[3] = "in the console/lib directory of your JRockit installation.";
         JOptionPane.showMessageDialog(null, explanation, "Libraries missing", JOptionPane.ERROR_MESSAGE);
         for (int i=0 ; i<explanation.length ; i++) {
            System.out.println(explanation[i]);
         }
         // The process ends with status 0 here, and nothing else in startup runs.
         System.exit(0);
      }
   }

   private void initialize() {
      // Pushed before any component is created, so every later event on the system queue passes
      // through this queue.
      Toolkit.getDefaultToolkit().getSystemEventQueue().push(
         new WaitCursorEventQueue(450));
      setAppIcon();
      setTitle("JRockit Management Console");
      AllUIOperations.initialize();
      // With DISPOSE_ON_CLOSE, closing the window disposes it and fires windowClosed, which the
      // listener below turns into exitApplication; shutDownConsole reaches the same path by
      // calling dispose.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setJMenuBar(getConsoleMenuBar());
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // The window starts 200 pixels narrower and 100 pixels shorter than the screen, so a
      // 1920x1080 screen gives 1720x980; loadWindowState, reached through loadSettingsFromFile, is
      // called after this and may replace the size.
      setSize(
         (int)screenSize.getWidth() - 200, (int)screenSize.getHeight() - 100);
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent e) {
            exitApplication();
         }
      });

      // Loading the settings first creates the toolbar, status bar, browser UI and page container
      // through their lazy getters; getApplicationPanel then places those same cached objects.
      loadSettingsFromFile();
      setContentPane(getApplicationPanel());
      // Reads the antialiasing property that initializeFromXml has just loaded, and must follow
      // setContentPane so that the walk covers the new pane.
      updateAntiAliasingSettings(UIToolkit.getPropertyAsBoolean(
            "com.lansatra.console.preferences.graphics_antialiasing", ""));
      // Only valid at this point, because getApplicationPanel has created m_splitPane.
      getSplitPane().resetToPreferredSizes();         
      // Registers the GUI manager as a listener, so exceptions reported by the model reach the
      // user interface.
      m_consoleModel.getExceptionHandler().addExceptionListener(getGUIManager());
      // The connections root is selected last, once the browser and page widgets exist and can
      // react to the selection.
      getConsoleModel().getBrowserSelectionModel().
         setSelection(getConsoleModel().getBrowserModel().getConnectionsRoot());
   }

   private void setAppIcon() {
      // The anchor class is loaded on first use and cached in the static resourceAnchorClass; the
      // icon is looked up relative to that class, and a missing class surfaces as
      // NoClassDefFoundError.
      setIconImage(new ImageIcon((resourceAnchorClass == null ?
         (resourceAnchorClass =
            loadClassByName("com.lansatra.console.resource.ResourceAnchor")) :
         resourceAnchorClass).getResource("app_icon.gif")).getImage());
   }

   private JPanel getApplicationPanel() {
      if (m_applicationPanel == null) {
         m_applicationPanel = new JPanel(new BorderLayout());
         m_applicationPanel.setOpaque(true);
         m_applicationPanel.add(getToolBar(), BorderLayout.NORTH);
         m_applicationPanel.add(getStatusBar(), BorderLayout.SOUTH);
         // Minimum widths of 100 for the pages and 110 for the browser set how far the divider can
         // be dragged; the height of 0 puts no vertical limit.
         getConsolePageContainer().getTabbedPane().setMinimumSize(new
            Dimension(100, 0));
         getBrowserUI().setMinimumSize(new Dimension(110, 0));
         // The browser goes on the left and the tabbed pages on the right of the horizontal split.
         m_splitPane = new JSplitPane(
            JSplitPane.HORIZONTAL_SPLIT, getBrowserUI(),
            getConsolePageContainer().getTabbedPane());
         m_applicationPanel.add(m_splitPane, BorderLayout.CENTER);
      }
      return m_applicationPanel;
   }

   public void exitApplication() {
      // Connections are closed first, then aspect files, then settings are saved, all before
      // System.exit, since nothing after exit runs.
      getConsoleModel().getBrowserModel().disconnectAll();
      // Writes the buffered aspect data and the header stamps of the persisted aspect files.
      com.lansatra.console.aspect.storage.AspectStorageManager.closeOpenAspectFiles();
      saveSettings();
      System.exit(0);
   }

   public ConsolePageContainer getConsolePageContainer() {
      if (m_consolePageContainer == null) {
         // Caches the shared ConsolePageContainer instance, so later calls skip the lookup.
         m_consolePageContainer = ConsolePageContainer.getInstance();
      }
      return m_consolePageContainer;
   }

   public ConsoleMenuBar getConsoleMenuBar() {
      if (m_menuBar == null) {
         m_menuBar = new ConsoleMenuBar();
      }
      return m_menuBar;
   }

   public ConsoleStatusBar getStatusBar() {
      if (m_statusBar == null) {
         // The status bar is built on the browser model of the console model.
         m_statusBar = new ConsoleStatusBar(getConsoleModel().getBrowserModel());
      }
      return m_statusBar;
   }

   public ConsoleToolBar getToolBar() {
      if (m_toolBar == null) {
         m_toolBar = new ConsoleToolBar();
      }
      return m_toolBar;
   }

   public GUIManager getGUIManager() {
      if (m_guiManager == null) {
         // GUIManager.createManager is called only once; later calls return the cached manager.
         m_guiManager = GUIManager.createManager();
      }
      return m_guiManager;
   }

   public ConsoleModel getConsoleModel() {
      return m_consoleModel;
   }

   public com.lansatra.console.util.Settings getSettings() {
      return m_settings;
   }

   /**
    * Used when running the Console from the command line.<br>
    * Arguments: -jrockitmode: Will cause the console to be in JRockit mode.
    */
   public static void main(String args[]) {
      try {
         ManagementConsole console = getInstance();
         // Only the first argument is checked. "-jrockitmode" switches the mode to "jrockit" and
         // widens the static mode list to three entries; because getInstance has already read the
         // settings, this replaces any modes loaded from them.
         if (args.length > 0 && args[0].equals("-jrockitmode")) {
            console.setModusOperandi("jrockit");
            m_modesOfOperation = new String[] {"administrator", "developer",
                                               "jrockit"};
         }
         // The frame is shown only after getInstance has fully initialized it, and it is fitted to
         // the screen after it is visible.
         console.setVisible(true);
         UIToolkit.adjustToScreenSize(console);
      } catch (Throwable e) {
         // Any Throwable during startup is printed rather than rethrown, so main returns normally.
         com.lansatra.common.util.Print.error(
            "Exception occurred in main() of ManagementApplication.");
         com.lansatra.common.util.Print.exception(e);
      }
   }

   /** Tries to load the settings. */
   private void loadSettingsFromFile() {
      // The root element of the document held by the Settings singleton drives all of
      // initializeFromXml.
      initializeFromXml(Settings.getInstance().getDocument().getDocumentElement());
      getBrowserUI().getTreePanel().setMinimumSize(new Dimension(200, 200));
      getConsolePageContainer().getTabbedPane().setPreferredSize(new Dimension(
         190, 190));

      // The root row is expanded before the preferred size is measured, and the width is then
      // widened by 30, so a browser 150 pixels wide becomes 180.
      getBrowserUI().getTreePanel().expandRow(0);
      Dimension oldPreferredSize = getBrowserUI().getPreferredSize();
      getBrowserUI().setPreferredSize(new Dimension(oldPreferredSize.width +
         30, oldPreferredSize.height));
   }


   /**
    * Initializes the Console from the settings document.
    * @param rootNode The doc element.
    */
   public void initializeFromXml(org.w3c.dom.Element rootNode) {
      // The launcher reads its part of the settings before any console preference is loaded.
      ConsoleLauncher.preInitFromXml(rootNode);
      PrefsToolkit.loadXmlToProperty(rootNode,
         "graphics_antialiasing",
         "com.lansatra.console.preferences.graphics_antialiasing",
         com.lansatra.console.util.PreferencesKeys.DEFAULT_GRAPHICS_ANTIALIASING);
      String toolbarEnabled = com.lansatra.console.util.XmlToolkit.
         getSetting(
         rootNode, "toolbar", "enabled");
      String statusbarEnabled =
         com.lansatra.console.util.XmlToolkit.getSetting(
         rootNode, "statusbar",
         "enabled");
      
      // Only the exact string "enabled" shows the toolbar; any other value hides it. The status
      // bar below follows the same rule.
      if (toolbarEnabled.equals("enabled")) {
         getToolBar().setVisible(true);
      } else {
         getToolBar().setVisible(false);
      }

      if (statusbarEnabled.equals("enabled")) {
         getStatusBar().setVisible(true);
      } else {
         getStatusBar().setVisible(false);
      }
      if (com.lansatra.console.util.XmlToolkit.
            getSetting(rootNode, "hide_disconnected",
      "disabled").equals("enabled")) {
         // The click goes through the button, so its selected state, which exportToXml reads back,
         // matches the restored setting.
         AllUIOperations.VIEW_ONLY_CONNECTED.getToolBarButton().doClick();
      }
      
      // When the settings hold no mode children, readAvailableModes keeps the current list.
      readAvailableModes(com.lansatra.console.util.XmlToolkit.
            getElement(rootNode,
         "available_modes"));
         
      com.lansatra.console.useractions.UserActionRegistry.getInstance().
            initializeFromXml(
         com.lansatra.console.util.XmlToolkit.getElement(
         rootNode,
         "user_actions"));
      // The mode is taken from the expert_mode system property, defaulting to "administrator", and
      // setModusOperandi writes it back to that property.
      setModusOperandi(
         System.getProperty("com.lansatra.console.preferences.expert_mode",
         "administrator"));

      // The console model restores its own state after the modes and user actions are in place.
      getConsoleModel().initializeFromXml(rootNode);
      com.lansatra.console.util.UIToolkit.loadWindowState(this, rootNode);
      MethodProfilerDetailPane.loadTemplates(com.lansatra.console.util.
                                             XmlToolkit.
         getElement(rootNode,
                    "profiler"));
   }

   public void exportToXml(org.w3c.dom.Element parentNode) {
      // Writes the same toolbar, statusbar and hide_disconnected keys that initializeFromXml
      // reads, each as "enabled" or "disabled".
      boolean isStatusBarEnabled = getStatusBar().isVisible();

      if (isStatusBarEnabled) {
         com.lansatra.console.util.XmlToolkit.setSetting(
            parentNode, "statusbar", "enabled");
      } else {
         com.lansatra.console.util.XmlToolkit.setSetting(
            parentNode, "statusbar",
            "disabled");
      }

      boolean isToolbarEnabled = getToolBar().isVisible();

      if (isToolbarEnabled) {
         com.lansatra.console.util.XmlToolkit.setSetting(
            parentNode, "toolbar", "enabled");
      } else {
         com.lansatra.console.util.XmlToolkit.setSetting(
            parentNode, "toolbar", "disabled");
      }
      if (AllUIOperations.VIEW_ONLY_CONNECTED.getToolBarButton().isSelected()) {
         com.lansatra.console.util.XmlToolkit.setSetting(
            parentNode, "hide_disconnected",
            "enabled");
      } else {
         com.lansatra.console.util.XmlToolkit.setSetting(
            parentNode, "hide_disconnected",
            "disabled");
      }

      // Each call pairs an XML setting name with a system property key and a fallback value.
      PrefsToolkit.savePropertyToXml(parentNode,
         "core_update_interval",
         "com.lansatra.console.preferences.updateinterval",
         String.valueOf(800));
      PrefsToolkit.savePropertyToXml(parentNode,
         "jdp_address",
         "com.lansatra.console.preferences.jdp.address",
         "232.192.1.212");
      PrefsToolkit.savePropertyToXml(parentNode,
         "jdp_port",
         "com.lansatra.console.preferences.jdp.port",
         String.valueOf(7095));
      PrefsToolkit.savePropertyToXml(parentNode,
         "smtp_server",
         "com.lansatra.console.preferences.smtpserver",
         "mail.example.com");
      PrefsToolkit.savePropertyToXml(parentNode,
         "email",
         "com.lansatra.console.preferences.email",
         "email@example.com");
      PrefsToolkit.savePropertyToXml(parentNode,
         "modus_operandi",
         "com.lansatra.console.preferences.expert_mode",
         "administrator");
      PrefsToolkit.savePropertyToXml(parentNode,
         "log_file",
         "com.lansatra.console.preferences.log_file",
         "default.log");
      PrefsToolkit.savePropertyToXml(parentNode,
         "graphics_antialiasing",
         "com.lansatra.console.preferences.graphics_antialiasing",
         com.lansatra.console.util.PreferencesKeys.DEFAULT_GRAPHICS_ANTIALIASING);
      // Modes are written as an available_modes element that readAvailableModes reads on the next
      // start.
      storeAvailableModes(parentNode);
      com.lansatra.console.useractions.UserActionRegistry.getInstance().
            exportToXml(
         com.lansatra.console.util.XmlToolkit.getElement(
         parentNode,
         "user_actions"));
      getConsoleModel().exportToXml(parentNode);
      com.lansatra.console.util.UIToolkit.saveWindowState(this, parentNode);
      MethodProfilerDetailPane.saveTemplates(parentNode);
   }

   public void saveSettings() {
      try {
         // A fresh document is built rather than the loaded one being edited, so the saved file
         // holds only what exportToXml writes.
         org.w3c.dom.Document newDoc =
             com.lansatra.console.util.XmlToolkit.createNewDocument();
         org.w3c.dom.Element root = newDoc.getDocumentElement();
         exportToXml(root);
         Settings.getInstance().saveToFile(newDoc);
      } catch (java.io.IOException e) {
         // An IOException while saving is reported through the GUI manager; exitApplication still
         // goes on to exit afterwards.
         getGUIManager().handleException(e);
      }
   }

   public BrowserUI getBrowserUI() {
      if (m_browserUI == null) {
         m_browserUI = new BrowserUI(getConsoleModel().getBrowserModel(),
                                     getConsoleModel().getBrowserSelectionModel());
      }
      return m_browserUI;
   }

   private JSplitPane getSplitPane() {
      return m_splitPane;
   }

   /**
    *  Goes through an xml element and extracts the information about what
    *  modes should be available in the modes menu.
    *  @param node an element containing 'mode' child nodes.
    */
   private void readAvailableModes(org.w3c.dom.Element node) {
      java.util.List modes = com.lansatra.console.util.XmlToolkit.
          getChildNodesByTag(node, "mode");
      // An empty mode list keeps the previous modes; otherwise the array is replaced by one entry
      // per mode element, in document order.
      if (modes.size() > 0) {
         m_modesOfOperation = new String[modes.size()];
         for (int i = 0; i < modes.size(); i++) {
            // Each mode's text is passed through canonicalizeMode, like modes set through
            // setModusOperandi.
            m_modesOfOperation[i] =
                    canonicalizeMode(com.lansatra.console.util.XmlToolkit.
                getStringValue((org.w3c.dom.Element)modes.
                               get(i)));
         }
      }
   }

   /**
    *  Takes the array of modes and stores them as "available_modes" under the
    *  specified element.
    *  @param node the element to which the list of modes should be added.
    */
   private void storeAvailableModes(org.w3c.dom.Element node) {
      org.w3c.dom.Element available =
              com.lansatra.console.util.XmlToolkit.addChildElement(node,
         "available_modes");
      // The available_modes element is added even when the list is null or empty; it then simply
      // has no mode children.
      if (getModesOfOperation() != null && getModesOfOperation().length != 0) {
         for (int i = 0; i < getModesOfOperation().length; i++) {
            org.w3c.dom.Element mode =
                    com.lansatra.console.util.XmlToolkit.addChildElement(available,
               "mode");
            com.lansatra.console.util.XmlToolkit.setStringValue(mode,
               getModesOfOperation()[i]);
         }
      }
   }

   public static String[] getModesOfOperation() {
      return m_modesOfOperation;
   }

   private static String canonicalizeMode(String mode) {
      // Returns the pooled instance of the string, so equal mode names share one object; a null
      // mode throws NullPointerException.
      return mode.intern();
   }

   public void setModusOperandi(String mode) {
      // The mode is canonicalized and stored in the system property first; the page container, the
      // operations and the menu bar are then updated with the same value.
      m_modeOfOperation = canonicalizeMode(mode);
      System.setProperty(
         "com.lansatra.console.preferences.expert_mode", m_modeOfOperation);
      getConsolePageContainer().setModusOperandi(m_modeOfOperation);
      AllUIOperations.setModusOperandi(m_modeOfOperation);
      getConsoleMenuBar().setModusOperandi(m_modeOfOperation);
   }

   public String getModusOperandi() {
      return m_modeOfOperation;
   }

   /**
    * Executes a ConsoleCommand.
    *
    * @param com             Command that should be executed.
    */
   public void executeCommand(ConsoleCommand com) {
      // The status message is cleared after the command even when CommandExecutionException is
      // caught; other exceptions leave it in place.
      getGUIManager().setStatusBarMessage("Now executing " + com);
      try {
         com.executeCommand();
      } catch (CommandExecutionException e) {
         handleException(e);
      }
      getGUIManager().setStatusBarMessage("");
   }

   public void shutDownConsole() {
      // Disposing fires windowClosed, which runs exitApplication and ends the process.
      dispose();
   }

   public void handleException(CommandExecutionException e) {
      getGUIManager().handleException(e);
   }

   public boolean isHeadless() {
      // This launcher target always has a window.
      return false;
   }

   public void updateAntiAliasingSettings(boolean enable) {
      // The AWT tree lock is held during the walk, so the component hierarchy is not changed by
      // another thread mid-walk.
      synchronized (getTreeLock()) {
         updateAntiAliasingSettings(getContentPane(), enable);
      }
   }

   private void updateAntiAliasingSettings(Component c, boolean enable) {
      // A Smoothable component receives the flag and is repainted, and its children are not
      // visited; other containers are searched recursively, and plain components are left
      // unchanged.
      if (c instanceof Smoothable) {
         ((Smoothable)c).setEnableAntialiasing(enable);
         c.repaint();
      } else if (c instanceof Container) {
         Component[] children = ((Container)c).getComponents();
         for (int i = 0; i < children.length; i++) {
            updateAntiAliasingSettings(children[i], enable);
         }
      }
   }

   /**
    * Caches the resource anchor class for setAppIcon; null until the icon is first set.
    */
   static Class resourceAnchorClass;

   static Class loadClassByName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // The checked exception is turned into an error carrying the same message, so callers
         // need no try block.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}

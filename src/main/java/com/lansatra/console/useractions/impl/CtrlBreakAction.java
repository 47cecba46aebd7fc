/*
 * Sends the "CTRB" command to the selected connections a set number of times with a fixed wait
 * between sends, showing progress and allowing an abort. The menu path asks for the count and wait
 * in a modal SettingsDialog, which writes them back into the action, then runs ProgressDialog on a
 * new thread. The script path reuses the stored settings and runs ProgressDialog or, when the
 * console is headless, HeadlessProgress, which prints to standard output. Both loops call
 * sendBreak, which reads the connection list that each execute method stores first. The settings
 * round-trip through the action's XML entry.
 */
package com.lansatra.console.useractions.impl;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.useractions.AbstractUserAction;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.util.XmlToolkit;
import com.lansatra.console.widget.NumberTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.w3c.dom.Element;

/** Action that will let you choose CtrlBreak settings and then send the ctrl breaks with
 * a progressbar that also lets you abort.
 */
public class CtrlBreakAction extends AbstractUserAction {

  private final static String PROPERTY_TOTAL_BREAKS = "total_breaks";
  private final static String PROPERTY_WAIT_TIME = "wait_time";
  /**
   * Kept as strings because they are handed to getSetting and then parsed; the wait is in
   * milliseconds, so 8000 means 8 seconds between breaks.
   */
  private final static String DEFAULT_WAIT_TIME = "8000";
  private final static String DEFAULT_TOTAL_BREAKS = "3";
  /**
   * Replaced by initializeFromXml or by the settings dialog before any run.
   */
  private long m_totalBreaks = 1;
  /**
   * Package-private so the nested dialog and runnables can read it directly; used both as a sleep
   * time and divided by 1000 for displayed seconds.
   */
  long m_waitTime;
  /**
   * Worker thread running the send loop; the Abort button interrupts it to cut a sleep short.
   */
  private Thread m_thread;
  /**
   * Elements are cast to ConnectorModel in sendBreak; set by both execute methods before the
   * worker thread starts.
   */
  private List m_connections;

  /**
   * No-argument constructor used when the registry instantiates the class by name from settings.
   */
  public CtrlBreakAction() {
  }

  public CtrlBreakAction(String name, String menuName, String description) {
    super(name, menuName, description);
  }

  public void executeAction(List connections) {
    m_connections = connections;
    if (connections.size() > 0) {
      SettingsDialog dlg = new SettingsDialog(this);
      // The dialog is modal, so show() blocks until Ok or Cancel disposes it and isGo() is then
      // final.
      dlg.show();
      if (!dlg.isGo()) {
        return;
      }
      // The loop sleeps between breaks, so it runs on its own thread instead of the caller's.
      m_thread = new Thread(new ProgressDialog(this));
      m_thread.start();
    }
    else {
      JOptionPane.showMessageDialog(ManagementConsole.
                                    getInstance(), "You need to select a connection!",
                                    "No connection(s) selected!",
                                    JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * No dialog here: the stored settings are used as is, e.g. 3 breaks and 8000 ms print "total
   * breaks = 3, periodicity = 8 seconds".
   */
  public void executeScriptableAction(List connections) {
    m_connections = connections;
    if (connections.size() > 0) {
      printMessage("Starting new CtrlBreak action (" +
                   "total breaks = " +
                   m_totalBreaks + ", " +
                   "periodicity = " +
                   (m_waitTime / 1000) + " seconds)");
      if (ConsoleLauncher.getConsole().isHeadless()) {
        m_thread = new Thread(new HeadlessProgress());
        m_thread.start();
      }
      else {
        m_thread = new Thread(new ProgressDialog(this));
        m_thread.start();
      }

    }
    else {
      printMessage("Found no connections!");
    }
  }

  /**
   * Sends a ctrl break to every connected connection.
   *
   * @return true if at least one connection was connected
   */
  public boolean sendBreak() {
    Iterator iter = m_connections.iterator();
    boolean sent = false;
    // Returns true as soon as any connection is connected, even if its send threw; the exception
    // goes to the GUI manager and the remaining connections are still tried.
    while (iter.hasNext()) {
      ConnectorModel cm = (ConnectorModel) iter.next();
      if (cm.isConnected()) {
        sent = true;
        try {
          cm.sendCommand("CTRB", "");
        }
        catch (JRockitConnectionException e) {
          ManagementConsole.getInstance().getGUIManager().handleException(e);
        }
      }
    }
    return sent;
  }

  private static class SettingsDialog
      extends
      JDialog
      implements
      ActionListener {

    private NumberTextField m_totalBreaksField;
    private NumberTextField m_waitTimeField;
    private static final String COMMAND_OK = "Ok";
    private static final String COMMAND_CAMCEL = "Cancel";
    private boolean m_go;
    private final CtrlBreakAction action;

    SettingsDialog(CtrlBreakAction action) {
      super(ManagementConsole.getInstance(), true);
      this.action = action;
      m_totalBreaksField = new NumberTextField();
      m_waitTimeField = new NumberTextField();
      m_go = false;

      setTitle("CtrlBreakHandler");

      // Pre-fills the fields with the current settings so Ok without edits keeps them.
      m_totalBreaksField.setText(String.valueOf(action.m_totalBreaks));
      m_waitTimeField.setText(String.valueOf(action.m_waitTime));

      getContentPane().add(createInputPanel(),
                           BorderLayout.CENTER);
      getContentPane().add(createButtonPanel(),
                           BorderLayout.SOUTH);

      setSize(300, 150);
      UIToolkit.centerWindowOnScreen(this);
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == COMMAND_OK) {
        // Narrowed to int, so very large entries wrap before being stored back into the long
        // field.
        action.m_totalBreaks = (int) m_totalBreaksField.getAsLong();
        action.m_waitTime = m_waitTimeField.getAsLong();
        m_go = true;
      }
      // Both buttons close the dialog; Cancel leaves m_go false, so executeAction returns without
      // starting a run.
      dispose();
    }

    private JPanel createInputPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(new JLabel("Number of invocations: "),
                UIToolkit.createLabelConstraints(0, 0));
      panel.add(m_totalBreaksField,
                UIToolkit.createTextFieldConstraints(1, 0));
      panel.add(new JLabel("Time between invocations: "),
                UIToolkit.createLabelConstraints(0, 1));
      panel.add(m_waitTimeField,
                UIToolkit.createTextFieldConstraints(1, 1));

      return panel;
    }

    private JPanel createButtonPanel() {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      panel.add(UIToolkit.createButton("Ok", COMMAND_OK, this));
      panel.add(UIToolkit.createButton("Cancel", COMMAND_CAMCEL, this));
      return panel;
    }

    public boolean isGo() {
      return m_go;
    }
  }

  /**
   * Non-modal progress window that also owns the send loop; run() must execute off the event
   * thread because it sleeps.
   */
  static class ProgressDialog
      extends
      JDialog
      implements
      Runnable,
      ActionListener {

    private final static String COMMAND_ABORT = "Abort";
    private JProgressBar m_progressBar;
    JLabel m_timerLabel;
    private JLabel m_countLabel;
    long m_lastInvocation;
    private boolean m_abort;
    Timer m_timer;
    final CtrlBreakAction action;

    public ProgressDialog(CtrlBreakAction action) {
      super(ManagementConsole.getInstance(),
            false);
      this.action = action;
      m_timerLabel = new JLabel("...");
      m_countLabel = new JLabel("...");
      m_abort = false;
      setSize(300,
              150);
    }

    public void run() {
      buildUI();
      // Update the countdown label every second
      m_timer = new Timer();
      m_lastInvocation = System.currentTimeMillis();
      m_timer.schedule(new TimerTask() {
        public void run() {
          // Integer seconds remaining: with an 8000 ms wait and 2500 ms elapsed, (8000 - 2500) /
          // 1000 shows 5 s.
          m_timerLabel
              .setText(
                  "Next break in "
                  + (
                  m_lastInvocation
                  + action.m_waitTime
                  - System.currentTimeMillis())
                  / 1000
                  + " s");
        }
      },
          100,
          1000);

      UIToolkit.centerWindowOnScreen(this);
      show();
      // The counter advances only after a full sleep; with 3 breaks and 8000 ms, sends happen at
      // about 0, 8 and 16 seconds.
      for (int i = 0;
           i < action.m_totalBreaks; ) {
        // Set by the Abort button; checked before each send.
        if (m_abort == true) {
          quit();
          return;
        }
        if (!action.sendBreak()) {
          JOptionPane.showMessageDialog(ManagementConsole.
                                        getInstance(),
                                        "Found no connected connections to " +
                                        "send break to!");
          quit();
          return;
        }
        m_lastInvocation = System.currentTimeMillis();
        m_progressBar.setValue(i + 1);
        m_countLabel.setText(
            (
            i + 1)
            + " break(s) of "
            + action.m_totalBreaks
            + " sent");

        // Ends right after the last send so no final wait is spent.
        if (i + 1 == action.m_totalBreaks) {
          quit();
          return;
        }
        try {
          Thread.sleep(action.m_waitTime);
          i++;
        }
        catch (InterruptedException e) {
          quit();
          return;
        }
      }
      // Reached only when the break count is zero or negative, since every other path returns
      // inside the loop.
      quit();
    } //End run

    /*
     * Quit by closing the dialog, clearing the status bar and terminating the timer.
     */
    private void quit() {
      // Disposes the window, clears the status bar, and stops the countdown timer so its thread
      // ends.
      dispose();
      action.clearStatusBar();
      m_timer.cancel();
    }

    private void buildUI() {
      getContentPane().setLayout(new GridLayout(0,
                                                1));
      m_progressBar = new JProgressBar(0,
                                       (int) action.m_totalBreaks);
      getContentPane().add(new JLabel("Sending CtrlBreaks..."));
      getContentPane().add(m_progressBar);
      getContentPane().add(m_countLabel);
      getContentPane().add(m_timerLabel);

      getContentPane().add(UIToolkit.createButton("Abort", COMMAND_ABORT, this));
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == COMMAND_ABORT) {
        m_abort = true;
        // Interrupting the worker makes a pending or next Thread.sleep throw, ending the loop
        // through quit().
        action.m_thread.interrupt();
      }
    }
  }

  /**
   * Same send loop as ProgressDialog but reports through printMessage, prints the countdown every
   * 5 seconds, and has no abort control.
   */
  class HeadlessProgress implements Runnable {
    private Timer m_timer;
    long m_lastInvocation;

    private HeadlessProgress() {
    }

    public void run() {
      m_timer = new Timer();
      m_lastInvocation = System.currentTimeMillis();
      m_timer.schedule(new TimerTask() {
        public void run() {
          printMessage("Next ctrl break in "
                       + (
                       m_lastInvocation
                       + m_waitTime
                       - System.currentTimeMillis())
                       / 1000
                       + " s");
        }
      },
          100,
          5000);

      // Identical counting to the dialog loop: i advances only after a completed sleep, and the
      // last send returns without waiting.
      for (int i = 0; i < m_totalBreaks; ) {
        if (!sendBreak()) {
          printMessage("Found no connected connections to send break to!");
          quit();
          return;
        }
        m_lastInvocation = System.currentTimeMillis();
        printMessage(
            (
            i + 1)
            + " break(s) of "
            + m_totalBreaks
            + " sent");

        if (i + 1 == m_totalBreaks) {
          quit();
          return;
        }
        try {
          Thread.sleep(m_waitTime);
          i++;
        }
        catch (InterruptedException e) {
          quit();
          return;
        }
      }
      quit();
    }

    private void quit() {
      // Cancelling the timer stops the periodic countdown output before "Done!" is printed.
      m_timer.cancel();
      printMessage("Done!");
    }
  }

  public String getModusLevel() {
    // With the registry's menu filter, this action appears only when the menu is built for the
    // "jrockit" mode.
    return "jrockit";
  }

  /**
   * Headless runs print to standard output and flush at once; otherwise the text replaces the
   * status bar message.
   */
  final void printMessage(String msg) {
    if (ConsoleLauncher.getConsole().isHeadless()) {
      System.out.println("(CtrlBreak) " +
                         msg);
      System.out.flush();
    }
    else {
      ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("(CtrlBreak) " + msg);
    }
  }

  private void clearStatusBar() {
    ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("");
  }

  /**
   * Stores both settings as decimal strings under this action's entry so initializeFromXml can
   * parse them back.
   */
  public void exportToXml(Element parentNode) {
    super.exportToXml(parentNode);
    XmlToolkit.setSetting(parentNode, PROPERTY_TOTAL_BREAKS,
                          String.valueOf(m_totalBreaks));
    XmlToolkit.setSetting(parentNode, PROPERTY_WAIT_TIME,
                          String.valueOf(m_waitTime));
  }

  /**
   * A non-numeric stored value makes parseInt or parseLong throw NumberFormatException; the
   * default strings are used as getSetting's fallbacks.
   */
  public void initializeFromXml(Element node) {
    super.initializeFromXml(node);
    m_totalBreaks =
        Integer.parseInt(XmlToolkit.getSetting(node, PROPERTY_TOTAL_BREAKS, DEFAULT_TOTAL_BREAKS));
    m_waitTime = Long.parseLong(XmlToolkit.getSetting(node, PROPERTY_WAIT_TIME,
                                                      DEFAULT_WAIT_TIME));
  }


}

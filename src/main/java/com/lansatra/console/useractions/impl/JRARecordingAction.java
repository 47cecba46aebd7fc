/*
 * Starts a timed JRA recording on each selected server connection and tracks it until the chosen
 * duration has passed. executeAction shows a modal SettingsDialog, which writes the file name,
 * duration and native flag back into this action's fields, and then opens a ProgressDialog.
 * executeScriptableAction skips the dialog and uses the values loaded by initializeFromXml; it
 * reports progress through a ProgressDialog, or through HeadlessProgress on stdout when the
 * console is headless. Both progress paths send "SJRA" with a "duration#file[#nonative]" argument
 * to each connection. They then run a java.util.Timer that ticks once a second until the duration
 * has elapsed. The settings round-trip through exportToXml and initializeFromXml.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Element;

public class JRARecordingAction extends AbstractUserAction {

	private static final String VALUE_YES = "yes";

	private static final String VALUE_NO = "no";

	private static final String PROPERTY_JRA_RECORDING_TIME = "jra_recording_time";

	private static final String PROPERTY_JRA_FILENAME = "jra_filename";

	private static final String PROPERTY_JRA_USE_NATIVE_SAMPLES = "jra_use_native_samples";

	private static final String DEFAULT_JRA_RECORDING_TIME = "120";

	private static final String DEFAULT_JRA_FILENAME = "jrarecording.xml";

	private static final String DEFAULT_JRA_USE_NATIVE_SAMPLES = "no";

	/**
	 * Target file name placed in the SJRA argument string. It is set by the settings dialog or by
	 * initializeFromXml and read by both progress classes through the outer instance.
	 */
	private String m_filename;

	/**
	 * Recording duration in seconds. It is the upper bound of the progress bar and the limit the
	 * timer tasks count down to. The 30-second minimum is enforced only in SettingsDialog, so
	 * values loaded from XML are not checked.
	 */
	int m_recordingTime;

	private boolean m_useNativeSamples;

	/**
	 * Connections for the current run, replaced at the start of each execute method. Index i here
	 * is also the index of the matching row in ProgressDialog's list model.
	 */
	List m_connections;

	//
	// Custom classes
	//

	private static class SettingsDialog extends JDialog implements ActionListener {

		final String[] nativeMethodsData;

		private NumberTextField m_recordingTimeField;

		private JTextField m_fileNameField;

		private JComboBox m_sampleNativeMethods;

		private static final String NOTE = "Note: this file will be created locally on the selected servers!";

		private static final String COMMAND_OK = "Start recording";

		private static final String COMMAND_CAMCEL = "Cancel";

		/**
		 * Becomes true only when OK passes validation, so Cancel or closing the window leaves it
		 * false and executeAction returns without recording.
		 */
		private boolean m_go;

		private final JRARecordingAction action;

		SettingsDialog(JRARecordingAction action) {
			// The dialog is modal, so show() in executeAction blocks until dispose() is called
			// from actionPerformed.
			super(ManagementConsole.getInstance(), true);
			this.action = action;

			nativeMethodsData = new String[] { VALUE_NO, VALUE_YES };

			m_recordingTimeField = new NumberTextField();
			m_fileNameField = new JTextField();
			m_sampleNativeMethods = new JComboBox(nativeMethodsData);
			m_go = false;

			setTitle("JRA Recording");

			// Prefills the fields from the action's current values, so a second run starts with
			// the settings last accepted.
			m_fileNameField.setText(String.valueOf(action.m_filename));
			m_recordingTimeField.setText(String.valueOf(action.m_recordingTime));
			m_sampleNativeMethods.setSelectedItem(action.m_useNativeSamples ? VALUE_YES : VALUE_NO);

			getContentPane().add(new JLabel(NOTE), BorderLayout.NORTH);
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);
			getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

			setSize(340, 180);
			UIToolkit.centerWindowOnScreen(this);
		}

		/**
		 * Handles button click actions
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == COMMAND_OK) {
				// The duration is written into the action before it is checked. A rejected value
				// such as 10 stays in m_recordingTime while the dialog remains open for
				// correction, because the return skips dispose().
				action.m_recordingTime = (int) m_recordingTimeField.getAsLong();
				if (action.m_recordingTime < 30) {
					JOptionPane.showMessageDialog(ManagementConsole.getInstance(),
							"The duration must be at least 30 seconds.", "Invalid duration", JOptionPane.WARNING_MESSAGE);
					return;
				}
				action.m_filename = m_fileNameField.getText();
				if (VALUE_YES.equals(m_sampleNativeMethods.getSelectedItem())) {
					action.m_useNativeSamples = true;
				} else {
					action.m_useNativeSamples = false;
				}

				m_go = true;
			}
			// Reached for both OK and Cancel. Disposing ends the modal show() and hands control
			// back to executeAction, which then reads isGo().
			dispose();
		}

		private JPanel createInputPanel() {
			JPanel panel = new JPanel(new GridBagLayout());

			JLabel nativeMethodsLabel = new JLabel("Use native samples: ");
			JLabel fileNameLabel = new JLabel("File name: ");
			nativeMethodsLabel
					.setToolTipText("Will sample native code (JVM- and JNI-libraries) as well as java code. Has a higher performance impact, and is normally not very useful for other than JRockit developers.");
			fileNameLabel
					.setToolTipText("The name of the file to save to. This can be either an absolute path or a path relative to the current directory of the JRockit you are starting the recording on.");

			panel.add(fileNameLabel, UIToolkit.createLabelConstraints(0, 0));
			panel.add(m_fileNameField, UIToolkit.createTextFieldConstraints(1, 0));
			panel.add(new JLabel("Duration in seconds: "), UIToolkit.createLabelConstraints(0, 1));
			panel.add(m_recordingTimeField, UIToolkit.createTextFieldConstraints(1, 1));
			panel.add(nativeMethodsLabel, UIToolkit.createLabelConstraints(0, 2));
			panel.add(m_sampleNativeMethods, UIToolkit.createTextFieldConstraints(1, 2));

			return panel;
		}

		private JPanel createButtonPanel() {
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

			panel.add(UIToolkit.createButton(COMMAND_OK, COMMAND_OK, this));
			panel.add(UIToolkit.createButton(COMMAND_CAMCEL, COMMAND_CAMCEL, this));

			return panel;
		}

		public boolean isGo() {
			return m_go;
		}
	}

	/**
	 * Just a string wrapper with a changeable value
	 */
	private static class ValueHolder {
		String string = "...";

		public String toString() {
			return string;
		}

		public void setString(String value) {
			string = value;
		}
	}

	static class ProgressDialog extends JDialog implements ActionListener {

		private static final String STATUS_NOT_STARTED = " (not started)";

		private static final String STATUS_FAILED = " (failed)";

		private static final String STATUS_ABORTED = " (aborted)";

		private static final String STATUS_NOT_CONNECTED = " (not connected)";

		private static final String STATUS_STARTED = " (started)";

		private static final String STATUS_COMPLETED = " (completed)";

		private static final String COMMAND_ABORT = "Abort";

		private static final String COMMAND_CLOSE = "Close";

		private JButton m_button;

		JProgressBar m_progressBar;

		JLabel m_timerLabel;

		long m_startTime;

		private boolean m_done;

		/**
		 * One row per connection, in the order of m_connections. Each row holds the connection
		 * name plus a status suffix, and the timer's completion check compares against that exact
		 * text.
		 */
		DefaultListModel m_connectionsListModel;

		private Timer m_timer;

		final JRARecordingAction action;

		public ProgressDialog(JRARecordingAction action) {
			// Non-modal, so the console stays usable while the recording runs.
			super(ManagementConsole.getInstance(), false);
			this.action = action;
			m_timerLabel = new JLabel("...");
			m_done = false;
			m_connectionsListModel = new DefaultListModel();

			setTitle("JRA Recording Progress");
			setSize(300, 300);
			// buildUI must run before initialize, because the timer task uses m_progressBar and
			// the list rows, which createListPanel creates.
			buildUI();
			initialize();
		}

		public void initialize() {
			m_timer = new Timer();
			m_startTime = System.currentTimeMillis();
			// The task runs on the timer thread, first after 100 ms and then every 1000 ms. For
			// example, with a duration of 120 and 45 s elapsed, the label reads "Recording
			// finished in 75 seconds" and the bar sits at 45.
			m_timer.schedule(new TimerTask() {
				public void run() {
					long recordedSeconds = (System.currentTimeMillis() - m_startTime) / 1000;

					long left = action.m_recordingTime - recordedSeconds;

					if (left <= 0) {
						// At zero the bar is filled and setDone cancels the timer, so this is the
						// task's last run.
						m_progressBar.setValue(action.m_recordingTime);
						setDone();
						for (int i = 0; i < action.m_connections.size(); i++) {
							ConnectorModel cm = (ConnectorModel) action.m_connections.get(i);
							// Only servers whose recording started are marked completed. Rows for
							// the others keep their not-connected or failed status.
							if (cm.isConnected()
									&& (cm.getName() + STATUS_STARTED).equals(m_connectionsListModel.get(i))) {
								m_connectionsListModel.set(i, cm.getName() + STATUS_COMPLETED);
							}
						}
						return;
					}
					m_timerLabel.setText("Recording finished in " + left + " seconds");
					m_progressBar.setValue((int) recordedSeconds);
				}
			}, 100, 1000);

			UIToolkit.centerWindowOnScreen(this);
			// Commands are sent after the timer has started, so the time spent sending them
			// already counts toward the elapsed seconds.
			show();
			int noOfStartedRecordings = 0;
			for (int i = 0; i < action.m_connections.size(); i++) {
				ConnectorModel connectorModel = (ConnectorModel) action.m_connections.get(i);
				// Example: duration 120, file jrarecording.xml and no native samples give
				// "120#jrarecording.xml#nonative".
				String arguments = String.valueOf(action.m_recordingTime) + "#" + action.m_filename;
				if (!action.m_useNativeSamples) {
					arguments = arguments + "#nonative";
				}

				try {
					if (!connectorModel.isConnected()) {
						// not connected, can't start
						m_connectionsListModel.setElementAt(connectorModel.getName() + STATUS_NOT_CONNECTED, i);
					} else {
						// sendCommand returning false leaves the row marked failed, which keeps
						// the completion step from turning it into completed later.
						boolean isStarted = connectorModel.sendCommand("SJRA", arguments);
						if (isStarted) {
							noOfStartedRecordings++;
							m_connectionsListModel.setElementAt(connectorModel.getName() + STATUS_STARTED, i);
						} else {
							m_connectionsListModel.setElementAt(connectorModel.getName() + STATUS_FAILED, i);
						}
					}
				} catch (JRockitConnectionException e) {
					m_connectionsListModel.setElementAt(connectorModel.getName() + STATUS_FAILED
							+ "(reason = " + e.getMessage() + ")", i);
				}
			}
			// With nothing started, setDone stops the countdown and turns the button into Close
			// before the warning is shown.
			if (noOfStartedRecordings == 0) {
				// stop the timer
				setDone();
				JOptionPane.showMessageDialog(ManagementConsole.getInstance(),
						"No JRA commands successfully started!", "No JRA recordings started",
						JOptionPane.WARNING_MESSAGE);
			}
		}

		private void quit() {
			// Cancels the countdown in case the dialog is closed before the timer reached zero.
			m_timer.cancel();
			dispose();
		}

		private void buildUI() {
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(createListPanel(), BorderLayout.CENTER);
			getContentPane().add(new JLabel("Connections:"), BorderLayout.NORTH);

			m_button = UIToolkit.createButton(COMMAND_ABORT, COMMAND_ABORT, this);
			getContentPane().add(m_button, BorderLayout.SOUTH);
		}

		private JPanel createProgressPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			// The bar ranges from 0 to the duration in seconds, so recordedSeconds can be passed
			// to setValue directly. It is created here because createListPanel calls this method
			// during buildUI.
			m_progressBar = new JProgressBar(0, action.m_recordingTime);
			panel.add(m_progressBar, BorderLayout.SOUTH);
			panel.add(m_timerLabel);

			return panel;
		}

		private JPanel createListPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			for (Iterator iter = action.m_connections.iterator(); iter.hasNext();) {
				ConnectorModel m = (ConnectorModel) iter.next();
				// Every row starts as "not started" so the list indices exist before initialize
				// replaces them with setElementAt.
				m_connectionsListModel.addElement(m.getName() + STATUS_NOT_STARTED);
			}

			panel.add(new JScrollPane(new JList(m_connectionsListModel)), BorderLayout.CENTER);
			panel.add(createProgressPanel(), BorderLayout.SOUTH);
			return panel;
		}

		/**
		 * Can run more than once, for example at timeout and again on Close, which is harmless
		 * because Timer.cancel may be called repeatedly. Changing the action command is what
		 * routes the next button click to the Close branch.
		 */
		final void setDone() {
			m_done = true;
			m_timerLabel.setText("Done!");
			action.clearStatusBar();
			m_timer.cancel();
			m_button.setText(COMMAND_CLOSE);
			m_button.setActionCommand(COMMAND_CLOSE);
		}

		public void actionPerformed(ActionEvent e) {
			// Abort sends "EJRA" only to connected servers, so rows of unconnected servers keep
			// their earlier status. The custom label is set after setDone so it replaces "Done!".
			if (e.getActionCommand() == COMMAND_ABORT) {
				for (int i = 0; i < action.m_connections.size(); i++) {
					ConnectorModel cm = (ConnectorModel) action.m_connections.get(i);
					if (cm.isConnected()) {
						try {
							if (cm.sendCommand("EJRA", "")) {
								m_connectionsListModel.set(i, cm.getName() + STATUS_ABORTED);
							} else {
								m_connectionsListModel.set(i, cm.getName() + " (was already stopped)");
							}
						} catch (JRockitConnectionException jrce) {
							m_connectionsListModel.set(i, cm.getName() + " (stop failed due to )"
									+ jrce.getMessage());
						}
					}
				}
				setDone();
				m_timerLabel.setText("JRockit recording was aborted...");
			} else if (e.getActionCommand() == COMMAND_CLOSE) {
				// Close also passes through setDone, then quit cancels the timer and disposes the
				// dialog.
				setDone();
				quit();
			}

		}
	}

	/**
	 * An inner class rather than a static one, so it reads the outer action's duration, file name
	 * and connections directly and reports through printJRAMessage.
	 */
	class HeadlessProgress {
		private Timer m_timer;

		long m_startTime;

		private HeadlessProgress() {
			super();
		}

		public void go() {
			m_timer = new Timer();
			m_startTime = System.currentTimeMillis();
			int noOfStartedRecordings = 0;

			for (int i = 0; i < m_connections.size(); i++) {
				ConnectorModel connectorModel = (ConnectorModel) m_connections.get(i);
				String arguments = String.valueOf(m_recordingTime) + "#" + m_filename;
				if (!m_useNativeSamples) {
					arguments = arguments + "#nonative";
				}

				try {
					if (!connectorModel.isConnected()) {
						// not connected, can't start
						// We will stop if we find an unconnected server.
						printJRAMessage("JRA recording wasn't started on " + connectorModel.getName()
								+ " since it wasn't connected.");
						// The loop stops at the first unconnected server, so later connections are
						// never tried. Recordings already started on earlier servers keep running.
						break;
					} else {
						boolean isStarted = connectorModel.sendCommand("SJRA", arguments);
						if (isStarted) {
							noOfStartedRecordings++;
							printJRAMessage("JRA recording started on " + connectorModel.getName());
						} else {
							printJRAMessage("Could not start JRA recording on " + connectorModel.getName()
									+ " (probably already one started)");
						}
					}
				} catch (JRockitConnectionException e) {
					printJRAMessage("JRA recording on " + connectorModel.getName() + " failed due to "
							+ e.getMessage());
				}
			}
			// The timer has not been scheduled here, so setDone only cancels an idle timer and
			// prints the done message.
			if (noOfStartedRecordings == 0) {
				// stop the timer
				setDone();
				printJRAMessage("No JRA recordings were started. See previous messages.");
			} else {
				// Prints one dot per second and a newline at the end. Because new Timer() uses a
				// non-daemon thread, the JVM stays alive until setDone cancels it.
				m_timer.schedule(new TimerTask() {
					public void run() {
						long recordedSeconds = (System.currentTimeMillis() - m_startTime) / 1000;

						long left = m_recordingTime - recordedSeconds;

						if (left <= 0) {
							System.out.print("\n");
							setDone();
							return;
						}
						System.out.print(".");
						System.out.flush();
					}
				}, 100, 1000);
			}
		}

		final void setDone() {
			m_timer.cancel();
			printJRAMessage("JRA task done!");
		}
	}

	public JRARecordingAction() {
		super();
	}

	public JRARecordingAction(String name, String menuName, String description) {
		super(name, menuName, description);
	}

	public void executeAction(List connections) {
		m_connections = connections;
		// An empty selection only produces a warning, and neither dialog is created.
		if (connections.size() > 0) {

			// get settings from the user
			SettingsDialog dlg = new SettingsDialog(this);
			dlg.show();

			// isGo is read after the modal dialog has closed, so it reflects the button that was
			// clicked.
			if (!dlg.isGo()) {
				// cancel problem, just abort here
				return;
			}

			// start processing the request
			ProgressDialog prgdlg = new ProgressDialog(this);
			prgdlg.show();
		} else {
			// no connections...
			JOptionPane.showMessageDialog(ManagementConsole.getInstance(),
					"You need to select a connection!", "No connection(s) selected!",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Skips the settings dialog, so it relies on fields loaded by initializeFromXml or left from
	 * an earlier run, and no 30-second minimum is applied.
	 */
	public void executeScriptableAction(List connections) {
		m_connections = connections;
		if (connections.size() > 0) {
			printJRAMessage("Starting new JRA recording action (" + m_recordingTime + " sec, "
					+ (m_useNativeSamples ? "using native" : "without native") + ", file = "
					+ m_filename + ")");
			// The headless flag decides between console output and the progress dialog, and
			// printJRAMessage uses the same check.
			if (ConsoleLauncher.getConsole().isHeadless()) {
				// start processing the request
				HeadlessProgress headlessProgress = new HeadlessProgress();
				headlessProgress.go();
			} else {
				ProgressDialog prgdlg = new ProgressDialog(this);
				prgdlg.show();
			}
		} else {
			printJRAMessage("Tried to start JRA recording, but found no connections!");
		}
	}

	/**
	 * Every message gets the "(JRARec) " prefix. Headless output goes to stdout and is flushed at
	 * once, otherwise it replaces the GUI status bar text.
	 */
	private void printJRAMessage(String msg) {
		if (ConsoleLauncher.getConsole().isHeadless()) {
			System.out.println("(JRARec) " + msg);
			System.out.flush();
		} else {
			ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("(JRARec) " + msg);
		}
	}

	/**
	 * Called from ProgressDialog.setDone, so a finished or aborted run clears whatever
	 * printJRAMessage last put in the status bar.
	 */
	private void clearStatusBar() {
		ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("");
	}

	/**
	 * @see com.lansatra.console.useractions.UserAction#getModusLevel()
	 */
	public String getModusLevel() {
		return "developer";
	}

	/**
	 * Writes the three settings as strings, with the flag stored as "yes" or "no", in the form
	 * initializeFromXml reads back.
	 */
	public void exportToXml(Element parentNode) {
		super.exportToXml(parentNode);

		XmlToolkit.setSetting(parentNode, PROPERTY_JRA_FILENAME, m_filename);
		XmlToolkit.setSetting(parentNode, PROPERTY_JRA_RECORDING_TIME,
				String.valueOf(m_recordingTime));
		XmlToolkit.setSetting(parentNode, PROPERTY_JRA_USE_NATIVE_SAMPLES, m_useNativeSamples ? VALUE_YES
				: VALUE_NO);
	}

	public void initializeFromXml(Element node) {
		super.initializeFromXml(node);

		// Missing settings fall back to the defaults: 120 seconds, jrarecording.xml and no native
		// samples.
		m_filename = XmlToolkit.getSetting(node, PROPERTY_JRA_FILENAME, DEFAULT_JRA_FILENAME);
		// Integer.parseInt throws NumberFormatException if the stored duration is not a whole
		// number.
		m_recordingTime = Integer.parseInt(XmlToolkit.getSetting(node, PROPERTY_JRA_RECORDING_TIME,
				DEFAULT_JRA_RECORDING_TIME));
		// Any stored value other than exactly "yes", including a different case, turns native
		// sampling off.
		if (VALUE_YES.equals(XmlToolkit.getSetting(node, PROPERTY_JRA_USE_NATIVE_SAMPLES,
				DEFAULT_JRA_USE_NATIVE_SAMPLES))) {
			m_useNativeSamples = true;
		} else {
			m_useNativeSamples = false;
		}
	}

}

/*
 * A single shared dialog, created when the class is first initialized, edits console preferences
 * on general, persistence and optionally communication tabs, reading from and writing to JVM
 * system properties. showPreferences calls initUI, which reloads every field from those properties
 * (or built-in defaults) before the dialog is shown, so edits that were never confirmed are lost
 * on the next opening. One ButtonHandler dispatches OK, Cancel, directory choice and log clearing
 * by action command. doOK writes the fields back as properties, then passes persistence, mode and
 * antialiasing changes to AspectStorageManager and ManagementConsole before disposing. The
 * communication tab is present only while the mode is "developer" or "jrockit", checked when the
 * dialog is built and again whenever the mode combo fires.
 */
package com.lansatra.console.application;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.storage.AspectStorageManager;
import com.lansatra.console.util.PreferencesKeys;
import com.lansatra.console.util.Settings;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.NumberTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Each panel and checkbox is built lazily and cached in a field, so later calls return the same
 * component instance; the tab add and remove calls depend on that.
 */
public class PreferencesDialog extends JDialog {
	
	// ******************************
	//            Constants
	// ******************************	
	
	// Shared instance, shown through the showPreferences() method.
	private static PreferencesDialog m_dialogInstance = new PreferencesDialog();
		
	/**
	 * ButtonHandler compares action commands with ==, so components must be given these exact
	 * constant objects, not equal strings built elsewhere.
	 */
	private static final String COMMAND_OK								= "ok";
	private static final String COMMAND_CANCEL							= "cancel";
	private static final String COMMAND_CHANGE_MODE						= "change_mode";
	private static final String COMMAND_CHOOSE_DIRECTORY				= "choose_directory";
	private static final String COMMAND_CLEAR_LOGS						= "clear_logs";
	private static final String COMMAND_CHANGE_ANTIALIASING				= "use antialiasing";
	
	// ******************************
	//          Member declarations
	// ******************************
	
	private JTabbedPane				m_tabbedPane;
	private JPanel					m_persistencePanel;
	private JPanel					m_buttonPanel;
	private JPanel					m_generalPanel;
	private JPanel					m_comPanel;
	private JFileChooser			m_fileChooser;
	private Settings				m_settings;
	/**
	 * Field initializers run after the super call and before the constructor body, so the handler
	 * and these text fields already exist when buildGUI wires and lays them out.
	 */
	private ButtonHandler			m_buttonHandler 				= new ButtonHandler();
	private JTextField				m_textFieldSMTP 				= new JTextField();
	private JTextField				m_textFieldEmail 				= new JTextField();
	/**
	 * NumberTextField supplies getAsLong, which doOK reads for the update interval; the two
	 * timeout fields are stored as raw text.
	 */
	private NumberTextField			m_textFieldSocketTimeout 		= new NumberTextField();
	private NumberTextField			m_textFieldReplyTimeout 		= new NumberTextField();
	private NumberTextField			m_textFieldCoreUpdateInterval 	= new NumberTextField();
	private JTextField				m_textFieldDirectory;
	private JCheckBox				m_gcCheckbox;
	private JCheckBox				m_cpuLoadCheckBox;
	private JCheckBox				m_heapCheckBox;
	private JCheckBox				m_antialiasingCheckBox;
	/**
	 * Filled once from ManagementConsole.getModesOfOperation(). Its items are the mode strings
	 * checked in buildGUI and in the listener added by createModeOfOperationPanel.
	 */
	private JComboBox				m_modeOfOperationCombo = new JComboBox(ManagementConsole.getModesOfOperation());
	/**
	 * Cached aspect classes, shared by all instances and filled on first use through loadClass in
	 * changePersistenceEnabledSettings.
	 */
	static Class					cpuLoadAspectClass;
	static Class					usedHeapPercentageAspectClass;
	static Class					gcTimeAverageAspectClass;	
	
	
	/**
	 * The owner is whatever ManagementConsole.getInstance() returns when the shared instance is
	 * created during class initialization.
	 */
	public PreferencesDialog() {
		super(ManagementConsole.getInstance());
		buildGUI();	
	}
	
	private void buildGUI() {
		
		setTitle("Preferences");
		setSize(400, 400);
		
		JPanel wrapper = new JPanel(new BorderLayout());
		m_tabbedPane = new JTabbedPane();
		wrapper.add(m_tabbedPane, BorderLayout.CENTER);
		wrapper.add(getButtonPanel(), BorderLayout.SOUTH);
		
		// JTabbedPane.add(Component) takes the tab title from the component's name, which is why
		// each panel calls setName before it is added.
		m_tabbedPane.add(getGeneralPrefsPanel());
		m_tabbedPane.add(getPersistencePrefsPanel());
		
		// Show comm. config only for developer and JRockit modes.
		if (ManagementConsole.getInstance().getModusOperandi() == "developer" || ManagementConsole.getInstance().getModusOperandi() == "jrockit")
			m_tabbedPane.add(getCommPrefsPanel());
		
		getRootPane().setContentPane(wrapper);
	}
	
	/**
	 * The panel is built once and cached, so the mode listener's add and remove both act on this
	 * same instance.
	 */
	private JPanel getCommPrefsPanel()  {
		
		int row = 0;
		if (m_comPanel == null) {
			
			m_comPanel	= new JPanel(new BorderLayout());
			m_comPanel.setName("Communication");
			
			JPanel fieldPanel = new JPanel(new GridBagLayout());
			
			JPanel messagePanel = new JPanel(new BorderLayout());
			messagePanel.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")), BorderLayout.WEST);
		
			JPanel textPanel = new JPanel(new GridLayout(0,1));
			textPanel.add(new JLabel("Warning: changing these values may cause"));
			textPanel.add(new JLabel("the console to fail! Proceed with caution!"));
			textPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			messagePanel.add(textPanel, BorderLayout.CENTER);
			
			messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
			
			fieldPanel.add(createLabel("Socket timeout (ms): "), UIToolkit.createLabelConstraints(0, row));
			// The post-increment leaves label and field on the same grid row, then moves row
			// forward, so the three pairs land on rows 0, 1 and 2.
			fieldPanel.add(m_textFieldSocketTimeout, UIToolkit.createTextFieldConstraints(1, row++));
			
			fieldPanel.add(createLabel("Reply timeout (ms): "), UIToolkit.createLabelConstraints(0, row));
			fieldPanel.add(m_textFieldReplyTimeout, UIToolkit.createTextFieldConstraints(1, row++));
			
			fieldPanel.add(createLabel("Core update interval (ms): "), UIToolkit.createLabelConstraints(0, row));
			fieldPanel.add(m_textFieldCoreUpdateInterval, UIToolkit.createTextFieldConstraints(1, row++));
			
			m_comPanel.add(messagePanel, BorderLayout.NORTH);
			m_comPanel.add(fieldPanel, BorderLayout.CENTER);
		}
		return m_comPanel;  
	}
	
	/**
	 * A new panel is built on every call, but it is only reached through the null guard in
	 * getGeneralPrefsPanel, so it is built once per dialog.
	 */
	private JPanel createEmailPrefsPanel() {
		
		int x = 0;
		int y = 0;
		
		JPanel emailPanel = new JPanel(new GridBagLayout());
		// The x++ and x-- pair alternates columns. The label goes to (0,0) and x becomes 1, the
		// field to (1,0) with x back to 0 and y now 1, and the next pair fills (0,1) and (1,1).
		emailPanel.add(createLabel("Mail server (SMTP): "), UIToolkit.createLabelConstraints(x++, y));	
		emailPanel.add(m_textFieldSMTP, UIToolkit.createTextFieldConstraints(x--, y++));
		
		emailPanel.add(createLabel("E-mail address: "), UIToolkit.createLabelConstraints(x++, y));	
		emailPanel.add(m_textFieldEmail, UIToolkit.createTextFieldConstraints(x--, y++));
		
		emailPanel.setBorder(new TitledBorder(new EtchedBorder(), "E-mail settings"));
		emailPanel.setName("E-mail");

		return emailPanel;
	}
	
	private JPanel getGeneralPrefsPanel() {
		
		if (m_generalPanel == null) {
			
			// GridLayout(0,1) stacks the mode, graphics and e-mail sections in one column with
			// equal heights.
			m_generalPanel = new JPanel(new GridLayout(0,1));
			m_generalPanel.setName("General");
			
			m_generalPanel.add(createModeOfOperationPanel());
			m_generalPanel.add(createGraphicsPanel());
			m_generalPanel.add(createEmailPrefsPanel());		
		}
		return m_generalPanel;
	}
	
	/**
	 * Each call adds two more listeners to the shared combo; the only caller is guarded by a null
	 * check, so they are registered once.
	 */
	private JPanel createModeOfOperationPanel() {
		
		// Build the input field.
		m_modeOfOperationCombo.setActionCommand(COMMAND_CHANGE_MODE);
		// The handler has no branch for COMMAND_CHANGE_MODE. The mode is applied to the console
		// only in doOK.
		m_modeOfOperationCombo.addActionListener(m_buttonHandler);
		
		// Show or hide the communication tab depending on the selected mode.
		m_modeOfOperationCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (m_modeOfOperationCombo.getSelectedItem() == "jrockit" || m_modeOfOperationCombo.getSelectedItem() == "developer") {
					// Adding a component that is already a tab of a JTabbedPane removes the old
					// tab first, so repeated selections move the tab instead of duplicating it.
					m_tabbedPane.add(getCommPrefsPanel());			
				} else {
					m_tabbedPane.remove(getCommPrefsPanel());
				}
			}
		});
		
		JPanel innerPanel = new JPanel(new GridBagLayout());
		innerPanel.add(new JLabel("Mode of operation:  "), UIToolkit.createLabelConstraints(0, 0));	
		innerPanel.add(m_modeOfOperationCombo, UIToolkit.createTextFieldConstraints(1, 0));  
		
		return innerPanel;
	}
	
	private JPanel createGraphicsPanel() {
		
		// JPanel's default FlowLayout centers the single checkbox inside the titled border.
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Graphics settings"));
		
		panel.add(getAntialiasingCheckbox());

		return panel;
	}
	
	private JPanel getPersistencePrefsPanel() {
		
		if (m_persistencePanel == null) {
			
			m_persistencePanel = new JPanel(new BorderLayout());
			m_persistencePanel.setName("Persistence");
			
			// Panel containing path entry components
			JPanel upperPanel = new JPanel(new BorderLayout());
			upperPanel.add(new JLabel("Persistence directory: "), BorderLayout.NORTH);
			// The field is read-only, so the Choose button is the only way to change the path
			// shown here.
			upperPanel.add(getDirectoryTextField(), BorderLayout.CENTER);
			upperPanel.add(UIToolkit.createButton("Choose", COMMAND_CHOOSE_DIRECTORY, m_buttonHandler), BorderLayout.EAST);
			
			// Panel containing entry components for aspect persistence
			JPanel innerUpperPanel = new JPanel(new GridBagLayout());
			innerUpperPanel.add(getCpuLoadCheckbox(), UIToolkit.createLabelConstraints(0, 0));
			innerUpperPanel.add(getGcCheckbox(), UIToolkit.createLabelConstraints(0, 1));
			innerUpperPanel.add(getHeapCheckbox(), UIToolkit.createLabelConstraints(0, 2));
			
			// A non-editable, word-wrapped text area given the panel's background and font, so the
			// long note wraps inside the border like a label.
			JTextArea innerTextPanel = new JTextArea("Note: Persistence settings cannot be changed while connected to JRockit.");
			innerTextPanel.setEditable(false);
			innerTextPanel.setLineWrap(true);
			innerTextPanel.setWrapStyleWord(true);
			innerTextPanel.setBackground(m_persistencePanel.getBackground());
			innerTextPanel.setFont(m_persistencePanel.getFont());
			
			JPanel innerPanel = new JPanel(new BorderLayout());
			innerPanel.setBorder(new TitledBorder(new EtchedBorder(), "Aspects to persist"));
			innerPanel.add(innerUpperPanel, BorderLayout.NORTH);
			innerPanel.add(innerTextPanel, BorderLayout.CENTER);
			
			// Panel containing button panel
			JButton clearLogsButton = UIToolkit.createButton("Clear all aspect logs", COMMAND_CLEAR_LOGS, m_buttonHandler);
			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(clearLogsButton);
			
			// Assemble panel
			m_persistencePanel.add(upperPanel, BorderLayout.NORTH);
			m_persistencePanel.add(innerPanel, BorderLayout.CENTER);
			
			m_persistencePanel.add(buttonPanel, BorderLayout.SOUTH);
		}
		return m_persistencePanel;
	}
	
	private JCheckBox getHeapCheckbox() {
		
		// The persistence checkboxes start unchecked. initUI sets their real state and enablement
		// each time the dialog opens.
		if (m_heapCheckBox == null)
			m_heapCheckBox = new JCheckBox("Java heap size", false);
		return m_heapCheckBox;
	}
	
	private JCheckBox getGcCheckbox() {
		
		if (m_gcCheckbox == null)
			m_gcCheckbox = new JCheckBox("Average time in GC", false);
		return m_gcCheckbox;
	}
	
	private JCheckBox getCpuLoadCheckbox() {
		
		if (m_cpuLoadCheckBox == null) {
			m_cpuLoadCheckBox = new JCheckBox("CPU load", false);
		}
		return m_cpuLoadCheckBox;
	}
	
	private JCheckBox getAntialiasingCheckbox() {
		
		if (m_antialiasingCheckBox == null) {
			// UIToolkit wires the checkbox to m_buttonHandler with COMMAND_CHANGE_ANTIALIASING.
			// The value reaches the console only through doOK.
			m_antialiasingCheckBox = UIToolkit.createCheckBox("use antialiasing", false, COMMAND_CHANGE_ANTIALIASING, m_buttonHandler);
		}
		return m_antialiasingCheckBox;
	}
	
	private JFileChooser getFileChooser() {
		
		if (m_fileChooser == null) {
			m_fileChooser = new JFileChooser();
			// DIRECTORIES_ONLY means an approved selection is a directory, whose path goes
			// straight into the directory field.
			m_fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		return m_fileChooser;
	}
	
	private Settings getSettings() {
		
		// Returns the Settings passed to the last showPreferences call, and null before the first
		// one.
		return m_settings;
	}
	
	private JTextField getDirectoryTextField() {
		
		if (m_textFieldDirectory == null) {
			m_textFieldDirectory = new JTextField(25);
			m_textFieldDirectory.setEditable(false);
		}
		return m_textFieldDirectory;
	}
	
	/**
	 * Every field is refilled from system properties on each opening. Defaults are an 800 ms
	 * update interval, 15000 ms socket timeout, 10000 ms reply timeout and unchecked persistence
	 * boxes.
	 */
	private void initUI(Settings settings) {
		
		// Save instance.
		m_settings = settings;
		
		m_textFieldCoreUpdateInterval.setText(System.getProperty("com.lansatra.console.preferences.updateinterval", String.valueOf(800)));
		m_textFieldSocketTimeout.setText(System.getProperty("com.lansatra.console.preferences.socket_timeout", "15000"));
		m_textFieldReplyTimeout.setText(System.getProperty("com.lansatra.console.preferences.rmp_reply_timeout", "10000"));
		m_textFieldSMTP.setText(System.getProperty("com.lansatra.console.preferences.smtpserver", "mail.example.com"));
		m_textFieldEmail.setText(System.getProperty("com.lansatra.console.preferences.email", "email@example.com"));
		m_modeOfOperationCombo.setSelectedItem(ManagementConsole.getInstance().getModusOperandi());
	
		// The persistence path and antialiasing defaults come from PreferencesKeys, so initUI and
		// doOK fall back to the same values.
		getDirectoryTextField().setText(System.getProperty("com.lansatra.console.preferences.persistence_path", PreferencesKeys.DEFAULT_PERSISTENCE_PATH));
		getCpuLoadCheckbox().setSelected(getPropertyAsBoolean("com.lansatra.console.preferences.cpu_persistence_enabled", "false"));
		getGcCheckbox().setSelected(getPropertyAsBoolean("com.lansatra.console.preferences.gc_persistence_enabled", "false"));
		getHeapCheckbox().setSelected(getPropertyAsBoolean("com.lansatra.console.preferences.heap_persistence_enabled", "false"));
		// The connection count can change between openings, so enablement is recomputed here after
		// the checked states are restored.
		enableDisablePersistenceCheckBoxes();
		getAntialiasingCheckbox().setSelected(getPropertyAsBoolean("com.lansatra.console.preferences.graphics_antialiasing", PreferencesKeys.DEFAULT_GRAPHICS_ANTIALIASING));
		
		// Start up with the general panel as default.
		m_tabbedPane.setSelectedComponent(m_generalPanel);
	}
	
	/**
	 * UIToolkit.getPropertyAsBoolean receives the default as a string, matching the string
	 * constants passed by callers.
	 */
	private boolean getPropertyAsBoolean(String propertyKey, String defaultValue) {
		return UIToolkit.getPropertyAsBoolean(propertyKey, defaultValue);
	}
	
	private void enableDisablePersistenceCheckBoxes() {
		// The three checkboxes are disabled while the browser model reports at least one
		// connection, and enabled when the count is zero.
		boolean enable = !isConnectedToJRockit();
		getCpuLoadCheckbox().setEnabled(enable);
		getGcCheckbox().setEnabled(enable);
		getHeapCheckbox().setEnabled(enable);
	}
	
	private JLabel createLabel(String text) {
		
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(JLabel.LEFT);
		return label;
	}
	
	private void doOK() {
		
		// The long from the field is narrowed to int, then normalized by AbstractCoreAspect. The
		// normalized value, not the typed one, becomes both the default interval and the stored
		// property.
		int updateInterval = AbstractCoreAspect.normalizeUpdateInterval((int)m_textFieldCoreUpdateInterval.getAsLong());
		AbstractCoreAspect.setDefaultUpdateInterval(updateInterval);
		System.setProperty("com.lansatra.console.preferences.updateinterval", String.valueOf(updateInterval));
			
		System.setProperty("com.lansatra.console.preferences.smtpserver", m_textFieldSMTP.getText());
		System.setProperty("com.lansatra.console.preferences.email", m_textFieldEmail.getText());
		
		// The timeouts are stored exactly as typed. Only the update interval is parsed and
		// normalized.
		System.setProperty("com.lansatra.console.preferences.socket_timeout", m_textFieldSocketTimeout.getText());
		System.setProperty("com.lansatra.console.preferences.rmp_reply_timeout", m_textFieldReplyTimeout.getText());
		// The mode string is kept in the expert_mode property and is also passed to
		// ManagementConsole below.
		System.setProperty("com.lansatra.console.preferences.expert_mode", (String)m_modeOfOperationCombo.getSelectedItem());
		
		// Change persistence setting?
		changePersistencePathSetting();
		// The path step runs first, so createPersistenceDirectory sees the new path property
		// before aspects are enabled for persistence.
		changePersistenceEnabledSettings();
		
		// Change modus operandi?
		ManagementConsole.getInstance().setModusOperandi((String)m_modeOfOperationCombo.getSelectedItem());
	
		// Change antialiasing settings?
		if (getPropertyAsBoolean("com.lansatra.console.preferences.graphics_antialiasing", PreferencesKeys.DEFAULT_GRAPHICS_ANTIALIASING)
				!= getAntialiasingCheckbox().isSelected()) {
			// The property is compared with the checkbox before it is overwritten, so
			// updateAntiAliasingSettings runs only when the value actually changes.
			System.setProperty("com.lansatra.console.preferences.graphics_antialiasing",
					String.valueOf(getAntialiasingCheckbox().isSelected()));
			ManagementConsole.getInstance().updateAntiAliasingSettings(getAntialiasingCheckbox().isSelected());
		}
		
		// Dispose dialog.
		dispose();
	}
	
	/**
	 * The path property is written only when it changed, but createPersistenceDirectory runs on
	 * every OK.
	 */
	private void changePersistencePathSetting() {
		
		String oldPath = System.getProperty("com.lansatra.console.preferences.persistence_path", PreferencesKeys.DEFAULT_PERSISTENCE_PATH);
		String newPath = getDirectoryTextField().getText();
		if (!oldPath.equals(newPath))
			System.setProperty("com.lansatra.console.preferences.persistence_path", newPath);
		AspectStorageManager.createPersistenceDirectory();
	}

	/**
	 * All three enabled-flags are always written as properties. AspectStorageManager is called
	 * only for an aspect whose checkbox differs from the state it reports.
	 */
	private void changePersistenceEnabledSettings() {
		
		boolean cpuPersistenceEnabled = getCpuLoadCheckbox().isSelected();				
		boolean heapPersistenceEnabled = getHeapCheckbox().isSelected();				
		boolean gcPersistenceEnabled = getGcCheckbox().isSelected();
		
		System.setProperty("com.lansatra.console.preferences.cpu_persistence_enabled", cpuPersistenceEnabled + "");
		System.setProperty("com.lansatra.console.preferences.heap_persistence_enabled", heapPersistenceEnabled + "");
		System.setProperty("com.lansatra.console.preferences.gc_persistence_enabled", gcPersistenceEnabled + "");
		
		// Each ternary loads the class on first use and stores it in the static field. The first
		// one fills the field, so the second one in the pair returns the cached class.
		if (cpuPersistenceEnabled !=
				AspectStorageManager.getPersistenceEnabled(
						cpuLoadAspectClass == null ? 
						(cpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.CpuLoadAspect")): cpuLoadAspectClass))
			AspectStorageManager.setPersistenceEnabled(
					cpuLoadAspectClass == null ? 
					(cpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.CpuLoadAspect")): cpuLoadAspectClass, cpuPersistenceEnabled);
		
		if (heapPersistenceEnabled !=
				AspectStorageManager.getPersistenceEnabled(
						usedHeapPercentageAspectClass == null ? 
						(usedHeapPercentageAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect")): usedHeapPercentageAspectClass))
			AspectStorageManager.setPersistenceEnabled(
					usedHeapPercentageAspectClass == null ? 
					(usedHeapPercentageAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect")): usedHeapPercentageAspectClass, heapPersistenceEnabled);
		
		if (gcPersistenceEnabled != 
				AspectStorageManager.getPersistenceEnabled(
						gcTimeAverageAspectClass == null ? 
						(gcTimeAverageAspectClass = loadClass("com.lansatra.console.aspect.impl.GcTimeAverageAspect")): gcTimeAverageAspectClass))
			AspectStorageManager.setPersistenceEnabled(
					gcTimeAverageAspectClass == null ? 
					(gcTimeAverageAspectClass = loadClass("com.lansatra.console.aspect.impl.GcTimeAverageAspect")): gcTimeAverageAspectClass, gcPersistenceEnabled);
	}
	
	/**
	 * The user is asked to confirm before clearing. A FileNotFoundException from the storage
	 * manager is shown in an error dialog and the rest of the dialog is left as it was.
	 */
	private void doClearLogs() {
		
		int answer = JOptionPane.showConfirmDialog(
				this,
				"This operation will disconnect all JRockit connections and erase all persisted historical aspect data. Proceed?",
				"Warning",
				JOptionPane.YES_NO_OPTION);
		
		if (answer == JOptionPane.YES_OPTION) {
			try {
				AspectStorageManager.clearAllAspectLogFiles();
				// After clearing, the checkbox enablement is recomputed from the current
				// connection count.
				enableDisablePersistenceCheckBoxes();
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private void doChoosePersistencePath() {
		
		int answer = JOptionPane.showConfirmDialog(
				this,
				"This operation will also disconnect all JRockit connections. Proceed?",
				"Warning",
				JOptionPane.YES_NO_OPTION);
		
		// When the user answers No, the chooser is not opened and open aspect files are not
		// closed.
		if (answer == JOptionPane.NO_OPTION)
			return;
		
		int returnVal = getFileChooser().showOpenDialog(this);
		
		// If the chooser is cancelled the directory field keeps its old text. The path reaches the
		// property only when OK is pressed.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			File directory = getFileChooser().getSelectedFile();
			// The chosen path is written to the property by OK, like every other field.
			getDirectoryTextField().setText(directory.getPath());
		}
		
		// Open aspect files are closed whether or not a directory was approved, and enablement is
		// then recomputed.
		AspectStorageManager.closeOpenAspectFiles();
		enableDisablePersistenceCheckBoxes();
	}
	
	private JPanel getButtonPanel() {
		
		if (m_buttonPanel == null) {
			
			m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			
			JButton button = new JButton("OK");
			button.setActionCommand(COMMAND_OK);
			button.addActionListener(m_buttonHandler);
			m_buttonPanel.add(button);
			// OK is the root pane's default button, so pressing Enter in the dialog runs doOK.
			getRootPane().setDefaultButton(button);
			
			button = new JButton("Cancel");
			button.setActionCommand(COMMAND_CANCEL);
			button.addActionListener(m_buttonHandler);
			m_buttonPanel.add(button);
		}
		return m_buttonPanel;
	}
	
	private boolean isConnectedToJRockit() {
		
		// This is the count that enableDisablePersistenceCheckBoxes uses to lock the persistence
		// checkboxes.
		return (ManagementConsole.getInstance().getConsoleModel().getBrowserModel().getNumberOfConnected() > 0);
	}
	
	public static void showPreferences(Settings settings) {
		
		// A visible dialog is hidden first, so it is recentered and refilled before being shown
		// again.
		if (m_dialogInstance.isVisible()) {
			m_dialogInstance.setVisible(false);
		}
		UIToolkit.centerWindowOnScreen(m_dialogInstance);
		
		// initUI must run before show so the fields reflect the current properties and connection
		// state.
		m_dialogInstance.initUI(settings);
		
		m_dialogInstance.show();
	}
	
	// ******************************
	//     Event handling
	// ******************************
	
	class ButtonHandler implements ActionListener {
		
		/**
		 * Dispatch uses the reference comparison noted at the constants. Any unmatched command is
		 * ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			
			if (e.getActionCommand() == COMMAND_CANCEL) {
				// do nothing, just dispose.
				dispose();
			} else if (e.getActionCommand() == COMMAND_OK) {
				doOK();
			} else if (e.getActionCommand() == COMMAND_CHOOSE_DIRECTORY){
				doChoosePersistencePath();
			} else if (e.getActionCommand() == COMMAND_CLEAR_LOGS) {
				doClearLogs();
			} else if (e.getActionCommand() == COMMAND_CHANGE_ANTIALIASING) {
				
			}
		}
	}
	
	// Loads a class by name, turning a missing class into a NoClassDefFoundError.
	static Class loadClass(String className) {
		try {
			// Class.forName also initializes the class it loads, so the first lookup of each
			// aspect class runs its static initializers.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

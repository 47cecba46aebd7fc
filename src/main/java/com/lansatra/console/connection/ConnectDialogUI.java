package com.lansatra.console.connection;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.NumberTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * UI for the connection dialog.
 */
public class ConnectDialogUI extends JDialog {
	
	public static final String DEFAULT_SERVER = "localhost";

	private JPanel m_dialogContentPane = null;
	private JPanel m_buttonPanel = null;
	private JPanel m_innerPanel = null;
	private JPanel m_messagePanel = null;
	private JLabel m_messageLabel = new JLabel();
	private JButton m_cancelButton = null;
	private JButton m_connectButton = null;

	private ButtonGroup m_portGroup = new ButtonGroup();
	private ButtonGroup m_nameGroup = new ButtonGroup();

	private JRadioButton m_defaultPortButton ;
	/**
	 * Created eagerly, unlike the default port button, which is built on first access.
	 */
	private JRadioButton m_optionalPortButton = new JRadioButton("Other port:");

	private JCheckBox m_connectNowCheckBox = new JCheckBox("Connect now", true);

	private Dimension m_defaultLabelDimension = new Dimension(200, 23);
	private Dimension m_defaultTextDimension = new Dimension(200, 23);

	private EventHandler m_eventHandler = new EventHandler();

	/**
	 * The listener added to the name, server and port fields.
	 */
	private ServerNameListener m_serverNameListener = new ServerNameListener(this);

	private JLabel m_nameLabel = null;
	private JLabel m_portLabel = null;
	private JLabel m_serverLabel = null;
	private JTextField m_textFieldName = null;
	private NumberTextField m_textFieldPort = null;
	private JTextField m_textFieldServer = null;

	private ConnectorModel m_connectorModel;
	/**
	 * The connection the edit dialog was opened for, which the duplicate check does not count.
	 */
	private ConnectorModel m_editedConnector;
	/**
	 * Set by any key release in the name field and never reset here. Once set, key releases in the
	 * server and port fields no longer overwrite the name.
	 */
	private boolean m_isUserModified = false;

	private class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The getters return the single lazily created instances, so an identity comparison
			// works.
			if (e.getSource() == getConnectButton())
				doAdd();
			else if (e.getSource() == getCancelButton()) {
				cancelDialog();
			}
		}
	}

	/**
	 * Listens for key releases on the name, server and port fields.
	 * The name is either the result of user input, or the name is filled in automatically.
	 */
	private static class ServerNameListener extends KeyAdapter {
		/**
		 * A static class with an explicit dialog reference. Being nested, it can still read the
		 * dialog's private fields.
		 */
		private final ConnectDialogUI dialog;

		private ServerNameListener(ConnectDialogUI dialog) {
			super();
			this.dialog = dialog;
		}

		public void keyReleased(KeyEvent e) {

			if (e.getSource() == dialog.m_textFieldName) {
				dialog.m_isUserModified = true;
			} else {
				// Typing a port moves the selection to the other port. Otherwise getPortNumber
				// would keep returning 7090 and ignore the field.
				if (e.getSource() == dialog.m_textFieldPort && dialog.getDefaultPortButton().isSelected()) {
					dialog.getOptionalPortButton().setSelected(true);
				}
				//if user input is not made use suggested name.
				if (!dialog.isUserModified()) {
					dialog.m_textFieldName.setText(dialog.suggestConnectionName());
				}
			}
			// Runs on every key release in any of the three fields, so the connect button always
			// reflects the current input.
			dialog.performValidation();
		}

	}

	/**
	 * Constructs a new ConnectDialogUI.
	 */
	public ConnectDialogUI() {
		// Server localhost, port 7090, and the connection name equal to the server.
		this(DEFAULT_SERVER, 7090, DEFAULT_SERVER);
		setTitle("Add new connection");
	}

	public ConnectDialogUI(ConnectorModel connector) {
		this(connector.getServerName(), connector.getPort(), connector.getName());
		m_editedConnector = connector;
		performValidation();
		setTitle("Edit connection");
	}

	public ConnectDialogUI(String server, int port, String name) {
		super(ManagementConsole.getInstance());
		initialize(server, port, name);
	}

	/**
	 * Closes the dialog without storing or change the parent ConnectionModel.
	 */
	private void cancelDialog() {
		// Clearing the model makes getConnectorModel return null after a cancel.
		m_connectorModel = null;
		this.dispose();
	}

	/**
	 * Adds or updates the ConnectorModel with the specified values
	 */
	public void doAdd() {
		// The model is filled before the duplicate check. On rejection it already holds the
		// rejected input, and the dialog stays open.
		updateConnectorModel();
		if (!validateContent()) {
			JOptionPane.showMessageDialog(this,
					"A connection using the same server and port does already exist!");
			return;
		}
		if (getConnectNowCheckBox().isSelected()) {
			try {
				getConnectorModel().connect();
			} catch (JRockitConnectionException e) {
				// A failed connect is reported, but the dialog still closes and the model is kept.
				getConnectorModel().getExceptionHandler().handleException(this, e);
			}
		}
		dispose();
	}

	private String getServerName() {
		return getTextFieldServer().getText();
	}

	private String getConnectionName() {
		return getTextFieldName().getText();
	}

	/**
	 * Suggests a connection name from the server name and, if not the default, the port.
	 */
	private String suggestConnectionName() {
		// The default port is left out of the name, and an incomplete port field also gives the
		// plain server. Example: server "host" with port 8000 gives "host:8000".
		if (getPortNumber() == 7090) {
			return getServerName();
		} else if (getTextFieldPort().isIncomplete()) {
			return getServerName();
		}
		return getServerName() + ":" + getPortNumber();
	}

	/**
	 * Returns which port number is to be used. If the default button is selected the default port
	 * is used.
	 * The result from the port text field is unexpected if it has not correct format.
	 * @return
	 */
	private int getPortNumber() {
		if (getDefaultPortButton().isSelected()) {
			return 7090;
		}
		// Narrowing cast: values beyond the int range wrap, e.g. 4294967297 becomes 1.
		return (int) getTextFieldPort().getAsLong();
	}

	/**
	 * This method initializes the button panel
	 * 
	 * @return javax.swing.JPanel 
	 */
	private JPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			m_buttonPanel = new JPanel();
			m_buttonPanel.setLayout(new FlowLayout());
			getButtonPanel().add(getConnectButton(), getConnectButton().getName());
			m_buttonPanel.add(getCancelButton());
			// Pressing Enter in the dialog triggers the connect button.
			getRootPane().setDefaultButton(getConnectButton());
		}
		return m_buttonPanel;
	}

	/** 
	 * This method initializes the cancel button
	 * 
	 * @return javax.swing.JButton 
	 */
	private JButton getCancelButton() {
		if (m_cancelButton == null) {
			m_cancelButton = new JButton();
			m_cancelButton.setText("Cancel");
		}
		return m_cancelButton;
	}

	/** 
	 * This method initializes the connect button
	 * 
	 * @return javax.swing.JButton 
	 */
	private JButton getConnectButton() {
		if (m_connectButton == null) {
			m_connectButton = new JButton();
			m_connectButton.setText("Add Connection");
		}
		return m_connectButton;
	}

	/** 
	 * This method initializes the inner panel
	 * 
	 * @return javax.swing.JPanel 
	 */
	private JPanel getInnerPanel() {
		if (m_innerPanel == null) {
			// x alternates between column 0 for labels and column 1 for fields, and y advances one
			// row per line. Rows: server, separator, default port, other port with field,
			// separator, name, connect-now.
			int x = 0;
			int y = 0;
			m_innerPanel = new JPanel();
			m_innerPanel.setName("InnerPanel");
			m_innerPanel.setLayout(new GridBagLayout());
			// Putting both radio buttons in one group keeps exactly one port choice selected.
			getPortGroup().add(getDefaultPortButton());
			getPortGroup().add(getOptionalPortButton());

			m_innerPanel.add(getServerLabel(), UIToolkit.createLabelConstraints(x++, y));
			m_innerPanel.add(getTextFieldServer(), UIToolkit.createTextFieldConstraints(x--, y++));

			GridBagConstraints separatorConstraint = UIToolkit.createTextFieldConstraints(x, y++);
			// The separator spans both the label and field columns.
			separatorConstraint.gridwidth = 2;
			m_innerPanel.add(new JSeparator(), separatorConstraint);

			m_innerPanel.add(getDefaultPortButton(), UIToolkit.createLabelConstraints(x, y++));
			m_innerPanel.add(getOptionalPortButton(), UIToolkit.createLabelConstraints(x++, y));
			m_innerPanel.add(getTextFieldPort(), UIToolkit.createTextFieldConstraints(x--, y++));

			separatorConstraint = UIToolkit.createTextFieldConstraints(x, y++);
			separatorConstraint.gridwidth = 2;
			m_innerPanel.add(new JSeparator(), separatorConstraint);

			m_innerPanel.add(getNameLabel(), UIToolkit.createLabelConstraints(x++, y));
			m_innerPanel.add(getTextFieldName(), UIToolkit.createTextFieldConstraints(x--, y++));
			m_innerPanel.add(getConnectNowCheckBox(), UIToolkit.createLabelConstraints(x++, y));

			m_innerPanel.setBorder(new EtchedBorder());
		}
		return m_innerPanel;
	}

	private ButtonGroup getPortGroup() {
		return m_portGroup;
	}

	private ButtonGroup getNameGroup() {
		return m_nameGroup;
	}

	/** 
	 * This method initializes jDialogContentPane
	 * 
	 * @return javax.swing.JPanel 
	 */
	private JPanel getJDialogContentPane() {
		if (m_dialogContentPane == null) {
			m_dialogContentPane = new JPanel();
			m_dialogContentPane.setLayout(new BorderLayout());
			getJDialogContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
			getJDialogContentPane().add(getInnerPanel(), BorderLayout.CENTER);
			getJDialogContentPane().add(getMessagePanel(), BorderLayout.NORTH);
		}
		return m_dialogContentPane;
	}
	/**
	 * Returns the message panel.
	 * 
	 * @return 
	 */
	private Component getMessagePanel() {
		if (m_messagePanel == null) {
			m_messagePanel = new JPanel(new BorderLayout());
			m_messagePanel.add(getMessageLabel(), BorderLayout.CENTER);
		}
		return m_messagePanel;
	}

	/**
	 * Returns the message label.
	 * 
	 * @return message label.
	 */
	private JLabel getMessageLabel() {
		return m_messageLabel;
	}

	/**
	 * This method initializes the port label
	 * 
	 * @return javax.swing.JLabel 
	 */
	private JLabel getPortLabel() {
		if (m_portLabel == null) {
			m_portLabel = new JLabel();
			m_portLabel.setText("Port number:");
			m_portLabel.setMinimumSize(m_defaultLabelDimension);
		}
		return m_portLabel;
	}

	/**
	 * This method initializes the default port button
	 * 
	 * @return javax.swing.JRadioButton 
	 */
	private JRadioButton getDefaultPortButton() {
		if (m_defaultPortButton == null) {
			m_defaultPortButton = new JRadioButton("Default port (7090)", true);
			m_defaultPortButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Choosing the default port rewrites the field and the suggested name, even if
					// the user edited the name.
					getTextFieldPort().setAsLong(7090L);
					getTextFieldName().setText(suggestConnectionName());
					performValidation();
				}
			});
		}
		return m_defaultPortButton;
	}

	/**
	 * Returns the optional port button
	 * 
	 * @return javax.swing.JRadioButton 
	 */
	private JRadioButton getOptionalPortButton() {
		return m_optionalPortButton;
	}

	/**
	 * This method initializes the server label
	 * 
	 * @return javax.swing.JLabel 
	 */
	private JLabel getServerLabel() {
		if (m_serverLabel == null) {
			m_serverLabel = new JLabel();
			m_serverLabel.setToolTipText("Computer where JRockit is running");
			m_serverLabel.setText("Server name:");
			m_serverLabel.setMinimumSize(m_defaultLabelDimension);
		}
		return m_serverLabel;
	}

	/**
	 * This method initializes the name label
	 * 
	 * @return javax.swing.JLabel 
	 */
	private JLabel getNameLabel() {
		if (m_nameLabel == null) {
			m_nameLabel = new JLabel();
			m_nameLabel.setToolTipText("Name of connection as it will appear in connection browser");
			m_nameLabel.setText("Connection name:");
			m_nameLabel.setMinimumSize(m_defaultLabelDimension);
		}
		return m_nameLabel;
	}

	/** 
	 * This method initializes the port text field
	 * 
	 * @return NumberTextField 
	 */
	private NumberTextField getTextFieldPort() {
		if (m_textFieldPort == null) {
			m_textFieldPort = new NumberTextField();
			m_textFieldPort.setMinimumSize(m_defaultTextDimension);
		}
		return m_textFieldPort;
	}

	/** 
	 * This method initializes the server text field
	 * 
	 * @return javax.swing.JTextField 
	 */
	private JTextField getTextFieldServer() {
		if (m_textFieldServer == null) {
			m_textFieldServer = new JTextField();
			m_textFieldServer.setMinimumSize(m_defaultTextDimension);
		}
		return m_textFieldServer;
	}

	/**
	 * This method initializes the name text field
	 * 
	 * @return javax.swing.JTextField 
	 */
	private JTextField getTextFieldName() {
		if (m_textFieldName == null) {
			m_textFieldName = new JTextField();
			m_textFieldName.setMinimumSize(m_defaultTextDimension);
		}
		return m_textFieldName;
	}

	/**
	 * Adds the different listeners.
	 */
	private void initListeners() {
		getConnectButton().addActionListener(m_eventHandler);
		getCancelButton().addActionListener(m_eventHandler);
		getTextFieldName().addKeyListener(m_serverNameListener);
		getTextFieldServer().addKeyListener(m_serverNameListener);
		getTextFieldPort().addKeyListener(m_serverNameListener);
	}

	/**
	 * This method initializes this
	 */
	private void initialize(String server, int port, String name) {
		setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		this.setSize(400, 240);
		this.setContentPane(getJDialogContentPane());
		initListeners();
		// setText fires no key events, so the initial name is not replaced by a suggestion.
		getTextFieldServer().setText(server);
		getTextFieldPort().setText("" + port);
		// A port other than the default is only used when its radio button is selected.
		if (port != 7090) {
			getOptionalPortButton().setSelected(true);
		}
		getTextFieldName().setText(name);
		// Runs once so the button and message match the initial values before any typing.
		performValidation();
	}

	/**
	 * Returns the connector that represents the input from the user.
	 * Returns null if no connection has been added.
	 * 
	 * @return The input.
	 */
	public ConnectorModel getConnectorModel() {
		return m_connectorModel;
	}

	/**
	 * Creates the connector model if needed and fills it with the dialog's input.
	 */
	private void updateConnectorModel() {
		if (m_connectorModel == null) {
			// Created only once per dialog and reused on every further connect attempt.
			m_connectorModel = ManagementConsole.getInstance().getConsoleModel().createConnectorModel();
		}
		m_connectorModel.setServerName(getServerName());
		m_connectorModel.setPort(getPortNumber());
		m_connectorModel.setName(getConnectionName());
	}

	private JCheckBox getConnectNowCheckBox() {
		return m_connectNowCheckBox;
	}

	public boolean isUserModified() {
		return m_isUserModified;
	}

	/**
	 * Checks if the content of the dialog is valid, that is if the browser
	 * does not already contain a connection matching the dialog's input.
	 * Returns false for invalid content, true otherwise.
	 * 
	 * @return 
	 */
	private boolean validateContent() {
		// A throwaway model used only for the comparison. The browser's contains decides what
		// counts as a duplicate; the edited connection itself is none.
		ConnectorModel model = ManagementConsole.getInstance().getConsoleModel().createConnectorModel();
		model.setServerName(getServerName());
		model.setPort(getPortNumber());
		model.setName(getConnectionName());
		if (ManagementConsole.getInstance().getConsoleModel().getBrowserModel().contains(model)
				&& (m_editedConnector == null || !m_editedConnector.equivalent(model))) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if the content of the dialog is valid, if not it notifies the user what needs to be changed.
	 */
	private void performValidation() {

		if (!validateContent()) {
			getConnectButton().setEnabled(false);
			// The message panel is shown only while the input duplicates an existing connection.
			getMessagePanel().setVisible(true);
			getMessageLabel().setText("Your connection needs a unique server/port combination!");
		} else {
			getMessagePanel().setVisible(false);
			getConnectButton().setEnabled(true);
		}
	}

}

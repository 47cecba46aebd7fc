/*
 * Edits the server name, port and connection name of one ConnectorModel in a modal Swing dialog.
 * editConnection builds the dialog, and its constructor calls initialize to lay out components
 * through lazily created getters, wire listeners and copy the model's values into the fields. OK
 * runs saveChanges, which rejects values that the browser model already contains unless they are
 * equivalent to the edited model. Otherwise it writes the fields back, disconnecting before and
 * reconnecting after the write when the model is connected and the server or port changed. Cancel
 * drops the model reference and disposes the dialog.
 */
package com.lansatra.console.connection;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.NumberTextField;

import java.awt.BorderLayout;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The class <code>EditConnectionDialog</code> is responsible for handling a dialog used
 * to edit connection settings for a given connectorModel. 
 */
public class EditConnectionDialog extends JDialog 
{
	private JPanel 				m_dialogContentPane = null;
	private JPanel				m_buttonPanel = null;
	private JPanel				m_innerPanel = null;
	private JButton 			m_cancelButton = null;
	private JButton 			m_okButton = null;
	/**
	 * Holds both port radio buttons once getInnerPanel has run, so selecting one deselects the
	 * other.
	 */
	private ButtonGroup			m_portGroup = new ButtonGroup();
	private ButtonGroup			m_nameGroup = new ButtonGroup();
	
	/**
	 * Created lazily by getDefaultPortButton, which also attaches the listener that resets the
	 * port field, so read it only through that getter.
	 */
	private JRadioButton		m_defaultPortButton;
	private JRadioButton 		m_optionalPortButton = new JRadioButton("Other port:");
	/**
	 * Used as the minimum size of each label, while the next dimension is the minimum size of each
	 * text field.
	 */
	private Dimension			m_defaultLabelDimension = new Dimension(200, 23);
	private Dimension			m_defaultTextDimension = new Dimension(200, 23);
	
	private EventHandler		m_eventHandler = new EventHandler();
	/**
	 * One instance is registered on the name, server and port fields, but it acts only on keys
	 * released in the port field.
	 */
	private ServerNameListener  m_serverNameListener = new ServerNameListener(this);
	
	private JLabel 				m_nameLabel = null;
	private JLabel 				m_portLabel = null;
	private JLabel 				m_serverLabel = null;
	private JTextField			m_textFieldName = null;
	private NumberTextField 	m_textFieldPort = null;
	private JTextField 			m_textFieldServer = null;
	
	/**
	 * Set to null by cancelDialog, after which getConnectorModel returns null.
	 */
	private ConnectorModel		 		m_connectorModel;
	
	/**
	 * Both buttons share this single listener, which routes OK to saveChanges and Cancel to
	 * cancelDialog.
	 */
	private class EventHandler implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			if (e.getSource() == getConnectButton())
			{
				saveChanges();
			}
			if (e.getSource() == getCancelButton())
			{
				cancelDialog();
			}
		}
	}
	
	private static class ServerNameListener extends KeyAdapter
	{
		private final EditConnectionDialog dialog;
		private ServerNameListener (EditConnectionDialog dialog)
		{
			this.dialog = dialog;
		}
		public void keyReleased(KeyEvent e) 
		{
			// Typing in the port field moves the selection from the default-port radio to the
			// other-port radio, so getPortNumber reads the typed value instead of 7090.
			if (e.getSource() == dialog.m_textFieldPort)
			{
				if (dialog.getDefaultPortButton().isSelected())
				{			
					dialog.getOptionalPortButton().setSelected(true);
				}
			}			
		}
	}

	
	/**
	 * Create a modal dialog for editing properties for the given connectorModel
	 */
	private EditConnectionDialog(ConnectorModel connector) {
		// The console window is the dialog's owner.
		super(ManagementConsole.getInstance());
		m_connectorModel = connector;				
		initialize(connector.getServerName(), connector.getPort(), connector.getName());
	}	
	
	/**
	 * Create a connectorModel edit dialog for the given connectorModel.
	 */
	public static void editConnection(ConnectorModel connector)
	{
		EditConnectionDialog dialog = new EditConnectionDialog(connector);
		UIToolkit.centerWindowOnScreen(dialog);
		dialog.setModal(true);
		// Because the dialog is modal, this call blocks until saveChanges or cancelDialog disposes
		// it.
		dialog.show();
	}	
	
	/**
	 * Cancel editing the connectorModel. (ie. set the underlying data to null and dispose of the dialog).
	 */
	private void cancelDialog()
	{												
		m_connectorModel = null;
		this.dispose();			
	}	
	
	/**
	 * Validate the content of the dialog, and if the validation succeeds, close the dialog (ie. save
	 * the new connection information into the underlying data object).
	 * If the content is not valid, the relevant error messages will be shown and the dialog will 
	 * remain open.
	 */
	private void saveChanges()
	{
		// validateContent is false only when the browser model already contains a connector
		// matching these values, and in that case the dialog stays open.
		if (validateContent() == false)
		{
			JOptionPane.showMessageDialog(this, 
					"A connection using the same server and port does already exist!", 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
							
		}
		else
		{			
			// A rename alone does not count as a change here, so it is applied without
			// reconnecting.
			if (isChanged() && getConnectorModel().isConnected())
			{
				// Connection is connected and property has changed. Before changing
				// property; disconnect, change property and reconnect.
				try
				{
					int confirmResult = JOptionPane.showConfirmDialog(null, 
							"If you change server and/or port number, the server will be disconnected and reconnected." + 
							"Do you still want to save your changes?", 
							"Change connection",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Answering No skips the update but still reaches dispose below, so the dialog
					// closes with the model untouched.
					if (confirmResult == JOptionPane.YES_OPTION)
					{
						getConnectorModel().disconnect(); 
						updateConnectorModel();
						getConnectorModel().connect();						
					}
				}
				catch (JRockitConnectionException e)
				{
					// The dialog is still disposed after this. If disconnect failed nothing was
					// written, and if connect failed the new values are already stored in the
					// model.
					getConnectorModel().getExceptionHandler().handleException(this, e);
				}
			}
			else
			{	
				// Not connected or server/port unchanged - just change properties
				updateConnectorModel();
			}
			dispose();
		}
	}
	
	private boolean isChanged()
	{
		// True when the server text or the effective port differs, e.g. with the default radio
		// selected and a stored port of 7091, 7090 != 7091 returns true; the name is not compared.
		return !getServerName().equals(m_connectorModel.getServerName()) || 
			   getPortNumber() != m_connectorModel.getPort();
	}	
	
	private String getServerName()
	{
		return getTextFieldServer().getText();
	}
	
	private String getConnectionName()
	{
		return getTextFieldName().getText();
	}
	
	private int getPortNumber()
	{
		// With the default radio selected the result is 7090 whatever the port field contains,
		// otherwise the field's long value is cast to int.
		if (getDefaultPortButton().isSelected())
		{
			return 7090;
		}
		else
		{
			return (int)getTextFieldPort().getAsLong();
		}
	}
	
	private JPanel getButtonPanel() 
	{
		if (m_buttonPanel == null) 
		{
			m_buttonPanel = new JPanel();
			m_buttonPanel.setLayout(new FlowLayout());
			// The nested getButtonPanel call returns the panel just assigned, so it does not
			// rebuild it.
			getButtonPanel().add(getConnectButton(), getConnectButton().getName());
			m_buttonPanel.add(getCancelButton());						
			// Making OK the root pane's default button lets Enter trigger saveChanges.
			getRootPane().setDefaultButton(getConnectButton());
		}
		return m_buttonPanel;
	}
	
	private JButton getCancelButton() 
	{
		if (m_cancelButton == null) 
		{
			m_cancelButton = new JButton();
			m_cancelButton.setText("Cancel");
		}
		return m_cancelButton;
	}
	
	private JButton getConnectButton() 
	{
		if (m_okButton == null) 
		{
			m_okButton = new JButton();
			m_okButton.setText("OK");
		}
		return m_okButton;
	}
	
	private JPanel getInnerPanel() 
	{
		if (m_innerPanel == null) 
		{		
			// x toggles between columns 0 and 1 through postfix ++ and --, and y advances after
			// each row: name label (0,0), name field (1,0), separator (0,1) spanning 2 columns,
			// server label (0,2), server field (1,2), separator (0,3), default radio (0,4), other
			// radio (0,5), port field (1,5).
			int x = 0;
			int y = 0;
			m_innerPanel = new JPanel();
			m_innerPanel.setLayout(new GridBagLayout());
						
			// Grouping here, before initialize selects a radio, makes the two port choices
			// mutually exclusive.
			getPortGroup().add(getDefaultPortButton());
			getPortGroup().add(getOptionalPortButton());

			m_innerPanel.add(getNameLabel(), UIToolkit.createLabelConstraints(x++, y));
			m_innerPanel.add(getTextFieldName(), UIToolkit.createTextFieldConstraints(x--, y++));						
			GridBagConstraints separatorConstraint = UIToolkit.createTextFieldConstraints(x, y++);
			separatorConstraint.gridwidth = 2;
			m_innerPanel.add(new JSeparator(), separatorConstraint);
			
		
			m_innerPanel.add(getServerLabel(), UIToolkit.createLabelConstraints(x++, y));
			m_innerPanel.add(getTextFieldServer(), UIToolkit.createTextFieldConstraints(x--, y++));									
			separatorConstraint = UIToolkit.createTextFieldConstraints(x, y++);
			separatorConstraint.gridwidth = 2;
			m_innerPanel.add(new JSeparator(), separatorConstraint);
						
			m_innerPanel.add(getDefaultPortButton(),UIToolkit.createLabelConstraints(x, y++));
			m_innerPanel.add(getOptionalPortButton(),UIToolkit.createLabelConstraints(x++, y));
			m_innerPanel.add(getTextFieldPort(), UIToolkit.createTextFieldConstraints(x--, y++));						
			
			m_innerPanel.setBorder(new EtchedBorder());						
		}
		return m_innerPanel;
	}
		
	private ButtonGroup getPortGroup()
	{                    
		return m_portGroup;
	}
	
	private ButtonGroup getNameGroup()
	{                    
		return m_nameGroup;
	}
    
	private JPanel getJDialogContentPane() 
	{
		if (m_dialogContentPane == null) 
		{
			m_dialogContentPane = new JPanel();
			m_dialogContentPane.setLayout(new BorderLayout());
			this.getJDialogContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
			this.getJDialogContentPane().add(getInnerPanel(), BorderLayout.CENTER);;
		}
		return m_dialogContentPane;
	}
	
	private JLabel getPortLabel() 
	{
		if (m_portLabel == null) 
		{
			m_portLabel = new JLabel();
			m_portLabel.setText("Port number:");
			m_portLabel.setMinimumSize(m_defaultLabelDimension);
		}
		return m_portLabel;
	}
	
	private JRadioButton getDefaultPortButton()
	{
		if (m_defaultPortButton == null)
		{
			m_defaultPortButton = new JRadioButton("Default port (7090)", true);				
	  		m_defaultPortButton.addActionListener(
		  		new ActionListener() 
		  		{
			  		public void actionPerformed(ActionEvent e) 
			  		{			
			  			// Choosing the default radio also rewrites the port field to 7090, so the
			  			// visible number matches what getPortNumber returns.
			  			getTextFieldPort().setAsLong(7090);
			  		}
			  	});
		}
			
		return m_defaultPortButton;
	}

	private JRadioButton getOptionalPortButton()
	{
		return m_optionalPortButton;
	}
	
	private JLabel getServerLabel() 
	{
		if (m_serverLabel == null) 
		{
			m_serverLabel = new JLabel();
			m_serverLabel.setToolTipText("Computer where JRockit is running");
			m_serverLabel.setText("Server name:");
			m_serverLabel.setMinimumSize(m_defaultLabelDimension);
		}
		return m_serverLabel;
	}
	
	private JLabel getNameLabel() 
	{
		if (m_nameLabel == null) 
		{
			m_nameLabel = new JLabel();
			m_nameLabel.setToolTipText("Name of connection as it will appear in connection browser");
			m_nameLabel.setText("Connection name:");
			m_nameLabel.setMinimumSize(m_defaultLabelDimension);
		}
		return m_nameLabel;
	}
	
	private NumberTextField getTextFieldPort() 
	{
		if (m_textFieldPort == null) 
		{
			m_textFieldPort = new NumberTextField();
			m_textFieldPort.setMinimumSize(m_defaultTextDimension);
		}
		return m_textFieldPort;
	}
	
	private JTextField getTextFieldServer() 
	{
		if (m_textFieldServer == null) 
		{
			m_textFieldServer = new JTextField();
			m_textFieldServer.setMinimumSize(m_defaultTextDimension);
		}
		return m_textFieldServer;
	}
	
	private JTextField getTextFieldName() 
	{
		if (m_textFieldName == null) 
		{
			m_textFieldName = new JTextField();
			m_textFieldName.setMinimumSize(m_defaultTextDimension);
		}
		return m_textFieldName;
	}		
		
	private void initListeners()
	{
		getConnectButton().addActionListener(m_eventHandler);
	    getCancelButton().addActionListener(m_eventHandler);
	    getTextFieldName().addKeyListener(m_serverNameListener);
		getTextFieldServer().addKeyListener(m_serverNameListener);
		getTextFieldPort().addKeyListener(m_serverNameListener);
	}	
	
	private void initialize(String server, int port, String name) 
	{
		// Closing the window disposes it like Cancel, except that m_connectorModel is kept.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(400, 180);
		// Building the content pane creates every component and fills the port group, which the
		// radio selection at the end relies on.
		setContentPane(getJDialogContentPane());
		setTitle("Connection properties");		
		// Listeners are added once the components exist, and the lazy getters hand back the same
		// instances placed in the layout.
		initListeners();
		
		// Set dialog content
		getTextFieldServer().setText(server);
		getTextFieldPort().setText("" + port);
		getTextFieldName().setText(name);
		
		// The default radio starts selected, so only a non-default port needs the group switched,
		// e.g. port 8080 selects "Other port:" and leaves 8080 in the field.
		if (port == 7090)
		{
			getDefaultPortButton().setSelected(true);				
		}
		else 
		{
			getOptionalPortButton().setSelected(true);
		}	
	}
	
	/**
	 * @return The connector model that is being edited.
	 */
	public ConnectorModel getConnectorModel() 
	{
		return m_connectorModel;
	}
	
	/**
	 * Stores all changes from the dialog into the underlying connector model.
	 */
	public void updateConnectorModel() 
	{
		// Writes all three values, including the name, which isChanged ignores.
		m_connectorModel.setServerName(getServerName());
		m_connectorModel.setPort(getPortNumber());
		m_connectorModel.setName(getConnectionName());
	}
	
	/**
	 * Verifies that the specified connection values (server name, port number and 
	 * connection name) are unique.
	 *
	 * @return true, if content is valid
	 */
	private boolean validateContent() 
	{
		// A scratch model carrying the dialog's values, used only for comparison and not added to
		// the browser model here.
		ConnectorModel model = ManagementConsole.getInstance().getConsoleModel().createConnectorModel();
		model.setServerName(getServerName());
		model.setPort(getPortNumber());
		model.setName(getConnectionName());		
				
		// Values equivalent to the model being edited pass without the browser lookup, so an
		// unchanged entry is not reported as its own duplicate.
		if (getConnectorModel().equivalent(model)) 
		{
			return true;
		}
		else if (ManagementConsole.getInstance().getConsoleModel().getBrowserModel().contains(model))
		{
			return false;
		}
		
		return true;
	}			
}

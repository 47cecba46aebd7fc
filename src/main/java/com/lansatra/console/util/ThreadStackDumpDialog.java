package com.lansatra.console.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is responsible for displaying a thread stack dump in a dialog.
 */
public class ThreadStackDumpDialog extends JDialog implements ActionListener {
	private static final String COMMAND_OK_BUTTON = "OK";
	private static final String COMMAND_COPY_TO_CLIPBOARD = "Copy to clipboard";

	private JPanel m_buttonPanel;
	private JTextArea m_messagePanel;
	private JPanel m_scrollPanel;

	/**
	 * Constructor
	 * 
	 * @param connectionName Name of server where thread stack dump 
	 * originated from.
	 */
	public ThreadStackDumpDialog(Frame owner, String message,
			String connectionName) {
		// The connection name is used only in the title bar.
		super(owner, "Thread Stack Dump from " + connectionName);

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(getScrollPanel(message), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Static method for displaying the dialog
	 * 
	 * @param message
	 *            Thread stack dump that will be displayed
	 * @param connectionName
	 *            Name of connection that the stack dump originates from
	 */
	public static void showThreadStackDumpDialog(Frame owner, String message,
			String connectionName) {
		ThreadStackDumpDialog dialog = new ThreadStackDumpDialog(owner,
				message, connectionName);
		// The size is set before centering because centering uses the window's current size.
		dialog.setSize(500, 520);
		UIToolkit.centerWindowOnScreen(dialog);
		dialog.show();
	}

	/**
	 * ActionListener implementation THis class listens to when the button
	 * labeled "Copy to clip board" is pressed and will copy the content of the
	 * message panel into the system clip board. If the OK button is pressed the
	 * dialog will be hidden and disposed.
	 * 
	 * @param e
	 *            ActionEvent. The actual button that was pressed is indicated
	 *            by the getActionCommand()
	 */
	public void actionPerformed(ActionEvent e) {
		// The commands are compared by reference. This matches only because getButtonPanel() gave
		// the buttons these same constant strings as action commands.
		if (e.getActionCommand() == COMMAND_OK_BUTTON) {
			setVisible(false);
			dispose();
		} else if (e.getActionCommand() == COMMAND_COPY_TO_CLIPBOARD) {
			copyToClipBoard();
		}
	}

	/**
	 * Copy the content of the message panel into the system clip board.
	 */
	private void copyToClipBoard() {
		// Copies the whole dump, not just the selected text.
		StringSelection ss = new StringSelection(m_messagePanel.getText());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
	}

	/**
	 * Get the panel to display the thread stack dump.
	 * 
	 * @return panel containing the thread stack dump
	 */
	private JPanel getScrollPanel(String message) {
		// The panel is built once, so the message is applied only on the first call.
		if (m_scrollPanel == null) {
			getMessagePanel().setText(message);
			getMessagePanel().setEditable(false);
			getMessagePanel().setWrapStyleWord(true);

			m_scrollPanel = new JPanel(new BorderLayout());
			m_scrollPanel.add(new JScrollPane(m_messagePanel),
					BorderLayout.CENTER);
		}
		return m_scrollPanel;
	}

	private JTextArea getMessagePanel() {
		if (m_messagePanel == null) {
			m_messagePanel = new JTextArea();
		}
		return m_messagePanel;
	}

	/**
	 * Get the button panel
	 * 
	 * @return button panel
	 */
	private JPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			JButton okButton = UIToolkit.createButton(COMMAND_OK_BUTTON,
					COMMAND_OK_BUTTON, this);

			m_buttonPanel = new JPanel(new FlowLayout());
			m_buttonPanel.add(UIToolkit.createButton(COMMAND_COPY_TO_CLIPBOARD,
					COMMAND_COPY_TO_CLIPBOARD, this));
			m_buttonPanel.add(okButton);
			// Enter activates OK, which closes and disposes the dialog.
			getRootPane().setDefaultButton(okButton);
		}
		return m_buttonPanel;
	}
}

/*
 * Shows an exception in a dialog whose message area is a button-less JOptionPane holding the first
 * line of the exception's message (or a caller's message), plus a trailing hint. An OK button and
 * a Details button sit below it. Details swaps in a composite panel that adds a scrollable stack
 * trace and grows the window by 300 pixels, and pressing it again undoes both. The static
 * showException methods are the only way in: they build the dialog, center it and show it. Each
 * constructor sets the exception and message before buildUI, because the message panel reads the
 * message once when it is first built.
 */
package com.lansatra.console.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog showing the message of an exception, with the stack trace
 * available as details on demand.
 * 
 * @see Throwable
 * @see Dialog
 */
public class ExceptionDialog extends JDialog {

	private static final String OK_BUTTON = "OK";
	private static final String ADVANCED_BUTTON_SHOW = "Details >>";
	private static final String ADVANCED_BUTTON_HIDE = "Details <<";

	/**
	 * One handler serves both buttons. The Details branch inverts the current state, so the same
	 * button both opens and closes the details.
	 */
	class ButtonHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == OK_BUTTON) {
				/*
				 * Always go to standard size when closing.
				 */
				m_isAdvancedShowing = false;
				dispose();
			} else if (e.getActionCommand() == ADVANCED_BUTTON_SHOW) {
				showAdvanced(!isAdvancedShowing());
			}
		}//end actionPerformed

	}

	/**
	 * Tracks whether the stack trace is shown; showAdvanced keeps this flag paired with the extra
	 * 300 pixels of height.
	 */
	private boolean m_isAdvancedShowing = false;

	private JPanel m_advancedPanel;
	private JPanel m_buttonPanel;
	/**
	 * Replaced on every toggle, so the old instance must be taken out of the root pane before the
	 * new one is added.
	 */
	private JPanel m_compositePanel;
	private JButton m_advancedButton;
	private JTextArea m_advancedMessageArea = new JTextArea();
	private ButtonHandler m_buttonHandler = new ButtonHandler();
	private JOptionPane m_messagePanel;
	private String m_message;
	/**
	 * buildUI sets WARNING_MESSAGE before the message panel is created, so this initial value
	 * never reaches the panel.
	 */
	private int m_messageType = JOptionPane.ERROR_MESSAGE;
	private Throwable m_exception;

	/**
	 * Creates a new ExceptionDialog which can be used for a specified exception
	 * 
	 * @param aViewFrame
	 *            what View this dialog will be used from
	 */
	private ExceptionDialog(final Frame aViewFrame) {
		super(aViewFrame, "Error");
		buildUI();
	} //end ExceptionDialog

	private ExceptionDialog(final Frame aViewFrame, final Throwable aException) {
		super(aViewFrame, "Error");
		setException(aException);
		buildUI();
	} //end ExceptionDialog
	
	/**
	 * setException first stores the exception's first line, then setMessage replaces it with the
	 * caller's text; the exception text then appears only in the stack trace.
	 */
	private ExceptionDialog(final Frame aViewFrame, final Throwable exception, String message) {
		super(aViewFrame, "Error");
		setException(exception);
		setMessage(message);
		buildUI();
	} //end ExceptionDialog

	/**
	 * Trims to the text before the first newline, for example "Bad input\nat Foo" gives "Bad
	 * input"; text with no newline is returned whole.
	 */
	private static String getFirstLine(final String aMessage) {
		int breakAt = aMessage.indexOf('\n');
		if (breakAt == -1) {
			return aMessage;
		} else {
			return aMessage.substring(0, breakAt);
		}
	} //end getFirstLine

	public static void showException(Frame aViewFrame, Throwable aException) {
		ExceptionDialog dlg = new ExceptionDialog(aViewFrame, aException);
		UIToolkit.centerWindowOnScreen(dlg);
		dlg.show();
	} //end showException

	public static void showException(Frame aViewFrame, Throwable aException, String message) {
		ExceptionDialog dlg = new ExceptionDialog(aViewFrame, aException, message);
		UIToolkit.centerWindowOnScreen(dlg);
		dlg.show();
	} //end showException

	public boolean isAdvancedShowing() {
		return m_isAdvancedShowing;
	}

	public void showAdvanced(boolean isAdvancedShowing) {
		m_isAdvancedShowing = isAdvancedShowing;
		getAdvancedButton().setText(isAdvancedShowing ? ADVANCED_BUTTON_HIDE : ADVANCED_BUTTON_SHOW);
		// The current composite is taken out before its replacement is added, so the center region
		// never holds two panels.
		getRootPane().remove(m_compositePanel);
		if (isAdvancedShowing) {
			// The two branches add and subtract the same 300 pixels, which returns the window to
			// its collapsed height.
			setSize(getWidth(), getHeight() + 300);
			m_compositePanel = new JPanel(new BorderLayout());
			// The message moves to NORTH so that the stack trace panel can fill the CENTER region
			// and take the extra height.
			m_compositePanel.add(getMessagePanel(), BorderLayout.NORTH);
			m_compositePanel.add(getAdvancedPanel(), BorderLayout.CENTER); 
			UIToolkit.adjustToScreenSize(this);
		} else {
			setSize(getWidth(), getHeight() - 300);
			m_compositePanel = new JPanel(new BorderLayout());
			m_compositePanel.add(getMessagePanel(), BorderLayout.CENTER);
		}
		getRootPane().add(m_compositePanel, BorderLayout.CENTER);
		validate();
	}

	private JPanel getAdvancedPanel() {
		if (m_advancedPanel == null) {
			// The stack trace is printed into an in-memory buffer once; later toggles reuse the
			// cached panel. An exception must already be set.
			CharArrayWriter bufferingWriter = new CharArrayWriter();
			PrintWriter printWriter = new PrintWriter(bufferingWriter);
			getException().printStackTrace(printWriter);
			m_advancedMessageArea.setText(bufferingWriter.toString());
			bufferingWriter.close();
			printWriter.close();
			m_advancedMessageArea.setLineWrap(true);
			m_advancedMessageArea.setEditable(false);
			m_advancedMessageArea.setWrapStyleWord(true);
			m_advancedPanel = new JPanel(new BorderLayout());
			m_advancedPanel.add(new JScrollPane(m_advancedMessageArea), BorderLayout.CENTER);
		}
		return m_advancedPanel;
	} //end getAdvancedPanel
	
	private JPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			m_buttonPanel = new JPanel(new FlowLayout());

			m_buttonPanel.add(UIToolkit.createButton(OK_BUTTON, OK_BUTTON, m_buttonHandler));
			m_buttonPanel.add(getAdvancedButton());
		} //end if

		return m_buttonPanel;
	} //end getButtonPanel

	private JOptionPane getMessagePanel() {
		if (m_messagePanel == null) {
			// A hidden button is passed as the only option, so the pane draws none of its own
			// buttons and closing goes through the dialog's OK button.
			JButton b = new JButton("");
			b.setVisible(false);
			m_messagePanel =
				new JOptionPane(getMessage(), getMessageType(), JOptionPane.DEFAULT_OPTION, null, new Object[] { b });
		} //end if

		return m_messagePanel;
	} //end getMessagePanel

	private void buildUI() {
		setMessageType(JOptionPane.WARNING_MESSAGE);

		getRootPane().setLayout(new BorderLayout());
		m_compositePanel = new JPanel(new BorderLayout());
		m_compositePanel.add(getMessagePanel(), BorderLayout.CENTER);
		getRootPane().add(m_compositePanel, BorderLayout.CENTER);
		getRootPane().add(getButtonPanel(), BorderLayout.SOUTH);

		// The panels are not laid out yet, so their sizes may read as zero; then 0 + 0 + 50 gives
		// 50 and the floor of 220 applies, and the width falls back to 500.
		int minHeight = Math.max(getMessagePanel().getHeight() + getButtonPanel().getHeight() + 50, 220);
		int minWidth = Math.max(getMessagePanel().getWidth(), 500);

		setSize(minWidth, minHeight);
	} //end buildUI

	public String getMessage() {
		return m_message;
	} //end getMessage

	public void setMessage(final String aMessage) {
		m_message = aMessage + "\n\nTo view advanced details about this error press the 'Details' button.";
	} //end setMessage

	public int getMessageType() {
		return m_messageType;
	} //end getMessageType

	public void setMessageType(int aMessageType) {
		m_messageType = aMessageType;
	} //end setMessageType

	public Throwable getException() {
		return m_exception;
	} //end getException

	public void setException(final Throwable aException) {
		// When the exception has no message, its string form is used instead.
		String message = getFirstLine(aException.getMessage() != null ? aException.getMessage() : aException.toString());
		setMessage(message);
		m_exception = aException;
	} //end setException

	public JButton getAdvancedButton() {
		if (m_advancedButton == null) {
			m_advancedButton = UIToolkit.createButton(ADVANCED_BUTTON_SHOW, ADVANCED_BUTTON_SHOW, m_buttonHandler);
		}
		return m_advancedButton;
	}

}//end ExceptionDialog

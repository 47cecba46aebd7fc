/*
 * Non-modal dialog that collects notification events in a list and shows the selected event's
 * formatted message in a read-only text area above it. addNotificationEvent appends an event,
 * selects it and shows the dialog if it is hidden. Each selection change runs valueChanged, which
 * fills the text area. getInstance lazily creates one shared dialog, and every sub-panel and
 * widget is also built on first access, so buildUI can call the getters in any order.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.notification.NotificationEvent;
import com.lansatra.console.notification.NotificationToolkit;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays all messages up to the latest event that has occurred.
 * 
 */

public class ApplicationAlertDialog extends JDialog implements ActionListener, ListSelectionListener {

	private JList m_notificationList;

	private DefaultListModel m_notificationListModel;

	private JPanel m_notificationMessagePanel;

	private JPanel m_notificationListPanel;

	private JPanel m_buttonPanel;

	private JTextArea m_messageTextArea;

	private static final String COMMAND_REMOVE = "Remove";

	private static final String COMMAND_CLOSE = "Close";

	private static ApplicationAlertDialog m_applicationAlertDialog;

	public ApplicationAlertDialog() {
		super(ManagementConsole.getInstance());
		buildUI();
	}

	/**
	 * Selecting the new entry fires valueChanged, which puts its formatted text into the message
	 * area.
	 */
	public void addNotificationEvent(NotificationEvent e) {
		getNotificationListModel().addElement(e);
		getNotificationList().setSelectedValue(e, true);

		if (!isVisible()) {
			show();
		}
	}

	public DefaultListModel getNotificationListModel() {
		if (m_notificationListModel == null) {
			m_notificationListModel = new DefaultListModel();
		}
		return m_notificationListModel;
	}

	private void buildUI() {
		// Non-modal so the console stays usable while alerts accumulate; the one-column grid gives
		// the message area and the list equal halves of the height.
		setSize(500, 500);
		setModal(false);
		getRootPane().setLayout(new BorderLayout());

		JPanel tmp = new JPanel(new GridLayout(0, 1));
		tmp.add(getNotificationMessagePanel());
		tmp.add(getNotificationListPanel());

		getRootPane().add(tmp, BorderLayout.CENTER);
		getRootPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			m_buttonPanel.add(UIToolkit.createButton(COMMAND_REMOVE, COMMAND_REMOVE, this));
			m_buttonPanel.add(UIToolkit.createButton(COMMAND_CLOSE, COMMAND_CLOSE, this));
		}
		return m_buttonPanel;
	}

	private JPanel getNotificationListPanel() {
		if (m_notificationListPanel == null) {
			m_notificationListPanel = new JPanel(new BorderLayout());
			m_notificationListPanel.add(new JScrollPane(getNotificationList()), BorderLayout.CENTER);
		}
		return m_notificationListPanel;
	}

	private JPanel getNotificationMessagePanel() {
		if (m_notificationMessagePanel == null) {
			m_notificationMessagePanel = new JPanel(new BorderLayout());
			m_notificationMessagePanel.add(new JScrollPane(getMessageTextArea()), BorderLayout.CENTER);
		}
		return m_notificationMessagePanel;
	}

	private JTextArea getMessageTextArea() {
		if (m_messageTextArea == null) {
			m_messageTextArea = new JTextArea();
			m_messageTextArea.setLineWrap(true);
			m_messageTextArea.setWrapStyleWord(true);
			m_messageTextArea.setEditable(false);
			m_messageTextArea.setBorder(new EtchedBorder());
		}
		return m_messageTextArea;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == COMMAND_CLOSE) {
			setVisible(false);
			return;
		}
		if (e.getActionCommand() == COMMAND_REMOVE) {
			// The list allows only a single interval, so the first and last selected indices bound
			// one contiguous block; selecting rows 2 to 4 removes those three entries.
			int[] indexes = getNotificationList().getSelectedIndices();
			if (indexes != null && indexes.length > 0) {
				getNotificationListModel().removeRange(indexes[0], indexes[indexes.length - 1]);
			}
			return;
		}
	}

	public JList getNotificationList() {
		if (m_notificationList == null) {
			m_notificationList = new JList(getNotificationListModel());
			m_notificationList.addListSelectionListener(this);
			m_notificationList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		return m_notificationList;
	}

	/**
	 * When a removal or other change clears the selection, the last entry is selected instead,
	 * which re-enters this listener with a value; with an empty list the message text is cleared.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Check if no elements are selected
		if (getNotificationList().getSelectedValue() == null) {
			if (getNotificationList().getModel().getSize() > 0) {
				getNotificationList().setSelectedIndex(getNotificationList().getModel().getSize() - 1);
				return;
			} else {
				getMessageTextArea().setText("");
				return;
			}
		}

		NotificationEvent ne = (NotificationEvent) getNotificationList().getSelectedValue();
		getMessageTextArea().setText(NotificationToolkit.prettyPrint(ne));

	}

	/**
	 * Creates the shared dialog on the first call, parented to the console's main window, and
	 * returns that same dialog afterwards.
	 */
	public static ApplicationAlertDialog getInstance() {
		if (m_applicationAlertDialog == null) {
			m_applicationAlertDialog = new ApplicationAlertDialog();
		}
		return m_applicationAlertDialog;
	}
}

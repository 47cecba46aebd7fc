/*
 * Collects a class name in a text field and, when the wizard leaves the page, resolves it to a
 * ClassProxy in the JVM of the browser's selected connector, keeping the page if that fails. The
 * wizard reads the result through getEditedClass, while getModel gives only the typed text,
 * untrimmed. Each insert or removal in the field calls revalidateCompletion.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.MalformedDescriptorException;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.util.ClassProxy;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * First step of the method wizard: the fully qualified name of a class, looked up in the selected
 * JVM when the page is left.
 */
public class WizardSubPanelClassName extends com.lansatra.console.widget.WizardSubPanel {
	private JTextField m_classNameField = new JTextField();
	private JPanel m_contentPanel;
	private ClassProxy m_editedClass;

	public WizardSubPanelClassName(MethodIdentifierWizardPanel parent) {
		super(parent);
	}

	public String getProblemMessage() {
		// Whitespace-only text counts as empty, matching the trim used for the lookup.
		if (m_classNameField.getText().trim().equals("")) {
			return "Please enter a class name.";
		}
		return null;
	}

	/**
	 * Only null is used: it clears the name and the looked up class.
	 */
	public void setModel(Object model) {
		m_classNameField.setText(model == null ? "" : model.toString());
		m_editedClass = null;
	}

	public Object getModel() {
		return m_classNameField.getText();
	}

	public ClassProxy getEditedClass() {
		return m_editedClass;
	}

	public void onEnterPage() {
		m_classNameField.requestFocus();
	}

	/**
	 * Looks the class up; a failure is shown to the user and keeps the page.
	 */
	public boolean onLeavePage() {
		try {
			// getSelectedConnector gives null when the selection holds no connector or several,
			// for instance two selected connections.
			m_editedClass = ClassProxy.forName(m_classNameField.getText().trim(),
					ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().getSelectedConnector());
			return true;
		} catch (ClassNotFoundException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		} catch (JRockitConnectionException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		} catch (MalformedDescriptorException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
		// On any of the three failures m_editedClass is not assigned, so it keeps the class of an
		// earlier successful lookup, if any, until setModel clears it.
		return false;
	}

	protected JPanel getContentPanel() {
		if (m_contentPanel == null) {
			m_contentPanel = new JPanel(new BorderLayout());
			m_contentPanel.add(new JLabel("Class name: "), BorderLayout.WEST);
			m_contentPanel.add(m_classNameField, BorderLayout.CENTER);
			// Added inside the lazy block, so the listener is registered once; changedUpdate stays
			// empty because it reports attribute changes, not text edits.
			m_classNameField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					revalidateCompletion();
				}

				public void removeUpdate(DocumentEvent e) {
					revalidateCompletion();
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(m_contentPanel, BorderLayout.NORTH);
			panel.setBorder(new EtchedBorder());
			// The row sits at NORTH of a bordered wrapper so it keeps its preferred height;
			// reassigning the field makes every later call return the wrapper, not the inner row.
			m_contentPanel = panel;
		}
		return m_contentPanel;
	}

	protected String getDescription() {
		return "Enter the fully qualified name of the class, for instance \"java.lang.StringBuffer\".";
	}

	protected String getTitle() {
		return "Select class";
	}
}

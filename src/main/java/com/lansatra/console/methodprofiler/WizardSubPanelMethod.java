package com.lansatra.console.methodprofiler;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Second step of the method wizard: check the methods of the class found in the first step.
 */
public class WizardSubPanelMethod extends com.lansatra.console.widget.WizardSubPanel {
	private MethodPicker m_picker = new MethodPicker();
	private JPanel m_contentPanel;

	public WizardSubPanelMethod(MethodIdentifierWizardPanel parent) {
		super(parent);
		// Every toggle of a method is a selection event.
		m_picker.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				revalidateCompletion();
			}
		});
	}

	public String getProblemMessage() {
		if (!m_picker.hasSelectedMethods()) {
			return "Select at least one method";
		}
		return null;
	}

	/**
	 * Only null is used: it unchecks all methods.
	 */
	public void setModel(Object model) {
		m_picker.clearSelection();
	}

	public Object getModel() {
		return getSelectedMethods();
	}

	public List getSelectedMethods() {
		return m_picker.getSelectedMethods();
	}

	public void onEnterPage() {
		m_picker.setEditedClass(((MethodIdentifierWizardPanel) getParentWizard()).getEditedClass());
		revalidateCompletion();
	}

	protected JPanel getContentPanel() {
		if (m_contentPanel == null) {
			m_contentPanel = new JPanel(new BorderLayout());
			m_contentPanel.add(new JScrollPane(m_picker), BorderLayout.CENTER);
		}
		return m_contentPanel;
	}

	protected String getDescription() {
		return "Check the methods to profile.";
	}

	protected String getTitle() {
		return "Select methods";
	}
}

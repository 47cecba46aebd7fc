/*
 * Shows a wizard step as a title label above a read-only, word-wrapping text area inside a border
 * layout. The constructor builds the layout once, and each child component is created lazily on
 * its first request and then reused. The caption and description setters store their string and
 * push it straight into the matching component. Their getters turn null into an empty string. A
 * main method fills in sample text so the panel can be viewed on its own.
 */
package com.lansatra.console.widget;

import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A description panel showing a description of the task associated
 * with a step in a wizard.
 */
public class WizardDescriptionPanel extends JPanel
{
	private JPanel m_actionDescriptionPanel;
	private ConsoleTitleLabel m_panelTitle;
	private JTextArea m_actionDescriptionTextArea;
	private String m_titleCaption;
	private String m_actionDescription;
	
	public WizardDescriptionPanel()
	{
		buildGUI();
	}
	
	private void buildGUI()
	{
		setLayout(new BorderLayout());
		add(getActionDescriptionPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * Built once: the title goes north and the description fills the center, so later calls return
	 * the same panel.
	 */
	private JPanel getActionDescriptionPanel()
	{
		if(m_actionDescriptionPanel == null)
		{
			m_actionDescriptionPanel = new JPanel(new BorderLayout());
			m_actionDescriptionPanel.add(getTitleLabel(), BorderLayout.NORTH);
			m_actionDescriptionPanel.add(getActionDescriptionTextArea(), BorderLayout.CENTER);			
		}
		
		return m_actionDescriptionPanel;
	}

	private ConsoleTitleLabel getTitleLabel()
	{
		if(m_panelTitle == null)
		{
			m_panelTitle = new ConsoleTitleLabel(getTitleCaption());
		}
		
		return m_panelTitle;
	}
	
	public String getTitleCaption()
	{
		// Storing "" in place of null means the label never receives null text, even after
		// setTitleCaption(null).
		if(m_titleCaption == null)
		{
			m_titleCaption = "";
		}
		
		return m_titleCaption;
	}
	
	public void setTitleCaption(String titleCaption)
	{
		m_titleCaption = titleCaption;
		// The label exists from construction, so the new caption appears at once.
		getTitleLabel().setText(getTitleCaption());
	}
	
	private JTextArea getActionDescriptionTextArea()
	{
		if(m_actionDescriptionTextArea == null)
		{
			m_actionDescriptionTextArea = new JTextArea(getActionDescription());
			// The same background as the panel, with editing off, makes the area look like plain
			// text; word wrap breaks lines only between words.
			m_actionDescriptionTextArea.setBackground(getBackground());
			m_actionDescriptionTextArea.setWrapStyleWord(true);
			m_actionDescriptionTextArea.setEditable(false);
			m_actionDescriptionTextArea.setLineWrap(true);
			m_actionDescriptionTextArea.setMargin(new Insets(10, 10, 10, 10));
		}
		
		return m_actionDescriptionTextArea;
	}
	
	public String getActionDescription()
	{
		if(m_actionDescription == null)
		{
			m_actionDescription = "";
		}
		
		return m_actionDescription;
	}
	
	public void setActionDescription(String actionDescription)
	{
		m_actionDescription = actionDescription;
		// As with the caption, a null description shows as empty text.
		getActionDescriptionTextArea().setText(getActionDescription());
	}

	public static void main(String[] args)
	{
		WizardDescriptionPanel w = new WizardDescriptionPanel();
		w.setTitleCaption("Caption");
		w.setActionDescription("Action description, action description, action description, action description, action description, action description, action description, action description.");
		// Shows the panel with sample text through UIToolkit.testMyPanel, so it can be checked by
		// eye.
		UIToolkit.testMyPanel(w, 250, 400);
	}
}

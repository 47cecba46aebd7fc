package com.lansatra.console.widget;

import com.lansatra.console.resource.ResourceAnchor;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This is a panel with a show/hide option, which controls the visibility
 * of its content panel.
 */
public class SwitchPanel extends AbstractSwitchPanel {
	/**
	 * Never null once a constructor has run, because setContent rejects null.
	 */
	private JPanel m_content;
	private final static ImageIcon ICON_CLOSED = 
		new ImageIcon(
			ResourceAnchor.class.getResource("switch_button_horiz.gif"));
	private final static ImageIcon ICON_OPENED = 
		new ImageIcon(
			ResourceAnchor.class.getResource("switch_button_vert.gif"));
	/**
	 * Exactly one of these two buttons is visible: closed while the content is hidden, opened
	 * while it is shown.
	 */
	private JButton m_closedButton = new JButton(ICON_CLOSED);
	private JButton m_openedButton = new JButton(ICON_OPENED);
	private SwitchHandler m_switchHandler = new SwitchHandler();	
	private ComponentVisibilityHandler m_visibilityHandler = new ComponentVisibilityHandler(this);
	private boolean m_isChanging = false;
	
	public SwitchPanel(JPanel content) {
		// Must run before setContent, which relies on the layout and the buttons that initialize
		// sets up.
		initialize();
		setContent(content);
	}
	
	/**
	 * Creates an instance of this widget, with the supplied content panel.
	 * 
	 * @param content A panel to be used as the content of this widget
	 * @param respectPreferredSize Passed on to setRespectPreferredSize().
	 */
	public SwitchPanel(JPanel content, boolean respectPreferredSize) {
		initialize();
		setContent(content);
		setRespectPreferredSize(respectPreferredSize);
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		m_closedButton.setHorizontalAlignment(SwingConstants.LEFT);
		m_openedButton.setVerticalAlignment(SwingConstants.TOP);
		// shrink buttons to minimum size
		m_closedButton.setMargin(new Insets(0, 0, 0, 0));
		m_openedButton.setMargin(new Insets(0, 0, 0, 0));
		// add action listener
		m_closedButton.addActionListener(m_switchHandler);
		m_openedButton.addActionListener(m_switchHandler);
		// add the button to the layout
		add(m_closedButton, BorderLayout.NORTH);
		add(m_openedButton, BorderLayout.WEST);
	}
	
	public JPanel getContentPanel() {
		return m_content;
	}

	/**
	 * Called when we switch from one state to another.
	 */
	protected void onSwitch() {
		// Toggles from the content's current visibility rather than from a stored flag.
		setShowContent(!getContentPanel().isVisible());
	}

	/**
	 * Set whether we should show the content or not
	 * @param b Show if true
	 */
	public void setShowContent(boolean b) {
		if(getContentPanel() != null) {
			UIToolkit.setVisibilityRecursively(getContentPanel(), b);
		}
		// Buttons are set here directly, because the visibility handler is muted during a switch.
		setButtonsFor(b);		
	}

	private void setButtonsFor(boolean b) {
		m_closedButton.setVisible(!b);
		m_openedButton.setVisible(b);
	}
	
	public boolean isCollapsed() {
		// Assumes content is present, which the constructors ensure.
		return !getContentPanel().isVisible();
	}
	
	public JPanel getContent() {
		return m_content;
	}

	/**
	 * Sets the content of this switch panel
	 * @param content
	 */
	public void setContent(JPanel content) {
		if(content == null) {
			throw new IllegalArgumentException("Trying to set content to null!");
		}
		if(m_content != null) {
			// The old panel is detached so its visibility no longer drives the buttons.
			remove(m_content);
			m_content.removeComponentListener(m_visibilityHandler);
		}
		m_content = content;
		add(m_content, BorderLayout.CENTER);
		m_openedButton.setVisible(m_content.isVisible());
		m_closedButton.setVisible(!m_content.isVisible());
		// The collapsed button shows the content's component name, which may be null.
		m_closedButton.setText(m_content.getName());
		m_content.addComponentListener(m_visibilityHandler);
		validate();
	}
	
	class SwitchHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// ignore visibility events while switching
			m_isChanging = true;
			onSwitch();
			m_isChanging = false;
		}
	}
	
	/*
	 * Listens to the visibility of the content panel.
	 */
	static class ComponentVisibilityHandler extends ComponentAdapter {
		
		private final SwitchPanel switchPanel;

		ComponentVisibilityHandler(SwitchPanel switchPanel){
			this.switchPanel = switchPanel;
		}

		public void componentShown(ComponentEvent e) {
			if(!switchPanel.m_isChanging) {
				switchPanel.setButtonsFor(true);
			}
		}

		public void componentHidden(ComponentEvent e) {
			if(!switchPanel.m_isChanging) {
				switchPanel.setButtonsFor(false);
			}	
		}
	}
		
}

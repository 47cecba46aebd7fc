/*
 * Wraps an Incrementable target with two stacked arrow buttons. A click on the upper button calls
 * increment on the target, and a click on the lower one calls decrement. Either click then
 * notifies the registered change listeners. Both icons are loaded once, when the class
 * initializes, and all instances share them. If the target is a JComponent, it fills the centre of
 * the panel and loses its own border, so the etched border frames both parts.
 */
package com.lansatra.console.widget;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;
import com.lansatra.console.resource.ResourceAnchor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeListener;

public class Spinner extends JPanel implements ChangeProvider {
	private Incrementable m_target;
	private JPanel m_spinnerPanel;
	private JButton m_incrementButton;
	private JButton m_decrementButton;
	private static Icon m_iconInc;
	private static Icon m_iconDec;
	private static final String COMMAND_INCREASE = "inc";
	private static final String COMMAND_DECREASE = "dec";
	private ButtonListener m_buttonListener = new ButtonListener();
	private ChangeListenerDelegate m_changeDelegate = new ChangeListenerDelegate(this);

	static {
		loadIcons();
	}

	public Spinner(Incrementable target) {
		// The target must be set before buildUI runs, because buildUI reads getTarget to place it
		// in the layout.
		setTarget(target);
		buildUI();
	}

	private void buildUI() {
		setLayout(new BorderLayout());
		// create the buttons
		add(getSpinnerPanel(), BorderLayout.WEST);

		if (getTarget() instanceof JComponent) {
			JComponent target = (JComponent)getTarget();
			add(target, BorderLayout.CENTER);
			target.setBorder(null);
		}
		setBorder(new EtchedBorder());
	}

	public Incrementable getTarget() {
		return m_target;
	}

	public void setTarget(Incrementable target) {
		m_target = target;
		// Only the constructor places a target in the layout. A later call changes what the
		// buttons act on, but not what is shown.
		if(m_target instanceof JTextField) {
			((JTextField)m_target).setEditable(false);
		}
	}

	private static void loadIcons() {
		m_iconInc = new ImageIcon(ResourceAnchor.class.getResource("spinner_top.gif"));
		m_iconDec = new ImageIcon(ResourceAnchor.class.getResource("spinner_bottom.gif"));
	}

	private JPanel getSpinnerPanel() {
		if (m_spinnerPanel == null) {
			// With zero rows and one column, the buttons stack vertically with the increment
			// button on top, and each takes half the height.
			m_spinnerPanel = new JPanel(new GridLayout(0,1));
			// increment button
			m_incrementButton = new JButton();
			m_incrementButton.setIcon(m_iconInc);
			// The two icons are aligned toward the shared middle edge (bottom here, top on the
			// lower button), so the arrows sit next to each other.
			m_incrementButton.setVerticalAlignment(SwingConstants.BOTTOM);
			m_incrementButton.setMargin(new Insets(0,0,0,0));
			m_incrementButton.setActionCommand(COMMAND_INCREASE);
			m_spinnerPanel.add(m_incrementButton);
			// decrement button
			m_decrementButton = new JButton();
			m_decrementButton.setIcon(m_iconDec);
			m_decrementButton.setMargin(new Insets(0,0,0,0));
			m_decrementButton.setVerticalAlignment(SwingConstants.TOP);
			m_decrementButton.setActionCommand(COMMAND_DECREASE);
			m_spinnerPanel.add(m_decrementButton);

			// register action listeners
			m_incrementButton.addActionListener(m_buttonListener);
			m_decrementButton.addActionListener(m_buttonListener);
		}
		return m_spinnerPanel;
	}

	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Both buttons share this listener, which tells them apart only by the action command
			// set on each button.
			if (e.getActionCommand() == COMMAND_INCREASE) {
				getTarget().increment();
			} else if (e.getActionCommand() == COMMAND_DECREASE) {
				getTarget().decrement();
			} else {
				Assertion.assertTrue(false, "Spinner got a command that doesn't exist! Commans was: " + e.getActionCommand());
			}
			// This runs after either branch, so listeners get one notification per click.
			m_changeDelegate.fireStateChanged();
		}
	}

	public void addChangeListener(ChangeListener l) {
		m_changeDelegate.addChangeListener(l);
	}

	public void removeChangeListener(ChangeListener l) {
		m_changeDelegate.removeChangeListener(l);
	}
}

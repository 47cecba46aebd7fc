package com.lansatra.console.widget;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button that can be marked as the selected one by a border, leaving its background free.
 */
public class SelectionButton extends JButton {
	private final javax.swing.border.Border m_defaultBorder;

	public SelectionButton(String text) {
		super(text);
		m_defaultBorder = getBorder();
	}

	public void setSelectedSpecial(boolean selected) {
		setBorder(selected ? BorderFactory.createLineBorder(Color.BLUE, 2) : m_defaultBorder);
	}
}

/*
 * Shows one message in a plain 10-point dialog font filling the panel; the text can be given at
 * construction or replaced later.
 */
package com.lansatra.console.widget;

import com.lansatra.console.application.AbstractPanel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * A simple panel that displays a message inside
 * Console.
 */
public class MessagePanel extends AbstractPanel {

    private JLabel m_label = new JLabel();

    public MessagePanel() {
        setLayout(new BorderLayout());
        m_label.setFont(new Font("dialog", Font.PLAIN, 10));
        add(m_label, BorderLayout.CENTER);
    }

    /**
     * Runs the no-argument constructor first, so the label is already in place before its text is
     * set.
     */
    public MessagePanel(String startMessage) {
        this();
        m_label.setText(startMessage);
    }

    public void setMessage(String newMessage) {
        m_label.setText(newMessage);
    }

    public String getMessage() {
        return m_label.getText();
    }
}

package com.lansatra.console.widget;

import com.lansatra.console.util.UIToolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A title panel that shows a label on a gradient background in the active caption colors.
 */

public class ConsoleTitleLabel extends JPanel {

    /**
     * 4-pixel gap around the label on all sides inside the gradient.
     */
    private static final Insets DEFAULT_INSETS = new Insets(4, 4, 4, 4);

    private JLabel m_label;
    private Color m_backGround;
    private Color m_foreGround;

    /**
      * Constructs the title label with specified text.
      * @param text The text to display.
      */
    public ConsoleTitleLabel(String text) {
        super();
        setText(text);
        initialize();
    }

    /**
     * Constructs the title label.
     */
    public ConsoleTitleLabel() {
        this("");
    }

    public void setFont(Font font) {
        // The argument is ignored; the label always uses the active caption font.
        getLabel().setFont(UIToolkit.getActiveCaptionFont());
    }

    public Font getFont() {
        return getLabel().getFont();
    }

    /**
      * Sets the text displayed by the title label.
      * @param text The text.
      */
    public void setText(String text) {
        getLabel().setText(text);
    }

    public void paint(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        // Horizontal, cyclic gradient from the caption background colour at x=0 to the caption
        // text colour at the right edge.
        GradientPaint gp = new GradientPaint(0, 0, m_backGround, getWidth(), 0, m_foreGround, true);

        g2.setPaint(gp);
        // The gradient is painted before super.paint(). Both this panel and the label are
        // non-opaque, so their painting does not cover it.
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        super.paint(g2);
    }

    /**
     * Created on demand because setFont can be reached from the JPanel constructor, before this
     * class's constructor body runs.
     */
    private JLabel getLabel() {
        if (m_label == null) {
            m_label = new JLabel();
        }
        return m_label;
    }

    private void setMargins(Insets insets) {
        // Remove and re-add, so changing the margins replaces the label's constraints instead of
        // adding it twice.
        remove(getLabel());
        add(getLabel(), createConstraints(insets));
    }

    private GridBagConstraints createConstraints(Insets insets) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Full weights with BOTH fill let the label take all space inside the insets.
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = insets;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }


    private void initialize() {
        m_foreGround =  SystemColor.activeCaptionText;

        // Falls back to white text and blue background when no system caption colour is available.
        if (m_foreGround == null) {
            m_foreGround = Color.white;
        }

        m_backGround = SystemColor.activeCaption;

        if (m_backGround == null) {
            m_backGround = Color.blue;
        }

        setLayout(new GridBagLayout());

        getLabel().setOpaque(false);
        setOpaque(false);

        getLabel().setForeground(m_foreGround);
        getLabel().setFont(UIToolkit.getActiveCaptionFont());
        setMargins(DEFAULT_INSETS);
    }
}

package com.lansatra.console.widget;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A simple panel that may not be collapsed if the respectPreferredSize property is set. Abstract, so it cannot be instantiated directly.
 */
public abstract class AbstractSwitchPanel extends JPanel implements Collapsible {
    /**
     * Defaults to false, so a new panel may be collapsed until a caller asks for its preferred
     * size to be kept.
     */
    private boolean m_respectPreferredSize = false;

    public AbstractSwitchPanel() {
        super();
    }

    public AbstractSwitchPanel(LayoutManager l) {
        super(l);
    }

    public boolean getRespectPreferredSize() {
        return m_respectPreferredSize;
    }

    public void setRespectPreferredSize(boolean respectPreferredSize) {
        m_respectPreferredSize = respectPreferredSize;
    }
}

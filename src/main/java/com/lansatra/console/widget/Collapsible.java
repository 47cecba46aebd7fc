package com.lansatra.console.widget;

import java.awt.Dimension;

/**
 * A Collapsible object may ask not to be collapsed (setRespectPreferredSize).
 */

public interface Collapsible {

    /**
     * Collapsed state as reported by the implementing component.
     */
    public boolean isCollapsed();
    
    /**
     * When true, the implementor asks not to be collapsed below its preferred size.
     */
    public boolean getRespectPreferredSize();
    
    public void setRespectPreferredSize(boolean respectPreferredSize);
    
    public Dimension getPreferredSize();
    
    public void setBounds(int x, int y, int width, int height);
}

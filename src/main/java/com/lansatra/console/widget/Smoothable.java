package com.lansatra.console.widget;

/**
 * An interface for widgets that can be
 * rendered with or without antialiasing
 */
public interface Smoothable {
    /**
     * Turns antialiased rendering on or off; the getter reports the current setting.
     */
    public void setEnableAntialiasing(boolean enable);
    public boolean getEnableAntialiasing();
}

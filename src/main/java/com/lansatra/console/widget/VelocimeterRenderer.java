/*
 * Draws a Velocimeter; the widget's paint calls render on its active renderer.
 */
package com.lansatra.console.widget;

import com.lansatra.console.notification.Describable;

import java.awt.Graphics2D;

public interface VelocimeterRenderer extends Describable {
	public void render(Velocimeter velocimeter, Graphics2D graphics);
}

/*
 * Lays out the visible children of a container in one column, each at the container's inner width.
 * layoutContainer makes two passes. The first takes the preferred height of every fixed child (per
 * isFixed) away from the inner height and adds up the preferred heights of the other, flexible
 * children, counting each as at least 1. The second pass gives each flexible child a share of the
 * remaining height in proportion to that weight. preferredLayoutSize and minimumLayoutSize both go
 * through size(), which adds up child heights, keeps the widest child, and adds the insets.
 */
package com.lansatra.console.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children top to bottom at full width. A Collapsible child that is
 * collapsed or asks to keep its preferred size gets its preferred height; the others share what
 * is left in proportion to their preferred heights.
 */
public class SwitchPanelLayout implements LayoutManager {

	/**
	 * Nothing is recorded per child, because both layout and sizing read the children from the
	 * parent on every call.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		int left = parent.getHeight() - in.top - in.bottom;
		int flexPreferred = 0;
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (!children[i].isVisible())
				continue;
			int h = children[i].getPreferredSize().height;
			if (isFixed(children[i]))
				left -= h;
			else
				flexPreferred += Math.max(h, 1);
		}
		// If the fixed children already overflow, the clamp gives each flexible child height 0
		// rather than a negative height.
		left = Math.max(left, 0);
		int y = in.top;
		for (int i = 0; i < children.length; i++) {
			Component c = children[i];
			if (!c.isVisible())
				continue;
			int h = c.getPreferredSize().height;
			if (!isFixed(c))
				h = flexPreferred == 0 ? 0 : (int) ((long) left * Math.max(h, 1) / flexPreferred);
			c.setBounds(in.left, y, width, h);
			// y advances by each child's height, so children never overlap, and fixed children
			// keep their height even past the bottom edge.
			y += h;
		}
	}

	private static boolean isFixed(Component c) {
		return c instanceof Collapsible
				&& (((Collapsible) c).isCollapsed() || ((Collapsible) c).getRespectPreferredSize());
	}

	private static Dimension size(Container parent, boolean preferred) {
		Insets in = parent.getInsets();
		Dimension d = new Dimension(0, 0);
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (!children[i].isVisible())
				continue;
			Dimension p = children[i].getPreferredSize();
			// Fixed children count at their preferred size even for the minimum, because
			// layoutContainer never shrinks them.
			Dimension c = preferred || isFixed(children[i]) ? p : children[i].getMinimumSize();
			d.width = Math.max(d.width, c.width);
			d.height += c.height;
		}
		d.width += in.left + in.right;
		d.height += in.top + in.bottom;
		return d;
	}
}

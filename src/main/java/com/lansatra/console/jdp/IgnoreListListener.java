package com.lansatra.console.jdp;

import java.util.EventListener;

/**
 * Told when the JDP ignore list changes.
 */
public interface IgnoreListListener extends EventListener {
	public void ignoreListChanged(IgnoreListEvent e);
}

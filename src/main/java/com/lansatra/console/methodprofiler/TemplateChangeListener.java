package com.lansatra.console.methodprofiler;

import java.util.EventListener;

/**
 * Told when templates are added to, removed from or changed in a TemplateCollection.
 */
public interface TemplateChangeListener extends EventListener {
	void onTemplateChange(TemplateChangeEvent e);
}

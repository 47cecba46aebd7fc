package com.lansatra.common.util;

import java.util.Properties;

/**
 * One garbage collection strategy of the monitored JVM: a free-text description and properties
 * such as "generational" ("true"/"false"), "mark" and "sweep" ("parallel", "concurrent", ...).
 */
public class GarbageCollectorStrategyWrapper {
	private final String m_description;
	private final Properties m_properties;

	public GarbageCollectorStrategyWrapper(String description, Properties properties) {
		m_description = description;
		m_properties = properties;
	}

	public String getDescription() {
		return m_description;
	}

	public Properties getProperties() {
		return m_properties;
	}
}

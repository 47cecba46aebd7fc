package com.lansatra.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A change of garbage collection strategy, from one strategy to another. The first change seen on
 * a connection has no "from" strategy. On the wire it is Properties text with the keys
 * from.description, from.&lt;property&gt;, to.description and to.&lt;property&gt;.
 */
public class GarbageCollectorChangeEventWrapper {
	private static final String DESCRIPTION = "description";
	private final GarbageCollectorStrategyWrapper m_from;
	private final GarbageCollectorStrategyWrapper m_to;

	public GarbageCollectorChangeEventWrapper(GarbageCollectorStrategyWrapper from,
			GarbageCollectorStrategyWrapper to) {
		m_from = from;
		m_to = to;
	}

	/** The strategy before the change, or null. */
	public GarbageCollectorStrategyWrapper getFrom() {
		return m_from;
	}

	public GarbageCollectorStrategyWrapper getTo() {
		return m_to;
	}

	/**
	 * Properties text without comment lines, so equal changes give equal texts.
	 */
	public String encodeToString() {
		Properties all = new Properties();
		put(all, "from.", m_from);
		put(all, "to.", m_to);
		StringWriter writer = new StringWriter();
		try {
			all.store(writer, null);
		} catch (IOException e) {
			// a StringWriter does not fail
		}
		StringBuffer buf = new StringBuffer();
		String[] lines = writer.toString().split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (!lines[i].startsWith("#")) {
				buf.append(lines[i]).append('\n');
			}
		}
		return buf.toString();
	}

	public static GarbageCollectorChangeEventWrapper decodeFromString(String text) throws IOException {
		Properties all = new Properties();
		all.load(new StringReader(text));
		return new GarbageCollectorChangeEventWrapper(get(all, "from."), get(all, "to."));
	}

	private static void put(Properties all, String prefix, GarbageCollectorStrategyWrapper strategy) {
		if (strategy == null) {
			return;
		}
		all.setProperty(prefix + DESCRIPTION, String.valueOf(strategy.getDescription()));
		for (Iterator i = strategy.getProperties().entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			all.setProperty(prefix + e.getKey(), String.valueOf(e.getValue()));
		}
	}

	private static GarbageCollectorStrategyWrapper get(Properties all, String prefix) {
		Properties properties = new Properties();
		for (Iterator i = all.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith(prefix) && !key.equals(prefix + DESCRIPTION)) {
				properties.setProperty(key.substring(prefix.length()), all.getProperty(key));
			}
		}
		String description = all.getProperty(prefix + DESCRIPTION);
		if (description == null && properties.isEmpty()) {
			return null;
		}
		return new GarbageCollectorStrategyWrapper(description, properties);
	}
}

package com.lansatra.console.aspect;

import com.lansatra.common.util.Debug;
import com.lansatra.common.util.GarbageCollectorChangeEventWrapper;
import com.lansatra.common.util.MemoryLeakToolkit;
import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.common.util.NativeToolkit;
import com.lansatra.common.util.ReflectionToolkit;

import jrockit.memleak.HeapHistogram;

/**
 * Turns the text a core aspect receives from the monitored JVM into its value. Text that can't be
 * parsed gives null. The formats: LONG and DOUBLE as Long.toString/Double.toString, STRING as is,
 * BITMASK one character per processor (see NativeToolkit), LONG_PAIR "start#end", the GC change
 * as GarbageCollectorChangeEventWrapper text, method identifiers as ReflectionToolkit text and
 * the trend analysis as MemoryLeakToolkit text.
 */
public abstract class CoreDataParser {
	public static final CoreDataParser LONG_PARSER = new CoreDataParser(Long.class) {
		protected Object doParse(String value) {
			return Long.valueOf(value.trim());
		}
	};
	public static final CoreDataParser DOUBLE_PARSER = new CoreDataParser(Double.class) {
		protected Object doParse(String value) {
			return Double.valueOf(value.trim());
		}
	};
	public static final CoreDataParser STRING_PARSER = new CoreDataParser(String.class) {
		protected Object doParse(String value) {
			return value;
		}
	};
	public static final CoreDataParser BITMASK_PARSER = new CoreDataParser(int[].class) {
		protected Object doParse(String value) {
			return NativeToolkit.decodeStringToBitMask(value);
		}
	};
	/** An Object[] of two Longs, start and end. */
	public static final CoreDataParser LONG_PAIR_PARSER = new CoreDataParser(Object[].class) {
		protected Object doParse(String value) {
			int separator = value.indexOf('#');
			return new Object[] {Long.valueOf(value.substring(0, separator).trim()),
				Long.valueOf(value.substring(separator + 1).trim())};
		}
	};
	public static final CoreDataParser GARBAGE_COLLECTION_CHANGE_PARSER =
		new CoreDataParser(GarbageCollectorChangeEventWrapper.class) {
			protected Object doParse(String value) throws Exception {
				return GarbageCollectorChangeEventWrapper.decodeFromString(value);
			}
		};
	public static final CoreDataParser METHOD_IDENTIFIERS_PARSER =
		new CoreDataParser(MethodIdentifier[].class) {
			protected Object doParse(String value) throws Exception {
				return ReflectionToolkit.decodeArrayFromString(value);
			}
		};
	public static final CoreDataParser MEMLEAK_TREND_ANALYSIS = new CoreDataParser(HeapHistogram.class) {
		protected Object doParse(String value) {
			return (HeapHistogram) MemoryLeakToolkit.decodeObjectFromString(value);
		}
	};

	private final Class m_dataClass;

	protected CoreDataParser(Class dataClass) {
		m_dataClass = dataClass;
	}

	/**
	 * Returns the value of the text, or null when it can't be parsed.
	 */
	public Object parse(String rmpValue) {
		try {
			return doParse(rmpValue);
		} catch (Exception e) {
			Debug.println("Could not parse '" + rmpValue + "' as " + m_dataClass.getName() + ": " + e);
			return null;
		}
	}

	/** The class of the values parse returns. */
	public Class getDataClass() {
		return m_dataClass;
	}

	protected abstract Object doParse(String value) throws Exception;
}

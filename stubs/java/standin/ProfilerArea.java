// Part of the stand-in JVM of stubs/ (a plain stand-in for the monitored JVM's management server).
package standin;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.common.util.ReflectionToolkit;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedMethod;
import jdk.jfr.consumer.RecordingStream;

/**
 * Classes, methods and exceptions of this JVM: RRCL and EXTH by reflection; MPIN and MPTI from the
 * counted calls of this area's own workload; OPEN and OPDI kept as state; EXCO (real throws) and
 * COMP (real compilations) from a JFR stream started at the first such subscription.
 */
public class ProfilerArea implements Area {
	private static final int MAX_COMPILED = 5000;

	/** class#method#descriptor of each counted workload method -> {calls, nanoseconds}. */
	private static final Map COUNTED = new ConcurrentHashMap();
	private static final Map THROWS = new ConcurrentHashMap(); // thrown class name -> long[1]
	private static final Map RESOLVED = new ConcurrentHashMap(); // class name -> Class, or the name when unresolvable
	private static final List COMPILED = new ArrayList(); // MethodIdentifier, the latest MAX_COMPILED
	private static long s_compiledBase; // the number of compilations dropped from COMPILED's head
	private static RecordingStream s_stream;
	private static final String WORK = key("work");
	private static final String PARSE = key("parse");

	private final Set m_unoptimized = new HashSet();

	public ProfilerArea() {
		synchronized (COUNTED) {
			if (COUNTED.isEmpty()) {
				COUNTED.put(WORK, new long[2]);
				COUNTED.put(PARSE, new long[2]);
				Thread workload = new Thread(ProfilerArea::workload, "standin-profiler-workload");
				workload.setDaemon(true);
				workload.start();
			}
		}
	}

	public Boolean command(String code, String arg) throws Exception {
		if (!code.equals("OPEN") && !code.equals("OPDI")) {
			return null;
		}
		List methods = Arrays.asList(ReflectionToolkit.decodeArrayFromString(arg));
		synchronized (m_unoptimized) {
			if (code.equals("OPEN")) {
				m_unoptimized.removeAll(methods);
			} else {
				m_unoptimized.addAll(methods);
			}
		}
		return Boolean.TRUE;
	}

	public String query(String code, String arg) throws Exception {
		if (code.equals("EXTH")) {
			Class c = resolve(arg);
			return c == null ? "" : String.valueOf(Throwable.class.isAssignableFrom(c));
		}
		if (!code.equals("RRCL")) {
			return null;
		}
		Class c = resolve(arg);
		if (c == null) {
			return "";
		}
		List methods = new ArrayList();
		Method[] declared = c.getDeclaredMethods();
		for (int i = 0; i < declared.length; i++) {
			if (!declared[i].isSynthetic()) {
				methods.add(new MethodIdentifier(declared[i]));
			}
		}
		methods.sort(Comparator.comparing(Object::toString));
		return arg + ReflectionToolkit.encodeArrayToString((MethodIdentifier[]) methods.toArray(new MethodIdentifier[0]));
	}

	public Sampler subscribe(String code, String arg) {
		if (code.equals("MPIN") || code.equals("MPTI")) {
			// Counts from the subscription on; a method the workload doesn't count is refused.
			final long[] counted = (long[]) COUNTED.get(arg);
			if (counted == null) {
				return null;
			}
			final int index = code.equals("MPIN") ? 0 : 1;
			final long base = counted[index];
			return () -> {
				synchronized (counted) {
					return String.valueOf(index == 0 ? counted[0] - base : (counted[1] - base) / 1000000);
				}
			};
		}
		if (code.equals("EXCO")) {
			startStream();
			int separator = arg.lastIndexOf('#');
			final String className = arg.substring(0, separator);
			final boolean subclasses = Boolean.valueOf(arg.substring(separator + 1)).booleanValue();
			final long base = throwsOf(className, subclasses);
			return () -> String.valueOf(throwsOf(className, subclasses) - base);
		}
		if (code.equals("COMP")) {
			startStream();
			final long[] next = new long[1];
			synchronized (COMPILED) {
				next[0] = s_compiledBase + COMPILED.size();
			}
			return () -> {
				synchronized (COMPILED) {
					int from = (int) Math.max(next[0] - s_compiledBase, 0);
					next[0] = s_compiledBase + COMPILED.size();
					List since = COMPILED.subList(from, COMPILED.size());
					return since.isEmpty() ? null : ReflectionToolkit.encodeArrayToString((MethodIdentifier[]) since.toArray(new MethodIdentifier[0]));
				}
			};
		}
		return null;
	}

	/**
	 * The workload's counted method: some arithmetic taking about a millisecond.
	 */
	public static long work(int rounds) {
		long start = System.nanoTime();
		long sum = 0;
		while (System.nanoTime() - start < 1000000) {
			for (int i = 0; i < rounds; i++) {
				sum += i * (long) i % 7;
			}
		}
		count(WORK, start);
		return sum;
	}

	/**
	 * The workload's other counted method; it throws a NumberFormatException for text that isn't
	 * a number.
	 */
	public static int parse(String text) {
		long start = System.nanoTime();
		try {
			return Integer.parseInt(text);
		} finally {
			count(PARSE, start);
		}
	}

	private static void workload() {
		for (int i = 0;; i++) {
			try {
				work(1000);
				parse(i % 2 == 0 ? String.valueOf(i) : "x" + i);
			} catch (NumberFormatException e) {
				// one real throw every other round
			}
			if (i % 5 == 0) {
				try {
					throw new IllegalStateException("stand-in workload round " + i);
				} catch (IllegalStateException e) {
					// a thrown and caught exception of the stand-in's own
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static String key(String methodName) {
		try {
			Method[] methods = ProfilerArea.class.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					MethodIdentifier m = new MethodIdentifier(methods[i]);
					return m.getClassName() + "#" + m.getMethodName() + "#" + m.getDescriptor().getFormalDescriptor();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException(methodName);
	}

	private static void count(String key, long start) {
		long[] counted = (long[]) COUNTED.get(key);
		synchronized (counted) {
			counted[0]++;
			counted[1] += System.nanoTime() - start;
		}
	}

	/**
	 * @return the class of that name in this JVM, or null
	 */
	private static Class resolve(String className) {
		Object c = RESOLVED.get(className);
		if (c == null) {
			try {
				c = Class.forName(className, false, ProfilerArea.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				c = className;
			}
			RESOLVED.put(className, c);
		}
		return c instanceof Class ? (Class) c : null;
	}

	private static long throwsOf(String className, boolean subclasses) {
		Class target = subclasses ? resolve(className) : null;
		long sum = 0;
		for (Object entry : THROWS.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			String name = (String) e.getKey();
			if (name.equals(className) || (target != null && resolve(name) != null && target.isAssignableFrom(resolve(name)))) {
				sum += ((long[]) e.getValue())[0];
			}
		}
		return sum;
	}

	private static synchronized void startStream() {
		if (s_stream != null) {
			return;
		}
		s_stream = new RecordingStream();
		s_stream.setMaxAge(Duration.ofMinutes(1));
		s_stream.enable("jdk.JavaExceptionThrow");
		s_stream.enable("jdk.JavaErrorThrow");
		s_stream.enable("jdk.Compilation").withThreshold(Duration.ZERO);
		// An Error also raises jdk.JavaExceptionThrow, once per constructor: count it by its own event.
		s_stream.onEvent("jdk.JavaExceptionThrow", e -> countThrow(e, false));
		s_stream.onEvent("jdk.JavaErrorThrow", e -> countThrow(e, true));
		s_stream.onEvent("jdk.Compilation", ProfilerArea::compiled);
		// start() runs the stream in a daemon thread of its own, which doesn't keep the JVM alive.
		Thread thread = new Thread(s_stream::start, "standin-jfr-stream");
		thread.setDaemon(true);
		thread.start();
	}

	private static void countThrow(RecordedEvent event, boolean error) {
		String name = event.getClass("thrownClass").getName();
		Class c = resolve(name);
		if (!error && c != null && Error.class.isAssignableFrom(c)) {
			return;
		}
		long[] counter = (long[]) THROWS.computeIfAbsent(name, n -> new long[1]);
		synchronized (counter) {
			counter[0]++;
		}
	}

	private static void compiled(RecordedEvent event) {
		RecordedMethod method = event.getValue("method");
		try {
			MethodIdentifier m = new MethodIdentifier(method.getType().getName(), method.getName(),
					new com.lansatra.common.util.MethodDescriptor(method.getDescriptor()));
			synchronized (COMPILED) {
				COMPILED.add(m);
				if (COMPILED.size() > MAX_COMPILED) {
					COMPILED.remove(0);
					s_compiledBase++;
				}
			}
		} catch (Exception e) {
			// a method whose descriptor the console's encoding can't carry is left out
		}
	}
}

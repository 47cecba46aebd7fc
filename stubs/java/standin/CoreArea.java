/*
 * Part of the stand-in JVM of stubs/ (a plain stand-in for the monitored JVM's management server).
 */
package standin;

import com.lansatra.common.util.GarbageCollectorChangeEventWrapper;
import com.lansatra.common.util.GarbageCollectorStrategyWrapper;
import com.lansatra.common.util.NativeToolkit;
import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.GcInfo;
import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.OperatingSystemMXBean;

import java.io.ByteArrayOutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * The core values of this JVM, from the JDK's management beans: processors and load, times, heap
 * and physical memory, nursery pools, threads, system properties, collectors and their runs, the
 * thread dump (VMSD) and the affinity read from /proc. What the JDK can't do is kept as plain
 * state: exit on OOM (EXOO/IEOO), heap lock (MELH/MILH), affinity set by SAFF, and heap and
 * nursery size requests (MESH/MESN), which are then reported as the heap and nursery size.
 */
public class CoreArea implements Area {
	private static final String[] VALUE_CODES = {"#CPU", "CPLD", "VMCP", "CRTM", "STIM", "MEUH",
		"MEFH", "METH", "METN", "MEUP", "MEFP", "METP", "TH#T", "TH#N", "SYSP", "GCSY", "GCCH", "AFFI"};
	/** "start#end" in epoch ms of the latest finished collection, null before the first. */
	private static volatile String s_lastGc;
	private static boolean s_listening;

	private final OperatingSystemMXBean m_os =
		(OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	private volatile boolean m_exitOnOom;
	private volatile boolean m_heapLocked;
	private volatile long m_heapRequest;
	private volatile long m_nurseryRequest;
	private volatile String m_affinity;
	private MemoryUsage m_heap;
	private long m_heapTime;

	public CoreArea() {
		try {
			m_exitOnOom = Boolean.valueOf(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
				.getVMOption("ExitOnOutOfMemoryError").getValue()).booleanValue();
		} catch (Exception e) {
			m_exitOnOom = false;
		}
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		m_heapLocked = heap.getInit() == heap.getMax();
		listenToCollections();
	}

	public Boolean command(String code, String arg) throws Exception {
		if ("EXOO".equals(code)) {
			m_exitOnOom = Boolean.valueOf(arg).booleanValue();
		} else if ("MELH".equals(code)) {
			m_heapLocked = Boolean.valueOf(arg).booleanValue();
		} else if ("MESH".equals(code)) {
			m_heapRequest = Long.parseLong(arg.trim());
		} else if ("MESN".equals(code)) {
			m_nurseryRequest = Long.parseLong(arg.trim());
		} else if ("SAFF".equals(code)) {
			if (arg.length() != affinity().length()) {
				throw new IllegalArgumentException("The mask must have one entry per processor");
			}
			m_affinity = arg;
		} else {
			return null;
		}
		return Boolean.TRUE;
	}

	public String query(String code, String arg) throws Exception {
		if ("IEOO".equals(code)) {
			return String.valueOf(m_exitOnOom);
		} else if ("MILH".equals(code)) {
			return String.valueOf(m_heapLocked);
		} else if ("AFFI".equals(code)) {
			return affinity();
		} else if ("VMSD".equals(code)) {
			return (String) ManagementFactory.getPlatformMBeanServer().invoke(
				new ObjectName("com.sun.management:type=DiagnosticCommand"), "threadPrint",
				new Object[] {new String[0]}, new String[] {String[].class.getName()});
		}
		return null;
	}

	public Sampler subscribe(final String code, String arg) {
		if ("GCCM".equals(code)) {
			final String before = s_lastGc;
			return new Sampler() {
				public String sample() {
					String gc = s_lastGc;
					return gc != null && !gc.equals(before) ? gc : null;
				}
			};
		}
		for (int i = 0; i < VALUE_CODES.length; i++) {
			if (VALUE_CODES[i].equals(code)) {
				return new Sampler() {
					public String sample() throws Exception {
						return value(code);
					}
				};
			}
		}
		return null;
	}

	private String value(String code) throws Exception {
		MemoryUsage heap = heap();
		long totalHeap = heapSize(heap);
		switch (code) {
			case "#CPU": return String.valueOf(Runtime.getRuntime().availableProcessors());
			case "CPLD": return percent(m_os.getCpuLoad());
			case "VMCP": return percent(m_os.getProcessCpuLoad());
			case "CRTM": return String.valueOf(System.currentTimeMillis());
			case "STIM": return String.valueOf(ManagementFactory.getRuntimeMXBean().getStartTime());
			case "MEUH": return String.valueOf(heap.getUsed());
			case "MEFH": return String.valueOf(totalHeap - heap.getUsed());
			case "METH": return String.valueOf(totalHeap);
			case "METN": return String.valueOf(nurserySize());
			case "MEUP": return String.valueOf(m_os.getTotalMemorySize() - m_os.getFreeMemorySize());
			case "MEFP": return String.valueOf(m_os.getFreeMemorySize());
			case "METP": return String.valueOf(m_os.getTotalMemorySize());
			case "TH#T": return String.valueOf(ManagementFactory.getThreadMXBean().getThreadCount());
			case "TH#N": return String.valueOf(ManagementFactory.getThreadMXBean().getThreadCount()
				- ManagementFactory.getThreadMXBean().getDaemonThreadCount());
			case "SYSP": return systemProperties();
			case "GCSY": return collectorNames();
			case "GCCH": return new GarbageCollectorChangeEventWrapper(null, strategy()).encodeToString();
			case "AFFI": return affinity();
			default: return null;
		}
	}

	/** One heap snapshot for all values sampled within 200 ms, so used + free = total. */
	private synchronized MemoryUsage heap() {
		long now = System.currentTimeMillis();
		if (m_heap == null || now - m_heapTime > 200) {
			m_heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
			m_heapTime = now;
		}
		return m_heap;
	}

	/** The committed heap, or the requested size kept within used and max. */
	private long heapSize(MemoryUsage heap) {
		if (m_heapRequest <= 0) {
			return heap.getCommitted();
		}
		long size = heap.getMax() > 0 ? Math.min(m_heapRequest, heap.getMax()) : m_heapRequest;
		return Math.max(size, heap.getUsed());
	}

	private long nurserySize() {
		if (m_nurseryRequest > 0) {
			return m_nurseryRequest;
		}
		long size = 0;
		for (Iterator i = ManagementFactory.getMemoryPoolMXBeans().iterator(); i.hasNext();) {
			MemoryPoolMXBean pool = (MemoryPoolMXBean) i.next();
			if (pool.getName().indexOf("Eden") >= 0 || pool.getName().indexOf("Survivor") >= 0) {
				size += pool.getUsage().getCommitted();
			}
		}
		return size;
	}

	/** A load of 0..1 as percent; null (nothing to push) when the JDK has no value. */
	private static String percent(double load) {
		return load < 0 || Double.isNaN(load) ? null : Double.toString(load * 100);
	}

	/** Properties.store text (ASCII with \\u escapes) without the date comment. */
	private static String systemProperties() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.getProperties().store(bytes, null);
		String text = bytes.toString("ISO-8859-1");
		return text.startsWith("#") ? text.substring(text.indexOf('\n') + 1) : text;
	}

	private static String collectorNames() {
		StringBuffer names = new StringBuffer();
		for (Iterator i = ManagementFactory.getGarbageCollectorMXBeans().iterator(); i.hasNext();) {
			names.append(names.length() > 0 ? ", " : "").append(((GarbageCollectorMXBean) i.next()).getName());
		}
		return names.toString();
	}

	/** The strategy told by the collector names: Parallel, G1, Serial, or ZGC/Shenandoah. */
	private static GarbageCollectorStrategyWrapper strategy() {
		String names = collectorNames();
		boolean generational = true;
		String mark;
		String sweep;
		if (names.indexOf("PS ") >= 0 || names.indexOf("Parallel") >= 0) {
			mark = "parallel";
			sweep = "parallel";
		} else if (names.indexOf("G1") >= 0) {
			mark = "concurrent";
			sweep = "parallel";
		} else if (names.indexOf("ZGC") >= 0 || names.indexOf("Shenandoah") >= 0) {
			generational = false;
			mark = "concurrent";
			sweep = "concurrent";
		} else {
			mark = "serial";
			sweep = "serial";
		}
		Properties properties = new Properties();
		properties.setProperty("generational", String.valueOf(generational));
		properties.setProperty("mark", mark);
		properties.setProperty("sweep", sweep);
		return new GarbageCollectorStrategyWrapper((generational ? "Generational" : "Single-spaced")
			+ ", " + mark + " mark, " + sweep + " sweep (" + names + ")", properties);
	}

	/** The mask set by SAFF, else the allowed processors of /proc/self/status. */
	private String affinity() {
		if (m_affinity != null) {
			return m_affinity;
		}
		int cpus = Runtime.getRuntime().availableProcessors();
		List allowed = new ArrayList();
		try {
			for (Iterator i = Files.readAllLines(Paths.get("/proc/self/status")).iterator(); i.hasNext();) {
				String line = (String) i.next();
				if (line.startsWith("Cpus_allowed_list:")) {
					String[] ranges = line.substring(line.indexOf(':') + 1).trim().split(",");
					for (int r = 0; r < ranges.length; r++) {
						String[] ends = ranges[r].split("-");
						int last = Integer.parseInt(ends[ends.length - 1].trim());
						for (int c = Integer.parseInt(ends[0].trim()); c <= last; c++) {
							allowed.add(new Integer(c));
							cpus = Math.max(cpus, c + 1);
						}
					}
				}
			}
		} catch (Exception e) {
			allowed = null;
		}
		int[] mask = new int[cpus];
		for (int c = 0; c < cpus; c++) {
			mask[c] = allowed == null || allowed.contains(new Integer(c)) ? 1 : 0;
		}
		return NativeToolkit.encodeBitMaskToString(mask);
	}

	/** Keeps the latest finished collection of this JVM for all GCCM subscriptions. */
	private static synchronized void listenToCollections() {
		if (s_listening) {
			return;
		}
		s_listening = true;
		final long start = ManagementFactory.getRuntimeMXBean().getStartTime();
		NotificationListener listener = new NotificationListener() {
			public void handleNotification(Notification n, Object handback) {
				if (!GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(n.getType())) {
					return;
				}
				GcInfo info = GarbageCollectionNotificationInfo.from((CompositeData) n.getUserData()).getGcInfo();
				s_lastGc = (start + info.getStartTime()) + "#" + (start + info.getEndTime());
			}
		};
		for (Iterator i = ManagementFactory.getGarbageCollectorMXBeans().iterator(); i.hasNext();) {
			((NotificationEmitter) i.next()).addNotificationListener(listener, null, null);
		}
	}
}

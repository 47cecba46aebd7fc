// Part of the stand-in JVM of stubs/ (a plain stand-in for the monitored JVM's management server).
package standin;

import java.lang.management.ManagementFactory;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

import jrockit.memleak.ArraySizeInfo;
import jrockit.memleak.FieldValue;
import jrockit.memleak.HeapHistogram;
import jrockit.memleak.InstanceReferrers;
import jrockit.memleak.ObjectInfo;
import jrockit.memleak.PointToTypeInfo;
import jrockit.memleak.RelationshipInfo;
import jrockit.memleak.TypeInfo;

import com.lansatra.common.util.MemoryLeakToolkit;

/**
 * The memory leak detector's codes. MLEN/MLDE switch the detector on and off (off releases the
 * object ids). MLTA pushes, while on, this JVM's class histogram (the JDK's, which forces a full
 * GC, so taken at most every two seconds) with each type's growth per second since the previous
 * one, fastest growing first. MLRT, MLIR, MLRI, MLIN, MLLA and MLSR answer from a bounded
 * reflective walk of the objects reachable from this JVM's own workload, a store that keeps
 * growing; objects get ids held weakly, and a query for an object that is gone says so.
 */
public class MemLeakArea implements Area {

	private static final long HISTOGRAM_PERIOD = 2000;
	private static final int MAX_TYPES = 200;
	private static final int MAX_WALK = 100000;
	private static final int MAX_ELEMENTS = 100;
	private static final Pattern HISTOGRAM_LINE = Pattern.compile("^\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+)");
	private static final Pattern TOTAL_LINE = Pattern.compile("^Total\\s+(\\d+)\\s+(\\d+)");

	/** The root of the workload, a store that keeps growing. */
	private static Store s_store;

	private boolean m_enabled;
	private long m_histogramTime;
	private Map m_lastSizes = new HashMap();
	private String m_histogram;
	private int m_nextId = 1;
	private Map m_ids = new HashMap();
	private Map m_idsByHash = new HashMap();
	private ReferenceQueue m_queue = new ReferenceQueue();
	private Map m_fields = new HashMap();

	/** One entry of the workload: an id, its creation time and a payload. */
	static class Entry {
		int m_number;
		long m_created;
		byte[] m_payload;
	}

	/** The workload: entries kept in an array that doubles as it fills, never released. */
	static class Store {
		Entry[] m_entries = new Entry[16];
		int m_count;
		long m_bytes;

		synchronized void add(Entry entry) {
			if (m_count == m_entries.length) {
				Entry[] entries = new Entry[m_count * 2];
				System.arraycopy(m_entries, 0, entries, 0, m_count);
				m_entries = entries;
			}
			m_entries[m_count++] = entry;
			m_bytes += entry.m_payload.length;
		}
	}

	/** An object id held weakly. */
	private static class IdRef extends WeakReference {
		final Integer m_id;
		final Integer m_hash;

		IdRef(Object object, int id, ReferenceQueue queue) {
			super(object, queue);
			m_id = Integer.valueOf(id);
			m_hash = Integer.valueOf(System.identityHashCode(object));
		}
	}

	public MemLeakArea() {
		startWorkload();
	}

	private static synchronized void startWorkload() {
		if (s_store != null) {
			return;
		}
		s_store = new Store();
		final java.util.Random random = new java.util.Random();
		// the first entries come at once, so the store holds enough to look at from the start
		for (int n = 0; n < 64; n++) {
			s_store.add(newEntry(n, random));
		}
		Thread thread = new Thread("stand-in memleak store") {
			public void run() {
				long limit = Math.min(Runtime.getRuntime().maxMemory() / 8, 64L << 20);
				for (int n = 64;; n++) {
					if (s_store.m_bytes < limit) {
						s_store.add(newEntry(n, random));
					}
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private static Entry newEntry(int number, java.util.Random random) {
		Entry entry = new Entry();
		entry.m_number = number;
		entry.m_created = System.currentTimeMillis();
		entry.m_payload = new byte[512 + random.nextInt(7680)];
		return entry;
	}

	public Boolean command(String code, String arg) {
		if ("MLEN".equals(code)) {
			synchronized (this) {
				m_enabled = true;
			}
			return Boolean.TRUE;
		}
		if ("MLDE".equals(code)) {
			synchronized (this) {
				m_enabled = false;
				m_ids.clear();
				m_idsByHash.clear();
				m_histogram = null;
				m_lastSizes.clear();
			}
			return Boolean.TRUE;
		}
		return null;
	}

	public Sampler subscribe(String code, String arg) {
		if (!"MLTA".equals(code)) {
			return null;
		}
		return new Sampler() {
			public String sample() throws Exception {
				return histogram();
			}
		};
	}

	public synchronized String query(String code, String arg) throws Exception {
		if ("MLRT".equals(code)) {
			return MemoryLeakToolkit.encodeObjectToString(typesPointingTo(arg));
		}
		if ("MLLA".equals(code)) {
			return MemoryLeakToolkit.encodeObjectToString(largestArrays(arg));
		}
		if ("MLIR".equals(code)) {
			String[] parts = arg.split("#");
			return MemoryLeakToolkit.encodeObjectToString(relationships(parts[0], parts[1],
					Integer.parseInt(parts[2]), Long.parseLong(parts[3])));
		}
		if ("MLIN".equals(code)) {
			Object object = objectOf(Integer.parseInt(arg));
			return MemoryLeakToolkit.encodeObjectToString(object == null ? null : fieldValues(object));
		}
		if ("MLRI".equals(code)) {
			return MemoryLeakToolkit.encodeObjectToString(referrers(existing(Integer.parseInt(arg))));
		}
		if ("MLSR".equals(code)) {
			String[] parts = arg.split("#");
			long max = Long.parseLong(parts[1]);
			return Long.toString(Math.min(keepAliveSize(existing(Integer.parseInt(parts[0])), max), max));
		}
		return null;
	}

	/** The encoded histogram while the detector is on, taken anew once the period has passed. */
	private synchronized String histogram() throws Exception {
		if (!m_enabled) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (m_histogram != null && now - m_histogramTime < HISTOGRAM_PERIOD) {
			return m_histogram;
		}
		String text = (String) ManagementFactory.getPlatformMBeanServer().invoke(
				new ObjectName("com.sun.management:type=DiagnosticCommand"), "gcClassHistogram",
				new Object[] { new String[0] }, new String[] { String[].class.getName() });
		float seconds = m_histogram == null ? 0 : (now - m_histogramTime) / 1000f;
		List types = new ArrayList();
		Map sizes = new HashMap();
		long total = 0;
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			Matcher matcher = HISTOGRAM_LINE.matcher(lines[i]);
			if (matcher.find()) {
				TypeInfo type = new TypeInfo();
				type.setClassName(matcher.group(3));
				type.setNumberOfInstances((int) Math.min(Long.parseLong(matcher.group(1)), Integer.MAX_VALUE));
				type.setSizeOfInstances(Long.parseLong(matcher.group(2)));
				Long last = (Long) m_lastSizes.get(type.getClassName());
				if (seconds > 0) {
					long before = last == null ? 0 : last.longValue();
					type.setGrowthRate((type.getSizeOfInstances() - before) / seconds);
				}
				sizes.put(type.getClassName(), Long.valueOf(type.getSizeOfInstances()));
				types.add(type);
			}
			matcher = TOTAL_LINE.matcher(lines[i].trim());
			if (matcher.find()) {
				total = Long.parseLong(matcher.group(2));
			}
		}
		Collections.sort(types, new Comparator() {
			public int compare(Object o1, Object o2) {
				TypeInfo t1 = (TypeInfo) o1;
				TypeInfo t2 = (TypeInfo) o2;
				int c = Float.compare(t2.getGrowthRate(), t1.getGrowthRate());
				return c != 0 ? c : Long.compare(t2.getSizeOfInstances(), t1.getSizeOfInstances());
			}
		});
		HeapHistogram histogram = new HeapHistogram();
		histogram.setTypeInfos(new ArrayList(types.subList(0, Math.min(MAX_TYPES, types.size()))));
		histogram.setTotalSize(Math.max(total, 1));
		histogram.setTime(now);
		m_lastSizes = sizes;
		m_histogramTime = now;
		m_histogram = MemoryLeakToolkit.encodeObjectToString(histogram);
		return m_histogram;
	}

	// ---- the walk ----

	/** The objects reachable from the workload's root, breadth first, at most MAX_WALK. */
	private List walk(Object root) {
		List objects = new ArrayList();
		IdentityHashMap seen = new IdentityHashMap();
		objects.add(root);
		seen.put(root, root);
		// The test runs once per outer step, so a step that starts below MAX_WALK still adds all
		// of that object's new references and the list can end somewhat above the limit. Objects
		// past that point are never seen, so in this stub a larger graph is cut short, breadth
		// first from the store, and every query answers only from the part that was listed.
		for (int i = 0; i < objects.size() && objects.size() < MAX_WALK; i++) {
			List refs = referencesOf(objects.get(i));
			for (int j = 0; j < refs.size(); j++) {
				Object ref = refs.get(j);
				if (!seen.containsKey(ref)) {
					seen.put(ref, ref);
					objects.add(ref);
				}
			}
		}
		return objects;
	}

	private List walk() {
		synchronized (s_store) {
			return walk(s_store);
		}
	}

	/** The non-null references an object holds, in fields this code can read or as array elements. */
	private List referencesOf(Object object) {
		List refs = new ArrayList();
		Class type = object.getClass();
		if (type.isArray()) {
			if (!type.getComponentType().isPrimitive()) {
				Object[] elements = (Object[]) object;
				for (int i = 0; i < elements.length; i++) {
					if (elements[i] != null) {
						refs.add(elements[i]);
					}
				}
			}
			return refs;
		}
		Field[] fields = fieldsOf(type);
		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].getType().isPrimitive()) {
				Object value = get(fields[i], object);
				if (value != null) {
					refs.add(value);
				}
			}
		}
		return refs;
	}

	/** The readable instance fields of a class and its superclasses. */
	private Field[] fieldsOf(Class type) {
		Field[] fields = (Field[]) m_fields.get(type);
		if (fields == null) {
			List list = new ArrayList();
			for (Class c = type; c != null; c = c.getSuperclass()) {
				Field[] declared = c.getDeclaredFields();
				for (int i = 0; i < declared.length; i++) {
					if (!Modifier.isStatic(declared[i].getModifiers()) && declared[i].trySetAccessible()) {
						list.add(declared[i]);
					}
				}
			}
			fields = (Field[]) list.toArray(new Field[list.size()]);
			m_fields.put(type, fields);
		}
		return fields;
	}

	private static Object get(Field field, Object object) {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/** An estimate of the object's own size: a 12 byte header, 4 byte references, 8 byte alignment. */
	private long shallowSize(Object object) {
		Class type = object.getClass();
		long size;
		if (type.isArray()) {
			size = 16 + (long) Array.getLength(object) * sizeOf(type.getComponentType());
		} else {
			size = 12;
			Field[] fields = fieldsOf(type);
			for (int i = 0; i < fields.length; i++) {
				size += sizeOf(fields[i].getType());
			}
		}
		return (size + 7) / 8 * 8;
	}

	private static int sizeOf(Class type) {
		if (type == long.class || type == double.class) {
			return 8;
		}
		if (type == byte.class || type == boolean.class) {
			return 1;
		}
		if (type == char.class || type == short.class) {
			return 2;
		}
		return 4;
	}

	/** The size of everything reachable from the object, counted until it reaches max. */
	private long keepAliveSize(Object object, long max) {
		List objects = walk(object);
		long size = 0;
		for (int i = 0; i < objects.size() && size < max; i++) {
			size += shallowSize(objects.get(i));
		}
		return size;
	}

	private PointToTypeInfo typesPointingTo(String typeName) {
		List objects = walk();
		Map counts = new LinkedHashMap();
		IdentityHashMap referred = new IdentityHashMap();
		for (int i = 0; i < objects.size(); i++) {
			Object object = objects.get(i);
			List refs = referencesOf(object);
			for (int j = 0; j < refs.size(); j++) {
				if (refs.get(j).getClass().getName().equals(typeName)) {
					referred.put(refs.get(j), refs.get(j));
					String referrer = object.getClass().getName();
					Integer count = (Integer) counts.get(referrer);
					counts.put(referrer, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
				}
			}
		}
		List names = new ArrayList(counts.keySet());
		final Map countsByName = counts;
		Collections.sort(names, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Integer) countsByName.get(o2)).compareTo((Integer) countsByName.get(o1));
			}
		});
		int[] instances = new int[names.size()];
		for (int i = 0; i < instances.length; i++) {
			instances[i] = ((Integer) counts.get(names.get(i))).intValue();
		}
		PointToTypeInfo info = new PointToTypeInfo();
		info.setReferredType(typeName);
		info.setReferrers((String[]) names.toArray(new String[names.size()]));
		info.setInstances(instances);
		info.setTotalNumberOfReferredInstances(referred.size());
		return info;
	}

	private ArraySizeInfo[] largestArrays(String typeName) {
		List objects = walk();
		List arrays = new ArrayList();
		for (int i = 0; i < objects.size(); i++) {
			Object object = objects.get(i);
			if (object.getClass().isArray() && object.getClass().getName().equals(typeName)) {
				ArraySizeInfo info = new ArraySizeInfo();
				info.setObjectId(idOf(object));
				info.setSize(shallowSize(object));
				arrays.add(info);
			}
		}
		Collections.sort(arrays, new Comparator() {
			public int compare(Object o1, Object o2) {
				return Long.compare(((ArraySizeInfo) o2).getSize(), ((ArraySizeInfo) o1).getSize());
			}
		});
		List largest = arrays.subList(0, Math.min(10, arrays.size()));
		return (ArraySizeInfo[]) largest.toArray(new ArraySizeInfo[largest.size()]);
	}

	/** One relationship per fromType instance referring to a toType instance and keeping min bytes alive. */
	private RelationshipInfo[] relationships(String fromType, String toType, int limit, long min) {
		List objects = walk();
		List relations = new ArrayList();
		for (int i = 0; i < objects.size() && relations.size() < limit; i++) {
			Object object = objects.get(i);
			if (!object.getClass().getName().equals(fromType)) {
				continue;
			}
			List refs = referencesOf(object);
			for (int j = 0; j < refs.size(); j++) {
				if (refs.get(j).getClass().getName().equals(toType)) {
					long size = keepAliveSize(object, Long.MAX_VALUE);
					if (size >= min) {
						RelationshipInfo relation = new RelationshipInfo();
						relation.setFromId(idOf(object));
						relation.setToId(idOf(refs.get(j)));
						relation.setKeepAliveSizeOf(size);
						relations.add(relation);
					}
					break;
				}
			}
		}
		return (RelationshipInfo[]) relations.toArray(new RelationshipInfo[relations.size()]);
	}

	private InstanceReferrers referrers(Object target) {
		List objects = walk();
		List instances = new ArrayList();
		for (int i = 0; i < objects.size(); i++) {
			List refs = referencesOf(objects.get(i));
			for (int j = 0; j < refs.size(); j++) {
				if (refs.get(j) == target) {
					instances.add(objectInfo(objects.get(i), null));
					break;
				}
			}
		}
		InstanceReferrers referrers = new InstanceReferrers();
		referrers.setInstances((ObjectInfo[]) instances.toArray(new ObjectInfo[instances.size()]));
		// Only the workload's store is reported as held by a static field, because s_store is the
		// one static root this stub walks. Any other target gets an empty list here, whatever
		// static fields may in fact refer to it.
		referrers.setStaticFieldClasses(target == s_store ? new String[] { MemLeakArea.class.getName() } : new String[0]);
		return referrers;
	}

	/** The object's fields, or for an array its first elements named by index. */
	private FieldValue[] fieldValues(Object object) {
		List values = new ArrayList();
		Class type = object.getClass();
		if (type.isArray()) {
			int length = Math.min(Array.getLength(object), MAX_ELEMENTS);
			for (int i = 0; i < length; i++) {
				values.add(fieldValue("[" + i + "]", type.getComponentType(), Array.get(object, i)));
			}
		} else {
			Field[] fields = fieldsOf(type);
			for (int i = 0; i < fields.length; i++) {
				values.add(fieldValue(fields[i].getName(), fields[i].getType(), get(fields[i], object)));
			}
		}
		return (FieldValue[]) values.toArray(new FieldValue[values.size()]);
	}

	private FieldValue fieldValue(String name, Class declared, Object value) {
		FieldValue field = new FieldValue();
		field.setName(name);
		if (declared.isPrimitive()) {
			field.setPrimitive(true);
			field.setPrimitiveValue(value);
		} else {
			field.setReference(objectInfo(value, declared));
		}
		return field;
	}

	private ObjectInfo objectInfo(Object object, Class declared) {
		ObjectInfo info = new ObjectInfo();
		info.setObjectId(object == null ? -2 : idOf(object));
		info.setClassName(object == null ? declared.getName() : object.getClass().getName());
		return info;
	}

	// ---- object ids ----

	private int idOf(Object object) {
		expunge();
		Integer hash = Integer.valueOf(System.identityHashCode(object));
		List refs = (List) m_idsByHash.get(hash);
		if (refs == null) {
			refs = new ArrayList();
			m_idsByHash.put(hash, refs);
		}
		for (int i = 0; i < refs.size(); i++) {
			IdRef ref = (IdRef) refs.get(i);
			if (ref.get() == object) {
				return ref.m_id.intValue();
			}
		}
		IdRef ref = new IdRef(object, m_nextId++, m_queue);
		refs.add(ref);
		m_ids.put(ref.m_id, ref);
		return ref.m_id.intValue();
	}

	/** The object with that id, or null when it is gone or the id is unknown. */
	private Object objectOf(int id) {
		expunge();
		IdRef ref = (IdRef) m_ids.get(Integer.valueOf(id));
		return ref == null ? null : ref.get();
	}

	private Object existing(int id) throws Exception {
		Object object = objectOf(id);
		if (object == null) {
			throw new Exception("The object " + id + " has been garbage collected");
		}
		return object;
	}

	private void expunge() {
		for (IdRef ref = (IdRef) m_queue.poll(); ref != null; ref = (IdRef) m_queue.poll()) {
			m_ids.remove(ref.m_id);
			List refs = (List) m_idsByHash.get(ref.m_hash);
			if (refs != null) {
				refs.remove(ref);
				if (refs.isEmpty()) {
					m_idsByHash.remove(ref.m_hash);
				}
			}
		}
	}
}

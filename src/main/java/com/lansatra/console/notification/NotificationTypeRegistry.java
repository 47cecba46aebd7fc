/*
 * Keeps a process-wide set of notification types, each built from a name, a description, an
 * optional evaluator class and an aspect class, and lets callers add, remove, list and look up
 * types by name. Class initialization runs the static fields in textual order. First the empty set
 * is created. Then each constant resolves its two classes through loadClass and caches each Class
 * in a package-visible static field, so a shared evaluator class is looked up once. Last, the
 * static block registers fourteen of the twenty-six constants; the other twelve can be used
 * directly but stay out of the set until a caller registers them.
 */
package com.lansatra.console.notification;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * All state and behaviour are static, so every caller that loads this class shares one registry.
 */
public class NotificationTypeRegistry {

    /**
     * Declared above the static block so it is already a set, not null, when the defaults are
     * added. HashSet semantics apply: add ignores a type equal to one already held, and remove
     * ignores an absent one. Equality is decided by the equals and hashCode of NotificationType.
     */
    private static Set m_notificationTypes = new HashSet();

    // Lazily resolved class references, looked up by name on first use
    static Class valueEvaluatorNumberMinClass;
    /**
     * Each aspect-class field like this one is read by exactly one constant, so its null check
     * finds null and loads every time. Only the three evaluator fields are ever reused.
     */
    static Class freeMemoryAspectClass;
    static Class freeHeapAspectClass;
    /**
     * Eleven constants share this evaluator class. USED_MEMORY is the first, so it loads the
     * class, and the other ten read it from this field.
     */
    static Class valueEvaluatorNumberMaxClass;
    static Class usedMemoryAspectClass;
    static Class usedHeapAspectClass;
    static Class totalNurseryAspectClass;
    static Class totalHeapAspectClass;
    static Class cpuLoadAspectClass;
    static Class jvmRelativeCpuLoadAspectClass;
    static Class jvmAbsoluteCpuLoadAspectClass;
    static Class usedMemoryPercentageAspectClass;
    static Class usedHeapPercentageAspectClass;
    static Class valueEvaluatorBooleanClass;
    static Class connectionLostAspectClass;
    static Class gcTimeAverageAspectClass;
    static Class totalThreadsAspectClass;
    static Class nonDaemonThreadsAspectClass;
    static Class gcSystemAspectClass;
    static Class systemPropertiesAspectClass;
    static Class cpuCountAspectClass;
    static Class totalMemoryAspectClass;
    static Class currentTimeAspectClass;
    static Class startTimeAspectClass;
    static Class jvmUptimeAspectClass;
    static Class connectionUptimeAspectClass;
    static Class methodInvocationsAspectClass;
    static Class methodTimingAspectClass;
    static Class gcPerformedAspectClass;

    /**
     * Adds the constants by reference, so it has to run after they are assigned; called any
     * earlier, it would add nulls. The order of the calls does not matter, because the set keeps
     * no insertion order.
     */
    private static void addDefaultNotificationTypes() {
        register(FREE_HEAP);
        register(FREE_MEMORY);
        register(USED_HEAP);
        register(USED_MEMORY);
        register(TOTAL_HEAP);
        register(CPU_LOAD);
        register(VM_CPU_LOAD);
        register(VM_ABSOLUTE_CPU_LOAD);
        register(USED_HEAP_PERCENTAGE);
        register(USED_MEMORY_PERCENTAGE);
        register(CONNECTION_LOST);
        register(GC_MOVING_AVERAGE);
        register(TOTAL_THREADS);
        register(NON_DAEMON_THREADS);
    }

    /**
     * Registers a new notification type, making it available in this registry
     * @param type The notification type
     */
    public static void register(NotificationType type) {
        // Registering a type already held leaves the set unchanged. A null argument would be
        // stored, and getTypeNamed would then fail when it calls getName on it, so callers must
        // pass a real type.
        m_notificationTypes.add(type);
    }

    /**
     * Unregisters a notification type, removing it from this registry
     * @param type The notification type
     */
    public static void unregister(NotificationType type) {
        // Removing a type that is not registered does nothing. After removal getTypeNamed no
        // longer finds the type, though its public constant stays usable.
        m_notificationTypes.remove(type);
    }

    /**
     * Returns a set containing all notification types registered in this registry
     * @return a set containing all notification types registered in this registry
     */
    public static Set getRegisteredTypes() {
        // Returns the backing set itself, not a copy, so adding or removing through it, or through
        // its iterator, changes the registry directly. Registering or unregistering during an
        // iteration can make that iteration throw ConcurrentModificationException.
        return m_notificationTypes;
    }

    /**
     * Returns the NotificationType with specified name
     * Returns null if no such type exists
     * @param name The name of the notification type
     * @return The notification type with given name
     */
    public static NotificationType getTypeNamed(String name) {
        // Scans the live set linearly. HashSet visits its elements in no specified order, so if
        // two registered types share a name, which one is returned is not defined.
        Iterator iter = getRegisteredTypes().iterator();
        while (iter.hasNext()) {
            NotificationType type = (NotificationType) iter.next();
            // Matches with equals on the stored name. With String names the match is exact and
            // case-sensitive, so "cpu load" does not find the type built with "CPU Load".
            if (type.getName().equals(name)) {
                return type;
            }
        }
        // Also returned for names that belong to unregistered constants such as GC_SYSTEM, so
        // callers must handle null even for a name defined in this class.
        return null;
    }

    // Notification types
    public static final NotificationType FREE_MEMORY = new NotificationType(
            "Free Physical Memory",
            "The amount of physical memory on the system that is available",
            valueEvaluatorNumberMinClass != null ? valueEvaluatorNumberMinClass : (valueEvaluatorNumberMinClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMin")),
            freeMemoryAspectClass != null ? freeMemoryAspectClass : (freeMemoryAspectClass = loadClass("com.lansatra.console.aspect.impl.FreeMemoryAspect"))
    );

    /**
     * valueEvaluatorNumberMinClass was already set by FREE_MEMORY, so only the aspect class is
     * loaded for this constant.
     */
    public static final NotificationType FREE_HEAP = new NotificationType(
            "Free Java Heap",
            "The amount of the currently allocated java heap that is available",
            valueEvaluatorNumberMinClass != null ? valueEvaluatorNumberMinClass : (valueEvaluatorNumberMinClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMin")),
            freeHeapAspectClass != null ? freeHeapAspectClass : (freeHeapAspectClass = loadClass("com.lansatra.console.aspect.impl.FreeHeapAspect"))
    );
    /**
     * The max-evaluator field is still null here, so loadClass runs and its result is cached for
     * the later constants.
     */
    public static final NotificationType USED_MEMORY = new NotificationType(
            "Used Physical Memory",
            "The size of all used physical memory on the system",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            usedMemoryAspectClass != null ? usedMemoryAspectClass : (usedMemoryAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedMemoryAspect"))
    );
    public static final NotificationType USED_HEAP = new NotificationType(
            "Used Java Heap",
            "The total size of all currently allocated data in the java heap",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            usedHeapAspectClass != null ? usedHeapAspectClass : (usedHeapAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedHeapAspect"))
    );

    /**
     * Not among the defaults the static block registers, so getTypeNamed("Nursery Size") returns
     * null unless a caller registers this constant.
     */
    public static final NotificationType TOTAL_NURSERY = new NotificationType(
            "Nursery Size", "The size of the GC nursery",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            totalNurseryAspectClass != null ? totalNurseryAspectClass : (totalNurseryAspectClass = loadClass("com.lansatra.console.aspect.impl.TotalNurseryAspect"))
    );
    /**
     * Takes the min evaluator, as FREE_MEMORY, FREE_HEAP and TOTAL_MEMORY do. The other numeric
     * types take the max evaluator.
     */
    public static final NotificationType TOTAL_HEAP = new NotificationType(
            "Total Java Heap",
            "The current size of the allocated java heap",
            valueEvaluatorNumberMinClass != null ? valueEvaluatorNumberMinClass : (valueEvaluatorNumberMinClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMin")),
            totalHeapAspectClass != null ? totalHeapAspectClass : (totalHeapAspectClass = loadClass("com.lansatra.console.aspect.impl.TotalHeapAspect"))
    );

    /**
     * The three CPU-load constants differ only in name, description and aspect class, and all
     * three are registered by default.
     */
    public static final NotificationType CPU_LOAD = new NotificationType(
            "CPU Load",
            "The percentage of time the CPU (or CPUs) spend processing",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            cpuLoadAspectClass != null ? cpuLoadAspectClass : (cpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.CpuLoadAspect"))
    );
    public static final NotificationType VM_CPU_LOAD = new NotificationType(
            "JVM Relative CPU Load",
            "The relative percentage of the total processor activity that is spent on the JVM process",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            jvmRelativeCpuLoadAspectClass != null ? jvmRelativeCpuLoadAspectClass : (jvmRelativeCpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.JvmRelativeCpuLoadAspect"))
    );
    public static final NotificationType VM_ABSOLUTE_CPU_LOAD = new NotificationType(
            "JVM Absolute CPU Load",
            "The percentage of the absolute processor load that is spent on the JVM process",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            jvmAbsoluteCpuLoadAspectClass != null ? jvmAbsoluteCpuLoadAspectClass : (jvmAbsoluteCpuLoadAspectClass = loadClass("com.lansatra.console.aspect.impl.JvmAbsoluteCpuLoadAspect"))
    );

    /**
     * getTypeNamed matches the first constructor argument, so a lookup must give it exactly as
     * "Used memory %", including the space and the percent sign.
     */
    public static final NotificationType USED_MEMORY_PERCENTAGE = new NotificationType(
            "Used memory %",
            "Used memory (in percent). Triggers when used memory reaches the max threshold.",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            usedMemoryPercentageAspectClass != null ? usedMemoryPercentageAspectClass : (usedMemoryPercentageAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedMemoryPercentageAspect"))
    );
    public static final NotificationType USED_HEAP_PERCENTAGE = new NotificationType(
            "Used heap %",
            "Used Java heap (in percent). Triggers when used memory reaches the max threshold.",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            usedHeapPercentageAspectClass != null ? usedHeapPercentageAspectClass : (usedHeapPercentageAspectClass = loadClass("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect"))
    );

    /**
     * The only type built with the boolean evaluator, so valueEvaluatorBooleanClass is loaded here
     * and read by no other constant.
     */
    public static final NotificationType CONNECTION_LOST = new NotificationType(
            "Connection Lost",
            "Turns true if the connection to JRockit is unexpectedly lost",
            valueEvaluatorBooleanClass != null ? valueEvaluatorBooleanClass : (valueEvaluatorBooleanClass = loadClass("com.lansatra.console.notification.ValueEvaluatorBoolean")),
            connectionLostAspectClass != null ? connectionLostAspectClass : (connectionLostAspectClass = loadClass("com.lansatra.console.aspect.impl.ConnectionLostAspect"))
    );

    /**
     * Registered by default, unlike GC_SYSTEM and GC_COMPLETED.
     */
    public static final NotificationType GC_MOVING_AVERAGE = new NotificationType(
            "Average time spent in GC",
            "Triggers when the average time spent in GC (in percent) exceeds the threshold value.",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            gcTimeAverageAspectClass != null ? gcTimeAverageAspectClass : (gcTimeAverageAspectClass = loadClass("com.lansatra.console.aspect.impl.GcTimeAverageAspect"))
    );

    public static final NotificationType TOTAL_THREADS = new NotificationType(
            "Total no of threads",
            "Returns the total number of running threads in the JVM, including daemon threads.",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            totalThreadsAspectClass != null ? totalThreadsAspectClass : (totalThreadsAspectClass = loadClass("com.lansatra.console.aspect.impl.TotalThreadsAspect"))
    );
    public static final NotificationType NON_DAEMON_THREADS = new NotificationType(
            "No of non daemon threads",
            "Returns the number of running non daemon threads in the JVM.",
            valueEvaluatorNumberMaxClass != null ? valueEvaluatorNumberMaxClass : (valueEvaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")),
            nonDaemonThreadsAspectClass != null ? nonDaemonThreadsAspectClass : (nonDaemonThreadsAspectClass = loadClass("com.lansatra.console.aspect.impl.NonDaemonThreadsAspect"))
    );

    /**
     * This constant and the nine others that pass null here get no evaluator class, and none of
     * those ten is registered by default.
     */
    public static final NotificationType GC_SYSTEM = new NotificationType(
            "GC System",
            "The algorithm used to perform garbage collection", 
            null,
            gcSystemAspectClass != null ? gcSystemAspectClass : (gcSystemAspectClass = loadClass("com.lansatra.console.aspect.impl.GcSystemAspect"))
    );
    public static final NotificationType SYSTEM_PROPERTIES = new NotificationType(
            "System Properties",
            "The current system properties of the JVM",
            null,
            systemPropertiesAspectClass != null ? systemPropertiesAspectClass : (systemPropertiesAspectClass = loadClass("com.lansatra.console.aspect.impl.SystemPropertiesAspect"))
    );
    public static final NotificationType CPU_NUM = new NotificationType(
            "Number of CPUs",
            "The number of CPUs on the system",
            null,
            cpuCountAspectClass != null ? cpuCountAspectClass : (cpuCountAspectClass = loadClass("com.lansatra.console.aspect.impl.CpuCountAspect"))
    );
    /**
     * Gets an evaluator class, unlike its unregistered neighbours, but it is still left out of the
     * default registration.
     */
    public static final NotificationType TOTAL_MEMORY = new NotificationType(
            "Total Physical Memory",
            "The total amount of available physical memory on the system",
            valueEvaluatorNumberMinClass != null ? valueEvaluatorNumberMinClass : (valueEvaluatorNumberMinClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMin")),
            totalMemoryAspectClass != null ? totalMemoryAspectClass : (totalMemoryAspectClass = loadClass("com.lansatra.console.aspect.impl.TotalMemoryAspect"))
    );
    public static final NotificationType JROCKIT_CURRENT_TIME = new NotificationType(
            "Current System Time",
            "The current time on the system",
            null,
            currentTimeAspectClass != null ? currentTimeAspectClass : (currentTimeAspectClass = loadClass("com.lansatra.console.aspect.impl.CurrentTimeAspect"))
    );
    public static final NotificationType JROCKIT_START_TIME = new NotificationType(
            "JVM Start Time",
            "The time for startup of the running JVM session",
            null,
            startTimeAspectClass != null ? startTimeAspectClass : (startTimeAspectClass = loadClass("com.lansatra.console.aspect.impl.StartTimeAspect"))
    );
    public static final NotificationType JROCKIT_UPTIME = new NotificationType(
            "JVM Uptime",
            "The time JRockit has been running since it was started",
            null,
            jvmUptimeAspectClass != null ? jvmUptimeAspectClass : (jvmUptimeAspectClass = loadClass("com.lansatra.console.aspect.impl.JvmUptimeAspect"))
    );
    /**
     * Passes the same string as both name and description.
     */
    public static final NotificationType CONNECTION_UPTIME = new NotificationType(
            "Connection Uptime",
            "Connection Uptime",
            null,
            connectionUptimeAspectClass != null ? connectionUptimeAspectClass : (connectionUptimeAspectClass = loadClass("com.lansatra.console.aspect.impl.ConnectionUptimeAspect"))
    );
    /**
     * This has a name distinct from METHOD_TIMING, so getTypeNamed can tell the two apart.
     */
    public static final NotificationType METHOD_INVOCATIONS = new NotificationType(
            "Method Invocations",
            "A collection of methods with the corresponding number of invocations of those methods",
            null,
            methodInvocationsAspectClass != null ? methodInvocationsAspectClass : (methodInvocationsAspectClass = loadClass("com.lansatra.console.aspect.impl.MethodInvocationsAspect"))
    );
    /**
     * Neither this nor METHOD_INVOCATIONS is in the default set, so the difference in their names
     * matters to getTypeNamed only once a caller registers them.
     */
    public static final NotificationType METHOD_TIMING = new NotificationType(
            "Method Timing",
            "A collection of methods with the corresponding accumulated time in millseconds spent in those methods",
            null,
            methodTimingAspectClass != null ? methodTimingAspectClass : (methodTimingAspectClass = loadClass("com.lansatra.console.aspect.impl.MethodTimingAspect"))
    );

    /**
     * The last constant, so every field the static block reads has been assigned before that block
     * runs.
     */
    public static final NotificationType GC_COMPLETED = new NotificationType(
            "Garbage Collected",
            "The garbage collection session is finished",
            null,
            gcPerformedAspectClass != null ? gcPerformedAspectClass : (gcPerformedAspectClass = loadClass("com.lansatra.console.aspect.impl.GcPerformedAspect"))
    );

    // Runs after the notification types above have been created
    static {
        // Static initializers run in textual order, so by this point the set and all twenty-six
        // constants are assigned, and each default is added as a real object rather than null.
        addDefaultNotificationTypes();
    }

    /**
     * Class.forName(String) loads the class through this class's own loader and initializes it.
     * The named class's static initializers therefore run here, inside the registry's own
     * initialization.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked and cannot escape a field initializer, so it is
            // rethrown as an Error. Only its message is kept, not the original exception as a
            // cause. Because it is an Error, it leaves class initialization unwrapped, and the
            // registry class is then marked unusable, so later uses fail with
            // NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

package jrockit.memleak;

/**
 * Memory leak detector API.
 *
 * <p> The <code>MemoryLeakDetector</code> interface below provides various means to
 * track memory usage in terms of keep alive sizes, referrers etc.
 * Each instance of a class can be identified with an object ID.
 *
 * <p> To start the Memory Leak Detector API, execute the following sequence:
 * <pre><code>
 * MemoryLeakDetector detector = (MemoryLeakDetector)Class.forName("jrockit.memleak.MemoryLeakRuntime").newInstance();
 * // Run your test/application...
 * // Do whatever memory analysis you need...
 * detector.destroy();
 * </code></pre>
 *
 * Call the <code>destroy()</code> method to stop internal MemoryLeak helper
 * threads.
 *
 * <p> The Memory Leak Detector API allows an application to "tag"
 * all instances of a particular type and then perform certain
 * actions on those instances, such as finding objects that have
 * references to that object, finding all objects pointed to,
 * or find out the total amount of memory used by the instance's
 * object graph (the "keep alive" size).  This allows for examining
 * certain types of leaks.  These operations can be expensive,
 * so these methods should be used with care.
 *
 * <p> Main usage example:
 * <pre><code>
 *     // Specify memory-used threshold (in kilobytes).
 *     int memoryThreshold = 10;
 *
 *     // Specify the maximum number of iterations before giving up.
 *     int maxIterations = 5;
 *
 *     // Specify kept alive threshold (in bytes); all loitering objects with sizes below this number (in bytes)
 *     // will be ignored.
 *     int typeInfoThreshold = 50;
 *
 *     // Initialize memory leak detector (must be accessed via reflection).
 *     MemoryLeakDetector detector =
 *             (MemoryLeakDetector)Class.forName("jrockit.memleak.MemoryLeakRuntime").newInstance();
 *
 *     detector.setTrendAnalysisCallback(new TrendAnalysisCallback() {
 *                         public void receiveHeapHistogram(HeapHistogram histogram) {
 *                           // Do nothing.
 *                         }
 *                     }
 *     );
 *     detector.setTrendAnalysisEnabled(true);
 *
 *     int iterations = 0;
 *     while(true) {
 *       HeapHistogram histogram = detector.getHeapHistogram();
 *       List types = histogram.getTypeInfos();
 *       Iterator i = types.iterator();
 *       while(i.hasNext()) {
 *         TypeInfo type = (TypeInfo)i.next();
 *
 *         // Go through the list of types and check for sizes above threshold value.
 *         if(type.getSizeOfInstances()/1024 >= memoryThreshold && !type.isArray()) {
 *           System.out.println("Encountered memory increase in type: " + type);
 *
 *           // We detected increase so we turn off trend analysis.
 *           detector.setTrendAnalysisEnabled(false);
 *
 *           // Get all types pointing to the type with the detected increase.
 *           System.out.println("Getting types pointing to " + type.getClassName() + "...");
 *           PointToTypeInfo refType =
 *                   detector.getTypesPointingTo(type.getClassName());
 *           System.out.println(refType);
 *
 *           // Get all instance relationships between all instances
 *           // of the two types.
 *           RelationshipInfo[] relationshipArray =
 *                   detector.getInstanceRelationships(
 *                   type.getClassName(),
 *                   refType.getReferrer(0),
 *                   100, typeInfoThreshold);
 *           for(int j=0; j < relationshipArray.length; j++) {
 *             RelationshipInfo r = relationshipArray[j];
 *             System.out.println("  " + ObjectInfo.descriptorToTypeName(type.getClassName())
 *                     + "<" + r.getFromId() + "> keeps alive " + r.getKeepAliveSizeOf()
 *                     + " bytes of a " + refType.getReferrer(0) + "<" + r.getToId()
 *                     + "> instance. The " + refType.getReferrer(0)
 *                     + "<" + r.getToId() + "> is referred by:");
 *             InstanceReferrers refs = detector.getInstancesPointingTo(r.getToId());
 *
 *             ObjectInfo[] ois = refs.getInstances();
 *             for(int k=0; k < ois.length; k++) {
 *               System.out.println("  " + ois[k]);
 *             }
 *             String[] staticFields = refs.getStaticFieldClasses();
 *             for(int m=0; m < staticFields.length; m++) {
 *               System.out.println("  " + "Static field of " + staticFields[m]);
 *             }
 *             System.out.println("  " + refs.getNumberOfThreadRoots()+" thread root(s).");
 *           }
 *           System.out.println();
 *           break;
 *         }
 *       }
 *       if(++iterations < maxIterations) {
 *         detector.setTrendAnalysisEnabled(true);
 *         continue;
 *       }
 *       // Shutdown MemoryLeak helper threads.
 *       detector.destroy();
 *       System.out.println("Detecting trends with an increasing rate of "
 *               + memoryThreshold + " kb succeeded within " + maxIterations
 *               + " iterations.");
 *       break;
 *     }
 * </code></pre>
 *
 * @see MemoryLeakRuntime
 */
public interface MemoryLeakDetector {

    /**
     * Invalid object ID.
     */
    public final int OBJECT_ID_INVALID = -1;

    /**
     * Null objects internal object ID. All <code>ObjectInfo</code>
     * instances representing a null value will use this object ID.
     */
    public final int OBJECT_ID_NULL = -2;

    /**
     * Specify a callback that will be called when trend
     * analysis is enabled.
     *
     * @param trendCallback Callback object that will be serviced
     * when trend analysis is enabled.
     */
    public void setTrendAnalysisCallback(TrendAnalysisCallback trendCallback);

    /**
     * Enable self-detection of memory leaks.
     * When enabled, a user-defined call-back object
     * specified with <code>setTrendAnalysisCallback</code>
     * will be serviced.
     *
     * @param flag The desired state of whether trend analysis is
     * enabled or not.  If called with <code>true</code> trend analysis
     * is enabled until disabled.  If called with <code>false</code>
     * trend analysis is disabled.
     *
     * @return True if trend analysis mode is enabled.
     *
     * @see #setTrendAnalysisCallback
     */
    public boolean setTrendAnalysisEnabled(boolean flag);

    /**
     * Get state of trend analysis.
     * Check whether trend analysis is enabled or not.
     *
     * @return True if trend analysis is enabled.
     */
    public boolean isTrendAnalysisEnabled();

    /**
     * Get the current heap histogram.
     * A heap histogram purely counts the number of different
     * live type instances and their respective shallow sizes.
     * The term "shallow size" means that the size of an
     * instance corresponds to the sum of the used bytes
     * of the instance type only, not the used bytes of
     * all the objects that the instance _points_ to.
     *
     * @return A list of all live instances in the heap,
     * grouped by type.
     *
     * @see HeapHistogram
     * @see TypeInfo
     */
    public HeapHistogram getHeapHistogram();

    /**
     * Obtain detailed information about instances pointing to
     * a given type (the referrers).
     *
     * @param typeName The name of the referred type.
     *
     * @return All types pointing to the given type
     * with the total number of reference instances.
     *
     * @see PointToTypeInfo
     */
    public PointToTypeInfo getTypesPointingTo(String typeName);

    /**
     * Obtain detailed information about the largest arrays of the
     * given type.
     *
     * @param typeName The name of the array types.
     *
     * @return An array of type <code>ArraySizeInfo</code> containing
     * the size of the arrays and the class names.
     *
     * @see ArraySizeInfo
     */
    public ArraySizeInfo[] getLargestArrays(String typeName);

    /**
     * Obtain information about object relationships between two type names.
     * The result is an array of <code>RelationshipInfo</code> objects.
     *
     * @param fromName The type name representing the root
     * of the sub-graph.
     * @param toName The destination type to follow to.
     * @param limit The number of items to bound the search
     * with.
     * @param minimumSize The minimum size of a keep alive
     * size to be reported in RelationshipInfo object.
     *
     * @return An array of <code>RelationshipInfo</code> instances
     * containing the all object tuples matching the input
     * criteria.
     */
    public RelationshipInfo[] getInstanceRelationships(String fromName, String toName, int limit, long minimumSize);

    /**
     * Obtain the number of bytes that are indirectly kept alive
     * by a given object.
     *
     * @param id The <code>objectId()</code> of the object
     * to find the number of bytes that the given object retains.
     * @param maxLimit Maximum number of bytes to return when iterating over
     * child objects.
     *
     * @return The number of bytes for all indirect and direct instances
     * reachable from the specified object.
     *
     * @see RelationshipInfo
     */
    public long getKeepAliveSizeOf(int id, long maxLimit);

    /**
     * Obtain detailed information about all locations referencing a particular instance.
     *
     * @param id The <code>objectId()</code> to find all the
     * referrers for.
     *
     * @return An <code>InstanceReferrers</code> object
     * informing the caller of all pertinent referencing information.
     *
     * @see InstanceReferrers
     */
    public InstanceReferrers getInstancesPointingTo(int id);

    /**
     * Obtain all field values of a given object.
     *
     * @param id The <code>objectId()</code> of object to inspect.
     *
     * @return An array of <code>FieldValue</code> objects, each
     * representing a field for specific instance.
     *
     * @see FieldValue
     */
    public FieldValue[] getFieldValues(int id);

    /**
     * Releases the hold on an object ID and the instance it identifies.
     *
     * @param id The <code>objectId()</code> to to delete.
     */
    public void deleteObjectId(int id);

    /**
     * Cleanup after leak detection.
     * The detector will shutdown internal helper threads.
     */
    public void destroy();
}

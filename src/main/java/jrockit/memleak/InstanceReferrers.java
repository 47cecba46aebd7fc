package jrockit.memleak;

/**
 * Describes the different types of instance roots for an object.
 *
 * @see MemoryLeakDetector#getInstancesPointingTo
 */
public class InstanceReferrers {
    /**
     * The three kinds of referrers are kept apart: referring objects, classes with a static field
     * referring to the object, and a bare count of thread roots. The arrays are stored as given
     * and are null until set.
     */
    ObjectInfo[] instances;
    int numberOfThreadRoots;
    String[] staticFieldClasses;

    /**
     * Get all objects with a direct reference to the target object.
     *
     * @return Array of <code>ObjectInfo</code> containing the
     * referring object.
     */
    public ObjectInfo[] getInstances() {
        return (instances);
    }

    /**
     * Set internal instances.
     */
    public void setInstances(ObjectInfo[] instances) {
        this.instances = instances;
    }

    /**
     * Get classes of all static references to the object.
     *
     * @return Array of class names.
     */
    public String[] getStaticFieldClasses() {
        return (staticFieldClasses);
    }

    /**
     * Set internal static referrers.
     */
    public void setStaticFieldClasses(String[] staticFieldClasses) {
        this.staticFieldClasses = staticFieldClasses;
    }

    /**
     * Get number of thread roots for this object.
     * Thread roots in this context are both stack frames in calling threads
     * and objects that have the given object in the root set.
     *
     * @return Count of thread roots for object.
     */
    public int getNumberOfThreadRoots() {
        return (numberOfThreadRoots);
    }

    /**
     * Set the number of thread roots.
     */
    public void setNumberOfThreadRoots(int threadRoots) {
        this.numberOfThreadRoots = threadRoots;
    }
}

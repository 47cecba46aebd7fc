package jrockit.memleak;

/**
 * Contains means to distinguish between "kinds" of objects pointing to
 * a particular type.  The <code>PointToTypeInfo</code> holds the
 * referring type names together with referring instance IDs.
 *
 * @see MemoryLeakDetector#getTypesPointingTo
 */
public class PointToTypeInfo {
    String referredType;
    /**
     * instances and referrers are separate arrays. Nothing in this class ties their indexes or
     * lengths together.
     */
    int[] instances;
    String[] referrers;
    /**
     * This is a stored figure. It is not derived from instances.length.
     */
    int totalNumberOfReferredInstances;

    /**
     * Get instance IDs of all objects pointing to the referred object.
     *
     * @return Instance ID's of all objects pointing to the referred
     * object.
     */
    public int[] getInstances() {
        return (instances);
    }

    /**
     * Set instances within this structure.
     */
    public void setInstances(int[] instances) {
        this.instances = instances;
    }

    /**
     * Get a specific instance at <code>index</code>.
     *
     * @param index positional index of instance.
     *
     * @return Instance ID of the object pointing to the refered object.
     */
    public int getInstances(int index) {
        // Throws ArrayIndexOutOfBoundsException outside 0..length-1, and NullPointerException
        // before setInstances is called.
        return (instances[index]);
    }

    /**
     * Get the referred type.
     */
    public String getReferredType() {
        return (referredType);
    }

    /**
     * Set the referred type of the original object passed into
     * the query function.
     */
    public void setReferredType(String referedType) {
        this.referredType = referedType;
    }

    /**
     * Get the name of the object types that contain a field pointing to the object.
     *
     * @return Referring type names.
     */
    public String[] getReferrers() {
        return (referrers);
    }

    /**
     * Set the types pointing to the object.
     */
    public void setReferrers(String[] referers) {
        this.referrers = referers;
    }

    /**
     * Get a particular object referrer at <code>index</code>.
     *
     * @return Type name of referring object.
     */
    public String getReferrer(int index) {
        // Same bounds rule as getInstances(int). Throws NullPointerException before setReferrers
        // is called.
        return (referrers[index]);
    }

    /**
     * Get total number of instances referred to by this type.
     */
    public int getTotalNumberOfReferredInstances() {
        return (totalNumberOfReferredInstances);
    }

    /**
     * Set internal referred instance counter.
     */
    public void setTotalNumberOfReferredInstances(int sum) {
        this.totalNumberOfReferredInstances = sum;
    }

}

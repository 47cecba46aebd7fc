package jrockit.memleak;

/**
 * Contains record about a particular type.
 * One element in the list of types of a <code>HeapHistogram</code>.
 *
 * @see MemoryLeakDetector#getHeapHistogram
 */
public class TypeInfo {
    String className;
    /**
     * The count is an int, but the byte total is a long, because summed sizes exceed the int range
     * sooner than counts do.
     */
    int numberOfInstances;
    /**
     * This is the sum of shallow sizes across all instances. For example, 1000 instances of 24
     * bytes give 24000.
     */
    long sizeOfInstances;
    /**
     * The value is stored exactly as set. Nothing in this class computes it.
     */
    float growthRate;

    /**
     * Retrieve the class name.
     */
    public String getClassName() {
        return (className);
    }

    /**
     * Set the internal class name.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Retrieve the growth rate of this type.
     *
     * @return Growth rate of type instances.
     */
    public float getGrowthRate() {
        return (growthRate);
    }

    /**
     * Set the growth rate figure.
     */
    public void setGrowthRate(float growthRate) {
        this.growthRate = growthRate;
    }

    /**
     * Retrieve the number of instances of this type.
     */
    public int getNumberOfInstances() {
        return (numberOfInstances);
    }

    /**
     * Set the number of instances for this type.
     */
    public void setNumberOfInstances(int numberOfInstances) {
        this.numberOfInstances = numberOfInstances;
    }

    /**
     * Retrieve the number of bytes allocated between all instances
     * of this class.
     */
    public long getSizeOfInstances() {
        return (sizeOfInstances);
    }

    /**
     * Set the number of bytes for this type.
     */
    public void setSizeOfInstances(long sizeOfInstances) {
        this.sizeOfInstances = sizeOfInstances;
    }

    /**
     * Report whether this type is an array type.
     *
     * @return Return if this type info is an array.
     */
    public boolean isArray() {
        // The test uses the descriptor form: "[I" is an array, while "int[]" would not match. A
        // null class name throws NullPointerException.
        return (getClassName().startsWith("["));
    }

    /**
     * Description of type.
     *
     * @return Description of this <code>TypeInfo</code> record.
     */
    public String toString() {
        return ("TypeInfo[className=" + className
            + ", numberOfInstances=" + numberOfInstances
            + ", sizeOfInstances=" + sizeOfInstances
            + ", growthRate=" + growthRate + "]");
    }
}

package jrockit.memleak;

import java.util.List;

/**
 * Represents a crude heap histogram.
 * A heap histogram is a count of all objects in the heap grouped
 * by class.  It is possible to calculate the total amount of memory
 * used for objects in the heap, following what is call the "shallow"
 * notion.  That is, no consideration is made to keep alive objects,
 * and only sizes of creating objects are accounted for.
 *
 * The type summaries are stored in a <code>List</code> and is to
 * be interrogated via the <code>getTypeInfos</code> method.
 *
 * @see MemoryLeakDetector#getHeapHistogram
 */
public class HeapHistogram {
    /**
     * This holds TypeInfo entries. It is stored and returned as given, and is null until
     * setTypeInfos is called.
     */
    List typeInfos;
    /**
     * Shallow sizes only: the sum of the instance sizes, not what they keep alive.
     */
    long totalSize;
    /**
     * The value is only what the caller sets; this class never fills it in.
     */
    long time;

    /**
     * Get the total size in bytes of objects in the heap.
     *
     * @return Retreive the total cumulative amount of memory
     * that has been store on objects in the heap.
     */
    public long getTotalSize() {
        return (totalSize);
    }

    /**
     * Set the internal total size.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Get type information for all relevant types.
     *
     * @return A list of <code>TypeInfo</code> objects.
     *
     * @see TypeInfo
     */
    public List getTypeInfos() {
        return (typeInfos);
    }

    /**
     * Set the list of all internal type information items.
     */
    public void setTypeInfos(List infos) {
        this.typeInfos = infos;
    }

    /**
     * Get time when this heap histogram was created.
     *
     * @return Time of creation.
     */
    public long getTime() {
        return (time);
    }

    /**
     * Set the creation time.
     */
    public void setTime(long time) {
        this.time = time;
    }
}

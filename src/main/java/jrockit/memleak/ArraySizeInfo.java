package jrockit.memleak;

/**
 * The object ID and size in bytes of one array instance, as returned by
 * <code>MemoryLeakDetector.getLargestArrays</code>.
 *
 * @see MemoryLeakDetector#getLargestArrays
 */
public class ArraySizeInfo {
    int objectId;
    long size;

    /**
     * Get the object ID of the array.
     */
    public int getObjectId() {
        return (objectId);
    }

    /**
     * Set the object ID of the array.
     */
    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Get the size of the array in bytes.
     */
    public long getSize() {
        return (size);
    }

    /**
     * Set the size of the array in bytes.
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Description of this record.
     */
    public String toString() {
        return ("ArraySizeInfo[id=" + objectId + ", size=" + size + "]");
    }

}

package jrockit.memleak;

/**
 * Represents a tuple of instances that related via some kind
 * of transitive relationship (that is, followed by the reference graph).
 * These pairs of objects are identified by object IDs.
 *
 * @see #getKeepAliveSizeOf
 * @see MemoryLeakDetector#deleteObjectId
 */
public class RelationshipInfo {
    /**
     * Both IDs are detector object IDs. keepAliveSizeOf, in bytes, belongs to the "from" object.
     */
    int fromId;
    int toId;
    long keepAliveSizeOf;

    /**
     * Get the object ID for the given start object ID.
     */
    public int getFromId() {
        return (fromId);
    }

    /**
     * Set the object ID of the object referring to the destination object.
     */
    public void setFromId(int id) {
        this.fromId = id;
    }

    /**
     * Get the object ID for the given destination object ID.
     */
    public int getToId() {
        return (toId);
    }

    /**
     * Set the object ID of the object referred to by the "from" object.
     */
    public void setToId(int id) {
        this.toId = id;
    }

    /**
     * Return the number of bytes that the "from" object keeps alive.
     */
    public long getKeepAliveSizeOf() {
        return (keepAliveSizeOf);
    }

    /**
     * Set keep alive size of the "from" object.
     */
    public void setKeepAliveSizeOf(long size) {
        this.keepAliveSizeOf = size;
    }

    /**
     * Description of this record.
     */
    public String toString() {
        // IDs are printed as raw numbers, so a null ID shows as -2, unlike in ObjectInfo.toString.
        return ("RelationshipInfo[fromId=" + fromId + ", toId=" + toId
            + ", keepAliveSizeOf=" + keepAliveSizeOf
            + "]");
    }

}

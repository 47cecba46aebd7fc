package jrockit.memleak;

/**
 * ObjectInfo class represents an object in the heap.
 *
 */
public class ObjectInfo {
    /**
     * OBJECT_ID_NULL (-2) marks a null reference. The default of 0 stays until setObjectId is
     * called.
     */
    int objectId;
    String className;

    /**
     * Convert an array type descriptor to a Java type name.
     * Slashes become dots, "[Ljava/lang/Object;" becomes "java.lang.Object[]"
     * and primitive array types get the Java type name ("[I" becomes "int[]").
     * Descriptors that are not arrays only get their slashes replaced.
     */
    public static String descriptorToTypeName(String descriptor) {
        // Slashes are replaced before any other step, so "[Ljava/lang/String;" ends up as
        // "java.lang.String[]".
        String typeName = descriptor.replace('/', '.');
        boolean isPrimitive = false;

        if (typeName.startsWith("[")) {
            if (typeName.startsWith("[L")) {
                typeName = 	typeName.substring(2) + "[]";
                // This removes every ';', including the one left inside the "[]" suffixes added
                // during recursion.
                typeName = typeName.replaceAll(";", "");
            } else {
                // This strips one '[' and adds "[]". A remaining '[' means another dimension, so
                // the method recurses: "[[I" becomes "[I[]", then "I[][]", then "int[][]".
                typeName = typeName.substring(1) + "[]";
                if (typeName.startsWith("[")) {
                    return descriptorToTypeName(typeName);
                }
                isPrimitive = true;
            }

            if (isPrimitive) {
                // charAt(0) matched, so replaceFirst rewrites only that leading letter. An unknown
                // letter is reported on stderr, and the name is returned unconverted rather than
                // throwing.
                switch (typeName.charAt(0)) {
                case 'B': typeName = typeName.replaceFirst("B", "byte"); break;
                case 'C': typeName = typeName.replaceFirst("C", "char"); break;
                case 'S': typeName = typeName.replaceFirst("S", "short"); break;
                case 'F': typeName = typeName.replaceFirst("F", "float"); break;
                case 'D': typeName = typeName.replaceFirst("D", "double"); break;
                case 'Z': typeName = typeName.replaceFirst("Z", "boolean"); break;
                case 'I': typeName = typeName.replaceFirst("I", "int"); break;
                case 'J': typeName = typeName.replaceFirst("J", "long"); break;
                default: System.err.println("Error in converting" + descriptor + " to type name."); break;
                }
            }
        }

        return (typeName);
    }

    /**
     * Get the object ID.
     */
    public int getObjectId() {
        return (objectId);
    }

    /**
     * Set the object ID.
     */
    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Get the type desription.
     */
    public String getClassName() {
        return (className);
    }

    /**
     * Set the actual class name.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Get a full description of this object: the type name followed
     * by the object ID in angle brackets, or by "&lt;null&gt;" for a
     * null reference.
     */
    public String getDisplayName() {
        // The class name must be set, or this throws NullPointerException. Example output:
        // "java.lang.String<42>", or "java.lang.String<null>" for a null reference.
        String displayName = descriptorToTypeName(getClassName());

        if (isNull()) {
            return (displayName + "<null>");
        } else {
            return (displayName + "<" + getObjectId() + ">");
        }
    }

    /**
     * Description of this object.
     */
    public String toString() {
        String idDescription;

        if (getObjectId() == MemoryLeakDetector.OBJECT_ID_NULL) {
            idDescription = "<null>";
        } else {
            idDescription = "" + getObjectId();
        }
        return ("ObjectInfo[id=" + idDescription + ", type=" + getClassName() + "]");
    }

    /**
     * An ObjectInfo with a null ID corresponds to a <code>null</code>
     * reference.
     *
     * @return True if this <code>ObjectInfo</code> object represents a
     * <code>null</code> reference.
     */
    public boolean isNull() {
        return (getObjectId() == MemoryLeakDetector.OBJECT_ID_NULL);
    }

    /**
     * Return whether object represents an array type or not.
     */
    public boolean isArray() {
        // The test works on the descriptor form: "[I" counts as an array. A null class name throws
        // NullPointerException.
        return (getClassName().startsWith("["));
    }

}

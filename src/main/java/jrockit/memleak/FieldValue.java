package jrockit.memleak;

/**
 * Object containing the value of a field.
 *
 * @see MemoryLeakDetector#getFieldValues
 *
 */
public class FieldValue {
    // Maps a wrapper type to the corresponding primitive type.
    // The request getPrimitiveType(Byte.class) will return
    // byte.class.

    private static final Class[][] TYPES = new Class[][] {
        { FieldValue.booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : FieldValue.booleanClass, boolean.class },
        { FieldValue.byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : FieldValue.byteClass, byte.class },
        { FieldValue.shortClass == null ? (shortClass = loadClass("java.lang.Short")) : FieldValue.shortClass, short.class },
        { FieldValue.characterClass == null ? (characterClass = loadClass("java.lang.Character")) : FieldValue.characterClass, char.class },
        { FieldValue.integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : FieldValue.integerClass, int.class },
        { FieldValue.longClass == null ? (longClass = loadClass("java.lang.Long")) : FieldValue.longClass, long.class },
        { FieldValue.floatClass == null ? (floatClass = loadClass("java.lang.Float")) : FieldValue.floatClass, float.class },
        { FieldValue.doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : FieldValue.doubleClass, double.class }
    };

    // Attributes set for a field in this class.
    String name;
    /**
     * isPrimitive decides which of primitiveValue and reference holds the value; getTypeName and
     * toString read only that one.
     */
    boolean isPrimitive;
    Object primitiveValue;
    ObjectInfo reference;

    // Fields used to make the TYPES table.
    static Class booleanClass;
    /**
     * These eight fields have no initializers, so they are still null while TYPES is built and
     * keep the classes it loads. Adding "= null" would reset them after TYPES is built, because
     * static initializers run in textual order.
     */
    static Class byteClass;
    static Class shortClass;
    static Class characterClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;

    /**
     * Get the Java primitive type corresponding to a wrapper class.
     * The request getPrimitiveType(Byte.class) will return the
     * type byte.class. Any other class is returned unchanged.
     *
     * @param wrapper Wrapper class.
     *
     * @return Primitive Java type.
     */
    public static Class getPrimitiveType(Class wrapper) {
        // Null means no wrapper matched, and the argument is returned as it is. A null argument
        // throws NullPointerException at the equals call.
        Class result = null;

        for (int i = 0; i < TYPES.length; i++) {
            // Class equality is identity, so only the exact wrapper classes match. Any other
            // class, including a primitive class, falls through unchanged.
            if (wrapper.equals(TYPES[i][0])) {
                result = TYPES[i][1];
                break;
            }
        }
        return (result != null ? result : wrapper);
    }

    /**
     * Get the field name.
     */
    public String getName() {
        return (name);
    }

    /**
     * Set the internal field name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns whether the field is of a primitive type or not.
     * If the field is an object reference, the call <code>getReference</code>
     * should be used to get a reference to the target object.
     *
     * @return True if the value is a primitive value.
     */
    public boolean isPrimitive() {
        return (isPrimitive);
    }

    /**
     * Set internal value.
     */
    public void setPrimitive(boolean primitive) {
        isPrimitive = primitive;
    }

    /**
     * Returns the value of the field.
     * This is only valid if <code>isPrimitive()</code> returns true.
     */
    public Object getPrimitiveValue() {
        return (primitiveValue);
    }

    /**
     * Set internal primitive field value.
     */
    public void setPrimitiveValue(Object value) {
        this.primitiveValue = value;
    }

    /**
     * Returns the field as a reference to another object.
     * This is only valid if <code>isPrimitive()</code> returns false.
     *
     * @return Target of reference. If the value of the field is
     * <code>null</code>, the value is an <code>ObjectInfo</code> with
     * a null target ID.
     */
    public ObjectInfo getReference() {
        return (reference);
    }

    /**
     * Set internal reference field value.
     */
    public void setReference(ObjectInfo reference) {
        this.reference = reference;
    }

    /**
     * Returns the name of the field type.
     * If the field contains a reference, the class name of the
     * target is returned.
     */
    public String getTypeName() {
        if (isPrimitive()) {
            // The stored value is a wrapper, so an Integer value gives "int". A null
            // primitiveValue throws NullPointerException here.
            return (getPrimitiveType(getPrimitiveValue().getClass()).getName());
        } else {
            // A non-primitive field must have a reference set, even for a null value, or this
            // throws NullPointerException.
            return (getReference().getClassName());
        }
    }

    /**
     * Display a description of the object.
     */
    public String toString() {
        if (isPrimitive) {
            return ("FieldInfo[name=" + name
                + ", value=" + primitiveValue
                + ", primitiveType=" + primitiveValue.getClass().getName()
                + "]");
        } else {
            return ("FieldInfo[name=" + name
                + ", reference=" + reference + "]");
        }
    }

    /**
     * Load a class by name.
     */
    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error so the call can be used in the static TYPES
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

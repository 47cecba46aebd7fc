package com.lansatra.console.aspect.storage;

/**
 * Turns the values of persisted aspects into the fixed-size records of an <code>AspectFile</code>
 * and back. Every supported class (Double, Long, Integer, Boolean) takes 8 bytes, big-endian,
 * which is what the header layout of <code>AspectFile</code> expects. A <code>null</code> value
 * (the gap stored on disconnect) is written as NaN for Double and as <code>Long.MIN_VALUE</code>
 * for the others, and read back as <code>null</code>.
 */
public final class AspectSerializationToolkit {

	/** The size in bytes of every serialized value. */
	private static final int BYTE_SIZE = Long.SIZE / Byte.SIZE;

	/** The stored bits of a <code>null</code> value for the long based classes. */
	private static final long NULL_LONG = Long.MIN_VALUE;

	private AspectSerializationToolkit() {
		// do not instantiate
	}

	/**
	 * Returns the number of bytes a value of the given class takes.
	 *
	 * @param dataClass the data class of the aspect
	 * @return the byte size, 8 for every supported class
	 * @throws IllegalArgumentException if the class can not be persisted
	 */
	public static int getByteSize(Class dataClass) {
		checkSupported(dataClass);
		return BYTE_SIZE;
	}

	/**
	 * Serializes a value of the given class into exactly <code>getByteSize(dataClass)</code> bytes.
	 *
	 * @param value     the value, or <code>null</code> for a gap
	 * @param dataClass the data class of the aspect
	 * @return the bytes
	 */
	public static byte[] serializeToByteArray(Object value, Class dataClass) {
		checkSupported(dataClass);
		long bits;
		if (dataClass == Double.class) {
			bits = Double.doubleToLongBits(value == null ? Double.NaN : ((Number) value).doubleValue());
		} else if (value == null) {
			bits = NULL_LONG;
		} else if (dataClass == Boolean.class) {
			bits = ((Boolean) value).booleanValue() ? 1 : 0;
		} else {
			bits = ((Number) value).longValue();
		}
		byte[] result = new byte[BYTE_SIZE];
		for (int i = BYTE_SIZE - 1; i >= 0; i--) {
			result[i] = (byte) bits;
			bits >>>= 8;
		}
		return result;
	}

	/**
	 * Reads a value of the given class back from its bytes.
	 *
	 * @param bytes     the bytes written by <code>serializeToByteArray</code>
	 * @param dataClass the data class of the aspect
	 * @return the value, or <code>null</code> for a stored gap
	 */
	public static Object deserializeFromByteArray(byte[] bytes, Class dataClass) {
		checkSupported(dataClass);
		long bits = 0;
		for (int i = 0; i < BYTE_SIZE; i++) {
			bits = (bits << 8) | (bytes[i] & 0xFF);
		}
		if (dataClass == Double.class) {
			double value = Double.longBitsToDouble(bits);
			return Double.isNaN(value) ? null : Double.valueOf(value);
		}
		if (bits == NULL_LONG) {
			return null;
		}
		if (dataClass == Boolean.class) {
			return Boolean.valueOf(bits != 0);
		}
		if (dataClass == Integer.class) {
			return Integer.valueOf((int) bits);
		}
		return Long.valueOf(bits);
	}

	private static void checkSupported(Class dataClass) {
		if (dataClass != Double.class && dataClass != Long.class
				&& dataClass != Integer.class && dataClass != Boolean.class) {
			throw new IllegalArgumentException("Can not persist aspect data of class " + dataClass);
		}
	}
}

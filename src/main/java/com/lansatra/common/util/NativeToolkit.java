package com.lansatra.common.util;

/**
 * Conversions for values that come from the native side of the monitored JVM: processor bit masks
 * as text, and shorts read from byte arrays.
 */
public class NativeToolkit {
	private NativeToolkit() {
	}

	/**
	 * One character per processor, processor 0 first: '1' set, '0' clear, '?' unknown. The
	 * length of the text is the processor count, so {1,0,1,1} gives "1011".
	 */
	public static String encodeBitMaskToString(int[] bitMask) {
		StringBuffer buf = new StringBuffer(bitMask.length);
		for (int i = 0; i < bitMask.length; i++) {
			buf.append(bitMask[i] == 1 ? '1' : bitMask[i] == 0 ? '0' : '?');
		}
		return buf.toString();
	}

	/**
	 * The reverse of encodeBitMaskToString: '1' gives 1, '0' gives 0 and any other character -1
	 * (unknown). Never null; null text gives an empty mask.
	 */
	public static int[] decodeStringToBitMask(String text) {
		if (text == null) {
			return new int[0];
		}
		int[] bitMask = new int[text.length()];
		for (int i = 0; i < bitMask.length; i++) {
			char c = text.charAt(i);
			bitMask[i] = c == '1' ? 1 : c == '0' ? 0 : -1;
		}
		return bitMask;
	}

	/**
	 * Reads a big-endian short (as DataOutput writes it) at the given offset.
	 */
	public static short getShortFromByteArray(byte[] data, int offset) {
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}
}

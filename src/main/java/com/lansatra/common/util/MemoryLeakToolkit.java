package com.lansatra.common.util;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes and decodes the bean-shaped jrockit.memleak objects (and arrays of
 * them) sent as the replies of the memory leak detector, using the java.beans
 * XML encoding. A null object is encoded too and decodes to null.
 */
public class MemoryLeakToolkit {

	public static String encodeObjectToString(Object object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(object);
		encoder.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static Object decodeObjectFromString(String encodedString) {
		final RuntimeException[] error = new RuntimeException[1];
		XMLDecoder decoder =
			new XMLDecoder(
				new ByteArrayInputStream(encodedString.getBytes(StandardCharsets.UTF_8)),
				null,
				new ExceptionListener() {
					public void exceptionThrown(Exception e) {
						if (error[0] == null)
							error[0] = new IllegalArgumentException("Could not decode memory leak data: " + e);
					}
				},
				MemoryLeakToolkit.class.getClassLoader());
		try {
			Object object = decoder.readObject();
			if (error[0] != null)
				throw error[0];
			return object;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("No memory leak data in: " + encodedString);
		} finally {
			decoder.close();
		}
	}
}

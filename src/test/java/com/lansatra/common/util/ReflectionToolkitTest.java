/*
 * Tests the text form used for method lists in both directions. The first test encodes three
 * MethodIdentifiers, decodes them back to an equal array, and checks their readable names and
 * formal descriptor. It also checks that the empty list encodes to a single '!' and decodes to
 * nothing. The second test feeds malformed descriptors and list strings, each of which must throw
 * MalformedDescriptorException.
 */
package com.lansatra.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The method list text of RRCL, COMP and OPEN/OPDI, and the descriptor rules it rests on.
 */
public class ReflectionToolkitTest {

	@Test
	public void methodListsSurviveTheRoundTripAndTheEmptyListIsABang() throws Exception {
		MethodIdentifier[] methods = {
			new MethodIdentifier(System.class.getMethod("arraycopy", new Class[] {Object.class, int.class, Object.class, int.class, int.class})),
			new MethodIdentifier(String.class.getMethod("split", new Class[] {String.class, int.class})),
			new MethodIdentifier(java.util.Map.Entry.class.getMethod("getKey", new Class[0])),
		};
		String text = ReflectionToolkit.encodeArrayToString(methods);
		assertEquals('!', text.charAt(0));
		assertArrayEquals(methods, ReflectionToolkit.decodeArrayFromString(text));
		assertEquals("java.lang.String.split(java.lang.String, int)", methods[1].getHumanReadable());
		// The nested interface keeps its binary name Map$Entry while the package is dropped.
		assertEquals("Map$Entry.getKey()", methods[2].getNonQualifiedHumanReadable());
		// This is JVM descriptor grammar: String becomes Ljava/lang/String;, int becomes I, and
		// the String[] return becomes [Ljava/lang/String;.
		assertEquals("(Ljava/lang/String;I)[Ljava/lang/String;", methods[1].getDescriptor().getFormalDescriptor());
		assertEquals("!", ReflectionToolkit.encodeArrayToString(new MethodIdentifier[0]));
		assertEquals(0, ReflectionToolkit.decodeArrayFromString("!").length);
	}

	@Test
	public void malformedDescriptorsAndListsAreRefused() {
		// These are, in order: empty, no parameter list, unclosed list, void as a parameter, array
		// of void, empty class name, class name without ';', two return types, and an unknown type
		// letter.
		String[] descriptors = {"", "I", "(I", "(V)V", "(I)[V", "(L;)V", "(Ljava/lang/String)V", "(I)VV", "(Q)V"};
		for (int i = 0; i < descriptors.length; i++) {
			try {
				new MethodDescriptor(descriptors[i]);
				// fail is reached only when the constructor accepts the input, and the message
				// names that input.
				fail(descriptors[i]);
			} catch (MalformedDescriptorException expected) {
			}
		}
		// These are, in order: no leading '!', an entry missing its descriptor field, an empty
		// class name, and an entry whose descriptor is malformed.
		String[] lists = {"java.lang.String#length#()I", "!java.lang.String#length", "!#length#()I", "!java.lang.String#length#(I"};
		for (int i = 0; i < lists.length; i++) {
			try {
				ReflectionToolkit.decodeArrayFromString(lists[i]);
				fail(lists[i]);
			} catch (MalformedDescriptorException expected) {
			}
		}
	}
}

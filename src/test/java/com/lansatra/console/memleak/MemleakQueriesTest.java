/*
 * Checks the memleak queries by sending them through a ConnectorModel to a HostJvm and decoding
 * the replies with MemoryLeakToolkit, as the dialogs do. setUp connects and requires the MLEN
 * command to be accepted before any query; tearDown disconnects and stops the host. The first test
 * goes from referring types to instances, fields and referrers, passing type names and object ids
 * from each reply into the next request, and reads each result through the matching table model;
 * the second removes the data and checks how a vanished object is reported.
 */
package com.lansatra.console.memleak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.MemoryLeakToolkit;
import com.lansatra.console.connection.ConnectorModel;

import jrockit.memleak.ArraySizeInfo;
import jrockit.memleak.FieldValue;
import jrockit.memleak.InstanceReferrers;
import jrockit.memleak.PointToTypeInfo;
import jrockit.memleak.RelationshipInfo;

import standin.HostJvm;

/**
 * The queries of the memleak dialogs, sent and decoded as the dialogs do, shown through their
 * table models, against the stand-in's own growing store.
 */
public class MemleakQueriesTest {
	/**
	 * Binary name of a nested class, with $ between outer and inner class.
	 */
	private static final String ENTRY = "standin.MemLeakArea$Entry";
	private HostJvm m_host;
	private ConnectorModel m_connector;

	@Before
	public void setUp() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		m_host = HostJvm.start(port);
		m_connector = new ConnectorModel("127.0.0.1", port);
		m_connector.connect();
		assertTrue(m_connector.sendCommand("MLEN", ""));
	}

	@After
	public void tearDown() {
		m_connector.disconnect();
		m_host.stop();
	}

	private Object query(String query) throws JRockitConnectionException {
		// The reply string is decoded into the object the caller casts to, e.g. a PointToTypeInfo
		// or a RelationshipInfo array.
		return MemoryLeakToolkit.decodeObjectFromString(m_connector.sendQuery(query));
	}

	@Test
	public void typesThenInstancesThenInspectReferrersAndLargestArrays() throws Exception {
		ReferringTypesTableModel types = new ReferringTypesTableModel((PointToTypeInfo) query("MLRT" + ENTRY));
		// The first referring type is the array of entries in descriptor form "[L...;", with at
		// least 64 references.
		assertEquals("[L" + ENTRY + ";", types.getTypeNameAt(0));
		assertTrue(types.getNumberOfReferencesAt(0) >= 64);

		// The request joins the referring type, the referred type and two numbers with #; the
		// reply's first relation supplies the ids used below.
		RelationshipInfo[] relations = (RelationshipInfo[]) query("MLIR" + types.getTypeNameAt(0) + "#" + ENTRY + "#200#102400");
		InstanceRelationshipsTableModel instances = new InstanceRelationshipsTableModel(relations, types.getTypeNameAt(0), ENTRY);
		assertEquals(1, instances.getRowCount());
		// The table shows the array in source form with its object id in angle brackets.
		assertEquals("standin.MemLeakArea$Entry[]<" + relations[0].getFromId() + ">", instances.getValueAt(0, 0));

		FieldValuesTableModel fields = new FieldValuesTableModel((FieldValue[]) query("MLIN" + relations[0].getToId()));
		// The third row of the field table is the m_payload field, of type byte[].
		assertEquals("m_payload", fields.getValueAt(2, 0));
		assertEquals("byte[]", fields.getValueAt(2, 1));

		ReferringInstancesTableModel referrers = new ReferringInstancesTableModel((InstanceReferrers) query("MLRI" + relations[0].getFromId()));
		assertTrue(((String) referrers.getValueAt(0, 0)).startsWith("standin.MemLeakArea$Store<"));

		// "[B" is the JVM descriptor of byte[]; the table shows 10 rows, ordered so the first is
		// at least as large as the tenth.
		ArraySizeInfo[] arrays = (ArraySizeInfo[]) query("MLLA[B");
		LargestArraysTableModel largest = new LargestArraysTableModel("[B", arrays);
		assertEquals(10, largest.getRowCount());
		assertTrue(arrays[0].getSize() >= arrays[9].getSize());
	}

	@Test
	public void goneObjectSaysSo() throws Exception {
		// The id of the largest byte array is taken before MLDE is sent.
		int id = ((ArraySizeInfo[]) query("MLLA[B"))[0].getObjectId();
		assertTrue(m_connector.sendCommand("MLDE", ""));
		// The inspect query then decodes to null, while the referrers query fails with a message
		// saying the object was garbage collected.
		assertNull("the inspector's 'has been garbage collected'", query("MLIN" + id));
		try {
			query("MLRI" + id);
			fail();
		} catch (JRockitConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("garbage collected"));
		}
	}
}

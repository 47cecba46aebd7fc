/*
 * Drives RmpConnection directly against a HostJvm started on a free port for each test. Recorder
 * implements both handler interfaces and turns every callback into a string in one synchronized
 * list, so the tests can assert how many reports arrived and in what order. waitFor polls such a
 * list until it reaches a size.
 */
package com.lansatra.console.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lansatra.common.rmp.JRockitConnectionException;

import standin.HostJvm;

/**
 * The rules of RmpConnection the connection jobs rest on: a refused request leaves the link up, a
 * refused subscription is false, pushes are delivered off the reader thread (so a listener may
 * query), and a lost link is reported once, after the system message, while close reports
 * nothing.
 */
public class RmpConnectionTest {
	private HostJvm m_host;
	private int m_port;

	/**
	 * Port 0 lets the system pick a free port; the socket is closed so the host can bind it.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Records what a connection tells its handlers. */
	static class Recorder implements RmpErrorHandler, RmpPushHandler {
		final List m_events = Collections.synchronizedList(new ArrayList());
		/**
		 * Set after the connection is built, because the constructor already needs the recorder as
		 * its handlers.
		 */
		RmpConnection m_connection;

		public void handleRmpException(Exception e) {
			m_events.add("lost " + e.getMessage());
		}

		public void handleSystemMessage(String msg) {
			m_events.add("message " + msg);
		}

		/**
		 * Each push is stored as its name plus the answer to a query sent from inside the
		 * callback, e.g. "CRTM " followed by that answer, which the first test compares with a
		 * fresh query.
		 */
		public void dispatch(long id, long timestamp, String name, String value) {
			try {
				// a push listener may send requests (MemoryDetailPane does on GCCH)
				m_events.add(name + " " + m_connection.sendQuery("MILH"));
			} catch (JRockitConnectionException e) {
				m_events.add(name + " " + e.getMessage());
			}
		}
	}

	/**
	 * Waits up to 100 × 50 ms (about 5 s) and returns without failing on timeout; callers check
	 * sizes afterwards.
	 */
	static void waitFor(List list, int size) throws InterruptedException {
		for (int i = 0; i < 100 && list.size() < size; i++) {
			Thread.sleep(50);
		}
	}

	@Before
	public void setUp() throws Exception {
		m_port = freePort();
		m_host = HostJvm.start(m_port);
	}

	@After
	public void tearDown() {
		m_host.stop();
	}

	@Test
	public void refusedRequestsKeepTheLinkUpAndPushListenersMayQuery() throws Exception {
		Recorder recorder = new Recorder();
		RmpConnection c = new RmpConnection("127.0.0.1", m_port, recorder, recorder);
		recorder.m_connection = c;
		// A positive timestamp right after construction shows that the connection is open once the
		// constructor returns.
		assertTrue(c.getLatestTimestamp() > 0);
		try {
			c.sendQuery("XXXX");
			fail("an unknown query is refused");
		} catch (JRockitConnectionException e) {
			assertTrue(c.isOpen());
		}
		// An unknown subscription returns false, while a known one returns true and starts the
		// pushes awaited next.
		assertFalse(c.sendSubscribe(c.getNextId(), "XXXX", 400, false));
		assertTrue(c.sendSubscribe(c.getNextId(), "CRTM", 400, false));
		waitFor(recorder.m_events, 1);
		assertEquals("CRTM " + c.sendQuery("MILH"), recorder.m_events.get(0));
		c.close();
	}

	@Test
	public void lostLinkIsReportedOnceAfterTheSystemMessageWhileCloseReportsNothing() throws Exception {
		Recorder lost = new Recorder();
		Recorder closed = new Recorder();
		RmpConnection a = new RmpConnection("127.0.0.1", m_port, lost, lost);
		RmpConnection b = new RmpConnection("127.0.0.1", m_port, closed, closed);
		// Closing twice in a row must not report anything to the recorder.
		b.close();
		b.close();
		m_host.stop();
		waitFor(lost.m_events, 2);
		// The extra 200 ms gives a second loss report time to arrive before the count is asserted
		// as exactly 2.
		Thread.sleep(200);
		assertEquals(2, lost.m_events.size());
		assertTrue((String) lost.m_events.get(0), ((String) lost.m_events.get(0)).startsWith("message "));
		assertTrue((String) lost.m_events.get(1), ((String) lost.m_events.get(1)).startsWith("lost "));
		assertFalse(a.isOpen());
		assertTrue(a.errorHasOccurred());
		a.close();
		assertFalse(b.errorHasOccurred());
		assertTrue(closed.m_events.isEmpty());
		try {
			a.sendQuery("MILH");
			fail("a lost connection refuses requests");
		} catch (JRockitConnectionException e) {
			// A refused request on the lost connection adds no further report.
			assertEquals(2, lost.m_events.size());
		}
	}
}

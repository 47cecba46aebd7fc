/*
 * Tests ConnectorModel and the aspects built on it. Each test starts a HostJvm on a free port and
 * makes a ConnectorModel for it; tearDown disconnects and stops the host. valueOf fetches the
 * connector's aspect from AspectFactory and polls it until it carries a value, and the tests
 * compare those values, chart axis settings, command and query replies with the figures this JVM
 * reports. The last test stops the host to make the connection lose its link, then restarts it on
 * the same port and reconnects.
 */
package com.lansatra.console.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringReader;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jrefinery.chart.ValueAxis;
import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.GarbageCollectorChangeEventWrapper;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.CpuCountAspect;
import com.lansatra.console.aspect.impl.GarbageCollectionStrategyChangeAspect;
import com.lansatra.console.aspect.impl.GcSystemAspect;
import com.lansatra.console.aspect.impl.ProcessAffinityAspect;
import com.lansatra.console.aspect.impl.SystemPropertiesAspect;
import com.lansatra.console.aspect.impl.TotalHeapAspect;
import com.lansatra.console.aspect.impl.TotalNurseryAspect;
import com.lansatra.console.aspect.impl.TotalThreadsAspect;
import com.lansatra.console.aspect.impl.UsedHeapAspect;
import com.lansatra.console.chart.AbstractChartAspectView;
import com.lansatra.console.event.ExceptionEvent;
import com.lansatra.console.event.ExceptionListener;
import com.lansatra.console.view.AspectViewFactory;
import com.lansatra.console.view.GcChartAspectView;
import com.lansatra.console.view.HeapChartAspectView;

import standin.HostJvm;

/**
 * The jobs of the RMP connection, through ConnectorModel and the aspects the pages show, against
 * the stand-in (which runs in this JVM, so its values are this JVM's).
 */
public class ConnectionJobsTest {
	static {
		// the system message opens the GUI, whose JDP listener stays on a group routed over lo
		if (System.getProperty("com.lansatra.console.preferences.jdp.address") == null)
			System.setProperty("com.lansatra.console.preferences.jdp.address", "239.255.12.38");
	}
	/**
	 * Replaced in the last test when the host is restarted on the same port.
	 */
	private HostJvm m_host;
	private int m_port;
	/**
	 * Created unconnected; each test calls connect itself, and tearDown disconnects it in every
	 * case.
	 */
	private ConnectorModel m_connector;

	@Before
	public void setUp() throws Exception {
		m_port = RmpConnectionTest.freePort();
		m_host = HostJvm.start(m_port);
		m_connector = new ConnectorModel("127.0.0.1", m_port);
	}

	@After
	public void tearDown() {
		m_connector.disconnect();
		m_host.stop();
	}

	/**
	 * Polls up to 100 times with 50 ms pauses (about 5 s) until the last event exists and holds a
	 * value; on timeout it fails only if there is no event, and may return null.
	 */
	private Object valueOf(Class aspectClass) throws InterruptedException {
		Aspect aspect = AspectFactory.getAspect(aspectClass, m_connector);
		for (int i = 0; i < 100 && (aspect.getLastAspectEvent() == null || aspect.getLastAspectEvent().getValue() == null); i++) {
			Thread.sleep(50);
		}
		assertNotNull(aspectClass.getName(), aspect.getLastAspectEvent());
		return aspect.getLastAspectEvent().getValue();
	}

	@Test
	public void connectAndDisconnectAndARefusedPortSaysSo() throws Exception {
		// After a disconnect asked for by the caller, the model is neither connected nor marked as
		// having lost its link.
		m_connector.connect();
		assertTrue(m_connector.isConnected());
		m_connector.disconnect();
		assertFalse(m_connector.isConnected());
		assertFalse(m_connector.isConnectionLost());
		try {
			// A freshly freed port has nothing listening, so connect throws, and the message must
			// carry the socket's refusal text and a helpful message.
			new ConnectorModel("127.0.0.1", RmpConnectionTest.freePort()).connect();
			fail("nothing listens there");
		} catch (JRockitConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("Connection refused") >= 0);
			assertNotNull(e.getHelpfulMessage());
		}
	}

	@Test
	public void pagesShowTheStandInsOwnValues() throws Exception {
		m_connector.connect();
		assertEquals(new Long(Runtime.getRuntime().availableProcessors()), valueOf(CpuCountAspect.class));
		long used = ((Long) valueOf(UsedHeapAspect.class)).longValue();
		long total = ((Long) valueOf(TotalHeapAspect.class)).longValue();
		// Used heap must be positive and at most the total; total is bounded loosely by twice this
		// JVM's max memory.
		assertTrue(used > 0 && used <= total && total <= Runtime.getRuntime().maxMemory() * 2);
		long threads = ((Long) valueOf(TotalThreadsAspect.class)).longValue();
		// Threads start and end between the two reads, so a difference below 10 is accepted.
		assertTrue(Math.abs(threads - ManagementFactory.getThreadMXBean().getThreadCount()) < 10);
		Properties properties = new Properties();
		// The aspect's value is a string in properties format, parsed with Properties.load and
		// checked on java.home.
		properties.load(new StringReader((String) valueOf(SystemPropertiesAspect.class)));
		assertEquals(System.getProperty("java.home"), properties.getProperty("java.home"));
		// The name of the first garbage collector bean must appear both in the GC system aspect
		// and in the description of the collector the change event switches to.
		String collector = ((GarbageCollectorMXBean) ManagementFactory.getGarbageCollectorMXBeans().get(0)).getName();
		assertTrue(((String) valueOf(GcSystemAspect.class)).indexOf(collector) >= 0);
		GarbageCollectorChangeEventWrapper change = (GarbageCollectorChangeEventWrapper) valueOf(GarbageCollectionStrategyChangeAspect.class);
		assertTrue(change.getTo().getDescription().indexOf(collector) >= 0);
	}

	private ValueAxis verticalAxisOf(Class viewClass) {
		// The view container's first child is the chart view; the vertical axis of its XY plot is
		// returned.
		Container view = AspectViewFactory.createAspectView(m_connector, viewClass);
		return ((AbstractChartAspectView) view.getComponent(0)).getChart().getXYPlot().getVerticalValueAxis();
	}

	@Test
	public void memoryPageGcChartFitsItsValuesWhileTheHeapChartKeepsZeroToHundred() throws Exception {
		m_connector.connect();
		assertTrue(verticalAxisOf(GcChartAspectView.class).isAutoRange());
		ValueAxis heap = verticalAxisOf(HeapChartAspectView.class);
		assertFalse(heap.isAutoRange());
		// The heap chart has a fixed range that tops out at 100, while the GC chart ranges
		// automatically.
		assertEquals(100, heap.getMaximumAxisValue(), 0);
	}

	@Test
	public void memoryControlsReachTheStandInAndReadBack() throws Exception {
		m_connector.connect();
		long max = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
		try {
			// Every command must be accepted, and the two queries must read back "true" right
			// after; after a one-second pause the total heap and nursery aspects report the sizes
			// sent.
			assertTrue(m_connector.sendCommand("MESH", String.valueOf(max)));
			assertTrue(m_connector.sendCommand("MESN", "4194304"));
			assertTrue(m_connector.sendCommand("EXOO", "true"));
			assertTrue(m_connector.sendCommand("MELH", "true"));
			assertEquals("true", m_connector.sendQuery("IEOO"));
			assertEquals("true", m_connector.sendQuery("MILH"));
			Thread.sleep(1000);
			assertEquals(new Long(max), valueOf(TotalHeapAspect.class));
			assertEquals(new Long(4194304), valueOf(TotalNurseryAspect.class));
			int[] affinity = (int[]) valueOf(ProcessAffinityAspect.class);
			// The affinity array has at least one entry per processor of this JVM, and its first
			// entry is 1.
			assertTrue(affinity.length >= Runtime.getRuntime().availableProcessors());
			assertEquals(1, affinity[0]);
		} finally {
			// The reset values are sent even when an assertion fails; the query after the finally
			// block checks that the reset took effect.
			m_connector.sendCommand("MESH", "0");
			m_connector.sendCommand("MESN", "0");
			m_connector.sendCommand("EXOO", "false");
			m_connector.sendCommand("MELH", "false");
		}
		assertEquals("false", m_connector.sendQuery("IEOO"));
	}

	@Test
	public void threadStackDumpShowsTheStandInsThreads() throws Exception {
		m_connector.connect();
		String dump = m_connector.sendQuery("VMSD");
		// The dump must hold the quoted name of the test thread itself as well as the workload
		// thread's text.
		assertTrue(dump.indexOf("\"" + Thread.currentThread().getName() + "\"") >= 0);
		assertTrue(dump.indexOf("stand-in workload") >= 0);
	}

	/**
	 * Searches depth first for an option pane whose message contains the text; when a child
	 * container holds one, the search is run again on it to return the match.
	 */
	private static JOptionPane findMessage(Container c, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof JOptionPane && String.valueOf(((JOptionPane) child).getMessage()).indexOf(text) >= 0)
				return (JOptionPane) child;
			if (child instanceof Container && findMessage((Container) child, text) != null)
				return findMessage((Container) child, text);
		}
		return null;
	}

	@Test
	public void stoppingTheStandInShowsItsMessageAndLosesTheLinkAndRestartingResubscribes() throws Exception {
		// The listener runs off the test thread, so errors go into a synchronized list.
		final List errors = Collections.synchronizedList(new ArrayList());
		m_connector.getExceptionHandler().addExceptionListener(new ExceptionListener() {
			public void handleException(ExceptionEvent e) {
				errors.add(e.getException());
			}
		});
		// The aspect is taken before connect so that the very same instance can be checked after
		// the reconnect.
		Aspect usedHeap = AspectFactory.getAspect(UsedHeapAspect.class, m_connector);
		m_connector.connect();
		// Waiting for a first value ensures the subscription is live before the host is stopped.
		valueOf(UsedHeapAspect.class);
		m_host.stop();
		// Waits up to about 5 s for the first reported exception.
		RmpConnectionTest.waitFor(errors, 1);
		assertTrue(m_connector.isConnectionLost());
		assertTrue(errors.get(0) instanceof JRockitConnectionException);
		Window[] windows = Window.getWindows();
		Window shown = null;
		// Every showing window is scanned for the system message; the match is disposed so it does
		// not stay open for later tests.
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].isShowing() && findMessage(windows[i], "is shutting down") != null)
				shown = windows[i];
		}
		assertNotNull("the system message is shown", shown);
		shown.dispose();

		m_host = HostJvm.start(m_port);
		// The restart time lets the loop tell events arriving over the new link from old ones.
		long restart = System.currentTimeMillis();
		m_connector.connect();
		// Polls up to about 5 s until the old aspect holds an event timestamped after the restart
		// with a value, which can only come from a subscription made again on the new connection.
		for (int i = 0; i < 100 && (usedHeap.getLastAspectEvent().getTimestamp() < restart
				|| usedHeap.getLastAspectEvent().getValue() == null); i++) {
			Thread.sleep(50);
		}
		AspectEvent last = usedHeap.getLastAspectEvent();
		assertTrue(last.getTimestamp() >= restart);
		assertNotNull("resubscribed", last.getValue());
	}
}

/*
 * Runs MemoryLeakPane against a HostJvm on a free local port and watches the trend table model
 * directly. It compares the first row's type info by identity to tell a fresh update from an old
 * one. tearDown disconnects and stops the host even after a failed assert.
 */
package com.lansatra.console.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import com.lansatra.console.application.ConsoleStartTest;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.memleak.TrendAnalysisTableModel;

import standin.HostJvm;

/**
 * The MemLeak Detector page against the stand-in: Enable fills the trend table and it keeps
 * updating, Freeze stops it, Disable clears it.
 */
public class MemoryLeakPaneTest {
	private HostJvm m_host;
	private ConnectorModel m_connector;

	@After
	public void tearDown() {
		if (m_connector != null)
			m_connector.disconnect();
		if (m_host != null)
			m_host.stop();
	}

	/**
	 * Polls every 100 ms for up to 10 seconds. On timeout it returns previous, so the caller's
	 * assertNotSame fails.
	 */
	private static Object waitForNewFirstRow(TrendAnalysisTableModel model, Object previous) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (model.getRowCount() > 0 && model.getTypeInfoAt(0) != previous)
				return model.getTypeInfoAt(0);
			Thread.sleep(100);
		}
		return previous;
	}

	@Test
	public void enableFillsAndUpdatesTrendTableFreezeStopsDisableClears() throws Exception {
		int port;
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		m_host = HostJvm.start(port);
		m_connector = new ConnectorModel("127.0.0.1", port);
		m_connector.connect();
		MemoryLeakPane pane = new MemoryLeakPane(m_connector);
		TrendAnalysisTableModel model = (TrendAnalysisTableModel) ((JTable) ConsoleStartTest.find(pane, JTable.class, null)).getModel();

		((AbstractButton) ConsoleStartTest.find(pane, AbstractButton.class, "Enable memleak system")).doClick();
		Object first = waitForNewFirstRow(model, null);
		assertTrue(model.getRowCount() > 0);
		assertTrue(((String) model.getValueAt(0, 0)).length() > 0);
		Object second = waitForNewFirstRow(model, first);
		assertNotSame("the table keeps updating", first, second);

		((AbstractButton) ConsoleStartTest.find(pane, AbstractButton.class, "Freeze")).doClick();
		// The pause lets an update already under way land before the frozen row is taken. The
		// 3-second wait that follows must bring no new row object.
		Thread.sleep(300);
		Object frozen = model.getTypeInfoAt(0);
		Thread.sleep(3000);
		assertSame("frozen", frozen, model.getTypeInfoAt(0));

		((AbstractButton) ConsoleStartTest.find(pane, AbstractButton.class, "Disable memleak system")).doClick();
		// Checked straight after doClick, so Disable must clear the table while the click's
		// listeners run.
		assertEquals(0, model.getRowCount());
	}
}

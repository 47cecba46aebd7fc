/*
 * Runs a headless console in a child JVM against a HostJvm and judges the result from the child's
 * merged output. launch writes the settings into a fresh directory, starts the process, and copies
 * its output into a StringBuffer on a background thread. Each test polls that buffer, then stops
 * the HostJvm while the console is still running. The console then reports the shutdown or the
 * lost connection, which proves it was connected, and the test expects exit code 0.
 */
package com.lansatra.console.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.lansatra.common.jdp.JDPPacket;

import standin.HostJvm;

/**
 * The connect commands of a headless console against the stand-in: -connect and -connectall
 * (with an unknown name and a refused port), and -autoconnect on the stand-in's JDP
 * announcements. Stopping the stand-in at the end shows that the console was connected.
 */
public class ConnectCommandsTest {
	/**
	 * Each test sets this field, and tearDown stops it after every test.
	 */
	private HostJvm m_host;

	@After
	public void tearDown() {
		m_host.stop();
	}

	/**
	 * Binding to port 0 makes the system pick an unused port, and closing the socket frees it
	 * again. Callers then bind it themselves, or rely on nothing listening there to get a refused
	 * connection.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Starts a headless console on the settings; its output collects in the buffer. */
	private static Process launch(String settings, final StringBuffer out, String... args) throws Exception {
		// Each launch gets its own temporary directory, which also serves as user.home, so the
		// child's per-user files stay apart from other runs.
		File dir = Files.createTempDirectory("con").toFile();
		File file = new File(dir, "settings.xml");
		Files.writeString(file.toPath(), settings);
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Duser.home=" + dir);
		cmd.add(ConsoleLauncher.class.getName());
		cmd.add("-headless");
		cmd.add("-settings");
		cmd.add(file.getPath());
		for (int i = 0; i < args.length; i++)
			cmd.add(args[i]);
		// Merging stderr into stdout lets a single reader see everything. The thread appends byte
		// by byte into a StringBuffer, which is synchronized because the test thread reads it at
		// the same time.
		final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		new Thread() {
			public void run() {
				try {
					InputStream in = p.getInputStream();
					for (int c; (c = in.read()) != -1;)
						out.append((char) c);
				} catch (Exception e) {
				}
			}
		}.start();
		return p;
	}

	/**
	 * The wait gives up silently after 200 × 50 ms = 10 s, leaving the later assertions to report
	 * what is missing.
	 */
	private static void waitFor(StringBuffer out, String text) throws InterruptedException {
		for (int i = 0; i < 200 && out.indexOf(text) < 0; i++)
			Thread.sleep(50);
	}

	@Test
	public void connectAndConnectAllConnectTheTreeAndReportUnknownNamesAndRefusedPorts() throws Exception {
		int port = freePort();
		m_host = HostJvm.start(port);
		StringBuffer out = new StringBuffer();
		// The first connection targets the HostJvm. The second targets a free port nothing listens
		// on, which yields "Connection refused". -connect nosuch matches no connection, and
		// -uptime 4 keeps the console alive while the HostJvm is stopped.
		Process p = launch("<console><browser_model_root><folder_node><folder_name>Connections</folder_name>"
				+ "<connection><servername>127.0.0.1</servername><port>" + port + "</port><connection_name>standin</connection_name></connection>"
				+ "<connection><servername>127.0.0.1</servername><port>" + freePort() + "</port><connection_name>refused</connection_name></connection>"
				+ "</folder_node></browser_model_root></console>", out, "-connect", "nosuch", "-connectall", "-uptime", "4");
		waitFor(out, "Now executing command uptime");
		Thread.sleep(500);
		m_host.stop();
		assertEquals(0, p.waitFor());
		String text = out.toString();
		assertTrue(text, text.contains("none of the connections listed were found"));
		assertTrue(text, text.contains("Failed to establish a connection to: refused \n"));
		assertTrue(text, text.contains("Connection refused"));
		assertTrue(text, text.contains(":\nThe JVM at 127.0.0.1:" + port + " is shutting down."));
		assertTrue(text, text.contains("was lost"));
	}

	@Test
	public void autoconnectConnectsAnnouncedJvmsAndReportsARefusedOne() throws Exception {
		int port = freePort();
		int jdpPort = freePort();
		// The random group lowers the chance of clashing with other runs: the third octet is 0 to
		// 249 and the fourth is 1 to 250.
		String group = "239.255." + (int) (Math.random() * 250) + "." + (1 + (int) (Math.random() * 250));
		m_host = HostJvm.start(port);
		m_host.announce(group, jdpPort, 500);
		int refusedPort = freePort();
		StringBuffer out = new StringBuffer();
		Process p = launch("<console><jdp_address>" + group + "</jdp_address><jdp_port>" + jdpPort
				+ "</jdp_port></console>", out, "-autoconnect", "-useraction", "ctrlbreak", "3", "100", "-uptime", "5");
		// The test sends its own announcement for a port nothing listens on. TTL 0 and the
		// loopback interface keep it on this host, and it is resent every 100 ms, up to 60 times,
		// until the console reports the failure.
		MulticastSocket socket = new MulticastSocket();
		socket.setTimeToLive(0);
		socket.setInterface(InetAddress.getByName("127.0.0.1"));
		byte[] refused = new JDPPacket("127.0.0.1", refusedPort).toByteArray();
		for (int i = 0; i < 60 && out.indexOf("but failed to connect") < 0; i++) {
			socket.send(new DatagramPacket(refused, refused.length, InetAddress.getByName(group), jdpPort));
			Thread.sleep(100);
		}
		socket.close();
		for (int i = 0; i < 50 && out.indexOf("break(s) of") < 0; i++)
			Thread.sleep(100);
		m_host.stop();
		assertEquals(0, p.waitFor());
		String text = out.toString();
		assertTrue(text, text.contains(" at 127.0.0.1:" + refusedPort + " but failed to connect."));
		assertFalse(text, text.contains("127.0.0.1:" + port + " but failed"));
		// each announcement after the first finds the connection it made, so it connects once
		String shutdown = "The JVM at 127.0.0.1:" + port + " is shutting down.";
		assertTrue(text, text.contains(shutdown));
		// The first and last index being equal means the shutdown line appears exactly once, so
		// the repeated announcements produced one connection.
		assertEquals(text, text.indexOf(shutdown), text.lastIndexOf(shutdown));
		// the connection it made is in the tree, where the user action finds it
		assertTrue(text, text.contains("(CtrlBreak) 1 break(s) of"));
	}
}

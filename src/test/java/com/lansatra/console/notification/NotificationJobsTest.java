/*
 * Exercises notification rules end to end. A rule with a trigger, constraints and a file action is
 * exported and rebuilt, and rules registered on a ConnectorModel are saved as
 * notification_rule_link entries. Rules bound to a live connection fire through the log-file,
 * System.out and alert actions. The last test builds the same links from a settings file and lets
 * ConsoleLauncher connect headless. Rules are added to the static registry in NotificationModel,
 * which every test shares, so each test uses its own rule names. Thread counts come from this
 * JVM's ThreadMXBean and are pushed past the limit by parked threads that one latch releases.
 */
package com.lansatra.console.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.HeadlessConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.util.XmlToolkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.w3c.dom.Element;

import standin.HostJvm;

/**
 * The notification jobs: a rule saved and read back, bound to a connection, firing on the
 * stand-in's live values through each action, and linked in the settings of a headless console.
 */
public class NotificationJobsTest {

	/**
	 * Watches the total thread count and fires when it rises above max. triggerOn picks which
	 * edges notify: 1 for the crossing, 2 for recovery, 3 for both, as the trigger tests show.
	 */
	private static NotificationTrigger threadsAbove(long max, int triggerOn) {
		NotificationTrigger t = new NotificationTrigger(NotificationTypeRegistry.TOTAL_THREADS, new ValueEvaluatorNumberMax(max));
		t.setTriggerOn(triggerOn);
		return t;
	}

	/**
	 * Creates the rule with an empty constraint holder and adds it to the static registry shared
	 * by all tests.
	 */
	private static NotificationRule addRule(String name, NotificationTrigger t, NotificationAction action) {
		NotificationRule rule = new NotificationRule(name, t, new NotificationConstraintHolder(), action);
		NotificationModel.addNotificationRule(rule);
		return rule;
	}

	@Test
	public void ruleIsSavedAndReadBackThroughTheSettings() {
		NotificationModel model = ConsoleModel.getInstance().getNotificationModel();
		NotificationTrigger t = new NotificationTrigger(NotificationTypeRegistry.USED_HEAP_PERCENTAGE, new ValueEvaluatorNumberMax(90));
		t.setTriggerOn(3);
		t.setLimitTime(60000);
		t.setSustainTime(5000);
		NotificationConstraintHolder holder = new NotificationConstraintHolder();
		// Seven flags, one per day of the week, with the first five set.
		holder.addConstraint(new NotificationConstraintDayOfWeek(new boolean[] {true, true, true, true, true, false, false}));
		holder.addConstraint(new NotificationConstraintTimeRange(8, 0, 17, 30));
		NotificationActionLogToFile log = new NotificationActionLogToFile();
		log.setLogFileName("heap.log");
		NotificationModel.addNotificationRule(new NotificationRule("Heap above 90%", t, holder, log));

		Element notification = XmlToolkit.getElement(XmlToolkit.createNewDocument().getDocumentElement(), "notification");
		model.exportToXml(notification);
		// The rules are copied into a new list before removal so the loop does not change the
		// collection it walks. Every rule is removed, including those other tests added, so the
		// name can only come back through initializeFromXml.
		Iterator iter = new ArrayList(NotificationModel.getAvailableRules()).iterator();
		while (iter.hasNext()) {
			NotificationModel.removeNotificationRule((NotificationRule) iter.next());
		}
		assertTrue(NotificationModel.isNameAvailable("Heap above 90%"));
		model.initializeFromXml(notification);

		NotificationRule read = NotificationModel.getRuleByName("Heap above 90%");
		assertTrue(read.isComplete());
		assertEquals(NotificationTypeRegistry.USED_HEAP_PERCENTAGE, read.getTrigger().getNotificationType());
		// The threshold, given as the int 90, reads back as the double 90.0.
		assertEquals("value > 90.0", read.getTrigger().getValueEvaluator().toString());
		assertEquals(3, read.getTrigger().getTriggerOn());
		assertEquals(60000, read.getTrigger().getLimitTime());
		assertEquals(5000, read.getTrigger().getSustainTime());
		assertEquals("heap.log", ((NotificationActionLogToFile) read.getAction()).getLogFileName());
		List constraints = read.getConstraintHolder().getConstraintList();
		assertEquals(2, constraints.size());
		// Constraints are compared by their extended info, in the order they were added.
		for (int i = 0; i < 2; i++) {
			assertEquals(((AbstractNotificationConstraint) holder.getConstraintList().get(i)).getExtendedInfo(),
					((AbstractNotificationConstraint) constraints.get(i)).getExtendedInfo());
		}
	}

	@Test
	public void ruleBoundToAConnectionIsSavedWithIt() {
		NotificationRule one = addRule("bound one", threadsAbove(100, 1), new NotificationActionSystemOut());
		NotificationRule two = addRule("bound two", threadsAbove(200, 1), new NotificationActionSystemOut());
		// This connector is never connected; registering rules and exporting need only the model.
		ConnectorModel cm = new ConnectorModel("127.0.0.1", 7090);
		NotificationModel.registerRule(one, cm);
		NotificationModel.registerRule(two, cm);

		Element root = XmlToolkit.createNewDocument().getDocumentElement();
		cm.exportToXml(root);
		Element connection = XmlToolkit.getElement(root, "connection");
		// linkNames sorts the names, so the check does not depend on the order in which the links
		// are written.
		assertEquals("[bound one, bound two]", linkNames(connection));
		ConnectorModel read = new ConnectorModel();
		// A fresh ConnectorModel rebuilt from the exported element must report both rules as
		// registered.
		read.initializeFromXml(connection);
		assertTrue(read.isRegistered(one) && read.isRegistered(two));

		// After one rule is unregistered, a second export carries only the other link.
		NotificationModel.unregisterRule(one, cm);
		root = XmlToolkit.createNewDocument().getDocumentElement();
		cm.exportToXml(root);
		assertEquals("[bound two]", linkNames(XmlToolkit.getElement(root, "connection")));
	}

	/**
	 * Returns the sorted text of every notification_rule_link child, for example "[bound one,
	 * bound two]".
	 */
	private static String linkNames(Element connection) {
		List names = new ArrayList();
		Iterator iter = XmlToolkit.getChildNodesByTag(connection, "notification_rule_link").iterator();
		while (iter.hasNext()) {
			names.add(XmlToolkit.getStringValue((Element) iter.next()));
		}
		java.util.Collections.sort(names);
		return names.toString();
	}

	@Test
	public void boundRulesFireOncePerCrossingOnLiveValuesThroughEachAction() throws Exception {
		// The console is set before connecting and replaces whatever console another test left on
		// ConsoleLauncher.
		ConsoleLauncher.setConsole(HeadlessConsole.getInstance());
		int port = freePort();
		HostJvm server = HostJvm.start(port);
		File log = File.createTempFile("notification", ".log");
		log.deleteOnExit();
		// Seeding the file lets the test prove that the log action appends rather than overwrites.
		write(log, "earlier line\n");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for an autoflushing stream over a buffer so the System.out and
		// alert actions can be counted; finally restores the original stream.
		System.setOut(new PrintStream(printed, true));
		try {
			ConnectorModel cm = ConsoleModel.getInstance().createConnectorModel();
			cm.connect("127.0.0.1", port);
			// The limit sits five above this JVM's current thread count. With 40 threads, max is
			// 45, and ten parked threads lift the count to 50.
			long max = ManagementFactory.getThreadMXBean().getThreadCount() + 5;
			NotificationActionLogToFile logAction = new NotificationActionLogToFile();
			logAction.setLogFileName(log.getPath());
			// triggerOn 3 makes the log rule write both the triggered and the recovered line; the
			// other two rules use 1 and report only the crossing.
			NotificationModel.registerRule(addRule("threads log", threadsAbove(max, 3), logAction), cm);
			NotificationModel.registerRule(addRule("threads out", threadsAbove(max, 1), new NotificationActionSystemOut()), cm);
			NotificationModel.registerRule(addRule("threads alert", threadsAbove(max, 1), new NotificationActionApplicationAlert()), cm);

			CountDownLatch release = startThreads(10);
			waitFor(log, "Rule: threads log (triggered)");
			// Releasing the latch ends the parked threads, so the count falls back under max and
			// the log rule recovers.
			release.countDown();
			waitFor(log, "Rule: threads log (recovered)");
			cm.disconnect();

			String text = new String(Files.readAllBytes(log.toPath()));
			assertTrue(text.startsWith("earlier line\n"));
			// There must be exactly one triggered and one recovered line. The count stays above
			// max while the test waits, yet the rule notifies once per crossing.
			assertEquals(1, count(text, "(triggered)"));
			assertEquals(1, count(text, "(recovered)"));
			assertEquals(1, count(printed.toString(), "Rule: threads out (triggered)"));
			assertEquals(1, count(printed.toString(), "Rule: threads alert (triggered)"));
		} finally {
			System.setOut(stdout);
			server.stop();
		}
	}

	@Test
	public void headlessRuleLinkedInTheSettingsFiresWhenItsConnectionConnects() throws Exception {
		int port = freePort();
		HostJvm server = HostJvm.start(port);
		File log = File.createTempFile("headless", ".log");
		log.deleteOnExit();
		File settings = File.createTempFile("settings", ".xml");
		settings.deleteOnExit();
		// The same kind of limit as above, written into the settings as maxvalue.
		long max = ManagementFactory.getThreadMXBean().getThreadCount() + 5;
		// The settings link the rule to the connection by rule name through
		// notification_rule_link, and they name the evaluator and the action by class name.
		write(settings, "<console><notification><notification_rules><notification_rule>"
				+ "<rulename>many threads</rulename><trigger>"
				+ "<notification_type_name>Total no of threads</notification_type_name><trigger_on_what>1</trigger_on_what>"
				+ "<value_evaluator><value_evaluator_class>" + ValueEvaluatorNumberMax.class.getName() + "</value_evaluator_class>"
				+ "<maxvalue>" + max + "</maxvalue></value_evaluator></trigger>"
				+ "<notification_action><notification_action_class>" + NotificationActionLogToFile.class.getName()
				+ "</notification_action_class><log_file>" + log.getPath() + "</log_file></notification_action>"
				+ "</notification_rule></notification_rules></notification>"
				+ "<browser_model_root><folder_node><folder_name>Connections</folder_name><connection>"
				+ "<servername>127.0.0.1</servername><port>" + port + "</port><connection_name>standin</connection_name>"
				+ "<notification_rule_link>many threads</notification_rule_link></connection></folder_node></browser_model_root></console>");
		try {
			ConsoleLauncher launcher = new ConsoleLauncher();
			// -connect names the connection_name from the settings. The linked rule is active here
			// without any call to registerRule.
			launcher.parseCommands(new String[] {"-settings", settings.getPath(), "-headless", "-connect", "standin"});
			launcher.executeCommands();
			CountDownLatch release = startThreads(10);
			waitFor(log, "Rule: many threads (triggered)");
			release.countDown();
		} finally {
			// disconnectAll runs in finally so the connection is dropped even when the wait fails,
			// before the HostJvm stops.
			ConsoleModel.getInstance().getBrowserModel().disconnectAll();
			server.stop();
		}
	}

	/**
	 * Binding port 0 lets the system choose a free port; the socket is closed again before HostJvm
	 * binds it.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Overwrites the file with the text in the platform default charset.
	 */
	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Starts parked threads, raising the stand-in's live thread count until released */
	private static CountDownLatch startThreads(int n) {
		// One latch with a count of 1 holds all n threads, so a single countDown releases them
		// together.
		final CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < n; i++) {
			Thread t = new Thread() {
				public void run() {
					try {
						release.await();
					} catch (InterruptedException ignored) {
					}
				}
			};
			// Daemon threads do not keep the JVM alive if a test fails before releasing them.
			t.setDaemon(true);
			t.start();
		}
		return release;
	}

	/**
	 * Rereads the whole file every 100 ms. Once 20 seconds pass without a match, it fails with the
	 * text and the file in the message.
	 */
	private static void waitFor(File f, String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!new String(Files.readAllBytes(f.toPath())).contains(text)) {
			assertTrue("no \"" + text + "\" in " + f, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/**
	 * Counts the start positions of part, stepping one character past each hit, so overlapping
	 * hits count: "aaa" holds "aa" twice.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}

/*
 * Runs ConsoleLauncher in this JVM with System.out and System.err sent into one buffer. This way
 * the thread dumps printed by the HostJvm land in the same text the test searches. Each launch
 * builds a headless command line with a settings file and goes through parseCommands and then
 * executeCommands. One settings file defines both user actions and a connection; an empty one is
 * then used to provoke the error messages.
 */
package com.lansatra.console.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.useractions.UserActionRegistry;

import standin.HostJvm;

/**
 * The headless user actions of -useraction against the stand-in (in this JVM, so its thread dumps
 * land in the same output): ctrlbreak sends its breaks, jrarecording records into the file, an
 * unknown action name and a non-numeric delay are reported.
 */
public class UserActionCommandsTest {
	/**
	 * Console threads write here while waitFor reads it repeatedly through toString.
	 */
	private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

	private File settings(String content) throws Exception {
		File file = new File(Files.createTempDirectory("ua").toFile(), "settings.xml");
		Files.writeString(file.toPath(), "<console>" + content + "</console>");
		return file;
	}

	private void launch(File settings, String... args) {
		// Example: args "-useraction", "nosuch", "0" give an array of 6, with the three fixed
		// entries in front.
		String[] all = new String[args.length + 3];
		all[0] = "-headless";
		all[1] = "-settings";
		all[2] = settings.getPath();
		System.arraycopy(args, 0, all, 3, args.length);
		ConsoleLauncher launcher = new ConsoleLauncher();
		// Commands are parsed first, and only then executed.
		launcher.parseCommands(all);
		launcher.executeCommands();
	}

	/**
	 * Waits up to 200 × 50 ms = 10 s, then fails with the whole output as the message.
	 */
	private String waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 200 && !m_out.toString().contains(text); i++)
			Thread.sleep(50);
		assertTrue(m_out.toString(), m_out.toString().contains(text));
		return m_out.toString();
	}

	@Test
	public void userActionsRunHeadlessAndBadCommandsAreReported() throws Exception {
		// Autoflush makes each println visible in the buffer at once.
		PrintStream out = new PrintStream(m_out, true);
		System.setOut(out);
		System.setErr(out);
		int port = ConnectCommandsTest.freePort();
		HostJvm host = HostJvm.start(port);
		try {
			File record = new File(Files.createTempDirectory("jra").toFile(), "rec.jfr");
			launch(settings("<user_actions><user_action>"
					+ "<user_action_class>com.lansatra.console.useractions.impl.CtrlBreakAction</user_action_class>"
					+ "<user_action_name>ctrlbreak</user_action_name><total_breaks>2</total_breaks><wait_time>300</wait_time>"
					+ "</user_action><user_action>"
					+ "<user_action_class>com.lansatra.console.useractions.impl.JRARecordingAction</user_action_class>"
					+ "<user_action_name>jrarecording</user_action_name><jra_recording_time>2</jra_recording_time>"
					+ "<jra_filename>" + record.getPath() + "</jra_filename></user_action></user_actions>"
					+ "<browser_model_root><folder_node><connection><servername>127.0.0.1</servername><port>" + port
					+ "</port><connection_name>standin</connection_name></connection></folder_node></browser_model_root>"),
					"-connectall", "-useraction", "ctrlbreak", "0");
			String text = waitFor("(CtrlBreak) Done!");
			assertTrue(text, text.contains("(CtrlBreak) 2 break(s) of 2 sent"));
			// Splitting yields one more piece than there are headers in between, so two breaks
			// must give two thread dumps.
			assertEquals(text, 2, text.split("Full thread dump").length - 1);

			// The recording is run directly through the registry on the connections that
			// -connectall connected.
			UserActionRegistry.getInstance().getActionByName("jrarecording").executeScriptableAction(
					ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot().getConnectionsAsList());
			waitFor("(JRARec) JRA task done!");
			// Polls up to 5 s for the file to get content after the done message.
			for (int i = 0; i < 50 && record.length() == 0; i++)
				Thread.sleep(100);
			assertTrue(record.length() > 0);

			File plain = settings("");
			launch(plain, "-useraction", "nosuch", "0");
			waitFor("Could not find the user action nosuch!");
			// Without a name, the reported name is empty.
			launch(plain, "-useraction");
			waitFor("Could not find the user action !");
			launch(plain, "-useraction", "ctrlbreak", "soon");
			// The non-numeric delay is echoed back, with the periodicity shown as 0.
			waitFor("The command useraction (ctrlbreak, delay = soon sec, periodicity = 0) was invoked with a non-numerical argument!");
		} finally {
			host.stop();
		}
	}
}

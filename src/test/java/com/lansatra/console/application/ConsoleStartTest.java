/*
 * Covers starting the console, both as a child JVM (-version, settings written back at exit) and
 * as the GUI in this JVM. The GUI part drives Preferences, a cancelled directory choice, About,
 * and an error dialog. Helpers shared with other tests launch a process, wait for a showing
 * JDialog by title, and search a component tree by type and text. Dialog-opening clicks go through
 * invokeLater so that a modal dialog does not block the test thread, which instead polls
 * Window.getWindows.
 */
package com.lansatra.console.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lansatra.console.aspect.AbstractCoreAspect;

/**
 * The start jobs: -version, the GUI's main window, settings read at start and written at exit,
 * Preferences and About.
 */
public class ConsoleStartTest {

	/**
	 * The child JVM gets the test classpath, and the directory serves both as user.home and as the
	 * working directory, so relative files land there.
	 */
	public static Process launch(File dir, String... args) throws Exception {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Duser.home=" + dir);
		cmd.add(ConsoleLauncher.class.getName());
		for (int i = 0; i < args.length; i++)
			cmd.add(args[i]);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	@Test
	public void versionPrintsNameAndVersionAndExits() throws Exception {
		Process p = launch(Files.createTempDirectory("con").toFile(), "-version");
		// readAllBytes blocks until the child closes its output, so the child cannot stall on a
		// full pipe before waitFor.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Management Console Version: 1.0"));
	}

	@Test
	public void settingsAreReadAtStartAndWrittenBackAtExit() throws Exception {
		File dir = Files.createTempDirectory("con").toFile();
		File settings = new File(dir, "settings.xml");
		// After -uptime 3 the console exits and rewrites this file. The file must keep the given
		// values and gain defaults such as statusbar enabled, modus_operandi administrator, and a
		// window width.
		Files.writeString(settings.toPath(), "<console><toolbar>disabled</toolbar>"
				+ "<core_update_interval>1200</core_update_interval><jdp_address>239.255.12.35</jdp_address></console>");
		Process p = launch(dir, "-settings", settings.getPath(), "-uptime", "3");
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		String saved = Files.readString(settings.toPath());
		assertTrue(saved, saved.contains("<toolbar>disabled</toolbar>"));
		assertTrue(saved, saved.contains("<statusbar>enabled</statusbar>"));
		assertTrue(saved, saved.contains("<core_update_interval>1200</core_update_interval>"));
		assertTrue(saved, saved.contains("<modus_operandi>administrator</modus_operandi>"));
		assertTrue(saved, saved.contains("<width>"));
	}

	@Test
	public void guiShowsBrowserPagesAndBarsAndOpensPreferencesAndAbout() throws Exception {
		final File dir = Files.createTempDirectory("con").toFile();
		File settings = new File(dir, "settings.xml");
		Files.writeString(settings.toPath(), "<console><jdp_address>239.255.12.36</jdp_address>"
				+ "<modus_operandi>developer</modus_operandi></console>");
		ConsoleLauncher.main(new String[] { "-settings", settings.getPath() });
		final ManagementConsole console = ManagementConsole.getInstance();
		// An empty invokeAndWait returns only after the events already queued on the event thread
		// have run, so the window is fully shown before the checks.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(console.isShowing());
		assertTrue(console.getBrowserUI().isShowing());
		assertTrue(console.getToolBar().isShowing());
		assertTrue(console.getStatusBar().isShowing());
		JTabbedPane tabs = console.getConsolePageContainer().getTabbedPane();
		List titles = new ArrayList();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		assertEquals("[Overview, Memory, Processor, System, Notification, Method Profiler, Exception Count, MemLeak Detector]",
				titles.toString());

		// Tools > Preferences (its Communication tab shows in developer mode): OK applies a changed update interval
		click(AllUIOperations.PREFERENCES.getMenuItem());
		JDialog prefs = waitForDialog("Preferences");
		// The interval field is located by its current text, 800, and then changed.
		JTextField interval = (JTextField) find(prefs, JTextField.class, "800");
		interval.setText("1500");
		((AbstractButton) find(prefs, AbstractButton.class, "OK")).doClick(0);
		// OK applies the interval both to AbstractCoreAspect and to the system property.
		assertEquals(1500, AbstractCoreAspect.getDefaultUpdateInterval());
		assertEquals("1500", System.getProperty("com.lansatra.console.preferences.updateinterval"));

		// a persistence directory chosen and then cancelled leaves the path as it was
		String path = System.getProperty("com.lansatra.console.preferences.persistence_path");
		click(AllUIOperations.PREFERENCES.getMenuItem());
		prefs = waitForDialog("Preferences");
		click((AbstractButton) find(prefs, AbstractButton.class, "Choose"));
		// Choose first asks for confirmation in a Warning dialog, and Yes opens the file chooser
		// titled Open.
		click((AbstractButton) find(waitForDialog("Warning"), AbstractButton.class, "Yes"));
		final JFileChooser chooser = (JFileChooser) find(waitForDialog("Open"), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(dir);
				chooser.approveSelection();
			}
		});
		// Flushes the events that approving the selection queued, so Cancel acts on the updated
		// dialog.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		((AbstractButton) find(prefs, AbstractButton.class, "Cancel")).doClick(0);
		assertEquals(path, System.getProperty("com.lansatra.console.preferences.persistence_path"));

		// Help > About
		click(AllUIOperations.ABOUT.getMenuItem());
		// A null title matches any showing JDialog.
		JDialog about = waitForDialog(null);
		assertTrue(about.isShowing());
		about.dispose();

		// an error without a message still gets its dialog
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The exception has no message, yet an Error dialog must still open. invokeLater
				// keeps a possibly modal dialog from blocking the test thread.
				console.getGUIManager().handleException(new IllegalStateException());
			}
		});
		waitForDialog("Error").dispose();
	}

	/** Clicks on the event thread, where a modal dialog may block. */
	static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick(0);
			}
		});
	}

	/**
	 * Polls up to 100 times at 100 ms and returns the first showing JDialog with that title. On
	 * timeout it throws an AssertionError naming the title.
	 */
	public static JDialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
				if (windows[j] instanceof JDialog && windows[j].isShowing()
						&& (title == null || title.equals(((JDialog) windows[j]).getTitle())))
					return (JDialog) windows[j];
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Searches depth first and returns the first match in component order, skipping c itself. A
	 * match is a button label or text field content equal to text, or any component of the type
	 * when text is null.
	 */
	public static Component find(Container c, Class type, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (type.isInstance(child) && (text == null
					|| (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
					|| (child instanceof JTextField && text.equals(((JTextField) child).getText()))))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

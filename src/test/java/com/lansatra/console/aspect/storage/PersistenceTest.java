package com.lansatra.console.aspect.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.HeadlessConsole;
import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.CpuLoadAspect;
import com.lansatra.console.aspect.impl.UsedHeapPercentageAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.Settings;

import standin.HostJvm;

/**
 * Recording CPU load and heap usage to disk: a console with persisting turned on records one
 * folder per connection and keeps the setting; after its exit the data (and the gap stored on
 * disconnect) is read back as the historical view reads it, and Clear all aspect logs empties it.
 */
public class PersistenceTest {

	private static boolean holds(List events, Class type) {
		for (int i = 0; i < events.size(); i++)
			if (type.isInstance(((AspectEvent) events.get(i)).getValue()))
				return true;
		return false;
	}

	@Test
	public void recordedDataIsReadBackAfterARestartAndClearEmptiesIt() throws Exception {
		File dir = Files.createTempDirectory("persist").toFile();
		File data = new File(dir, "data");
		File settings = new File(dir, "settings.xml");
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		HostJvm host = HostJvm.start(port);
		try {
			Files.writeString(settings.toPath(), "<console><jdp_address>239.255.12.38</jdp_address><persistence_path>" + data
					+ "</persistence_path><persist_cpu>true</persist_cpu><persist_heap>true</persist_heap>"
					+ "<browser_model_root><folder_node><connection><servername>127.0.0.1</servername><port>" + port
					+ "</port></connection></folder_node></browser_model_root></console>");
			Process console = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "-Duser.home=" + dir, ConsoleLauncher.class.getName(),
					"-settings", settings.getPath(), "-connectall", "-uptime", "5").redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectErrorStream(true).start();
			assertEquals(0, console.waitFor());
			File cpuFile = new File(data, "127_0_0_1_" + port + "/" + CpuLoadAspect.class.getName() + ".data");
			assertTrue(cpuFile.length() > 128);
			assertEquals(0, (cpuFile.length() - 128) % 16);
			assertTrue(new File(cpuFile.getParentFile(), UsedHeapPercentageAspect.class.getName() + ".data").length() > 128);

			// the restarted console reads the saved settings, and the historical view its aspects
			Settings.getInstance().initialize(settings.getPath());
			ConsoleLauncher.setConsole(HeadlessConsole.getInstance());
			HeadlessConsole.main(new String[0]);
			assertTrue(AspectStorageManager.getPersistenceEnabled(CpuLoadAspect.class));
			ConnectorModel connector = (ConnectorModel) ConsoleModel.getInstance().getBrowserModel().iterator().next();
			List cpu = AspectFactory.getAspect(CpuLoadAspect.class, connector).getAspectEvents(0, Long.MAX_VALUE);
			assertEquals((cpuFile.length() - 128) / 16, cpu.size());
			assertTrue(cpu.toString(), holds(cpu, Double.class));
			assertNull(((AspectEvent) cpu.get(cpu.size() - 1)).getValue());
			List heap = AspectFactory.getAspect(UsedHeapPercentageAspect.class, connector).getAspectEvents(0, Long.MAX_VALUE);
			assertTrue(heap.toString(), holds(heap, Long.class));
			// reading the first event first takes nothing from the whole list
			Aspect cpuAspect = AspectFactory.getAspect(CpuLoadAspect.class, connector);
			cpuAspect.getFirstAspectEvent();
			assertEquals(cpu.size(), cpuAspect.getAllAspectEvents().size());

			AspectStorageManager.clearAllAspectLogFiles();
			assertEquals(0, data.list().length);

			// a file holding a single record is found by a range read
			ConnectorModel single = ConsoleModel.getInstance().createConnectorModel();
			single.setServerName("127.0.0.1");
			single.setPort(1);
			AbstractCoreAspect once = (AbstractCoreAspect) AspectFactory.getAspect(CpuLoadAspect.class, single);
			once.onCoreDataChange(1000, "10.0");
			((PersistingAspectStorage) once.getAspectStorage()).closeAspectFile();
			assertEquals(1, once.getAspectEvents(0, Long.MAX_VALUE).size());
		} finally {
			host.stop();
		}
	}
}

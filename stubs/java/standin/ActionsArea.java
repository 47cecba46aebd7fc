// Part of the stand-in JVM of stubs/ (a plain stand-in for the monitored JVM's management server).
package standin;

import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.time.Duration;

import javax.management.ObjectName;

import jdk.jfr.Configuration;
import jdk.jfr.Recording;
import jdk.jfr.RecordingState;

/**
 * The user actions' codes: CTRB prints a thread dump of this JVM to its own standard output, as a
 * break would; SJRA starts a flight recording of this JVM of the asked length into the asked file
 * ("seconds#file[#nonative]", nonative ignored), refusing when one is running; EJRA stops the
 * running one and answers whether there was one.
 */
public class ActionsArea implements Area {

	/** The recording last started by SJRA, or null. */
	private Recording m_recording;

	public Boolean command(String code, String arg) throws Exception {
		if ("CTRB".equals(code)) {
			String dump = (String) ManagementFactory.getPlatformMBeanServer().invoke(
					new ObjectName("com.sun.management:type=DiagnosticCommand"), "threadPrint",
					new Object[] { new String[0] }, new String[] { String[].class.getName() });
			System.out.println(dump);
			System.out.flush();
			return Boolean.TRUE;
		}
		if ("SJRA".equals(code)) {
			return Boolean.valueOf(startRecording(arg));
		}
		if ("EJRA".equals(code)) {
			return Boolean.valueOf(stopRecording());
		}
		return null;
	}

	public String query(String code, String arg) {
		return null;
	}

	public Sampler subscribe(String code, String arg) {
		return null;
	}

	private synchronized boolean startRecording(String arg) throws Exception {
		if (isRunning()) {
			return false;
		}
		String[] parts = arg.split("#");
		if (parts.length < 2 || parts[1].length() == 0) {
			throw new IllegalArgumentException("Expected seconds#file, got " + arg);
		}
		long seconds = Long.parseLong(parts[0].trim());
		if (m_recording != null) {
			m_recording.close();
		}
		Recording recording = new Recording(Configuration.getConfiguration("default"));
		recording.setName("SJRA");
		recording.setDuration(Duration.ofSeconds(seconds));
		recording.setDestination(Paths.get(parts[1]));
		recording.start();
		m_recording = recording;
		return true;
	}

	private synchronized boolean stopRecording() {
		if (!isRunning()) {
			return false;
		}
		boolean stopped = m_recording.stop();
		m_recording.close();
		m_recording = null;
		return stopped;
	}

	private boolean isRunning() {
		return m_recording != null && (m_recording.getState() == RecordingState.RUNNING
				|| m_recording.getState() == RecordingState.DELAYED);
	}
}

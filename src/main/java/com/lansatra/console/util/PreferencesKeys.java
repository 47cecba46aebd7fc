/*
 * Holds the preference keys and their default values as interface constants, each fixed once when
 * the interface is initialized. Every PROPERTY_ key names a stored setting, and the DEFAULT_
 * constants supply its initial string value.
 */
package com.lansatra.console.util;

import java.io.File;

/**
 * Defines all string keys used for storing and loading preferencies
 */
public interface PreferencesKeys {

	/**
	 * Built from the user.home system property, so a home of /home/u gives
	 * /home/u/.ManagementConsole/ on a system whose separator is a slash; the trailing separator
	 * lets names be appended directly.
	 */
	public static final String CONSOLE_HOME_DIR = System.getProperty("user.home") + File.separator
			+ ".ManagementConsole" + File.separator;
	public static final String DATA_BASEDIR = CONSOLE_HOME_DIR + "data" + File.separator;

	public static final String PROPERTY_SMTP_SERVER = "com.lansatra.console.preferences.smtpserver";
	public static final String PROPERTY_EMAIL = "com.lansatra.console.preferences.email";
	public static final String PROPERTY_MODUS_OPERANDI = "com.lansatra.console.preferences.expert_mode";
	public static final String PROPERTY_LOG_FILE = "com.lansatra.console.preferences.log_file";
	public static final String PROPERTY_PERSISTENCE_PATH = "com.lansatra.console.preferences.persistence_path";
	public static final String PROPERTY_CPU_PERSISTENCE_ENABLED = "com.lansatra.console.preferences.cpu_persistence_enabled";
	public static final String PROPERTY_GC_PERSISTENCE_ENABLED = "com.lansatra.console.preferences.gc_persistence_enabled";
	public static final String PROPERTY_HEAP_PERSISTENCE_ENABLED = "com.lansatra.console.preferences.heap_persistence_enabled";
	public static final String PROPERTY_SOCKET_TIMEOUT = "com.lansatra.console.preferences.socket_timeout";
	public static final String PROPERTY_RMP_REPLY_TIMEOUT = "com.lansatra.console.preferences.rmp_reply_timeout";
	public static final String PROPERTY_JDP_PORT = "com.lansatra.console.preferences.jdp.port";
	public static final String PROPERTY_JDP_ADDRESS = "com.lansatra.console.preferences.jdp.address";
	public static final String PROPERTY_UPDATE_INTERVAL = "com.lansatra.console.preferences.updateinterval";
	public static final String PROPERTY_GRAPHICS_ANTIALIASING = "com.lansatra.console.preferences.graphics_antialiasing";

	/**
	 * Every default is a string, numbers and booleans included, so readers must parse values such
	 * as "15000" or "false" themselves.
	 */
	public static final String DEFAULT_VALUE_SMTP_SERVER = "mail.example.com";
	public static final String DEFAULT_VALUE_EMAIL = "email@example.com";
	public static final String DEFAULT_VALUE_MODUS_OPERANDI = "administrator";
	public static final String DEFAULT_VALUE_LOG_FILE = "default.log";
	public static final String DEFAULT_PERSISTENCE_PATH = DATA_BASEDIR;
	public static final String DEFAULT_CPU_PERSISTENCE_ENABLED = "false";
	public static final String DEFAULT_GC_PERSISTENCE_ENABLED = "false";
	public static final String DEFAULT_HEAP_PERSISTENCE_ENABLED = "false";
	public static final String DEFAULT_SOCKET_TIMEOUT = "15000";
	public static final String DEFAULT_RMP_REPLY_TIMEOUT = "10000";
	/**
	 * Antialiasing defaults to "true" when os.name contains "windows" in any case, and also when
	 * os.name is unset, because the lookup falls back to "windows".
	 */
	public static final String DEFAULT_GRAPHICS_ANTIALIASING =
		System.getProperty("os.name", "windows").toLowerCase().indexOf("windows") >= 0
			? "true"
			: "false";

}

/*
 * Holds one shared DOM document of console settings, loaded from an XML file and written back on
 * request. getDocument loads the default file the first time it is needed, and getSetting reads
 * named values from the document's root element through XmlToolkit. saveToFile writes a
 * caller-supplied document to the file name recorded by the last successful initialize, creating
 * its parent directory first. Because that name is set only by initialize, whether called directly
 * or through getDocument, a load must happen before any save.
 */
package com.lansatra.console.util;

import com.lansatra.common.util.Debug;
import com.lansatra.console.application.ConsoleLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class is responsible for providing access to
 * values in the console settings file.
 *
 */
public class Settings {
	/**
	 * The launcher version is part of the file name, so each console version reads and writes its
	 * own settings file.
	 */
	public static final String DEFAULT_SETTINGS_FILE_NAME = PreferencesKeys.CONSOLE_HOME_DIR + "consolesettings."+ConsoleLauncher.getVersion()+".xml";
	
	/**
	 * Element names and values shared by the code that builds and reads the settings document.
	 * Renaming one means values stored in existing files under the old name are no longer found.
	 */
	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";
	public static final String ROOT = "console";
	public static final String CORE_ASPECT_UPDATE_INTERVAL = "core_update_interval";
	public static final String JDP_ADDRESS = "jdp_address";
	public static final String JDP_PORT = "jdp_port";
    public static final String TOOLBAR = "toolbar";
    public static final String STATUSBAR = "statusbar";
    public static final String SMTP_SERVER = "smtp_server";
    public static final String EMAIL = "email";
    public static final String PERSISTENCE_PATH = "persistence_path";
    public static final String PERSIST_HEAP = "persist_heap";
    public static final String PERSIST_GC = "persist_gc";
    public static final String PERSIST_CPU = "persist_cpu";
    public static final String MAX_RECENT_CONNECTIONS = "max_recent_connections";


    //Server
	public static final String SERVERNAME = "servername";
	public static final String PORT = "port";
	public static final String CONNECTION_NAME = "connection_name";

	//Recent Connection
	public static final String CONNECTION = "connection";
	public static final String RECENT_CONNECTIONS = "recent_connections";


	//Browser
	public static final String BROWSER_MODEL_ROOT = "browser_model_root";
	public static final String BROWSER_CONNECTIONS_ROOT = "browser_connections";
	public static final String BROWSER_IGNORE_LIST_ROOT = "browser_ignore_list";
	public static final String BROWSER_FOLDER_NODE = "folder_node";
	public static final String BROWSER_FOLDER_NAME = "folder_name";
	public static final String BROWSER_FOLDER_EXPANDED = "is_expanded";


    //Notification Rules
    public static final String NOTIFICATION_RULE = "notification_rule";
    public static final String RULENAME = "rulename";
	public static final String TRIGGER = "trigger";
	public static final String TRIGGER_LIMIT_PERIOD = "trigger_limit_period";
	public static final String TRIGGER_SUSTAIN_TIME = "trigger_sustain_time";
	public static final String TRIGGER_ON_WHAT = "trigger_on_what";

	//Notification Types

	public static final String NOTIFICATION_TYPE_NAME = "notification_type_name";
	public static final String VALUE_EVALUATOR = "value_evaluator";
	public static final String VALUE_EVALUATOR_CLASS = "value_evaluator_class";
	public static final String MINVALUE = "minvalue";
	public static final String MAXVALUE = "maxvalue";
	public static final String NOTIFICATION_ACTION = "notification_action";
	public static final String NOTIFICATION_ACTION_CLASS = "notification_action_class";
	public static final String REGISTRY_ENTRY = "registry_entry";
	public static final String REGISTRY_ENTRY_CLASS = "entry_class";
	public static final String REGISTRY_ENTRY_EDITOR_CLASS = "entry_editor_class";
	public static final String REGISTRY_ENTRY_NAME = "entry_name";
	public static final String REGISTRY_ENTRY_DESCRIPTION ="entry_description";

	public static final String EMAIL_FROM = "email_from";
	public static final String EMAIL_TO = "email_to";
	public static final String EMAIL_CC = "email_cc";
	public static final String EMAIL_BCC = "email_bcc";

	public static final String CONSTRAINTS = "constraints";
	public static final String CONSTRAINT = "constraint";
	public static final String CONSTRAINT_CLASS = "constraint_class";
	public static final String DATE_FROM = "date_from";
	public static final String DATE_TO = "date_to";
	public static final String TIME_FROM = "time_from";
	public static final String TIME_TO = "time_to";
	public static final String VALID_WEEKDAYS = "valid_weekdays";

	public static final String NOTIFICATION = "notification";
	public static final String NOTIFICATION_ACTIONS = "notification_actions";
	public static final String NOTIFICATION_CONSTRAINTS = "notification_constraints";

    public static final String NOTIFICATION_RULES = "notification_rules";
	public static final String NOTIFICATION_RULE_LINK = "notification_rule_link";

	//Misc
	public static final String HIDE_DISCONNECTED = "hide_disconnected";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String WINDOW = "window";
	public static final String GRAPHICS_ANTIALIASING = "graphics_antialiasing";
	public static final String LOG_FILE = "log_file";
	public static final String SOCKET_TIMEOUT = "socket_timeout";
	public static final String RMP_REPLY_TIMEOUT = "rmp_reply_timeout";

	//Method profiler settings;
	public static final String MP_PROFILER = "profiler";
	public static final String MP_TEMPLATE = "template";
	public static final String MP_TEMPLATE_NAME = "template_name";
	public static final String MP_METHOD_IDENTIFIER = "method_identifier";
	public static final String MP_CLASS_NAME = "class_name";
	public static final String MP_METHOD_NAME = "method_name";
	public static final String MP_DESCRIPTOR = "descriptor";

	//Available modes
	public static final String AVAILABLE_MODES = "available_modes";
	public static final String MODE = "mode";

	//Modus operandi
	public static final String MODUS_OPERANDI = "modus_operandi";
	public static final String MO_ADMINISTRATOR = "administrator";
	public static final String MO_DEVELOPER = "developer";
	public static final String MO_JROCKIT_DEVELOPER = "jrockit";

	//Exceptions
	public static final String EX_COUNTED_EXCEPTIONS="counted_exceptions";
	public static final String EX_EXCEPTION="exception";
	public static final String EX_CLASS_NAME = "exception_class_name";
	public static final String EX_INCLUDE_SUBCLASSES = "include_subclasses";
	
	// DOM document
	private Document m_document;
	/**
	 * Set only after a load succeeds, so it always names the file the current document came from.
	 */
	private String m_settingsFileName;

	// Singleton instance
	private static final Settings m_settings = new Settings();

	/**
	 * The only instance is the eagerly created static one that getInstance returns, so every
	 * caller shares one document and file name.
	 */
	private Settings(){
	}

	public static final Settings getInstance() {
		return m_settings;
	}
	
	/**
	 * The document is loaded before either field is assigned. If loading throws, both fields keep
	 * their previous values.
	 */
	public void initialize(String settingsFileName) throws IOException, SAXException{
		m_document = loadSettingsDocument(settingsFileName);
		m_settingsFileName = settingsFileName;
	}
	
	/**
	 * getDocument returns null when the lazy load fails, and in that case the caller's default is
	 * returned instead of reaching XmlToolkit.
	 */
	public String getSetting(String settingName, String defaultValue) {
		Document doc = getDocument();
		if (doc == null) {
			return defaultValue;
		}
		return XmlToolkit.getSetting(doc.getDocumentElement(), settingName, defaultValue);
	}
	
	
	/**
	 * External general and parameter entities are switched off before the builder is created. If
	 * the factory rejects a feature, the exception is logged and a builder is still made. Null is
	 * returned only when the builder itself cannot be created.
	 */
	public DocumentBuilder getDocumentBuilder(){
		DocumentBuilder docBuilder = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities while parsing
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Debug.exception(e);
		}
		try {
			docBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Debug.exception(e);
		}
		return docBuilder;
	}
	
	/**
	 * While no document is held, each call retries loading the default file. Failures are printed
	 * rather than thrown, so callers must handle a null result.
	 */
	public Document getDocument(){
		if(m_document == null){
			try {
				initialize(DEFAULT_SETTINGS_FILE_NAME);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return m_document;
	}
	
	/**
	 * The document comes from XmlToolkit when the file is empty, otherwise from parsing the file.
	 * Parse errors surface as SAXException and read errors as IOException.
	 */
	private Document loadSettingsDocument(String settingsFileName) throws SAXException, IOException{
		Document doc = null;
		File settingsFile = new File(settingsFileName);
		// File.length() is 0 both for a missing file and for an empty one, so a first run with no
		// settings file starts from a new document instead of failing.
		if(settingsFile.length()==0){
			doc = XmlToolkit.createNewDocument();
		}else{
			// The stream is closed in the finally block even when parsing throws.
			InputStream in = new FileInputStream(settingsFile);
			try {
				doc = getDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		}
		return doc;
	}

	/**
	 * The whole file is overwritten with the given document, which need not be the one this
	 * instance loaded.
	 */
	public void saveToFile(Document doc) throws IOException{
		// The parent directory is created first, because FileOutputStream cannot open a file in a
		// directory that does not exist.
		createIfNotExists(new File(m_settingsFileName).getParent());
		OutputStream out = new FileOutputStream(m_settingsFileName);
		try {
			// A default OutputFormat is used, so no indentation or encoding options are set.
			XMLSerializer serializer = new XMLSerializer(out, new OutputFormat());
			serializer.serialize(doc);
			out.flush();
		} finally {
			out.close();
		}
	}
	
	/**
	 * A null directory means the file name had no parent part, as with a bare relative name, so
	 * there is nothing to create. The result of mkdirs is not checked, so a failure shows up only
	 * when the file is later opened.
	 */
	private static void createIfNotExists(String directory) {
		if (directory == null) {
			return;
		}
		File homedir = new File(directory);
		if (!homedir.isDirectory()) {
			homedir.mkdirs();
		}
	}
	
}

package com.lansatra.console.model;

import com.lansatra.console.application.PrefsToolkit;
import com.lansatra.console.aspect.impl.CpuLoadAspect;
import com.lansatra.console.aspect.impl.GcTimeAverageAspect;
import com.lansatra.console.aspect.impl.UsedHeapPercentageAspect;
import com.lansatra.console.aspect.storage.AspectStorageManager;
import com.lansatra.console.browser.BrowserSelectionModel;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.event.ExceptionEvent;
import com.lansatra.console.event.ExceptionListener;
import com.lansatra.console.jdp.JDPClient;
import com.lansatra.console.notification.NotificationTypeRegistry;
import com.lansatra.console.util.PreferencesKeys;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

/**
 * 
 * The ConsoleModel class is a model itself, for models.
 * Currently it handles Notification and Browser models.
 * <p>
 */
public final class ConsoleModel extends AbstractModel implements XmlEnabled {

	/**
	 * The single instance, created on the first call to getInstance and returned by every later
	 * call.
	 */
	private static ConsoleModel
		m_instance;
	
	private NotificationModel
		m_notificationModel;
	
	private NotificationTypeRegistry
		m_notificationTypeRegistry;
	
	private BrowserModel
		m_browserModel;
	
	private BrowserSelectionModel
		m_browserSelectionModel;
	
	/**
	 * One listener instance is shared by every sub model this class creates, so all their
	 * exceptions reach this model's own exception handler.
	 */
	private ConsoleModelExceptionListener
		m_subModelExceptionListener = new ConsoleModelExceptionListener();
	
	private JDPClient
		m_jdpClient;
	
	/**
	 * 
	 * The ConsoleModelExceptionListener is used in all exception
	 * handlers of the individual sub models.  When an exception 
	 * occurs in a sub model it is forwarded to the exception
	 * handler of this model.
	 *
	 */
	private class ConsoleModelExceptionListener implements ExceptionListener {
		public void handleException(ExceptionEvent e) {
			getExceptionHandler().handleException(e);
		}
	}
	
	/**
	 * 
	 * Singleton class, so do restrict access 
	 * to the constructor.
	 * <p>@jinfo purpose="Singleton class, so do restrict access to the constructor." </p>
	 */
	private ConsoleModel() {	
	}
	
	/**
	 * 
	 * Retrieve a handle to this class.
	 * <p>
	 * @return	ConsoleModel	The sole instance of the model.
	 * <p>@jinfo purpose="Retrieve a handle to this class." </p>
	 */
	public static ConsoleModel getInstance() {
		
		if( m_instance == null ) {
			m_instance = new ConsoleModel();
		}
		
		return m_instance;
	}
	
	private ConsoleModelExceptionListener getSubModelExceptionListener() {
		return m_subModelExceptionListener;
	}
	
	private void setNotificationModel(NotificationModel notificationModel) {
		m_notificationModel = notificationModel;
		// Runs only when the field is still null, so the shared listener is added to a given
		// notification model once.
		m_notificationModel.getExceptionHandler().addExceptionListener( getSubModelExceptionListener() );
    }
	
	/**
	 * 
	 * Creates a fresh instance of the ConnectorModel class, with this
	 * model listening to its exceptions.
	 * <p>
	 * @return ConnectorModel	A fresh copy of the ConnectorModel class.
     * <p>@jinfo purpose="Creates a fresh instance of the ConnectorModel class." </p>
	 */
	public ConnectorModel createConnectorModel() {

		ConnectorModel connectorModel = new ConnectorModel();
		// Each call returns a new model with the shared listener attached, so every connector
		// created here reports to this model.
		connectorModel.getExceptionHandler().addExceptionListener( getSubModelExceptionListener() );
		return connectorModel;
	}
	
	
	/**
	 * 
	 * A hint to which server it the ConnectorModel instance is trying
	 * to reach provided.
	 * <p>
	 * @param	String	serverName	The host where the sought Agent is running.
	 * @param	int		port		The port of the sought Agent.
	 * @return	ConnectorModel		An instance to the ConnectorModel class.
	 * <p>@jinfo purpose="A hint to which server it the ConnectorModel instance is trying to reach provided." </p>
	 */
	public ConnectorModel createConnectorModel(String serverName, int port) {
		
		// Goes through the no-argument overload so the exception listener is attached before the
		// server name and port are set.
		ConnectorModel connectorModel = createConnectorModel();
		
		connectorModel.setServerName(serverName);
		connectorModel.setPort( port );
		return connectorModel;
	}
	

	
	/**
	 * This state model is a 'unique' state model
	 */
	public NotificationModel getNotificationModel() {	
		
		if( m_notificationModel == null) {
			// Built on first access and then reused, so every caller shares one notification
			// model.
			setNotificationModel(new NotificationModel(this));
		}
		
		return m_notificationModel;
	}
	
	/**
	 * This state model is a 'unique' state model
	 */
	public NotificationTypeRegistry getNotificationTypeRegistry() {	
		
		if( m_notificationTypeRegistry == null) {
			m_notificationTypeRegistry = new NotificationTypeRegistry();
		}
		
		return m_notificationTypeRegistry;
	}
	
	
	/**
	 * The browser model, created lazily on first access and
	 * sharing the browser selection model.
	 */
	public BrowserModel getBrowserModel() {
		
		if( m_browserModel == null ) {
			// Uses the getter rather than the field so the selection model exists first and is the
			// same instance getBrowserSelectionModel returns.
			m_browserModel = new BrowserModel(getBrowserSelectionModel());
		}
		
		return m_browserModel;
	}
	
	/**
	 * The browser selection model, created lazily on first access.
	 */
	public BrowserSelectionModel getBrowserSelectionModel() {
		
		if( m_browserSelectionModel == null ) {
			m_browserSelectionModel = new BrowserSelectionModel();
		}
		
		return m_browserSelectionModel;
	}
	
	
	
	/**
	 * The JDPClient can be used to query for MBeanServers 
	 * which are employing JDP.
	 * <p>
	 * @return	JDPClient	The currently used instance of the JDPClient class.
	 * <p>@jinfo purpose="The JDPClient can be used to query for MBeanServers which are employing JDP." </p>
	 */
	public JDPClient getJDPClient() {
		
		// The client and its polling thread are created only on the first call; later calls return
		// the already running client.
		if( m_jdpClient == null ) {
			
			m_jdpClient = new JDPClient();
			// The listener is registered before the thread starts, so exceptions from the first
			// poll are forwarded too.
			m_jdpClient.getExceptionHandler().addExceptionListener( getSubModelExceptionListener() );
			
			// Handling the polling in a seperate thread
			Thread t = new Thread(m_jdpClient, "[Console] JDP Client");			
			t.start();
		}
		
		return m_jdpClient;
	}
	
	/**
	 * 
	 * Declares all properties and values which should be persistent at 
	 * application shutdown and between sessions.
	 * <p>@jinfo purpose="Declares all properties and values which should be persistent at application shutdown and between sessions." </p>
	 */
	public void exportToXml(Element parentNode) {
		
		// Each entry pairs an XML name, a system property key and a default; initializeFromXml
		// must use the same names and keys to read them back.
		PrefsToolkit.savePropertyToXml(parentNode, "persistence_path", 
			"com.lansatra.console.preferences.persistence_path",
			PreferencesKeys.DEFAULT_PERSISTENCE_PATH );
        PrefsToolkit.savePropertyToXml(parentNode, "persist_cpu",
			"com.lansatra.console.preferences.cpu_persistence_enabled",
            "false");
        PrefsToolkit.savePropertyToXml(parentNode, "persist_gc",
			"com.lansatra.console.preferences.gc_persistence_enabled",
			"false");
        PrefsToolkit.savePropertyToXml(parentNode, "persist_heap",
			"com.lansatra.console.preferences.heap_persistence_enabled",
            "false");        
        PrefsToolkit.savePropertyToXml(parentNode, "socket_timeout", 
			"com.lansatra.console.preferences.socket_timeout",
			"15000" );
        PrefsToolkit.savePropertyToXml(parentNode, "rmp_reply_timeout", 
			"com.lansatra.console.preferences.rmp_reply_timeout",
			"10000" );
        
		getNotificationModel().exportToXml( XmlToolkit.getElement(parentNode, "notification") );
		
		// The browser model gets the parent node itself, while initializeFromXml reads it from the
		// browser_model_root child.
		getBrowserModel().exportToXml(parentNode);
	}
	
	public void initializeFromXml(Element rootNode) {
		
		PrefsToolkit.loadXmlToProperty( rootNode, "persistence_path", 
			"com.lansatra.console.preferences.persistence_path", 
			PreferencesKeys.DEFAULT_PERSISTENCE_PATH );
        PrefsToolkit.loadXmlToProperty( rootNode, "persist_cpu", 
            "com.lansatra.console.preferences.cpu_persistence_enabled",
            "false" );
        // The property has to be loaded from XML before this line reads it. Boolean.valueOf gives
        // false for null or any text other than "true", ignoring case.
        AspectStorageManager.setPersistenceEnabled(
            CpuLoadAspect.class, Boolean.valueOf(System.getProperty("com.lansatra.console.preferences.cpu_persistence_enabled")));
        PrefsToolkit.loadXmlToProperty( rootNode, "persist_gc", 
	        "com.lansatra.console.preferences.gc_persistence_enabled",
        	"false" );
        AspectStorageManager.setPersistenceEnabled(
            GcTimeAverageAspect.class, Boolean.valueOf(System.getProperty("com.lansatra.console.preferences.gc_persistence_enabled")));
        PrefsToolkit.loadXmlToProperty( rootNode, "persist_heap", 
            "com.lansatra.console.preferences.heap_persistence_enabled",
            "false" );
        AspectStorageManager.setPersistenceEnabled(
            UsedHeapPercentageAspect.class, Boolean.valueOf(System.getProperty("com.lansatra.console.preferences.heap_persistence_enabled")));
        PrefsToolkit.loadXmlToProperty( rootNode, "socket_timeout", 
			"com.lansatra.console.preferences.socket_timeout", "15000" );
        PrefsToolkit.loadXmlToProperty( rootNode, "rmp_reply_timeout", 
            "com.lansatra.console.preferences.rmp_reply_timeout",
            "10000" );
        
		// Sub models are restored after the preference properties are loaded.
		getNotificationModel().initializeFromXml( XmlToolkit.getElement(rootNode, "notification") );
        getBrowserModel().initializeFromXml( XmlToolkit.getElement(rootNode, "browser_model_root") );
	}
}

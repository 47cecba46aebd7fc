package com.lansatra.console.connection;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.Print;
import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.exceptioncount.ExceptionIdentifier;
import com.lansatra.console.model.AbstractModel;
import com.lansatra.console.model.NotificationModel;
import com.lansatra.console.notification.NotificationRule;
import com.lansatra.console.notification.NotificationRuleBag;
import com.lansatra.console.notification.NotificationType;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This type represents a connection to a jvm server process. Associated with a
 * connector model is a list of aspects. Each aspect represents a piece of data
 * displayed in the gui presentation. Each time an aspect has changed a change
 * event is triggered.
 */
public class ConnectorModel extends AbstractModel
	implements XmlEnabled, RmpErrorHandler {
	private String m_serverName;
	private int m_port;
	private long m_startTime = -1;
	private String m_name;
	private RmpConnection m_connection;
	private CoreAspectDispatcher m_coreAspectDispatcher;
	private Map m_extendedAspectsMap = new HashMap();
	private List m_exceptionCountEntries = new ArrayList();
	private Map m_aspectsMap = new HashMap();
	private NotificationRuleBag m_ruleBag = new NotificationRuleBag();
	//When the connection is lost, connection will be null thus
	//not giving access to any timestamp.
	//Therefore I need to save it in this variable.
	private long m_savedLatestTimestamp = -1;

	/**
	 * Creates a new empty connectorModel.
	 */
	public ConnectorModel() {
		// The dispatcher registers itself as a change listener on this model, so every later
		// fireStateChanged reaches it. It has to exist before any state change can fire.
		m_coreAspectDispatcher = new CoreAspectDispatcher(this);
	}

	/**
	 * Creates a new ConnectorModel with given name and port.
	 */
	public ConnectorModel(String serverName, int port) {
		// this() runs first so the dispatcher is listening before the port and server name are
		// set.
		this();
		setPort(port);
		setServerName(serverName);
	}

	/**
	 * Returns a list of all notification rules that have been
	 * registered with this connection.
	 */
	public List getAllRegisteredRules() {
		return getRuleBag().getAllRegisteredRules();
	}
	
	/**
	 * Method for getting an aspect from this model.
	 *  
	 * @param aspectClass the aspect that should be fetched.
	 * @return the aspect corresponding with the class given as argument.
	 */
	public Aspect getAspect(Class aspectClass) {
		return (Aspect) m_aspectsMap.get(aspectClass);
	}

	/**
	 * Method for getting all the aspects associated with this model.
	 * 
	 * @return a Collection consisting of all the aspects that have
	 * 			been registered with this model.
	 */	
	public Collection getAspects() {
		return m_aspectsMap.values();
	}

	/**
	 * gets the "compact" name of the connector.
	 * The compact name is the server name and the port separated
	 * by a colon.
	 *
	 * Compare this to {@link #getName()} which, unless a custom name
	 * has been set, will return the server name alone if the port
	 * number is 7090.
	 */
	public String getCompactName() {
		return getServerName() + ":" + getPort();
	}

	/**
	 * Returns true if the connection is open.
	 * Note, if the connection has been lost. this method will return false
	 * compare {@link #isConnectionLost()}
	 */
	public boolean isConnected() {
		return m_connection != null && m_connection.isOpen();
	}
	
	/**
	 * We will only know that the connection has been lost if we have
	 * had a connection and the connection field isn't reset to null.
	 * 
	 * @return true if we have had a working connection that disappeared.
	 */
	public boolean isConnectionLost() {
		// disconnect() sets m_connection to null, so a deliberate disconnect never counts as lost.
		// Only a closed connection that is still held and has recorded an error does.
		return m_connection != null && !m_connection.isOpen() &&
            m_connection.errorHasOccurred();
	}
	
	/**
	 * gets the coreAspectDispatcher for this model.
	 * 
	 * @return the core aspect dispatcher for this model.
	 */
	public CoreAspectDispatcher getCoreAspectDispatcher()
	{
		return m_coreAspectDispatcher;
	}
    
	/**
	 * During an update from Jrockit, all aspects will be updated with
	 * the same timestamp.
	 * 
	 * @return latest timestamp from notifications.
	 */
	public long getLatestTimestamp(){
        // The live connection's timestamp wins. Without one, the value saved by connect() or
        // disconnect() is returned, which is -1 if there has never been a connection.
        if(m_connection != null)
            return m_connection.getLatestTimestamp();
        return m_savedLatestTimestamp;
    }
    
	/**
	 * Set a custom name to this connection.
	 * A state change is only fired if a name has been set before.
	 */
	public void setName(String name) {
    	// The first assignment is silent, for example when importing from XML. getName() caches a
    	// derived name in m_name, so once it has been called, every setName fires a state change.
    	if (m_name != null) {
    		m_name = name;
    		fireStateChanged();
    	} else {
    		m_name = name;
    	}
    }
    
	/**
	 * gets connector name. If no name has been set previously a name
	 * will be picked.
	 * If port number is 7090 the servername will function as name. If
	 * not the {@link #getCompactName()} will be used as name.
	 *
	 */
	public String getName() {
		// The derived name is cached on first use, so later setServerName or setPort calls do not
		// change it. For example, "host" with port 8000 gives "host:8000", while "host" with port
		// 7090 gives "host".
		if (m_name == null) {
			if (getPort() != 7090) {
				m_name = getCompactName();
			} else {
				m_name = getServerName();
			}
		}
		return m_name;
    }
    
	/**
	 * sets the port of the connection.
	 */
	public void setPort(int port) {
		m_port = port;
	}
	
	/**
	 * gets the port that we are or will be working on.
	 */
	public int getPort() {
		return m_port;
	}
	
	/**
	 * Method for finding out if a rule has been registered with
	 * this connector.
	 * 
	 * @param rule the rule being questioned about.
	 * @return true if rule is contained in this connector.
	 */
	public boolean isRegistered(NotificationRule rule)
	{
		return getRuleBag().contains(rule);
	}
	
	/**
	 * Returns the rules registered with this connector for the given
	 * notification type.
	 */
	public List getRegisteredRulesFor(NotificationType type)
	{
		return getRuleBag().getRegisteredRulesFor(type);
	}
    
	/**
	 * sets servername.
	 */
	public void setServerName(String serverName) {
		m_serverName = serverName;
	}
	
	/**
	 * gets servername.
	 */
	public String getServerName() {
		return m_serverName;
	}
	
	/**
	 * gets starttime of connection.
	 * 
	 * @return if the connection hasn't been started, StartTime will be -1.
	 */
	public long getStartTime() {
		return m_startTime;
	}
	
	/**
	 * connects to jrockit with previously known information.
	 * 
	 * @throws JRockitConnectionException when we can't connect.
	 */
	public void connect() throws JRockitConnectionException {
		// Preconditions: a server name must be set and the port must be non-zero.
		Assertion.assertNotNull(getServerName());
		Assertion.assertTrue(getPort() != 0);
		// An open connection is reused as it is, and no state change is fired.
		if (isConnected()) {
			return;
		}
		// A stale connection, such as one that was lost, is closed before it is replaced and its
		// last timestamp is kept.
		if (m_connection != null) {
			m_connection.close();
			m_savedLatestTimestamp = m_connection.getLatestTimestamp();
		}
		// If the RmpConnection constructor throws, m_connection, the start time and the listeners
		// are all left unchanged.
		m_connection =
			new RmpConnection(
				getServerName(),
				getPort(),
				getCoreAspectDispatcher(),
				this);
		setStartTime(System.currentTimeMillis());
		// This fires after m_connection is assigned, so the dispatcher sees isConnected() as true
		// and resubscribes its core aspects.
		fireStateChanged();		
	}
	
	/**
	 * connects to jrockit.
	 * 
	 * @throws JRockitConnectionException if connection can't be connected to jrockit. 
	 */
	public void connect(String serverName, int port)
		throws JRockitConnectionException {
		setServerName(serverName);
		setPort(port);
		connect();
	}
	/**
	 * creates a identifier which defined is unique for the connection, for 
	 * use in subscription requests to JRockit.
	 * if no connection exists, 0 will be returned. 
	 * 
	 * @returns a id defined is unique for this connectormodel is returned.
	 * If no connection exists, 0 will be returned.
	 */
	public long createNewSubscriptionID(){
		// Without a connection the id is 0.
		if(m_connection == null)
			return 0;
		return m_connection.getNextId();
	}
	
	/**
	 * Disconnect from jrockit, will not remove connector from list.
	 */
	public void disconnect() {
		if (m_connection == null) {
			return;
		}
        // The timestamp is saved before the connection is dropped so getLatestTimestamp() keeps
        // returning it. The state change then lets the dispatcher push null values, stamped with
        // that time, to its core aspects.
        m_savedLatestTimestamp = m_connection.getLatestTimestamp();
		m_connection.close();
		m_connection = null;
		fireStateChanged();
	}
	
	/**
	 * export settings of a connector to a xml-element.
	 */
	public void exportToXml(Element parentNode) {
		// These element names must match those read back in initializeFromXml.
		Element connectionNode =
			XmlToolkit.addChildElement(parentNode, "connection");
		XmlToolkit.setSetting(
			connectionNode,
			"servername",
			getServerName());
		XmlToolkit.setSetting(
			connectionNode,
			"port",
			Integer.toString(getPort()));
		XmlToolkit.setSetting(
			connectionNode,
			"connection_name",
			getName());

		// Export the notification rules
		Iterator iter = getAllRegisteredRules().iterator();
		while (iter.hasNext()) {
			NotificationRule rule = (NotificationRule) iter.next();
			rule.exportLink(connectionNode);
		}
		// export exceptions that we want to keep track off in the host vm
		if (getExceptionCountEntries() != null) {
			Element countNode =
				XmlToolkit.addChildElement(
					connectionNode,
					"counted_exceptions");
			for (int i = 0; i < getExceptionCountEntries().size(); i++) {
				ExceptionIdentifier exception =
					(ExceptionIdentifier) getExceptionCountEntries().get(i);
				exception.exportToXml(countNode);
			}
		}
	}
	
	/**
	 * Error that this handler needs to handle.
	 * 
	 * @param e Exception that occurred.
	 */
    public void handleRmpException(Exception e){
		// The state change fires before the exception is reported, so listeners already see the
		// lost connection.
		fireStateChanged();
		getExceptionHandler().handleException(this, e);
	}
	
	/**
	 * import connector from xml, the connector is given name as
	 * specified in xml-document.
	 */
	public void initializeFromXml(Element connectionNode) {
		Element serverNode =
			XmlToolkit.getElement(connectionNode, "servername");
		Element portNode = XmlToolkit.getElement(connectionNode, "port");
		Element nameNode =
			XmlToolkit.getElement(connectionNode, "connection_name");
		setServerName(XmlToolkit.getStringValue(serverNode));
		// A port that is not numeric makes Integer.parseInt throw NumberFormatException.
		setPort(Integer.parseInt(XmlToolkit.getStringValue(portNode)));
		// On a model with no name yet, this assignment fires no state change.
		setName(XmlToolkit.getStringValue(nameNode));
		// register the linked rules with this connector
		NodeList ruleList =
			connectionNode.getElementsByTagName("notification_rule_link");
		for (int i = 0; i < ruleList.getLength(); i++) {
			// Rules are looked up by name through NotificationModel and registered with this
			// connector.
			NotificationModel.registerRuleByName(XmlToolkit
				.getStringValue((Element) ruleList.item(i)), this);
		}
		Element countNode =
			XmlToolkit.getElement(connectionNode, "counted_exceptions");
		NodeList exceptionList = countNode.getElementsByTagName("exception"); 
		// Entries are appended to the existing list, so importing the same element twice
		// duplicates them.
		for (int i = 0; i < exceptionList.getLength(); i++) {
			ExceptionIdentifier exception = new ExceptionIdentifier();
			exception.initializeFromXml((Element) exceptionList.item(i));
			getExceptionCountEntries().add(exception);
		}
	}
	
	/**
	 * With this method aspects can be associated with this model. I.e. from
	 * this model it is possible to getData from aspects registered through this
	 * method.
	 *
	 * @param aspectClass the class type of the aspect.
	 * @param aspect the aspect that is registered.
	 */
	public void registerAspect(Class aspectClass, Aspect aspect) {
		// There is one aspect per class, and registering the same class again replaces the earlier
		// aspect.
		m_aspectsMap.put(aspectClass, aspect);
	}
	
	/**
	 * registers a notification rule with this connection model.
	 * Rules handled by the aspect has to be treated seperately
	 * (for a proper overview see {@link NotificationRule NotificationRule}.
	 *  
	 * @param rule the rule to be registered.
	 */
	public void registerNotificationRule(NotificationRule rule) {
		// The rule goes into the bag and also becomes a change listener on the aspect for its
		// notification type. unregisterNotificationRule undoes both steps.
		getRuleBag().registerNotificationRule(rule);
		AspectFactory
			.getAspect(
				rule.getTrigger().getNotificationType().getAspectClass(),
				this)
			.addAspectChangeListener(rule);
	}
	
	/**
	 * sends a command to jrockit.
	 */
	public boolean sendCommand(String command, String argument)
		throws JRockitConnectionException {
		// Only a null connection is rejected here. A closed but still-held connection passes the
		// call on.
		if (m_connection == null) {
			throw new JRockitConnectionException("Not connected");
		}
		return m_connection.sendCommand(command, argument);
	}
	
	/**
	 * sends a query to jrockit.
	 */
	public String sendQuery(String query) throws JRockitConnectionException {
		if (m_connection == null) {
			throw new JRockitConnectionException("Not connected");
		}
		return m_connection.sendQuery(query);
	}
	
	/**
	 * Method for starting a subscription
	 *
	 * @throws JRockitConnectionException if not connected.
	 */
	public boolean sendSubscribe(
		long subscriptionID,
		String aspectData,
		int updateInterval,
		boolean forceUpdate)
		throws JRockitConnectionException {
		if (m_connection == null) {
			throw new JRockitConnectionException("Not connected");
		}
		return m_connection.sendSubscribe(
			subscriptionID,
			aspectData,
			updateInterval,
			forceUpdate);
	}
	
	/**
	 * sends a command to JRockit to stop subscription on a aspect.
	 */
	public boolean sendUnsubscribe(String aspectName) throws JRockitConnectionException {
		if (m_connection == null) {
			throw new JRockitConnectionException("Not connected");
		}
		return m_connection.sendUnsubscribe(aspectName);
	}
	
	/**
	 * Method for removing a notification rule.
	 * 
	 * @param rule the rule that will be removed.
	 */
	public void unregisterNotificationRule(NotificationRule rule) {
		AspectFactory
			.getAspect(
				rule.getTrigger().getNotificationType().getAspectClass(),
				this)
			.removeAspectChangeListener(rule);
		getRuleBag().unregisterNotificationRule(rule);
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes any connection still held when the model is collected.
		disconnect();
	}
	private NotificationRuleBag getRuleBag() {
		return m_ruleBag;
	}
	/**
	 * Method for retrieving the list of exceptions currently
	 * registered in the jvmhost. 
	 * 
	 * @return list of the exceptions currently counted on by
	 * 			the jvm host.
	 */
	public List getExceptionCountEntries() {
		return m_exceptionCountEntries;
	}
	
	private void setStartTime(long startTime) {
		m_startTime = startTime;
	}

	/**
	 * gets System msgs from the RMP.
	 * Msg will be forwared to GUIManager. 
	 */
	public void handleSystemMessage(String msg) {
		// A headless console has no window to show it in, so there it is logged.
		if (ConsoleLauncher.getConsole() != null && ConsoleLauncher.getConsole().isHeadless()) {
			Print.warning("System message received from " + getName() + ":\n" + msg);
		} else {
			ManagementConsole.getInstance().getGUIManager().handleSystemMessage(
				msg);
		}
		// Forwards the message to the GUI, then notifies listeners such as the dispatcher.
		fireStateChanged();
	}
	/**
	 * compares the content of the variables servername and port with
	 * a specified connector.
	 * @return true if the content of servername and port is equal to 
	 * the content of the specified connector, else false.
	 */
	public boolean equivalent(ConnectorModel connectorModel) {
		// Server names compare ignoring case and ports must be equal. This model's server name
		// must not be null.
		return (
			(this
				.getServerName()
				.equalsIgnoreCase(connectorModel.getServerName()))
				&& (this.getPort() == connectorModel.getPort()));
	}

}

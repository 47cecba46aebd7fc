package com.lansatra.console.aspect;

import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;

/**
 * Core classes extend this class to implement the Aspect interface
 * with JRMPConnection specific functionality.
 * @see Aspect
 * @see CoreAspect
 * 
 */
public abstract class AbstractCoreAspect extends AbstractAspect implements CoreAspect, StoppableAspect {
    
    //Default update interval
    public static final int DEFAULT_CORE_UPDATE_INTERVAL = 800;
    
    //Minimum update interval
    public static final int MINIMUM_UPDATE_INTERVAL = 400;
     
    /**
     * Base for aspects fed by the core dispatcher with raw strings, which the parser turns into
     * values.
     */
    private final String m_rmpName;
    private final String m_rmpArgument;
    private final CoreDataParser m_rmpParser;
    private boolean m_isUpdating;

    private static int m_defaultUpdateInterval;
    
	static {
			// The system property sets the startup default. A non-numeric value falls back to 800,
			// and this path does not round or clamp it.
			try {
				m_defaultUpdateInterval = Integer.parseInt(System.getProperty("com.lansatra.console.preferences.updateinterval", String.valueOf(DEFAULT_CORE_UPDATE_INTERVAL)));
			} catch (NumberFormatException nfe){
				m_defaultUpdateInterval = DEFAULT_CORE_UPDATE_INTERVAL;
			}
	}
    
	/**
	 * Constructor
	 * @param connectorModel - the ConnectorModel associated to this CoreAspect
	 */	
	public AbstractCoreAspect(ConnectorModel connectorModel, AspectStorage aspectStorage,
                              CoreDataParser rmpParser, String rmpName,
                              String rmpArgument, boolean isUpdating) {
        super(connectorModel, aspectStorage);
        m_rmpName = rmpName;
        m_rmpArgument = rmpArgument;
        m_rmpParser = rmpParser;
        m_isUpdating = isUpdating;
        if (isUpdating) {
            // If subscribing fails, the failure is reported and m_isUpdating is cleared.
            if (!connectorModel.getCoreAspectDispatcher().addListener(this)) {
                m_isUpdating = false;
                ConsoleModel.getInstance().getExceptionHandler().handleException(this, new Exception("Error occured while trying to subscribe to data from JRockit on aspect: "+rmpName));
            }
        }
    }

    /**
	 * Constructor
	 * @param connectorModel - the ConnectorModel associated to this CoreAspect
	 */	
    public AbstractCoreAspect(ConnectorModel connectorModel, AspectStorage aspectStorage, CoreDataParser rmpParser, String rmpName) {
        this(connectorModel, aspectStorage, rmpParser, rmpName, "", true);
    }

    /**
     * Unsubscribes from the dispatcher when the aspect is collected.
     */
    protected void finalize() throws Throwable {
    	super.finalize();
        //deal with that the aspect no longer exist in the jrmp-dispatcher
        getConnectorModel().getCoreAspectDispatcher().removeListener(this);               
    }
             
    //Implementation of CoreAspect----------------------------------------------------------------------------
	
	public String getRmpArgument() {
		return m_rmpArgument;
	}
    
    public String getRmpName() {
        return m_rmpName;
    }
    
    public void onCoreDataChange(long timestamp, String rmpValue) {
        Object value;

        // A null raw value still produces and stores an event, whose value is null.
        if (rmpValue == null) {
            value = null;
        } else {
            value = m_rmpParser.parse(rmpValue);
        }
        
        storeAndFireEvent(new AspectEvent(this, timestamp, value));
    }
        
  //Implementation of Aspect-----------------------------------------------------------------------------
	
	public int getAverageUpdateTime() {
		return m_defaultUpdateInterval;
	}
		
	// Implementation of StoppableAspect--------------------------------------------------------------
	
    public boolean isUpdating() {
        return m_isUpdating;
    }
	
    public Class getDataClass() {
        return m_rmpParser.getDataClass();
    }

    public boolean isContinuousUpdate() {
        return false;
    }

    public boolean setUpdating(boolean isUpdating) {
		boolean successful = true;
        // Asking for the current state does nothing and returns true. Otherwise the flag takes the
        // requested state unless subscribing fails.
        if (m_isUpdating != isUpdating) {
        	if (isUpdating) {
        		successful = getConnectorModel().getCoreAspectDispatcher().addListener(this);
        	}else {
        		successful = getConnectorModel().getCoreAspectDispatcher().removeListener(this);
        	}
        	
        	if (successful || !isUpdating) {
        		m_isUpdating = isUpdating;
        	}
		}
		return successful;
    }

    public static void setDefaultUpdateInterval(int updateInterval) {
		m_defaultUpdateInterval =  normalizeUpdateInterval(updateInterval);
	}
	
	/**
	 * Method that returns the default update interval.
	 */
	public static int getDefaultUpdateInterval() {
		return m_defaultUpdateInterval;
	}

	/**
	 * Rounds down to whole hundreds, then raises to at least 400. For example 1250 gives 1200, 350
	 * gives 400, and -150 gives 400.
	 */
	public static int normalizeUpdateInterval(int updateInterval) {
		return Math.max(MINIMUM_UPDATE_INTERVAL, (updateInterval/100)*100); 
	}

}

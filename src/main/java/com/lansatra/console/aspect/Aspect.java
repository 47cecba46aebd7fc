package com.lansatra.console.aspect;

import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.notification.Describable;

import java.util.List;

/**
 * All Aspects must implement this interface.
 * 
 */
public interface Aspect extends Describable, AspectChangeProvider {

	public AspectEvent getFirstAspectEvent();
	public AspectEvent getLastAspectEvent();
    public List getAllAspectEvents();
	public List getAspectEvents(long from, long to);
	
	public ConnectorModel getConnectorModel();
	public AspectStorage getAspectStorage();
	public void setAspectStorage(AspectStorage aspectStorage);

	/**
	 * Get a hint for the unit of measurement used.
	 * @return a short unit identifier, typically a symbol (e.g. %) or the type of unit (e.g. bytes).
	 */
	public String getUnitString();
	
	/**
	 * Gets the Class that represents the data this Aspect supports.
	 * @return the Class of all produced values.
	 */
	public Class getDataClass();
	
	/**
	 * Get the average update time for this Aspect.
	 */
	public int getAverageUpdateTime();
	
}

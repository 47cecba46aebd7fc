/*
 * Defines the replaceable event history an aspect records into and reads from, with timestamp
 * range queries, an open/close lifecycle and a link back to its owning aspect.
 */
package com.lansatra.console.aspect;

import java.util.List;

public interface AspectStorage {

    public AspectEvent getFirstAspectEvent();
    public AspectEvent getLastAspectEvent();
	public List getAllAspectEvents();
    public List getAspectEvents(long fromTimestamp, long toTimestamp);
    
    public void addAspectEvent(AspectEvent aspectEvent);
	
	public void close();
	public boolean isOpen();
	
	public void setAssociatedAspect(Aspect aspect);

}

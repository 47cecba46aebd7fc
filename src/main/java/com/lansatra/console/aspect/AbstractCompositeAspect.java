package com.lansatra.console.aspect;

import com.lansatra.console.connection.ConnectorModel;

/**
 * Builds a composite-aspect out of several sub-aspects to form a new aspect.
 * 
 */
public abstract class AbstractCompositeAspect extends AbstractAspect implements
        AspectChangeListener {
    
    /**
     * Parts are combined into one aspect whose value is rebuilt each time any sub-aspect changes.
     */
    private Aspect[] m_aspects;
    
    public AbstractCompositeAspect(Aspect[] aspects, AspectStorage aspectStorage){
        // The array must have at least one element; its first aspect supplies the connector model.
        super(aspects[0].getConnectorModel(), aspectStorage);
        setAspects(aspects);
    }
   
    /**
     * Method to be used by subclasses to fetch the array of Aspects.
     */
    protected Aspect[] getAspects(){
        return m_aspects;
    }
    
    /**
     * Method to be used by subclasses to fetch the Aspect at position index.
     */
    protected Aspect getAspect(int index) throws ArrayIndexOutOfBoundsException {
        return m_aspects[index];
    }
    
    /**
     * Fetches the last value from the Aspect at position index.
     * @param index - the index to fetch the aspect from. Must be an index used to initiate the AbstractCompositeAspect.
     * 
     */
    protected Object getLastAspectValue(int index) {
        AspectEvent lastEvent = getAspect(index).getLastAspectEvent();
        if (lastEvent == null) {
            return null;
        } else {
            return lastEvent.getValue();
        }
    }

    private void setAspects(Aspect[] aspects1) {

    	// Every aspect must share this connector model, or IllegalArgumentException is thrown.
    	ConnectorModel cm = aspects1[0].getConnectorModel();
       
    	//first remove previous listeners on any previous aspects
        if (m_aspects != null) {
        	
			for (int i = 0; i < m_aspects.length; i++) {
			    if (m_aspects[i] != null) {
			    	m_aspects[i].removeAspectChangeListener(this);
			    }
			}
        }
        
        m_aspects = aspects1;
        
		for (int i = 0; i < aspects1.length; i++) {
		    aspects1[i].addAspectChangeListener(this);
		    if (aspects1[i].getConnectorModel() != cm) 
		        throw new IllegalArgumentException("Can't build a CompositeAspect with aspects using different connector models!");
		}
    }
    
    /**
     * Updates on changes of subordinate-aspects.
     * 
     */
    public void onAspectChange(AspectEvent event) {
    	
		Object[] values = new Object[getAspects().length];
		for (int i = 0; i < getAspects().length; i++) {
		    Object value = getLastAspectValue(i);
		    // One missing sub-value makes the whole composite null, stamped with the triggering
		    // event's time, and the subclass is not called.
		    if (value == null){
		        //if any value is null, fire an event
		        //with a value considered 'null'
		        storeAndFireEvent(new AspectEvent(this, event.getTimestamp(), null));
		        return;
		    }
		    values[i] = value;
		}
		
		//if values not null, next stage is to call onSubAspectChange() to give the subclass the possibility to update as appropriate
		//upon underlying data change
		onSubAspectChange(event, values);
	}
           
    /**
     * To be overridden in subclasses to provide logic for when 
     * underlying sub-Aspects change.<br>
     * <br>
     * Note that when the change, all values from the other sub-Aspects are also provided.
     * All values for all subAspects are guaranteed to be non-null.
     * @param event - the changed event. The value for the Aspect that changed is contained in this event, as well as some other meta-data.
     * @param values - the actual values for all other underlying Aspects with the given timestamp for this change.
     */
    protected abstract void onSubAspectChange(AspectEvent event, Object[] values);
    
	/**
	 * Integer.MIN_VALUE from any sub-aspect means "no fixed rate" and is passed straight through.
	 */
	public int getAverageUpdateTime() {
		//use the product of all sub-aspect update times as a common multiple
		long commonMultiple = 1;
		for (int i = 0; i < m_aspects.length; i++) {
			int thisTime = m_aspects[i].getAverageUpdateTime();
			if (thisTime == Integer.MIN_VALUE) return Integer.MIN_VALUE;
			commonMultiple *= thisTime;
		}
		long sumContributions = 0;
		for (int i = 0; i < m_aspects.length; i++) {
			int thisTime = m_aspects[i].getAverageUpdateTime();
			sumContributions += commonMultiple/thisTime;
		}
		// newAverage = product/sum(product/x) = approximate average value
		double newAverage = commonMultiple/(double)sumContributions;
		return (int)newAverage;
	}
    
}

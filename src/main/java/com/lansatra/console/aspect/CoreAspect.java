package com.lansatra.console.aspect;

/**
 * Currently CoreAspect specifies the interface any Aspect connecting to the JRMP connection
 * should implement.
 * 
 */
public interface CoreAspect extends Aspect {
        
	/**
	 * Called when a new data point has been received.
	 * @param timestamp  The time the datapoint was returned.
	 * @param value The returned value.
	 */
	public void onCoreDataChange(long timestamp, String value);

    /**
     * Returns a command on the format known by the JRMP for this aspect.
     */
	public String getRmpName();
    
    /**
     * Returns the RMP argument to send to JRockit.
     */
    public String getRmpArgument();
        
    /**
     * AbstractCoreAspect always returns false.
     */
    public boolean isContinuousUpdate();
}

package com.lansatra.console.util;

/** Components implementing this interface will possess functionality to change their modus operandi. The purpose
 * of this might be to allow for different functionality in an expert mode and a basic mode.
 * 
 */
public interface ModusAwareComponent {
	
	/** Inform the component of it's current modus operandi. the modus operandi can e.g. indicate that the user of the component is
	 * in expert mode or basic mode.
	 * 
	 * @param newModusOperandi expert or basic
	 */
	public void setModusOperandi(String newModusOperandi);
}

/*
 * Holds a ConnectorModel for a browser connection entry; its XML export writes nothing to the
 * parent element.
 */
package com.lansatra.console.browser;

import com.lansatra.console.connection.ConnectorModel;

import org.w3c.dom.Element;

public class BrowserConnectionData extends BrowserAbstractData
{

	private ConnectorModel m_connectorModel;
	
    public BrowserConnectionData(ConnectorModel connectorModel) {
        m_connectorModel = connectorModel;
    }
    
    /**
     * @see com.lansatra.console.util.XmlEnabled#exportToXml(org.w3c.dom.Element)
     */
    public void exportToXml(Element parentNode) {
    }
    
}

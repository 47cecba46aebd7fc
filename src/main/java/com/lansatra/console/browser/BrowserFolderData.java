/*
 * Holds a folder name that can be read and replaced; exportToXml writes nothing.
 */
package com.lansatra.console.browser;

import org.w3c.dom.Element;

public class BrowserFolderData extends BrowserAbstractData
{

	private String m_name;
	
    public BrowserFolderData(String name) {
        m_name = name;
    }

    public void exportToXml(Element parentNode) {
        
    }


    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

}

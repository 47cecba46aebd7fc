/*
 * Base for browser data holders whose XML initialization does nothing.
 */
package com.lansatra.console.browser;

import com.lansatra.console.util.XmlEnabled;

import org.w3c.dom.Element;

public abstract class BrowserAbstractData implements XmlEnabled
{
    public void initializeFromXml(Element node) {}
}

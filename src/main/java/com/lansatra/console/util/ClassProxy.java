package com.lansatra.console.util;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.MalformedDescriptorException;
import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.common.util.ReflectionToolkit;
import com.lansatra.console.connection.ConnectorModel;

import java.io.Serializable;

/**
 * Proxy for a java class with identifications of methods in a bundled format for transfer to RMP clients.
 * <p>
 * The forName method of this class will query JRockit and bundle the information in MethodIdentifier
 * objects. The functionality of this class can then be used to extract these MethodIdentifiers on the
 * console side and use them to identify methods on the RMP client.
 * <p>
 * The method information sent by the RMP is in a string format that is decoded
 * by {@link ReflectionToolkit#decodeArrayFromString}.
 */
public final class ClassProxy implements Serializable {

	private ConnectorModel	m_connectorModel;
	private String         	m_className;
	private MethodIdentifier[]	m_methodCache;

	/** Instantiate a class proxy for the given class on the given connectorModel.
	 * 
	 * This process can take some time, chaching the class is suggested	 
	 * 
	 * @param className tells which class this is a proxy to
	 * @param connectorModel tells which jvm the class exists in
	 * @return a proxy for the java class
	 * @throws ClassNotFoundException
	 * @throws JRockitConnectionException
	 * @throws MalformedDescriptorException
	 */
	public static ClassProxy forName(String className, ConnectorModel connectorModel) 
		throws ClassNotFoundException, JRockitConnectionException, MalformedDescriptorException  {
	
		// lookUp throws when the class is not found, so a returned proxy always has its name and
		// method identifiers set.
		ClassProxy newProxy=new ClassProxy(connectorModel);
		newProxy.lookUp(className);
		return newProxy;
	}
	    
    /**
     * Check if the class with a given name is a Throwable.
     * 
     * @param className the name of the class.
     * @param connectorModel the model providing the actual connection.
     * @return true if the class is a Throwable.
     * @throws ClassNotFoundException  if the class could not be found.
     * @throws JRockitConnectionException
     */
    public static boolean isThrowable(String className, ConnectorModel connectorModel)
			throws ClassNotFoundException, JRockitConnectionException {
        // An empty reply means the class is not found. Any reply other than "true", compared
        // ignoring case, means it is not a Throwable.
        String result=connectorModel.sendQuery("EXTH"+className);
		if ("".equals(result)) {
			throw new ClassNotFoundException("Couldn't find the class " + className + 
                    " loaded at "+connectorModel.getName());
		}
		return result.equalsIgnoreCase("true") ;
    }
    
	private void lookUp(String className)
	   	throws ClassNotFoundException, JRockitConnectionException, MalformedDescriptorException {

		// A non-empty reply is the class name, then '!', then the encoded methods.
		String result=getConnectorModel().sendQuery("RRCL"+className);
		if ("".equals(result)) {
			throw new ClassNotFoundException("Couldn't find the class " + className + 
                    " loaded at "+getConnectorModel().getName());
		}
		// Must be set before decode, which checks the reply's class name against it.
		m_className=className;
	    decode(result);
	}

	/** Get the connector model this class proxy was originated at
	 * @see com.lansatra.console.connection.ConnectorModel
	 * @return the connectormodel this class proxy is from
	 */
	public ConnectorModel getConnectorModel() {
		return m_connectorModel;
	}
	
	private ClassProxy(ConnectorModel connectorModel) {
	    m_connectorModel=connectorModel;
	}
	/** Get the method identifiers for identification of methods on the RMP server
	 * @return a bundled form of the java class methods for use in RMP calls, see
	 *         com.lansatra.common.util.ReflectionToolkit. 
	 */
	public MethodIdentifier[] getMethodIdentifiers() {
	    // Returns the cached array itself, so every caller shares the same instance.
	    return m_methodCache;
	}
	
	private void decode(String codedResult)
    	throws MalformedDescriptorException {
		// A reply with no '!' gives -1 here, and substring then throws
		// StringIndexOutOfBoundsException.
		int firstDelimiterIndex=codedResult.indexOf("!");
		String returnedClassName=codedResult.substring(0, firstDelimiterIndex);
		// The encoded part keeps its leading '!'. That is the form passed to
		// decodeArrayFromString.
		String encodedMethods=codedResult.substring(firstDelimiterIndex);
		// The reply must name exactly the class that was queried.
		Assertion.assertTrue(m_className.equals(returnedClassName));
		m_methodCache=ReflectionToolkit.decodeArrayFromString(encodedMethods);
	}
	
	/** Get the class name of the java class for which this object is a proxy for
	 * 
	 * @return the class name
	 */
	public String getClassName() {
		return m_className;
	}
}

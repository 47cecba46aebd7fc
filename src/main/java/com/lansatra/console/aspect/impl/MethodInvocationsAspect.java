/*
 * A mapping aspect keyed by method identifiers: addMethod and removeMethod register or drop a
 * method with the superclass, and createSubAspect builds the per-method core aspect. Each
 * sub-aspect queries the key "MPIN" with an argument built from the class name, method name and
 * formal descriptor, parses a Long of accumulated milliseconds and keeps it in its own
 * single-value storage. getLastMethodInvocationsAspectEvent returns the latest event for one
 * method.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AbstractMappingAspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.StoppableAspect;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Every value in this aspect is an accumulated time in milliseconds.
 */
public final class MethodInvocationsAspect extends AbstractMappingAspect
{
	public final static class SingleMethodInvocationsAspect extends AbstractCoreAspect
	{
		/**
		 * The method this sub-aspect measures; it is set at construction and used in the aspect's
		 * name.
		 */
		private MethodIdentifier m_method;
		
		SingleMethodInvocationsAspect(ConnectorModel p_model, AspectStorage p_storage, MethodIdentifier p_method, boolean p_areTimestampsUnique)
		{
			super(p_model, p_storage, CoreDataParser.LONG_PARSER, "MPIN", buildArgumentString(p_method), p_areTimestampsUnique);
			m_method = p_method;
		}

		public String getDescription()
		{
			return "The accumulated time in millseconds spent in this method";
		}

		public String getName()
		{
			return "Method Timing for " + m_method;
		}

		public String getUnitString()
		{
			return "ms";
		}
		
		/**
		 * Joins the class name, method name and formal descriptor with '#', so class C, method m
		 * and descriptor D give C#m#D.
		 */
		private static String buildArgumentString(MethodIdentifier p_method)
		{
			String argument = p_method.getClassName() + "#" + p_method.getMethodName() + "#" + p_method.getDescriptor().getFormalDescriptor();
			return argument;
		}
	}
	
	public static final String ASPECT_NAME = "Method Timing";
	public static final String ASPECT_DESCRIPTION = "A collection of methods with the corresponding accumulated time in millseconds spent in those methods";

	MethodInvocationsAspect(ConnectorModel p_model, AspectStorage p_storage)
	{
		super(p_model, p_storage);
	}

	public String getDescription()
	{
		return ASPECT_DESCRIPTION;
	}

	public AspectEvent getLastMethodInvocationsAspectEvent(MethodIdentifier p_method)
	{
		return super.getLastAspectEvent(p_method);
	}

	public String getName()
	{
		return ASPECT_NAME;
	}
	
	public void addMethod(MethodIdentifier p_method)
	{
		super.addElement(p_method);
	}
	
	public void removeMethod(MethodIdentifier p_method)
	{
		super.removeElement(p_method);
	}

	/**
	 * The element arrives as Object and is cast to MethodIdentifier, so an element of any other
	 * type throws ClassCastException. The factory is asked for a storage of the single-value
	 * storage class, which is loaded by name once and cached.
	 */
	protected StoppableAspect createSubAspect(Object p_method, boolean p_areTimestampsUnique)
	{
		MethodIdentifier method = (MethodIdentifier) p_method;
		return new SingleMethodInvocationsAspect(getConnectorModel(), AspectFactory.createAspectStorage((singleValueAspectStorageClass == null) ? (singleValueAspectStorageClass = loadClass("com.lansatra.console.aspect.storage.SingleValueAspectStorage")): singleValueAspectStorageClass), method, p_areTimestampsUnique);
	}
	
    /** Lazily loaded class reference */
    static Class singleValueAspectStorageClass;
    static Class loadClass(String p_className)
    {
        try
        {
            return Class.forName(p_className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage()); // Should never happen
        }
    }

}

/*
 * A core aspect that reports each method compilation by the JVM, parsing the data under the key
 * "COMP" into method identifiers. It is declared stoppable and passes an empty argument string and
 * false as the final constructor argument, the same slot that the method-timing sub-aspects fill
 * with their timestamps-unique flag.
 */
package com.lansatra.console.aspect.impl;

import com.lansatra.console.aspect.AbstractCoreAspect;
import com.lansatra.console.aspect.AspectStorage;
import com.lansatra.console.aspect.CoreDataParser;
import com.lansatra.console.aspect.StoppableAspect;
import com.lansatra.console.connection.ConnectorModel;

/**
 * Fired when JRockit compiles a method. The event values are parsed
 * with CoreDataParser.METHOD_IDENTIFIERS_PARSER.
 */
public final class MethodCompiledAspect extends AbstractCoreAspect implements StoppableAspect
{
	public static final String ASPECT_NAME = "Method Compiled";
	public static final String ASPECT_DESCRIPTION = "A method is compiled by the JVM";
	
    MethodCompiledAspect(ConnectorModel p_model, AspectStorage p_storage)
    {
        super(p_model, p_storage, CoreDataParser.METHOD_IDENTIFIERS_PARSER, "COMP", "", false);
    }

    /**
     * Returns null for this aspect.
     */
    public String getUnitString()
    {
        return null;
    }

	public String getName()
	{
		return ASPECT_NAME;
	}

	public String getDescription()
	{
		return ASPECT_DESCRIPTION;
	}
}

package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.connection.ConnectorModel;

/**
 * GUI view for a cpu load aspect
 * 
 */

public final class ProcessorLoadAspectView extends GaugeAspectView {


	/**
	 * Constructor.
	 * 
	 * @param connectorModel
	 *            Connector model to which this aspect view will be associated
	 */
	ProcessorLoadAspectView(ConnectorModel connectorModel) {
		// Two aspects, CPU load and JVM absolute CPU load. Each class is resolved by name once and
		// cached in its own static field.
		super((NumericalAspect) AspectFactory.getAspect(cpuLoadAspectClass == null ? (cpuLoadAspectClass = classForName("com.lansatra.console.aspect.impl.CpuLoadAspect"))
				: cpuLoadAspectClass, connectorModel),
				(NumericalAspect) AspectFactory.getAspect(
						jvmAbsoluteCpuLoadAspectClass == null ? (jvmAbsoluteCpuLoadAspectClass = classForName("com.lansatra.console.aspect.impl.JvmAbsoluteCpuLoadAspect"))
								: jvmAbsoluteCpuLoadAspectClass, connectorModel), true);
	}

	// Aspect classes, resolved by name on first use
	static Class cpuLoadAspectClass;

	static Class jvmAbsoluteCpuLoadAspectClass;

	static Class classForName(String className) {
		try {
			// A missing class surfaces as an unchecked NoClassDefFoundError, so the constructor
			// declares no exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.connection.ConnectorModel;

/**
 * GUI view for a used heap aspect.
 * 
 */

public final class UsedHeapAspectView extends GaugeAspectView {

	/**
	 * Constructor.
	 * 
	 * @param connectorModel
	 *            Connector model to which this aspect view will be associated
	 */
	UsedHeapAspectView(ConnectorModel connectorModel) {
		// The class is resolved by name on first construction and cached for later views. Only one
		// aspect is passed; the second is null.
		super((NumericalAspect) AspectFactory.getAspect(usedHeapPercentageAspectClass == null ? (usedHeapPercentageAspectClass = classForName("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect"))
				: usedHeapPercentageAspectClass, connectorModel), null, false);
	}

	// Aspect class, resolved by name on first use
	static Class usedHeapPercentageAspectClass;

	static Class classForName(String className) {
		try {
			// Turns ClassNotFoundException into an unchecked Error so it can run inside the
			// super(...) call.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

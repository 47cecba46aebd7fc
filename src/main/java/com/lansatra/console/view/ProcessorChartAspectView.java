package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.chart.ChartWithButtonsAspectView;
import com.lansatra.console.chart.SlidingChartAspectView;
import com.lansatra.console.connection.ConnectorModel;

/**
 * GUI view for a cpu load aspect in chart form
 * 
 */

public final class ProcessorChartAspectView extends ChartWithButtonsAspectView {

	private static final String[] SERIES_NAMES = new String[] { "CPU Load", };

	private static final String CHART_TITLE = "CPU usage";

	private static final String Y_LABEL = "load (%)";
	
	private static final String NAME = "Processor Load History";	


	/**
	 * Constructor.
	 * 
	 * @param connectorModel
	 *            Connector model to which this aspect view will be associated
	 */
	ProcessorChartAspectView(ConnectorModel connectorModel) {
		// The aspect class is looked up by name on first construction and cached in the static
		// field for later views. The factory result must be a NumericalAspect.
		super(new SlidingChartAspectView(new NumericalAspect[] { (NumericalAspect) AspectFactory
				.getAspect(cpuLoadAspectClass == null ? (cpuLoadAspectClass = classForName("com.lansatra.console.aspect.impl.CpuLoadAspect"))
						: cpuLoadAspectClass, connectorModel), }, NAME, CHART_TITLE, Y_LABEL, SERIES_NAMES, false));
	}

	// Aspect class, resolved by name on first use
	static Class cpuLoadAspectClass;

	static Class classForName(String className) {
		try {
			// Wrapping the checked exception in an Error lets this run inside the super(...)
			// argument.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

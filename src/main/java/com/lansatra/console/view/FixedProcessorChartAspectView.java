package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.chart.FixedChartAspectView;
import com.lansatra.console.connection.ConnectorModel;

/**
 * A fixed chart aspect view showing the CPU load.
 */
public final class FixedProcessorChartAspectView extends FixedChartAspectView {

    /**
     * The name of this view
     */
    private static final String NAME = "CPU Load";

    /**
     * The name of the displayed series
     */
    private static final String[] SERIES_NAMES = { "CPU Load" };

    /**
     * The chart title
     */
    private static final String CHART_TITLE = "CPU usage";

    /**
     * The y-axis label
     */
    private static final String Y_LABEL = "Load (%)";

    /**
     * Package-private; created via the AspectViewFactory.
     */
    FixedProcessorChartAspectView(ConnectorModel connectorModel) {
        // Builds the chart from the CPU load aspect for this connector. The aspect must be a
        // NumericalAspect, or the cast throws ClassCastException.
        super(new NumericalAspect[] { (NumericalAspect) AspectFactory
            .getAspect(cpuLoadAspectClass != null ?
                       cpuLoadAspectClass :
                       (cpuLoadAspectClass = classForName("com.lansatra.console.aspect.impl.CpuLoadAspect")),
                       connectorModel) },
            NAME,
            CHART_TITLE,
            Y_LABEL,
            SERIES_NAMES, false);
    }

    /**
     * Filled on the first construction and reused by later instances.
     */
    static Class cpuLoadAspectClass;

    /**
     * Throws an unchecked Error instead of ClassNotFoundException so the lookup can be used inline
     * inside the super call.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // End class

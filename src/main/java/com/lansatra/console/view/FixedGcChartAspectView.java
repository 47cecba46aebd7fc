package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.chart.FixedChartAspectView;
import com.lansatra.console.connection.ConnectorModel;

/**
 * A fixed chart aspect view showing the average time spent in GC.
 */
public final class FixedGcChartAspectView extends FixedChartAspectView {

    /**
     * The name of this view
     */
    private static final String NAME = "Average time in GC";

    /**
     * The name of the displayed series
     */
    private static final String[] SERIES_NAMES = { "Average time in GC" };

    /**
     * The chart title
     */
    private static final String CHART_TITLE = "Average time spent in GC";

    /**
     * The y-axis label
     */
    private static final String Y_LABEL = "Time in GC (%)";

    /**
     * Package-private; created via the AspectViewFactory.
     */
    FixedGcChartAspectView(ConnectorModel connectorModel) {
        // Builds the chart from one aspect fetched by its class for this connector. The result
        // must be a NumericalAspect, or the cast throws ClassCastException.
        super(new NumericalAspect[] {(NumericalAspect)
                                        AspectFactory.getAspect(
                                            gcTimeAverageAspectClass != null ?
                                            gcTimeAverageAspectClass :
                                            (gcTimeAverageAspectClass = classForName("com.lansatra.console.aspect.impl.GcTimeAverageAspect")),
                                            connectorModel)},
                                     NAME,
                                     CHART_TITLE,
                                     Y_LABEL,
                                     SERIES_NAMES,
                                     true);
    }

    /**
     * Filled on the first construction and reused by later instances.
     */
    static Class gcTimeAverageAspectClass;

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

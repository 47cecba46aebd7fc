package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.chart.ChartWithButtonsAspectView;
import com.lansatra.console.chart.SlidingChartAspectView;
import com.lansatra.console.connection.ConnectorModel;

/**
 * A scrolling aspect view that displays data about the percentage time spent
 * in garbage collection.
 */
public final class GcChartAspectView extends ChartWithButtonsAspectView {

    /**
     * The names of the displayed series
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
     * The name of this view
     */
    private static final String NAME = "GC Usage History";

    /**
     * Package-private; created via the AspectViewFactory.
     */
    GcChartAspectView(ConnectorModel connectorModel) {
        // Wraps a sliding chart for the GC time aspect in a panel with buttons. The aspect must be
        // a NumericalAspect, or the cast throws ClassCastException.
        super(new SlidingChartAspectView(new NumericalAspect[]
                {(NumericalAspect)
                     AspectFactory.getAspect(
                     gcTimeAverageAspectClass != null ?
                     gcTimeAverageAspectClass :
                     (gcTimeAverageAspectClass = classForName("com.lansatra.console.aspect.impl.GcTimeAverageAspect")),
                     connectorModel)},
                    NAME,
                    CHART_TITLE,
                    Y_LABEL,
                    SERIES_NAMES,
                    true));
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

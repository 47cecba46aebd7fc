/*
 * Builds a scrolling heap-usage chart by creating a SlidingChartAspectView over one
 * used-heap-percentage aspect from AspectFactory and wrapping it in ChartWithButtonsAspectView.
 * The aspect class is resolved by name on first construction and cached in a static field shared
 * by all instances.
 */
package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.chart.ChartWithButtonsAspectView;
import com.lansatra.console.chart.SlidingChartAspectView;
import com.lansatra.console.connection.ConnectorModel;

/**
 * AspectView subclass for a scrolling display, representing heap used
 * per total heap available
 */
public final class HeapChartAspectView extends ChartWithButtonsAspectView {

    /**
     * The names of the displayed series
     */
    private static final String[] SERIES_NAMES = { "Heap size" };

    /**
     * The chart title
     */
    private static final String CHART_TITLE = "Heap usage";

    /**
     * The y-axis label
     */
    private static final String Y_LABEL = "Used heap (%)";

    /**
     * The name of this view
     */
    private static final String NAME = "Java Heap Usage History";

    /**
     * Package-private, with a single ConnectorModel parameter, so that AspectViewFactory's
     * reflective lookup for that exact signature finds it.
     */
    HeapChartAspectView(ConnectorModel connectorModel) {
        // The one-element aspect array lines up with the single entry in SERIES_NAMES; the inner
        // chart is fully built before the superclass receives it.
        super(new SlidingChartAspectView(new NumericalAspect[]
                {(NumericalAspect) AspectFactory
                        .getAspect(
                            usedHeapPercentageAspectClass != null ?
                            usedHeapPercentageAspectClass :
                            (usedHeapPercentageAspectClass = classForName("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect")),
                            connectorModel)},
                NAME,
                CHART_TITLE,
                Y_LABEL,
                SERIES_NAMES,
                false));
    }

    /**
     * Assigned at most once per class load in practice, since Class.forName with the same name and
     * loader yields the same Class.
     */
    static Class usedHeapPercentageAspectClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException so it can be thrown from within the
            // super(...) argument expression.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // End class

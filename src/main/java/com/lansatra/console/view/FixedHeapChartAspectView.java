/*
 * Builds a fixed (non-scrolling) chart view of one numerical aspect: AspectFactory supplies the
 * used-heap-percentage aspect for the given connector model, and the view's name, title, y-axis
 * label and series name are passed to FixedChartAspectView with the flag false, where the GC views
 * pass true. The aspect class is looked up by name on first use and kept in a static field.
 */
package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.chart.FixedChartAspectView;
import com.lansatra.console.connection.ConnectorModel;

/**
 * A fixed chart aspect view showing the used heap percentage.
 */
public final class FixedHeapChartAspectView extends FixedChartAspectView {

    /**
     * The name of this view
     */
    private static final String NAME = "Heap usage";

    /**
     * The name of the displayed series
     */
    private static final String[] SERIES_NAMES = { "Used heap" };

    /**
     * The chart title
     */
    private static final String CHART_TITLE = "Heap usage";

    /**
     * The y-axis label
     */
    private static final String Y_LABEL = "Used heap (%)";

    /**
     * Must keep a single ConnectorModel parameter, because AspectViewFactory finds this
     * constructor through getDeclaredConstructor with that signature and turns any failure into an
     * IllegalArgumentException.
     */
    FixedHeapChartAspectView(ConnectorModel connectorModel) {
        super(
            new NumericalAspect[] { (NumericalAspect) AspectFactory
            .getAspect(
                usedHeapPercentageAspectClass != null ?
                usedHeapPercentageAspectClass :
                (usedHeapPercentageAspectClass = classForName("com.lansatra.console.aspect.impl.UsedHeapPercentageAspect")),
                connectorModel) },
            NAME,
            CHART_TITLE,
            Y_LABEL,
            SERIES_NAMES,false);
    }

    /**
     * Null until the first constructor call, which assigns it inside the ternary so later views
     * reuse the resolved class.
     */
    static Class usedHeapPercentageAspectClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an unchecked Error so the constructor needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // End class

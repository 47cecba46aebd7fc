package com.lansatra.console.chart;

import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.NumericalAspect;

/**
 * A chart aspect view is a diagram showing the values of a specific aspect changing
 * over time.
 *
 * By default it shows the data available for the last 24 hours.
 *
 * It is possible to show more than one aspect in the diagram. The prerequisite for this is that
 * the aspects have the same units and approximately the same range. The first aspect determines the range.
 */
public class FixedChartAspectView extends AbstractChartAspectView {

    public FixedChartAspectView(NumericalAspect[] aspects, String name, String chartTitle, String yLabel, String[] seriesNames, boolean autoYRange) {
        // The range buttons of ChartWithButtonsAspectView override the 24-hour default.
        super(aspects, name, chartTitle, yLabel, seriesNames, autoYRange);
    }

    /**
     * @see com.lansatra.console.chart.AbstractChartAspectView#createDataSource(com.lansatra.console.aspect.Aspect[], java.lang.String[])
     */
    protected AbstractDataSource createDataSource(Aspect[] aspects, String[] seriesNames) {
        // Runs inside the superclass constructor before this object is fully built; the data
        // source only stores the reference.
        return new FixedDataSource(aspects, seriesNames, this);
    }
}

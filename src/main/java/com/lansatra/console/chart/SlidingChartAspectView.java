package com.lansatra.console.chart;

import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.NumericalAspect;

/**
 * A chart aspect view is a diagram showing the values of a specific aspect changing
 * over time. 
 */
public class SlidingChartAspectView extends AbstractChartAspectView {
	
	/**
	 * Creates a SlidingChartAspectView
	 * 
	 * @param aspects	an array of the NumericalAspects to plot in the diagram
	 * @param name		the name of this view
	 */
	public SlidingChartAspectView(NumericalAspect[] aspects, String name, String chartTitle, String yLabel, String[] seriesNames, boolean autoYRange) {
		// The superclass builds the data source, axes and chart, and calls createDataSource before
		// this constructor's body runs.
		super(aspects, name, chartTitle, yLabel, seriesNames, autoYRange);		  
	}

    /**
     * @see com.lansatra.console.chart.AbstractChartAspectView#createDataSource(com.lansatra.console.aspect.Aspect[], java.lang.String[])
     */
    protected AbstractDataSource createDataSource(Aspect[] aspects, String[] seriesNames) {
        // Called during superclass construction; the data source receives a view that is not yet
        // fully built.
        return new SlidingDataSource(aspects, seriesNames, this);
    }
}

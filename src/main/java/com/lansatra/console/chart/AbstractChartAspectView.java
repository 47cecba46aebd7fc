/*
 * Builds the time-series line chart for numerical aspects. The constructor asks the subclass for a
 * data source, plugs it into an XYPlot with a date axis and a number axis bounded by the first
 * aspect, and wraps the chart in a ChartPanel filling this view. Loading data is deferred: a
 * component listener starts it when the view is shown. The data source then reports its time
 * window back through setXAxisRange.
 */
package com.lansatra.console.chart;

import com.jrefinery.chart.ChartPanel;
import com.jrefinery.chart.HorizontalDateAxis;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.StandardXYItemRenderer;
import com.jrefinery.chart.VerticalNumberAxis;
import com.jrefinery.chart.XYPlot;
import com.jrefinery.data.DateRange;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.util.PreferencesKeys;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.view.AbstractAspectView;
import com.lansatra.console.widget.Smoothable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Date;

/**
 * Base class for all graph placed in the measuregraph.
 */
public abstract class AbstractChartAspectView extends AbstractAspectView implements Smoothable {

	/*
	 * Saves graphic resources if view is not shown by initializing the data source only when
	 * the view is actually shown.
	 */
	private static class ChartVisibilityListener extends ComponentAdapter {
		// A reference to the chart.
		private final AbstractChartAspectView chartView;

		private ChartVisibilityListener(AbstractChartAspectView chartView) {
			this.chartView = chartView;
		}

		@Override
		public void componentShown(ComponentEvent e) {
			// componentShown is called for COMPONENT_SHOWN events, so this bit test passes for
			// them; loading then depends only on the data source's own initialized flag.
			if (((e.getID() & ComponentEvent.COMPONENT_SHOWN) > 0)) {  // Initialize only when shown.
				if (!chartView.getDataSource().isInitialized()) {
					chartView.getDataSource().initializeData();
				}
			}
		}

	}

	/**
	 * Created first in the constructor, so the axes and plot below can use it; it is handed the
	 * view while m_chart is still null.
	 */
	private final AbstractDataSource m_dataSource;
	private final HorizontalDateAxis m_horizontalAxis;

    private final JFreeChart m_chart;

    /**
     * createDataSource is an override called before the subclass's own constructor body runs, so
     * it may rely only on its arguments and this.
     */
    public AbstractChartAspectView(NumericalAspect[] aspects, String name, String chartTitle, String yLabel, String[] seriesNames, boolean autoRange)
    {
        m_dataSource = createDataSource(aspects, seriesNames);

        //Create the chart and relevant objects
        m_horizontalAxis = createHorizontalAxis("Time");
        // The first aspect alone sets the vertical bounds, so aspects must hold at least one
        // element.
        VerticalNumberAxis verticalAxis = createVerticalAxis(aspects[0], yLabel, autoRange);
        XYPlot plot = createPlot(m_horizontalAxis, verticalAxis, m_dataSource);

        // Must be assigned before initialize, which wraps m_chart in a ChartPanel and reads it
        // through getChart to set antialiasing.
        m_chart = createChart(chartTitle, plot);

        //Initialize implementing components
        initialize();

        // Draws each series as connected lines only, with no tooltip generator.
        plot.setXYItemRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, null));

        setName(name);
        // Adds the listener that starts data loading the first time the view is shown.
        addComponentListener(new ChartVisibilityListener(this));
    }

    /**
     * @return The data source of this chart view.
     */
    public AbstractDataSource getDataSource() {
        return m_dataSource;
    }

    /**
     * Sets the displayed range of the time axis.
     *
     * @param startTime
     * @param endTime
     */
    public void setXAxisRange(long startTime, long endTime) {

        // Both times are epoch milliseconds; the horizontal axis has auto range off, so this call
        // alone decides which span is visible.
        m_horizontalAxis.setRange(new DateRange(new Date(startTime), new Date(endTime)));
        // An auto-ranging vertical axis refits to the values now shown; a fixed one stays.
        getChart().getXYPlot().getVerticalValueAxis().configure();
    }

    /**
     * Each subclass picks the data source type; the returned source is fixed for the life of the
     * view.
     */
    abstract protected AbstractDataSource createDataSource(Aspect[] aspects, String[] seriesNames);

    private XYPlot createPlot(HorizontalDateAxis hnAxis, VerticalNumberAxis vnAxis, AbstractDataSource dataSource)
    {
        XYPlot xyplot = new XYPlot(null, hnAxis, vnAxis);
        // Leaves a 10 pixel gap on the right of the plot area only.
        xyplot.setInsets(new Insets(0, 0, 0, 10));
        xyplot.setDataset(dataSource);
        return xyplot;
    }

    private HorizontalDateAxis createHorizontalAxis(String xLabel)
    {
        HorizontalDateAxis hnAxis = new HorizontalDateAxis(xLabel);
        // Auto range is off, so the axis ignores the data extent and keeps the window set by
        // setXAxisRange.
        hnAxis.setAutoRange(false);
        hnAxis.setAutoTickUnitSelection(true);
        hnAxis.setTickLabelsVisible(true);
        hnAxis.setTickMarksVisible(true);
        hnAxis.setLabelFont(getFont());
        hnAxis.setCrosshairLockedOnData(false);
		return hnAxis;
    }

    private VerticalNumberAxis createVerticalAxis(NumericalAspect aspect, String yLabel, boolean autoRange)
    {
        VerticalNumberAxis vnAxis = new VerticalNumberAxis(yLabel);
        vnAxis.setAutoRangeIncludesZero(true);
        // The aspect's maximum and minimum must be non-null, since doubleValue is called on them
        // directly.
        vnAxis.setMaximumAxisValue(aspect.getMaximumValue().doubleValue());
        vnAxis.setMinimumAxisValue(aspect.getMinimumValue().doubleValue());
        // After the bounds, which turn auto range off.
        vnAxis.setAutoRange(autoRange);
        vnAxis.setAutoTickUnitSelection(true);
        vnAxis.setLabelFont(getFont());
        vnAxis.setVerticalLabel(true);
        vnAxis.setCrosshairLockedOnData(false);
		return vnAxis;
    }

    private JFreeChart createChart(String chartTitle, XYPlot plot)
    {
        // The last argument and setLegend(null) both leave the chart without a legend; series
        // names are still kept by the data source.
        JFreeChart chart = new JFreeChart(chartTitle, getFont(), plot, false);
        chart.setBackgroundPaint(getBackground());
        chart.setLegend(null);
		return chart;
    }

    private void initialize()
    {
        setLayout(new BorderLayout());
        // Zero preferred and minimum sizes let the enclosing layout shrink this view to any size.
        setPreferredSize(new Dimension(0, 0));
        setMinimumSize(new Dimension(0, 0));

        ChartPanel chartPanel = new ChartPanel(m_chart);
        chartPanel.setGenerateToolTips(false);
        // Antialiasing comes from the user preference, with the default from PreferencesKeys when
        // it is unset.
        setEnableAntialiasing(UIToolkit.getPropertyAsBoolean("com.lansatra.console.preferences.graphics_antialiasing", PreferencesKeys.DEFAULT_GRAPHICS_ANTIALIASING));

        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Returns the JFreeChart that defines this chart view.
     */
    public JFreeChart getChart() {
        return m_chart;
    }

	/**
	 * Only delegates to the chart, so the setting takes effect on the chart that this view wraps.
	 */
	public void setEnableAntialiasing(boolean enable) {
		getChart().setAntiAlias(enable);
	}

	public boolean getEnableAntialiasing() {
		return getChart().getAntiAlias();
	}
}

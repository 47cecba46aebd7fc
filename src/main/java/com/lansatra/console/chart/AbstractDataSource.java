/*
 * Adapts aspects' event lists to JFreeChart's XYDataset. Each aspect is one series, x is the event
 * timestamp in milliseconds and y the event value, with a null value drawn as 0. A time window is
 * kept as an end time plus a range, and the start is derived from them. Setters call the abstract
 * onXRangeChanged so a subclass refills its events and pushes the window to the chart through
 * updateXAxis. Helpers measure pixel distances on the plot's domain axis and compress dense runs
 * of events into their minimum and maximum.
 */
package com.lansatra.console.chart;

import com.jrefinery.chart.XYPlot;
import com.jrefinery.data.AbstractSeriesDataset;
import com.jrefinery.data.XYDataset;
import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;

import java.awt.Rectangle;
import java.util.List;

public abstract class AbstractDataSource extends AbstractSeriesDataset implements XYDataset {

    /**
     * Events with no value are plotted at zero rather than left out.
     */
    protected static final Number NULL_VALUE_REPRESENTATION = new Double(0);

	private final Aspect[] m_aspects;

	private final String[] m_seriesNames;

    private final AbstractChartAspectView m_chartAspectView;

	/**
	 * Length of the visible window in milliseconds; the window is end minus range up to end.
	 */
	private long m_displayedXRange;
	private long m_endTime;

    private boolean m_isInitialized = false;

    /**
     * Stands in for the drawing area when converting timestamps to pixels; it is 600 by 1000 until
     * updateOffsetRectangle runs.
     */
    private Rectangle m_offsetRect = new Rectangle(600, 1000);

    /**
     * Calls the subclass's getDefaultXRange before the subclass constructor has run, so an
     * override must not depend on subclass fields.
     */
    public AbstractDataSource(Aspect[] aspects, String[] seriesNames, AbstractChartAspectView chartAspectView) {
    	m_aspects = aspects;
        m_seriesNames = seriesNames;
        m_chartAspectView = chartAspectView;

        m_displayedXRange = getDefaultXRange();
        // The initial window ends now, so it starts the default range before the current time.
        m_endTime = System.currentTimeMillis();
    }

    public Aspect getAspect(int index)
    {
    	return m_aspects[index];
    }

	/**
	 * Keeps the end time and moves the start: with end 1,000,000 and range 100,000, the start
	 * becomes 900,000.
	 */
	public void setDisplayedXRange(long range) {
		m_displayedXRange = range;
        onXRangeChanged();
	}

	public long getDisplayedXRange() {
		return m_displayedXRange;
	}

    public long getEndTime() {
        return m_endTime;
    }

    /**
     * One series per aspect, so seriesNames must be at least as long as the aspects array.
     */
    public int getSeriesCount()
    {
        return m_aspects.length;
    }

    public String getSeriesName(int seriesIndex)
    {
        return m_seriesNames[seriesIndex];
    }


	/**
	 * Keeps the range and moves the end: start 0 with range 100,000 gives end 100,000.
	 */
	public void setStartTime(long startTime) {
		setEndTime(startTime + getDisplayedXRange());
        onXRangeChanged();
	}

	public long getStartTime() {
		return getEndTime() - getDisplayedXRange();
	}

	public Number getXValue(int seriesIndex, int itemIndex) {
		AspectEvent event = getAspectEvent(seriesIndex, itemIndex);
		return new Long(event.getTimestamp());
	}

    public Number getYValue(int seriesIndex, int itemIndex) {
    	AspectEvent event = getAspectEvent(seriesIndex, itemIndex);
    	if (event.getValue() == null) {
    		return NULL_VALUE_REPRESENTATION;
    	}
    	return (Number)event.getValue();
    }

	protected abstract AspectEvent getAspectEvent(int seriesIndex, int itemIndex);

	protected abstract long getDefaultXRange();

    protected void setEndTime(long endTime)
    {
		m_endTime = endTime;
    }

    protected abstract void onXRangeChanged();

    /**
     * The chart view refits its vertical axis after taking the new window.
     */
    protected void updateXAxis()
    {
        m_chartAspectView.setXAxisRange(getStartTime(), getEndTime());
    }

    protected final AbstractChartAspectView getChartAspectView()
    {
        return m_chartAspectView;
    }

    /**
     * Uses the view's current size; a width of zero, as before layout, falls back to 1000 by 1000,
     * while a zero height is kept.
     */
    protected void updateOffsetRectangle()
    {
        m_offsetRect = new Rectangle(getChartAspectView().getWidth(), getChartAspectView().getHeight());
        if (m_offsetRect.width == 0) {
            m_offsetRect = new Rectangle(1000,1000);
        }
    }

    protected Rectangle getOffsetRectangle()
    {
        return m_offsetRect;
    }

    /**
     * Leaves runs shorter than five events unchanged and replaces longer runs with four events.
     * These are the first event, a made-up maximum one third into the run, a made-up minimum two
     * thirds in, and the last event. For example, timestamps 0 to 900 with values between 1 and 7
     * give events at 0, 300 (value 7), 600 (value 1) and 900.
     */
    protected void generateMinMaxEvents(Aspect aspect, List list, int start, int length, List targetList) {
        if (length == 0) {
            return;
        } else if (length < 5) {
            for(int i = 0; i < length; i++) {
                targetList.add(list.get(start + i));
            }
            return;
        } else {
            Debug.print("Found n=" + (length -1) + " events matching one pixel. Compressing...");
            AspectEvent startEvent = (AspectEvent) list.get(start);
            AspectEvent endEvent = (AspectEvent) list.get(start + length - 1);

            {
                // Integer division: a span of 10 ms gives a step of 3, so the made-up events land
                // at 3 and 6 ms after the start.
                long deltaTime = (endEvent.getTimestamp() - startEvent.getTimestamp()) / 3L;

                // Null values count as 0 when finding the minimum and maximum.
                double min = (startEvent.getValue() == null ? 0 : ((Number)startEvent.getValue()).doubleValue());
                double max = min;
                for (int i = 0; i < length; i++) {
                    AspectEvent event = (AspectEvent) list.get(start + i);
                    double value = (event.getValue() == null ? 0 : ((Number)event.getValue()).doubleValue());
                    min = Math.min(value, min);
                    max = Math.max(value, max);
                }
                targetList.add(startEvent);
                targetList.add(new AspectEvent(aspect, startEvent.getTimestamp()+deltaTime*1, new Double(max)));
                targetList.add(new AspectEvent(aspect, startEvent.getTimestamp()+deltaTime*2, new Double(min)));
                targetList.add(endEvent);
            }

            Debug.println(" ...ready " + (length-1) + "->" + 4);
        }
    }



    protected double getPixelDiff(XYPlot xyplot, AspectEvent ae1, AspectEvent ae2)
    {
        return Math.abs(getXPixelValue(xyplot, ae2) - getXPixelValue(xyplot, ae1));
    }

    protected double getXPixelValue(XYPlot xyplot, AspectEvent aspectEvent)
    {
        // Converts against the offset rectangle, so results are only as current as the last
        // updateOffsetRectangle call.
        return xyplot.getDomainAxis().translateValueToJava2D(aspectEvent.getTimestamp(), getOffsetRectangle());
    }

    /**
     * Returns null when there is no view, when the chart is not yet created (as during the view's
     * constructor), or when the plot is not an XYPlot.
     */
    protected XYPlot getXYPlot()
    {
        XYPlot xyplot = null;
        if (getChartAspectView() == null || getChartAspectView().getChart() == null) {
            return null;
        } else if (getChartAspectView().getChart().getPlot() instanceof XYPlot) {
            xyplot = (XYPlot)getChartAspectView().getChart().getPlot();
        }
         return xyplot;
    }

    protected boolean isShowing()
    {
        return getChartAspectView().isShowing();
    }

    /**
     * This class never changes the flag on its own; only setIsInitialized does.
     */
    public boolean isInitialized() {
        return m_isInitialized;
    }

    protected abstract void initializeData();

    public void setIsInitialized(boolean isInitialized) {
        m_isInitialized = isInitialized;
    }


}

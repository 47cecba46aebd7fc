package com.lansatra.console.chart;

import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;

import java.util.List;

import se.hirt.greychart.data.DataChangeEvent;
import se.hirt.greychart.impl.TimestampedDataProvider;

/**
 * AbstractAspectDataProvider.
 *
 */
public abstract class AbstractAspectDataProvider extends TimestampedDataProvider {

    /**
     * Null value representation.
     */
    protected final static Number NULL_VALUE_REPRESENTATION = new Double(0);

    /** The change event to fire. */
    protected final DataChangeEvent CHANGE_EVENT;

    /**
     * Index i is the aspect plotted as series i.
     */
    private final Aspect[] m_aspects;

    private final AbstractChartAspectView m_chartAspectView;

    /**
     * The time interval we want to display in the graph. (ie if we should
     * display everything between 0 and 5 seconds then
     * m_displayedXRange=5000)
     */
    private long m_displayedXRange;

    /**
     * End time of current window
     */
    private long m_endTime;

    /** Used to check if graph has been initialized. */
    private boolean m_isInitialized = false;

    /**
     * Cached by updateGraphWidth and read by the pixel-difference calculation. It is never zero
     * after an update.
     */
    private int m_chartWidth;  // Guard chart width here to prevent recalculation for every adding event


    /**
     * Creates a new data provider. Set number of series and series.
     * 
     * @param aspects
     *            The Aspect that should be plotted
     * @param seriesNames
     *            the names of each series
     * @param chartAspectView
     *            The view using this DataProvider
     */
    public AbstractAspectDataProvider(Aspect[] aspects, String[] seriesNames,
            AbstractChartAspectView chartAspectView) {
        super(seriesNames);

        m_aspects = aspects;
        m_chartAspectView = chartAspectView;
        // Called from the constructor, before subclass fields are initialized. Implementations
        // must therefore not depend on subclass instance state.
        m_displayedXRange = getDefaultXRange();
        m_endTime = System.currentTimeMillis();

        // A single event instance, created once and reused for every change notification.
        CHANGE_EVENT = new DataChangeEvent(this, 0);

    }

    /**
     * Returns the corresponding aspect for this series
     * 
     * @param i
     *            the series
     * @return the Aspect at series i
     */
    public Aspect getAspect(int i) {
        return m_aspects[i];
    }

    /**
     * Sets the time interval we want to display in the view.
     * 
     * @param displayedXRange
     *            The xvaluewindow to set.
     */
    public void setDisplayedXRange(long displayedXRange) {
        m_displayedXRange = displayedXRange;
        // In subclasses this reloads the data for the new range.
        onXRangeChanged();
    }

    /**
     * Returns the number of displayed ms in the view.
     * 
     * @return the number of ms we currently display in the view.
     */
    public long getDisplayedXRange() {
        return m_displayedXRange;
    }

    /**
     * Get the end time of the chart.
     * 
     * @return Returns the end.
     */
    public long getEndTime() {
        return m_endTime;
    }

    /**
     * Set the m_start time of window.
     * 
     * @param startTime
     *            The start time.
     */
    public void setStartTime(long startTime) {
        // Only the end time is stored, and the start is derived from it. For example, start 1000
        // with a range of 5000 stores end 6000.
        setEndTime(startTime + getDisplayedXRange());
        onXRangeChanged();
    }

    /**
     * Get the m_start time of chart.
     * 
     * @return Returns the m_start time of chart.
     */
    public long getStartTime() {
        // For example, end 100000 with a range of 100000 gives start 0.
        return getEndTime() - getDisplayedXRange();
    }

    /**
     * Returns the default X range value.
     * 
     * @return the default value.
     */
    protected abstract long getDefaultXRange();

    /**
     * Sets the end time of the graph.
     * 
     * @param endTime
     *            the end time.
     */
    protected void setEndTime(long endTime) {
        m_endTime = endTime;
    }

    /**
     * This is called when some of chartDataProvider values have changed, for
     * example on chart data initialization ( change of size of displayed area
     * in chart)
     */
    protected abstract void onXRangeChanged();

    /**
     * Update the x-axis values and other stuff.
     * 
     * @param fixedRange
     *            whether the x-axis range is fixed.
     */
    protected void updateXAxis(boolean fixedRange) {
        m_chartAspectView.setXAxisRange(getStartTime(), getEndTime(), fixedRange);
    }

    /**
     * Get the viewFrame currently using this data provider.
     * 
     * @return Returns the viewFrame. May not be null.
     */
    protected final AbstractChartAspectView getChartAspectView() {
        return m_chartAspectView;
    }

    /**
     * Check whether the graph is displayed or not.
     * 
     * @return <code>true</code> if the graphwindow is currently displayed
     */
    protected boolean isShowing() {
        return getChartAspectView().isShowing();
    }

    /**
     * Returnes if this object have been initialized.
     * The initalization should only be made if the
     * window is shown.
     * 
     * @return <code>true</code> if this object is initialized otherwise <code>false</code>
     */
    public boolean isInitialized() {
        return m_isInitialized;
    }

    /**
     * Set the state if the this object has been initialized.
     * 
     * @param isInitialized
     */
    public void setIsInitialized(boolean isInitialized) {
        m_isInitialized = isInitialized;
    }

    /**
     * Init the graph data.
     */
    protected abstract void initializeData();

    /**
     * Updates an event change in a series
     * 
     * @param series
     * @param index
     * @param event
     */
    protected void updateEvent(int series, int index, AspectEvent event) {
        // A non-Number value throws ClassCastException. A null value is plotted as 0.
        Number y = (Number) event.getValue();
        if (y == null) {
            y = NULL_VALUE_REPRESENTATION;
        }
        
        Long x = new Long(event.getTimestamp());
        setData(series, index, x, y);
    }


    /**
     * Adds a new AspectEvent to a series
     * 
     * @param series
     * @param event
     */
    protected void addEvent(int series, AspectEvent event) {
        Number y = (Number) event.getValue();
        if (y == null) {
            y = NULL_VALUE_REPRESENTATION;
        }
        
        Long x = new Long(event.getTimestamp());
        addData(series, x, y);
    }
    
    /**
     * Adds a list of AspectEvents to a series 
     * If checkLast is true AspectEvents will be checked if apply to rules for
     * null value 
     * 
     * Important: The list must be sorted after timestamp ascending
     * 
     * @param series
     * @param events
     * @param start
     * @param checkLast
     */
    protected void addEvents(int series, List events, int start, boolean checkLast) {

        // Events before start are skipped, which lets callers omit elements that are already
        // plotted.
        for (int i = start; i < events.size(); i++) {
            AspectEvent aspectEvent = (AspectEvent) events.get(i);
            addEvent(series, aspectEvent);                
        }

        // Follow a non-null last event with a null-representation point one ms later
        if (checkLast) {
            // Requires a non-empty list when checkLast is true. The extra point 1 ms after a
            // non-null last value drops the line to 0.
            AspectEvent lastEvent = (AspectEvent) events.get(events.size() - 1);
            
            Number y = (Number) lastEvent.getValue();
            if (y != null) {
                Long x = new Long(lastEvent.getTimestamp() + 1);             
                addData(series, x, NULL_VALUE_REPRESENTATION);
            }
        }
    }
    

    /**
     * Generates fittet min and max data from list into a targetList
     * 
     * @param aspect
     * @param list
     * @param start
     * @param length
     * @param targetList 
     */
    protected void generateMinMaxEvents(Aspect aspect, List list, int start,
            int length, List targetList) {

        if (length == 0) {
            return;
        }

        // Runs shorter than 5 are copied unchanged. Longer runs become 4 points.
        if (length < 5) {
            // It does not matter performance wise to compres in these cases
            for (int i = 0; i < length; i++) {
                targetList.add(list.get(start + i));
            }
        }

        else {

            Debug.print("Found n=" + (length - 1)
                    + " events matching one pixel. Compressing...");
            AspectEvent e0 = (AspectEvent) list.get(start);
            AspectEvent e1 = (AspectEvent) list.get(start + length - 1);
            // The run is split into thirds. For timestamps 1000 to 1090, timeDiff is 30, so the
            // max goes at 1030 and the min at 1060. Spans under 3 ms give timeDiff 0, so all four
            // points share a timestamp.
            long timeDiff = (e1.getTimestamp() - e0.getTimestamp()) / 3;

            // Null values count as 0 for the min and max.
            double minValue = e0.getValue() == null ? 0 : ((Number) e0
                    .getValue()).doubleValue();
            double maxValue = minValue;
            for (int i = 0; i < length; i++) {
                AspectEvent ee = (AspectEvent) list.get(start + i);
                double value = ee.getValue() == null ? 0 : ((Number) ee
                        .getValue()).doubleValue();
                minValue = Math.min(value, minValue);
                maxValue = Math.max(value, maxValue);
            }

            // Important to add in right order according to timestamp
            targetList.add(e0);
            // The max is always placed before the min, whatever their real order within the run.
            targetList.add(new AspectEvent(aspect, e0.getTimestamp() + timeDiff,
                    new Double(maxValue)));
            targetList.add(new AspectEvent(aspect, e0.getTimestamp() + (timeDiff * 2),
                    new Double(minValue)));
            targetList.add(e1);
            Debug.println(" ...ready " + (length - 1) + "->4");
        }
    }

    /**
     * Updates not null chart width with latest actual width
     */
    protected void updateGraphWidth() {
        // Must run before getPixelDiff, which reads this cached width.
        m_chartWidth = getChartAspectView().getGraph().getSeriesPlotRenderer().getWidth();
        if (m_chartWidth == 0) {
            // Fallback value if width is zero (to prevent div by zero errors)
            m_chartWidth = 1000;
        }        
    }
    
    /**
     * Return latest width for drawable chart area (event before last paint)
     * 
     * @return chart width
     */
    protected int getChartWidth() {
        return m_chartWidth;
    }

    
    
    /**
     * Calculates next horizontalDrawing position in pixels between two
     * AspectEvents
     * 
     * @param from
     * @param to
     * @return
     */
    protected double getPixelDiff(AspectEvent from, AspectEvent to) {
        long timestamp = from.getTimestamp();
        return getPixelDiff(new Long(timestamp), to);
    }

    /**
     * Calculates next horizontalDrawing position in pixels between the Number
     * value and the AspectEvent
     *  
     * @param x
     * @param to
     * @return
     */
    protected double getPixelDiff(Number x, AspectEvent to) {
        long timestamp = to.getTimestamp();
        return getPixelDiff(x.doubleValue(), timestamp);
    }

    /**
     * Calculates next horizontalDrawing position in pixels between the two
     * values
     * 
     * @param x
     * @param to
     * @return
     */
    private double getPixelDiff(double x, double to) {
        // Pixels per ms times the time gap, rounded to a whole pixel. For example, width 1000 and
        // range 100000 give 0.01 px per ms, so a 150 ms gap gives 2.
        return Math.abs((int) Math.round(((double) getChartWidth() / getDisplayedXRange()) * (to - x)));
    }
}

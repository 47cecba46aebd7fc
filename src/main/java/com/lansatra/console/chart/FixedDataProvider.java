package com.lansatra.console.chart;

import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FixedDataProvider
 *
 */
public class FixedDataProvider extends AbstractAspectDataProvider {
    
    /**
     * The default x range.
     */
    private static final long DEFAULT_XVALUE_WINDOW_SIZE = 24 * 60 * 60 * 1000; // 24h
    
    /**
     * 
     * @param aspects m_aspects to plot
     * @param seriesNames name for each series
     * @param aspectChartFrame frame that is using this data provider
     */
    public FixedDataProvider(Aspect[] aspects, String[] seriesNames, AbstractChartAspectView aspectChartFrame) {
        super(aspects, seriesNames, aspectChartFrame);
    }
    
    /**
     * @see com.lansatra.console.chart.AbstractAspectDataProvider#getDefaultXRange()
     */
    protected long getDefaultXRange() {
        return DEFAULT_XVALUE_WINDOW_SIZE;
    }
    
    /**
     * @see com.lansatra.console.chart.AbstractAspectDataProvider#onXRangeChanged()
     */
    protected void onXRangeChanged() {
        // Reloads the data for the new range, then sets the axis without a fixed range.
        initializeData();
        updateXAxis(false);
        this.fireDataChangeEvent(CHANGE_EVENT);       
    }
    

    /**
     * @see com.lansatra.console.chart.AbstractAspectDataProvider#initializeData()
     */
    protected void initializeData() {
        long timer = System.currentTimeMillis();
        int noOfEvent = 0;
        super.initialize();
        for (int i = 0; i < getSeriesCount(); i++) {

            setEndTime(getEndTime());
            noOfEvent += addAspectEvents(i, getStartTime(), getEndTime());
        }
        this.fireDataChangeEvent(CHANGE_EVENT);
        setIsInitialized(true);
        Debug.println("Time to init graph data: " + (System.currentTimeMillis() - timer) + " no of events: " + noOfEvent);
    }
    
    /**
     * Adds an array of AspectEvnts to a series
     * Sequences of events that fall within the same pixel are compressed
     * 
     * @param series actual series
     * @param from start timestamp
     * @param to end timestamp
     * @return number of retrieved events
     */
    protected int addAspectEvents(int series, long from, long to) {
        
        int noOfAddedEvents = 0;
        // 1st of all - Hard retrival of all aspectevents regardless if drawable
        List oldList = getAspect(series).getAspectEvents(from, to);
        
        // This early return also keeps addEvents with checkLast from reading index -1 on an empty
        // list.
        if (oldList.size() < 1) {
            // Nothing to add
            return 0;
        }

        // Counts raw events, before any compression.
        noOfAddedEvents = oldList.size();

        ArrayList list = new ArrayList(500);
        getAspect(series).getLastAspectEvent();
        
        if (oldList instanceof LinkedList) {
            // Copied so that the get(i) calls below are not linear scans.
            oldList = new ArrayList(oldList); // Wont to random access    
        }
        
        updateGraphWidth();  // Set current width
        
        for (int i = 0, size = oldList.size(); i < size; i++) {
                                   
            final AspectEvent event = (AspectEvent) oldList.get(i);
          
            // Null events are kept as they are and also end any compression run.
            if (event.getValue() == null) {
                list.add(event);
                continue;
            }
            
            // Compression case. First check size of nonNull Values
            AspectEvent nextEvent = null;
           
            int j = 1;
            
            // Afterwards, i+j is the first event that is at least 1 px away, or null, or past the
            // end. Events i through i+j-1 share the pixel.
            while (i + j < size) {
                nextEvent = (AspectEvent) oldList.get(i + j);

                if (getPixelDiff(nextEvent, event) >= 1 || nextEvent.getValue() == null) {
                    break;
                }
                j++;
            }
                    
            if (j==1) {
                list.add(event);
            } 
            else {
                // Compress the events within one pixel into min/max events
                generateMinMaxEvents(getAspect(series), oldList, i, j - 1, list);
                
                // Skip the compressed events
                i += j - 2;
            }  
        }
        
        // checkLast is true, so a 0 point follows the final non-null value.
        addEvents(series, list, 0, true);
        
        return noOfAddedEvents;
    }
    
}

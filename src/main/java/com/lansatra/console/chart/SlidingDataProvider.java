package com.lansatra.console.chart;

import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * View data provider that simulates a sliding window over the values provided by multiple aspects.
 * Events that fall within the same pixel are compressed into min/max events.
 */
public class SlidingDataProvider extends AbstractAspectDataProvider implements AspectChangeListener {

    /**
     * The default x range ( in ms) the size of the sliding window.
     */
    private static final long DEFAULT_XVALUE_WINDOW_SIZE = 100000; // 100k ms i.e. 100 sec

    /** Buffers, one per series, used to hold information when compressing data to fit graph-window */
    private final List m_compressionBuffer;
    
    /**
     * Creates a new SlidingDataProvider. Set number of series and series.
     *
     * @param aspects the aspects to plot
     * @param seriesNames the names of each series
     * @param aspectChartView the view using this provider
     */
    public SlidingDataProvider(Aspect[] aspects, String[] seriesNames,
            AbstractChartAspectView aspectChartView) {
        super(aspects, seriesNames, aspectChartView);
        m_compressionBuffer = new ArrayList();

        for (int i = 0; i< aspects.length; i++) {
            m_compressionBuffer.add(new ArrayList());
            // Listens to every plotted aspect. finalize removes these listeners.
            aspects[i].addAspectChangeListener(this);
        }
    }
    
    /**
     * @see com.lansatra.console.aspect.AspectChangeListener#onAspectChange(com.lansatra.console.aspect.AspectEvent)
     */
    public synchronized void onAspectChange(AspectEvent event) {

        if (isShowing()) {
            if (!isInitialized()) {
                initializeData();
            }
            // Moving the end time to the newest event is what makes the window slide.
            setEndTime(event.getTimestamp());
            addIncomingEvent(event);
            updateXAxis(false);
        } 
        else if (isInitialized()) {
            super.initialize();
            setIsInitialized(false);
        }
    }
    
    /**
     * Called from onAspectChange if window is showing
     * Check what amount to compress then adds
     * to the actual series
     * 
     * @param event
     */
    protected void addIncomingEvent(AspectEvent event) {
        
        for (int i = 0; i < getSeriesCount(); i++) {
            // Matches the source by identity. Events from aspects not plotted here are ignored.
            if (event.getSource() == getAspect(i)) {
                addIncomingEvent(i, event);
                break;
            }
        }
    }

    /**
     * Checks to amount to compress then add to actual series
     * 
     * @param series
     * @param event
     */
    private void addIncomingEvent(int series, AspectEvent event) {

        int noOfValues = getSeriesValueCount(series);
        
        // The first point has nothing to compare with, so it is added without compression.
        if (noOfValues == 0) {
            // Do not check for compression here 
            addEvent(series, event);
            return;
        }
        
        // Compression case. First check size of nonNull Values
        updateGraphWidth();
        
        // Grab latest event in series (last Value)
        Number lastX = getXValue(series, noOfValues - 1);
        Number lastY = getYValue(series, noOfValues - 1);
        double pixelDiff = getPixelDiff(lastX, event);
        List compressionBuffer = (List) m_compressionBuffer.get(series);
       
        if (pixelDiff < 1) {
            // The buffer is seeded with the last plotted point, so that point becomes element 0 of
            // the compressed output.
            if (compressionBuffer.isEmpty()) {
                AspectEvent compressBufferFirst = new AspectEvent(getAspect(series), lastX.longValue(), lastY);
                compressionBuffer.add(compressBufferFirst);
            }
            // Buffered events are not plotted until a later event lands at least 1 px away.
            compressionBuffer.add(event);
            Debug.println("Added event to compression buffer. pixeldiff: " + pixelDiff +
                    " s: " + compressionBuffer.size());
          }
        else {
            if (compressionBuffer.isEmpty()) {
                // Empty compression puffer
                Debug.println("Added event. Pixeldiff: " + pixelDiff);
                addEvent(series, event);
                return;
            }
            
            // Non empty compression buffer. Compress and check
            Debug.println("Compression going ahead Pixeldiff: " + pixelDiff +" compressionBuffer contains: " +  compressionBuffer.size() + " events.");
            
            final List compressedEvents = new ArrayList(5);
            // Up to 4 buffered events are copied unchanged. More than that become first, max, min
            // and last.
            generateMinMaxEvents(getAspect(series), compressionBuffer, 0, compressionBuffer.size(), compressedEvents);

              AspectEvent lastEvent = (AspectEvent) compressedEvents.get(0);
           
              // Overwrite value in dataArray with the first max/min value in
              // compressedEvents
              updateEvent(series, noOfValues -1, lastEvent);
             
              // compressedEvents index 0 has been added, thus skip (start at 1)
              addEvents(series, compressedEvents, 1, false);
 
            // Add incoming event
            addEvent(series, event);
            // Cleared only after the buffered events have been flushed into the series.
            compressionBuffer.clear();
        }
    }
      
    /**
     * @see com.lansatra.console.chart.AbstractAspectDataProvider#getDefaultXRange()
     */
    protected long getDefaultXRange() {
        return DEFAULT_XVALUE_WINDOW_SIZE;
    }

    /**
     * Cleanup.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        for (int i = 0; i < getSeriesCount(); i++) {
            getAspect(i).removeAspectChangeListener(this);
        }
    }

    /**
     * Update the DataProvider. Should be called when some of DataProvider
     * values have changed
     */
    protected void onXRangeChanged() {
        initializeData();
    }

    
    /**
     * Estimate how many values we need at most across all series.
     */
    private void initXPruneCount() {
        int maxArraySize = 0;

        for (int i = 0; i < getSeriesCount(); i++) {
            // Fall back to 100 ms if no average update time is available
            long updateTime = getAspect(i).getAverageUpdateTime();
            // Integer.MIN_VALUE means no average is known, so 100 ms is assumed.
            if (updateTime == Integer.MIN_VALUE) {
                updateTime = 100;
            }
            // For example, a range of 100000 ms with 1000 ms updates gives 100 values plus 100
            // spare, which is 200. The largest value across all series is used.
            int maxSize = (int) (getDisplayedXRange() / updateTime) + 100;
            maxArraySize = Math.max(maxArraySize, maxSize);
        }
        setXPruneCount(maxArraySize);
    }
  
    /**
     * Initialize graph data. 
     */
    protected synchronized void initializeData() {
        super.initialize();
        initXPruneCount();

        for (int i = 0; i < getSeriesCount(); i++) {
            ArrayList list = new ArrayList(500);           
            AspectEvent lastInStorage = getAspect(i).getLastAspectEvent();
            
            // With stored data, the window ends 1 ms after the last stored event. Otherwise the
            // current end time is kept.
            if (lastInStorage != null) {
                // + 1 to make sure to get last event
                setEndTime(lastInStorage.getTimestamp() + 1);
            } 
            // Widened by 1 ms on each side so that events exactly on the window bounds are
            // included.
            List oldList = getAspect(i).getAspectEvents(getStartTime() -1, getEndTime() + 1);                
            if (oldList instanceof LinkedList) {
                 oldList = new ArrayList(oldList); // Wont to random access    
            }
            
            if (oldList.size() < 1) {
                continue;
            } 

            updateGraphWidth();  // Set current width
            
            for (int j = 0, size = oldList.size(); j < size; j++) {
                                       
                final AspectEvent event = (AspectEvent) oldList.get(j);
              
                if (event.getValue() == null) {
                    // Just add null values
                  list.add(event);
                  continue;
                }
                
                // Compression case. First check size of nonNull Values
                AspectEvent nextEvent = null;
                int k = 1;
                
                while (j + k < size) {
                    nextEvent = (AspectEvent) oldList.get(j + k);

                    if (getPixelDiff(nextEvent, event) >= 1 || nextEvent.getValue() == null) {
                        break;
                    }
                    k++;
                }
                        
                if (k==1) {
                    list.add(event);
                } 
                else {
                    // Same run compression as in FixedDataProvider. The next pass starts at the
                    // last event of the run.
                    generateMinMaxEvents(getAspect(i), oldList, j, k - 1, list);
                    j += k - 2;
                }              
            }
            // No trailing 0 point here, since live events keep extending the series.
            addEvents(i, list, 0, false);
        }
        updateXAxis(false);
        // The data was just reloaded from storage, so anything buffered is stale.
        for (int i = 0; i < m_compressionBuffer.size(); i++) {
            ((List) m_compressionBuffer.get(i)).clear();
        }
        setIsInitialized(true);
    }
 
}

/*
 * Loads each aspect's events for the current time window and thins them for drawing. When a plot
 * exists, a run of non-null events lying less than one pixel from the run's first event is handed
 * to generateMinMaxEvents; null-valued and isolated events are kept as they are. The displayed
 * lists are rebuilt on every onXRangeChanged call, which the base class setters and initializeData
 * trigger. The default window is 24 hours.
 */
package com.lansatra.console.chart;

import com.jrefinery.chart.XYPlot;
import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FixedDataSource extends AbstractDataSource {
    /**
     * 24 × 3,600,000 ms.
     */
    private static final long DEFAULT_XVALUE_WINDOW_SIZE = 86400000;

	private final List[] m_displayedAspectEvents;

    public FixedDataSource(Aspect[] aspects, String[] seriesNames, AbstractChartAspectView chartAspectView) {
        super(aspects, seriesNames, chartAspectView);
        // Entries stay null until onXRangeChanged fills them; until then a series counts as empty.
        m_displayedAspectEvents = new List[aspects.length];
    }

    public int getItemCount(int seriesIndex) {
        return m_displayedAspectEvents[seriesIndex] == null ? 0 : m_displayedAspectEvents[seriesIndex].size();
    }

    protected AspectEvent getAspectEvent(int seriesIndex, int itemIndex) {
        return (AspectEvent) m_displayedAspectEvents[seriesIndex].get(itemIndex);
    }

    protected long getDefaultXRange() {
        return DEFAULT_XVALUE_WINDOW_SIZE;
    }

	protected void onXRangeChanged()
    {
        /*
         * Events that fall within less than one pixel on the x axis are compressed
         * into their minimum and maximum values; the remaining events are kept as they are.
         */
        long timer = System.currentTimeMillis();

        XYPlot xyplot = getXYPlot();
        for(int i = 0; i < getSeriesCount(); i++) {
            // The unthinned events for the window; these stay displayed when there is no plot yet
            // or the window is empty.
            m_displayedAspectEvents[i] = getAspect(i).getAspectEvents(getStartTime(), getEndTime());
            if (xyplot != null && m_displayedAspectEvents[i].size() >= 1) {
                List calculatedEvents = new ArrayList(500);
                // Fetches again with the window widened by 1 ms on each side; this list, not the
                // first, is the one that gets thinned.
                List list = getAspect(i).getAspectEvents(getStartTime() - 1, getEndTime() + 1);
                if (list instanceof LinkedList) { // copy for fast indexed access
                    list = new ArrayList(list);
                }

                m_displayedAspectEvents[i] = calculatedEvents;
                
                // Axis range and view size must be current before getPixelDiff runs, since both
                // feed the pixel conversion.
                updateXAxis();
                updateOffsetRectangle();
                int size = list.size();
                for(int j = 0; j < size; j++) {
                    AspectEvent firstAspectEvent = (AspectEvent) list.get(j);
                    if (firstAspectEvent.getValue() == null) {
                        calculatedEvents.add(firstAspectEvent);
                    } else {
                        int offset = 1;
                        AspectEvent nextAspectEvent = null;
                        // Grows the run while the next event lies within one pixel of the first
                        // and has a value; a null value ends the run.
                        while((j+offset) < size) {
                            nextAspectEvent = (AspectEvent) list.get(j+offset);
                            if (getPixelDiff(xyplot, nextAspectEvent, firstAspectEvent) < 1 && (nextAspectEvent.getValue() != null)) {
                                offset++;
                            } else {
                                break;
                            }
                        }
                        // Offset 1 means no neighbour joined, so the event is kept as it is.
                        if (offset == 1) {
                            calculatedEvents.add(firstAspectEvent);
                        } else {
                            generateMinMaxEvents(getAspect(i), list, j, offset -1, calculatedEvents);
                            // With offset 6, events j to j+4 go to generateMinMaxEvents, and the
                            // loop's j++ lands on j+5, the last close event, which starts the next
                            // run.
                            j+=offset-2;
                        }
                    }
                }
                // The reported count is the size of the fetched list, not of the thinned one.
                Debug.println("Time to recalc values: " + (System.currentTimeMillis() - timer) + " calculated events: " + list.size());

            }
         }
        // Runs in every case, so the axis follows the window even when no thinning happened.
        updateXAxis();
        // Reads series 0, so there must be at least one aspect; the loop has just filled that
        // list.
        int s = m_displayedAspectEvents[0].size();
        Debug.println("Time to update graph: " + (System.currentTimeMillis() - timer) + " displayed events: " + s);
	}

    /**
     * Loads through the same routine used for range changes; it does not change the initialized
     * flag itself.
     */
    protected void initializeData() {
        onXRangeChanged();
        
    }
}

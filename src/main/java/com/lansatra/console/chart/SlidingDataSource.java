package com.lansatra.console.chart;

import com.jrefinery.chart.XYPlot;
import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.util.CircularArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps information about all the data points represented by the given aspects.
 */
public class SlidingDataSource extends AbstractDataSource implements AspectChangeListener {
	/**
	 * Default width of the visible x window in x-value units: 100 * 1000 = 100000.
	 */
	private static final long DEFAULT_XVALUE_WINDOW_SIZE = 100 * 1000L;

	//Contains the values currently displayed, kept up-to date via events from the aspects.
	private final CircularArray[] m_displayedValues;

	/**
	 * A single buffer shared by all series. It holds events that land less than one pixel from the
	 * last displayed event. When not empty, its first entry is that displayed event.
	 */
	private final List m_compressionBuffer = new ArrayList();

	//Index of the series whose events are held in the compression buffer.
	private int m_compressionSeries = -1;

	public SlidingDataSource(Aspect[] aspects, String[] seriesNames, AbstractChartAspectView view) {
		super(aspects, seriesNames, view);
		m_displayedValues = new CircularArray[aspects.length];
		initializeCircularArray();

		for (int i = 0; i < aspects.length; i++) {
			aspects[i].addAspectChangeListener(this);
		}
	}

	/**
	 * Returns the item count for a given series.
	 * the count does not necessarily represent the
	 * raw number of item in the series. More data points may
	 * exists than raw data points.
	 * @param series The index (zero-based) of the series.
	 * @return The item count.
	 */
	@Override
	public int getItemCount(int series) {
		int size;
		synchronized (m_displayedValues) {
			// Empty until the first window is set, as an auto-ranging axis asks before that.
			size = m_displayedValues[series] == null ? 0 : m_displayedValues[series].size();
		}
		return size;
	}

	public void onAspectChange(AspectEvent event) {
		if (isShowing()) {
			synchronized (m_displayedValues) {
				// After a reset while hidden, the first event seen while showing rebuilds every
				// series from the aspect history before the event is added.
				if (!isInitialized()) {
					initializeData();
				}
				updateDisplayValues(event);
			}
		} else if (isInitialized()) {
			synchronized (m_displayedValues) {
				// chart has changed page clear all displayed values and set is initialized to false.
				for (int i = 0; i < m_displayedValues.length; i++) {
					// A one-slot array keeps the slot non-null while releasing the old data. The
					// cleared initialized flag forces a full rebuild once the chart shows again.
					m_displayedValues[i] = new CircularArray(1);
				}
				setIsInitialized(false);
			}
		}
	}

	protected void updateDisplayValues(AspectEvent event) {

		setEndTime(event.getTimestamp());
		synchronized (m_displayedValues) {
			removeOldValues();

			for (int i = 0; i < getSeriesCount(); i++) {
				// Sources are matched by identity, and only the first series with that aspect gets
				// the event. An event from an unknown source still moves the end time and trims
				// old values.
				if (event.getSource() == getAspect(i)) {
					addIncomingEvent(i, event);
					break;
				}
			}
		}
		updateXAxis();
	}

	/**
	 * Adds an event to a series, buffering events closer than one pixel
	 * and compressing them into min/max events once the gap is large enough.
	 */
	private void addIncomingEvent(int i, AspectEvent event) {
		if (!m_compressionBuffer.isEmpty() && m_compressionSeries != i) {
			flushCompressionBuffer();
		}
		AspectEvent lastEvent = (AspectEvent) m_displayedValues[i].getLast();
		if (lastEvent == null) {
			m_displayedValues[i].add(event);
			return;
		}
		updateOffsetRectangle();
		// The distance is measured from the last displayed event, not the last buffered one.
		// Buffering therefore continues until an event is a full pixel past the point where the
		// run began.
		double pixelDiff = getPixelDiff(getXYPlot(), lastEvent, event);
		if (pixelDiff < 1.0) {
			if (m_compressionBuffer.isEmpty()) {
				// The run is seeded with the displayed event so that the compressed output covers
				// it. The removeLast below then drops that same event.
				m_compressionBuffer.add(lastEvent);
				m_compressionSeries = i;
			}

			m_compressionBuffer.add(event);
			Debug.println("Added event to compression buffer. pixeldiff: " + pixelDiff + " s: " + m_compressionBuffer.size());

		} else {
			if (m_compressionBuffer.isEmpty()) {
				m_displayedValues[i].add(event);
			} else {
				Debug.println("Compression going ahead Pixeldiff: " + pixelDiff + " compressionBuffer contains: " + m_compressionBuffer.size()
						          + " events.");
				flushCompressionBuffer();
				// The event that closed the run is added uncompressed after the min/max events.
				m_displayedValues[i].add(event);
			}
		}

	}

	/**
	 * Compresses the buffered events into the series that owns the buffer.
	 */
	private void flushCompressionBuffer() {
		List compressedEvents = new ArrayList(5);
		generateMinMaxEvents(getAspect(m_compressionSeries), m_compressionBuffer, 0,
				m_compressionBuffer.size(), compressedEvents);
		m_displayedValues[m_compressionSeries].removeLast();
		m_displayedValues[m_compressionSeries].addAll(compressedEvents);
		m_compressionBuffer.clear();
	}

	protected AspectEvent getAspectEvent(int seriesIndex, int itemIndex) {
		synchronized (m_displayedValues) {
			AspectEvent event;
			try {
				event = (AspectEvent) m_displayedValues[seriesIndex].get(itemIndex);
			} catch (IndexOutOfBoundsException e) {
				// An index past the end returns the last item instead, e.g. index 12 on a 10-item
				// series yields item 9.
				event = (AspectEvent) m_displayedValues[seriesIndex].get(m_displayedValues[seriesIndex].size() - 1);
			}
			return event;
		}
	}

	/**
	 * The default range for the x-range.
	 * @return The range of the x interval (not the length in pixels).
	 */
	protected long getDefaultXRange() {
		return DEFAULT_XVALUE_WINDOW_SIZE;
	}

	/**
	 * Finalizer - removes all listeners from the aspects.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		for (int i = 0; i < getSeriesCount(); i++) {
			getAspect(i).removeAspectChangeListener(this);
		}
	}

	protected void onXRangeChanged() {
		//force recreation of circular arrays to reflect the new increased maximum size.
		initializeCircularArray();
	}

	/**
	 * The maximum size of the circular array.
	 */
	private int getArrayMaxSize(int index) {
		long updateTime = getAspect(index).getAverageUpdateTime();
		//if update time is unknown use 100 as estimate.
		if (updateTime == Integer.MIN_VALUE) {
			// Integer.MIN_VALUE marks an unknown average update time.
			updateTime = 100;
		}
		//assure that xRange will fit into the max number of updates.
		return (int) (getDisplayedXRange() / updateTime) + 100;
	}

	/**
	 * Recreates the circular arrays and fills them with the compressed events
	 * of the aspects within the displayed range.
	 */
	private void initializeCircularArray() {

		final XYPlot plot = getXYPlot();
		if (plot == null) {
			return;
		}

		for (int i = 0; i < getSeriesCount(); i++) {
			synchronized (m_displayedValues) {
				// Replacing the array discards everything shown so far; it is refilled from the
				// aspect history below.
				m_displayedValues[i] = new CircularArray(getArrayMaxSize(i));

				List values = new ArrayList(500);

				if (getAspect(i).getLastAspectEvent() != null) {
					//set the end time to include the latest value read from the aspect.
					setEndTime(getAspect(i).getLastAspectEvent().getTimestamp() + 1);
				}
				List oldList = getAspect(i).getAspectEvents(getStartTime() - 1, getEndTime() + 1);

				if (oldList instanceof LinkedList) {
					// The loop below reads by index, and get(j) on a LinkedList walks the list
					// each time.
					oldList = new ArrayList(oldList);
				}
				//are there any new events?
				if (oldList.size() < 1) {
					// A series without history keeps its new empty array.
					continue;
				}
				updateXAxis();
				updateOffsetRectangle();
				final int size = oldList.size();
				//Compress the new values.
				for (int j = 0; j < size; j++) {
					AspectEvent firstAspectEvent = (AspectEvent) oldList.get(j);
					//Short circuit null events.
					if (firstAspectEvent.getValue() == null) {
						values.add(firstAspectEvent);
						continue;
					}
					int offset = 1;
					AspectEvent nextAspectEvent = null;
					while (j + offset < size) {
						nextAspectEvent = (AspectEvent) oldList.get(j + offset);
						// Distance is measured from the run's first event, so the whole run spans
						// less than one pixel.
						if (getPixelDiff(plot, nextAspectEvent, firstAspectEvent) >= 1.0) { //break at breakpoint for at least 1 pixel.
							break;
						}
						//Breaks upon null events (allows lines to stop and start again).
						if (nextAspectEvent.getValue() == null) {
							break;
						}
						offset++;
					}
					//no compression to be made?
					if (offset == 1) {
						values.add(firstAspectEvent);
					} else {
						//Does not include the next value.
						generateMinMaxEvents(getAspect(i), oldList, j, offset - 1, values);
						//Advance loop, -2 since the loop automatically ups j.
						j = j + offset - 2;
					}

				}
				m_displayedValues[i].addAll(values);

			}
			updateXAxis();
		}
		// Buffered events refer to arrays that were just replaced, so they are dropped.
		m_compressionBuffer.clear();
		setIsInitialized(true);
	}

	/**
	 * Removes all the old events outside of the displayed domain.
	 */
	private void removeOldValues() {
		final long startTime = getStartTime();
		for (int i = 0; i < getSeriesCount(); i++) {
			AspectEvent event = (AspectEvent) m_displayedValues[i].getFirst();
			// Trimming stops at the first event at or after the start time, which relies on events
			// being stored in time order.
			while (event != null && event.getTimestamp() < startTime) {
				m_displayedValues[i].removeFirst();
				event = (AspectEvent) m_displayedValues[i].getFirst();
			}
		}
	}

	/**
	 * Initialization is made by the x-range change handling.
	 */
	protected void initializeData() {
		onXRangeChanged();
	}
}

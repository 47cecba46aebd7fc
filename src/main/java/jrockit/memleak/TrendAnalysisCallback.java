package jrockit.memleak;

/**
 * Trend analysis callback object.
 * Used together with the <code>setTrendAnalysisCallback</code> method
 * of the <code>MemoryLeakDetector</code> interface.
 *
 * @see MemoryLeakDetector#setTrendAnalysisCallback
 */
public interface TrendAnalysisCallback {
    /**
     * This method is serviced when a trend analysis was enabled.
     *
     * @param histogram The received heap histogram.
     */
    void receiveHeapHistogram(HeapHistogram histogram);
}

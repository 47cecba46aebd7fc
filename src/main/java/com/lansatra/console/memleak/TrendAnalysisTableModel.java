package com.lansatra.console.memleak;

import com.lansatra.common.util.Debug;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.MemoryTrendAnalysisAspect;
import com.lansatra.console.connection.ConnectorModel;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import jrockit.memleak.HeapHistogram;
import jrockit.memleak.TypeInfo;

/**
 * A TableModel that holds the memory leak trend analysis data.
 */
public class TrendAnalysisTableModel extends AbstractTableModel implements AspectChangeListener {

    /** The column names. */
    private final static String[] COLUMNS = {"Type", "Growth (bytes/sec)", "% of heap", "Size (KB)", "#instances"};

    private ConnectorModel            m_connectorModel;
    private MemoryTrendAnalysisAspect m_trendAnalysisAspect;
    private HeapHistogram             m_heapHistogram;
    private NumberFormat              m_numberFormatter;
    private NumberFormat              m_percentFormatter;

    /**
     * Constructor.
     * Gather the mandatory arguments.
     *
     * @param connectorModel The given ConnectorModel.
     */
    public TrendAnalysisTableModel(ConnectorModel connectorModel) {
        setConnectorModel(connectorModel);
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnCount() {
        return COLUMNS.length;
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnName(int columnIndex) {
        return COLUMNS[columnIndex];
    }

    /**
     * {@inheritDoc}
     */
    public int getRowCount() {
        // With no histogram the table is empty, which is how updateTableContents(null) clears it.
        if (getHeapHistogram() != null) {
            return getHeapHistogram().getTypeInfos().size();
        } else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Renderers may ask for cells before the first histogram arrives, so a null histogram
        // yields null cells rather than an exception.
        if (getHeapHistogram() == null) {
            Debug.println("TrendAnalysisTableModel#getValueAt: HeapHistogram is null");
            return null;
        }

        TypeInfo leakingType = getTypeInfoAt(rowIndex);

        // Case numbers follow the order of COLUMNS, so reordering one requires the same change in
        // the other.
        switch  (columnIndex) {
            case 0: 
                return MemleakUtil.descriptorToTypeName(leakingType.getClassName());
            case 1: 
                // Growth is returned as a Float, while the other numeric columns are returned as
                // already formatted strings.
                return new Float(leakingType.getGrowthRate());
            case 2: 
                // The share of this type in the heap, for example 1,234 bytes of a 10,000 byte
                // heap gives 0.1234, shown as 12.34%.
                double ratio = (double) leakingType.getSizeOfInstances() / getHeapHistogram().getTotalSize();
                return getPercentFormatter().format(ratio);
            case 3: 
                // The byte size is divided by 1024 before formatting, so 2048 bytes shows as 2.
                return getNumberFormatter().format(leakingType.getSizeOfInstances() / 1024);
            case 4: 
                return getNumberFormatter().format(leakingType.getNumberOfInstances());
        }
        return null; // Will never happen
    }

    /**
     * Gets the <code>TypeInfo</code> at the given row index.
     *
     * @param rowIndex The given row index.
     * @return The <code>TypeInfo</code> at the given <code>rowIndex</code>.
     */
    public TypeInfo getTypeInfoAt(int rowIndex) {
        // Requires a histogram to be present and 0 <= rowIndex < getRowCount().
        return (TypeInfo) getHeapHistogram().getTypeInfos().get(rowIndex);
    }

    /**
     * Gets the <code>ConnectorModel</code>.
     *
     * @return Returns the <code>ConnectorModel</code>.
     */
    private ConnectorModel getConnectorModel() {
        return m_connectorModel;
    }

    /**
     * Sets the <code>ConnectorModel</code>.
     *
     * @param connectorModel The connectorModel to set.
     */
    private void setConnectorModel(ConnectorModel connectorModel) {
        m_connectorModel = connectorModel;
        // initializeAspect reads m_connectorModel, so the field must be assigned first.
        initializeAspect();
        fireTableDataChanged();
    }

    /**
     * Updates the tablemodel caches the new <code>HeapHistogram</code>.
     *
     * @param event The given <code>AspectEvent</code>.
     */
    public void onAspectChange(AspectEvent event) {
        // A null value is passed on and clears the table.
        HeapHistogram hh = (HeapHistogram) event.getValue();
        updateTableContents(hh);
    }

    /**
     * Updates the tablemodel caches the new <code>HeapHistogram</code>.
     *
     * @param histogram The new <code>HeapHistogram</code>.
     */
    public void updateTableContents(HeapHistogram histogram) {
        setHeapHistogram(histogram);
        fireTableDataChanged();
    }

    /**
     * Checks if the trend analysis is started.
     *
     * @return <code>true</code> if analysis is started.
     */
    public boolean isTrendAnalysisStarted() {
        return getTrendAnalysisAspect().isUpdating();
    }

    /**
     * Starts the analysis.
     */
    public void startAnalysis() {
        // Starting is ignored while disconnected; stopping is always applied.
        if (getConnectorModel().isConnected()) {
            getTrendAnalysisAspect().setUpdating(true);
        }
    }

    /**
     * Stops the analysis.
     */
    public void stopAnalysis() {
        getTrendAnalysisAspect().setUpdating(false);
    }

    /**
     * Gets the <code>HeapHistogram</code>.
     *
     * @return Returns the <code>HeapHistogram</code>.
     */
    private HeapHistogram getHeapHistogram() {
        return m_heapHistogram;
    }

    /**
     * Sets the <code>HeapHistogram</code>.
     *
     * @param heapHistogram The <code>HeapHistogram</code> to set.
     */
    private void setHeapHistogram(HeapHistogram heapHistogram) {
        m_heapHistogram = heapHistogram;
    }

    /**
     * Gets the number formatter.
     *
     * @return Returns the number formatter.
     */
    private NumberFormat getNumberFormatter() {
        if (m_numberFormatter == null) {
            m_numberFormatter = NumberFormat.getInstance();
            // Uses the default locale, so 1234.56 shows as "1,234.6" in an English locale.
            m_numberFormatter.setMaximumFractionDigits(1);
        }
        return m_numberFormatter;
    }

    /**
     * Gets the percent formatter.
     *
     * @return Returns the percent formatter.
     */
    private NumberFormat getPercentFormatter() {
        if (m_percentFormatter == null) {
            m_percentFormatter = NumberFormat.getPercentInstance();
            m_percentFormatter.setMaximumFractionDigits(2);
        }
        return m_percentFormatter;
    }

    /**
     * Initializes and registers the <code>MemoryTrendAnalysisAspect</code>
     */
    private void initializeAspect() {
        if (m_trendAnalysisAspect != null) {
            // Detach from the previous aspect so a replaced connector model stops feeding this
            // table.
            m_trendAnalysisAspect.removeAspectChangeListener(this);
        }
        m_trendAnalysisAspect = (MemoryTrendAnalysisAspect) AspectFactory.getAspect(MemoryTrendAnalysisAspect.class, getConnectorModel());
        m_trendAnalysisAspect.addAspectChangeListener(this);
    }

    /**
     * Gets the <code>MemoryTrendAnalysisAspect</code> model.
     * 
     * @return The <code>MemoryTrendAnalysisAspect</code> model.
     */
    private MemoryTrendAnalysisAspect getTrendAnalysisAspect() {
        return m_trendAnalysisAspect;
    }
}

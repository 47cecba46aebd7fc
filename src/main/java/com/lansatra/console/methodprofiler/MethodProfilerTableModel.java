/*
 * Feeds a Swing table that lists profiled methods with their invocation counts, times and, in
 * jrockit mode, an optimization state. Rows are MethodTableEntry objects sorted by display name;
 * counts and times are not stored here but read on each getValueAt from two aspects obtained for
 * the connector model. setMethodIdentifiers replaces the rows and moves the aspects' method
 * subscriptions to match, while this model listens to both aspects and repaints the whole table on
 * every aspect change. The connector model must be set before any rows, since row changes stop and
 * subscribe through the aspects. Optimization commands go out through the connector and mark rows
 * locally.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.Debug;
import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.common.util.ReflectionToolkit;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.MethodInvocationsAspect;
import com.lansatra.console.aspect.impl.MethodTimingAspect;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.ModusAwareComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MethodProfilerTableModel extends AbstractTableModel implements AspectChangeListener, ModusAwareComponent {

    /**
     * Values for a row's optimization state, returned as an Integer in the Optimized column.
     */
    public static final int UNKNOWN = 0;
    public static final int OPTIMIZED = 1;
    public static final int UNOPTIMIZED = 2;

    /**
     * Indices follow JROCKIT_COLUMNS; in default mode getValueAt shifts requested indices up by
     * one to reach these.
     */
    private static final int COLUMN_METHOD_NAME = 0;
    private static final int COLUMN_IS_OPTIMIZED = 1;
    private static final int COLUMN_INVOCATION_COUNT = 2;
    private static final int COLUMN_TIME = 3;
    private static final int COLUMN_TIME_PER_INVOCATION = 4;

    /**
     * m_currentColumns only ever points at one of these two arrays, which lets the code compare
     * them with == instead of equals.
     */
    private static final String[] DEFAULT_COLUMNS = new String[] {"Method", "Invocation count", "Time (ms)", "Time / Inv (ns)"};

    private static final String[] JROCKIT_COLUMNS = new String[] {"Method", "Optimized", "Invocation count", "Time (ms)", "Time / Inv (ns)"};
    /**
     * Each model keeps its own column set, so every model fires its own structure event when its
     * mode changes.
     */
    private String[] m_currentColumns = DEFAULT_COLUMNS;

    /**
     * Shown when an enabled column has no event or no value yet for that method.
     */
    private static final String NO_COLUMN_VALUE = "?";

    private MethodInvocationsAspect m_invocationsAspect;
    private MethodTimingAspect m_timingAspect;
    private List m_methodTableEntries; // Contains MethodTableEntry objects, kept sorted by method name

    private ConnectorModel m_connectorModel;

    /**
     * Qualified names switch display and sorting to the full human-readable form; the two enabled
     * flags gate both the column values and which aspects start, stop and reset.
     */
    private boolean m_useQualified = false;
    private boolean m_isInvocationsEnabled = true;
    private boolean m_isTimingEnabled = true;


    /**
     * The connector model comes first because setMethodIdentifiers calls stopAllMethods and
     * subscribeMethods, which use the aspects created there.
     */
    public MethodProfilerTableModel(List methodIdentifiers, ConnectorModel connectorModel) {
        setConnectorModel(connectorModel);
        setMethodIdentifiers(methodIdentifiers);
    }

    /**
     * @param rowIndex the row whose value is to be queried
     * @param columnIndex the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index maps straight onto the sorted entry list, so row 0 is the first name in
        // sort order.
        MethodTableEntry methodTableEntry = (MethodTableEntry) getMethodTableEntries().get(rowIndex);

        // Method name column is always shown
        if (columnIndex == COLUMN_METHOD_NAME) {
            return methodTableEntry.getFormattedIdentifierName();
        }

        // Default mode has no Optimized column, so for example a requested column 1 becomes 2,
        // COLUMN_INVOCATION_COUNT, and column 3 becomes 4, time per invocation.
        if (m_currentColumns == DEFAULT_COLUMNS) {
            columnIndex++;
        }

        // Reached only in jrockit mode, because the shift above lifts default columns past index
        // 1.
        if (columnIndex == COLUMN_IS_OPTIMIZED) {
            return new Integer(methodTableEntry.getOptimizationState());
        } else if (columnIndex == COLUMN_INVOCATION_COUNT && isInvocationsEnabled()) {
            AspectEvent lastEvent = getInvocationsAspect().getLastMethodInvocationsAspectEvent(methodTableEntry.getMethodIdentifier());

            if (lastEvent != null && lastEvent.getValue() != null) {
                return lastEvent.getValue();
            }
            else {
                return NO_COLUMN_VALUE;
            }
        } else if (columnIndex == COLUMN_TIME && isTimingEnabled()) {
            AspectEvent lastEvent = getTimingAspect().getLastMethodTimingAspectEvent(methodTableEntry.getMethodIdentifier());

            if (lastEvent != null && lastEvent.getValue() != null) {
                return lastEvent.getValue();
            }
            else {
                return NO_COLUMN_VALUE;
            }
        } else if (columnIndex == COLUMN_TIME_PER_INVOCATION && isTimingEnabled() && isInvocationsEnabled()) {
            // Time per invocation is calculated
            AspectEvent lastEvent = getInvocationsAspect().getLastMethodInvocationsAspectEvent(methodTableEntry.getMethodIdentifier());

            if (lastEvent != null && lastEvent.getValue() != null) {

                // The invocation value is cast to Long, so this relies on the aspect publishing
                // Long values.
                long invoc = ((Long)lastEvent.getValue()).longValue();
                if (invoc > 0) {
                    lastEvent = getTimingAspect().getLastMethodTimingAspectEvent(methodTableEntry.getMethodIdentifier());

                    if (lastEvent != null && lastEvent.getValue() != null) {
                        long timing = ((Long)lastEvent.getValue()).longValue();

                        if (timing > 0) {
                            // Time is in milliseconds, so multiplying ms per call by 1,000,000
                            // gives nanoseconds; for 10 ms over 4 calls this yields 2.5 *
                            // 1,000,000 = 2,500,000.
                            return new Long((long)(((double)timing/(double)invoc)*1000000));
                        }
                    }
                    else {
                        return NO_COLUMN_VALUE;
                    }
                }
            }
            else {
                return NO_COLUMN_VALUE;
            }
        }

        // Disabled columns end here, as do time-per-invocation cells whose invocation count or
        // timing is not above zero.
        return null;
    }

    /**
     * @return the number of columns in the current column set
     */
    public int getColumnCount() {
        return m_currentColumns.length;
    }

    /**
     * @return the number of rows in this table model
     */
    public int getRowCount() {
        if (getMethodTableEntries() == null) {
            return 0;
        }
        
        return getMethodTableEntries().size();
    }

    public List getMethodIdentifiers() {
        List l = new LinkedList();

        for (Iterator iter = getMethodTableEntries().iterator(); iter.hasNext();) {
            MethodTableEntry entry = (MethodTableEntry) iter.next();
            l.add(entry.getMethodIdentifier());
        }
        return l;
    }

    /**
     * @param identifiers list containing methods
     */
    public void setMethodIdentifiers(List identifiers) {
        // Null is treated as an empty list, so the table ends up with no rows.
        if (identifiers == null) {
            identifiers = new LinkedList();
            Debug.println("Someone is calling setMethodIdentifiers with null instead of the empty list. That's bad!");
        }

        // Stopping the enabled aspects first means no updates arrive while the old subscriptions
        // are removed and rows are rebuilt.
        stopAllMethods(); // Before data is reset, stops all enabled aspects

        if (getMethodTableEntries() != null) {
            // Make sure we don't leave any unwanted subscriptions
            unsubscribeMethods(getMethodIdentifiers());
        }

        // A fresh list replaces the old one; entries for the new identifiers all start in the
        // UNKNOWN state.
        m_methodTableEntries = new ArrayList();
        for (Iterator iter = identifiers.iterator(); iter.hasNext();) {
            MethodIdentifier identifier = (MethodIdentifier) iter.next();
            Assertion.assertNotNull(identifier);
            MethodTableEntry methodTableEntry = new MethodTableEntry(identifier);
            m_methodTableEntries.add(methodTableEntry);
        }

        // Sorting uses MethodTableEntry.compareTo, so the order follows the qualified or short
        // name chosen at this moment.
        Collections.sort(m_methodTableEntries);

        // Subscribes the passed list, not the sorted entries, so duplicates in the input are
        // subscribed once per occurrence.
        subscribeMethods(identifiers);
        fireTableDataChanged();
    }

    /**
     * Removes each method from both aspects, invocations before timing.
     */
    private void unsubscribeMethods(List methodIdentifiers) {
        for (int i = 0; i < methodIdentifiers.size(); i++) {
            getInvocationsAspect().removeMethod((MethodIdentifier) methodIdentifiers.get(i));
            getTimingAspect().removeMethod((MethodIdentifier) methodIdentifiers.get(i));
        }
    }

    /**
     * Adds each method to both aspects; a null list subscribes nothing.
     */
    private void subscribeMethods(List methodIdentifiers) {
        if (methodIdentifiers == null) {
            return;
        }

        for (int i = 0; i < methodIdentifiers.size(); i++) {
            getInvocationsAspect().addMethod((MethodIdentifier) methodIdentifiers.get(i));
            getTimingAspect().addMethod((MethodIdentifier) methodIdentifiers.get(i));
        }
    }

    public MethodInvocationsAspect getInvocationsAspect() {
        return m_invocationsAspect;
    }

    public String getColumnName(int column) {
        return m_currentColumns[column];
    }

    public boolean getUseQualified() {
        return m_useQualified;
    }

    /**
     * Names are computed on each read, so a data-change event is enough to redraw them in the new
     * form.
     */
    public void setUseQualified(boolean value) {
        m_useQualified = value;
        fireTableDataChanged();
    }

    public void removeMethod(MethodIdentifier methodIdentifier) {
        if (getMethodTableEntries() == null) {
            return;
        }

        // Removes only the first entry whose identifier is equal to the argument.
        for (Iterator iter = getMethodTableEntries().iterator(); iter.hasNext();) {
            MethodTableEntry tableEntry = (MethodTableEntry) iter.next();

            if (tableEntry.getMethodIdentifier().equals(methodIdentifier)) {
                iter.remove();
                return;
            }
        }
    }

    public ConnectorModel getConnectorModel() {
        return m_connectorModel;
    }

    public void setConnectorModel(ConnectorModel connectorModel) {
        m_connectorModel = connectorModel;

        // Detaching from the old aspects keeps them from notifying this model after the switch.
        if (m_invocationsAspect != null) {
            m_invocationsAspect.removeAspectChangeListener(this);
        }

        if (m_timingAspect != null) {
            m_timingAspect.removeAspectChangeListener(this);
        }

        // Both aspects are requested from AspectFactory by class together with the connector, then
        // this model registers as their listener so any change repaints the table.
        m_invocationsAspect = (MethodInvocationsAspect) AspectFactory.getAspect((invocationsAspectClass == null) ? 
        	(invocationsAspectClass = classForName("com.lansatra.console.aspect.impl.MethodInvocationsAspect")) : 
        	invocationsAspectClass, connectorModel);
        m_invocationsAspect.addAspectChangeListener(this);
        
        m_timingAspect = (MethodTimingAspect) AspectFactory.getAspect((timingAspectClass == null) ? 
        	(timingAspectClass = classForName("com.lansatra.console.aspect.impl.MethodTimingAspect")) : 
        	timingAspectClass, connectorModel);
        m_timingAspect.addAspectChangeListener(this);
    }

    /**
     * Returns true only when every enabled aspect accepts starting; a disabled aspect counts as
     * success.
     */
    public boolean startAllMethods() {
        boolean inv = true;
        boolean tim = true;

        if (isInvocationsEnabled()) {
            inv = getInvocationsAspect().setUpdating(true);
        }

        if (isTimingEnabled()) {
            tim = getTimingAspect().setUpdating(true);
        }

        return inv && tim;
    }

    /**
     * Only enabled aspects are stopped.
     */
    public void stopAllMethods() {
        if (isInvocationsEnabled()) {
            getInvocationsAspect().setUpdating(false);
        }
        
        if (isTimingEnabled()) {
            getTimingAspect().setUpdating(false);
        }
    }

    /**
     * Clears counters only on enabled aspects, so a disabled column keeps its old counts.
     */
    public void resetAllMethods() {
        if (isInvocationsEnabled()) {
            getInvocationsAspect().resetCounters();
        }
        
        if (isTimingEnabled()) {
            getTimingAspect().resetCounters();
        }
    }

    public MethodTimingAspect getTimingAspect() {
        return m_timingAspect;
    }

    public boolean isTimingEnabled() {
        return m_isTimingEnabled;
    }

    public void setIsTimingEnabled(boolean timingEnabled) {
        m_isTimingEnabled = timingEnabled;
    }

    public boolean isInvocationsEnabled() {
        return m_isInvocationsEnabled;
    }

    public void setIsInvocationsEnabled(boolean invocationsEnabled) {
        m_isInvocationsEnabled = invocationsEnabled;
    }

    public boolean hasMethodIdentifiers() {
        return (getMethodTableEntries() != null) && (getMethodTableEntries().size() > 0);
    }

    /**
     * Rows are boxed and sorted ascending so they can be removed from the highest down.
     */
    public void removeMethods(int[] rows) {
        ArrayList rowList = new ArrayList(rows.length);
        for (int i = 0, size = rows.length; i < size; i++) {
            rowList.add(new Integer(rows[i]));
        }
        Collections.sort(rowList);

        // Nothing is removed if there are no entries, no rows, or more rows than entries.
        if ((getMethodTableEntries() == null) || (rowList.size() == 0) || (getMethodTableEntries().size()-rows.length < 0)) {
            return;
        }

        // Going from the highest row down keeps lower indices valid; for rows {1, 3}, row 3 goes
        // first, then row 1 still names the same entry.
        for (int i = rowList.size()-1; i >= 0; --i) {
            int row = ((Integer) rowList.get(i)).intValue();
            getMethodTableEntries().remove(row);
        }
    }

    /**
     * Does nothing when the connector is not connected or no rows are given.
     */
    public void enableOptimizations(int[] rows) {
        if (!getConnectorModel().isConnected() || rows.length == 0) {
            return;
        }

        MethodIdentifier[] identifiers = new MethodIdentifier[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            MethodTableEntry tableEntry = (MethodTableEntry) getMethodTableEntries().get(row);
            identifiers[i] = tableEntry.getMethodIdentifier();
            tableEntry.setOptimizationState(OPTIMIZED); // We assume that it optimizes ok
        }

        // Rows are marked OPTIMIZED before the OPEN command is sent, and the catch does not reset
        // them when sending fails.
        try {
            getConnectorModel().sendCommand("OPEN", ReflectionToolkit.encodeArrayToString(identifiers));
            fireTableDataChanged();
        }
        catch (JRockitConnectionException e) {
            getConnectorModel().handleRmpException(e);
        }
    }

    /**
     * Mirrors enableOptimizations: marks rows UNOPTIMIZED and sends OPDI with the encoded
     * identifiers.
     */
    public void disableOptimizations(int[] rows) {
        if (!getConnectorModel().isConnected() || rows.length == 0) {
            return;
        }

        MethodIdentifier[] identifiers = new MethodIdentifier[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            MethodTableEntry tableEntry = (MethodTableEntry) getMethodTableEntries().get(row);
            identifiers[i] = tableEntry.getMethodIdentifier();
            tableEntry.setOptimizationState(UNOPTIMIZED);
        }

        try {
            getConnectorModel().sendCommand("OPDI", ReflectionToolkit.encodeArrayToString(identifiers));
            fireTableDataChanged();
        }
        catch (JRockitConnectionException e) {
            getConnectorModel().handleRmpException(e);
        }
    }

    /**
     * Linear scan; an empty array always yields false.
     */
    public static boolean containsIndex(int value, int[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        
        return false;
    }

    public void setModusOperandi(String mode) {
        // Any mode other than the string jrockit, including null, selects the default columns.
        if ("jrockit".equals(mode)) {
            if (m_currentColumns == JROCKIT_COLUMNS) {
                return;
            }
            m_currentColumns = JROCKIT_COLUMNS;
            // A structure event is needed because the column count changes, and is skipped when
            // the mode already matches.
            fireTableStructureChanged();
        }
        else {
            if (m_currentColumns == DEFAULT_COLUMNS) {
                return;
            }
            m_currentColumns = DEFAULT_COLUMNS;
            fireTableStructureChanged();
        }
    }

    /**
     * True while either aspect is updating.
     */
    public boolean isProfilingStarted() {
        return (getTimingAspect().isUpdating() || getInvocationsAspect().isUpdating());
    }

    // AspectChangeListener Methods

    public void onAspectChange(AspectEvent event) {
        // This should be optimized to send row-change-positions
        fireTableDataChanged();
    }

    // Private Methods

    private List getMethodTableEntries() {
        return m_methodTableEntries;
    }

    private void setMethodTableEntries(List list) {
        m_methodTableEntries = list;
    }


    /**
     * A table row: one method identifier plus its locally tracked optimization state.
     */
    private class MethodTableEntry implements Comparable {
        private MethodIdentifier m_methodIdentifier;
        private int m_optimizationState = UNKNOWN;

        public MethodTableEntry(MethodIdentifier identifier) {
            m_methodIdentifier = identifier;
        }

        public MethodIdentifier getMethodIdentifier() {
            return m_methodIdentifier;
        }

        public int getOptimizationState() {
            return m_optimizationState;
        }

        public void setOptimizationState(int newState) {
            m_optimizationState = newState;
        }

        // Implementing Compareable

        public int compareTo(Object o) {
            // A null argument sorts after this entry.
            if (o == null) {
                return -1;
            }
            // Two entries compare by their formatted names, so the order is lexicographic on the
            // string shown in the table.
            if (o instanceof MethodTableEntry) {
                return getFormattedIdentifierName().compareTo(((MethodTableEntry)o).getFormattedIdentifierName());
            }

            // Other objects are compared against this entry's name string.
            return ((Comparable)getFormattedIdentifierName()).compareTo(o);
        }

        public String getFormattedIdentifierName() {
            // Reads the outer model's flag, so every entry switches form as soon as
            // setUseQualified changes it.
            if (getUseQualified()) {
                return getMethodIdentifier().getHumanReadable();
            }
            else {
                return getMethodIdentifier().getNonQualifiedHumanReadable();
            }
        }
    }

    /**
     * Cached Class objects for the two aspect types, filled on first use in setConnectorModel.
     */
    static Class invocationsAspectClass;

    static Class timingAspectClass;

    /**
     * Turns a missing class into NoClassDefFoundError so callers need not handle the checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // End class MethodProfilerTableModel

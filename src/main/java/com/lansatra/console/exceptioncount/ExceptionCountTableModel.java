/*
 * A Swing table model listing the exception classes counted for one connector, with columns for
 * class name, subclass flag and latest count. Rows live in the connector model's exception-count
 * list, not here, and each entry added or removed is also registered with or removed from the
 * ExceptionCountAspect that AspectFactory returns for that connector. The model listens to that
 * aspect and redraws the whole table on any change, while start and stop switch the aspect's
 * updating on and off. The constructor must call setConnectorModel before initialize, because
 * initialize uses the aspect.
 */
package com.lansatra.console.exceptioncount;

import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.aspect.impl.ExceptionCountAspect;
import com.lansatra.console.connection.ConnectorModel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ExceptionCountTableModel extends AbstractTableModel implements
		AspectChangeListener {
	private static final String[] COLUMNS = { "Exception class",
			"Includes subclasses", "Count" };
	/**
	 * Shown in the count column when the aspect has no event for a row or the event has no value,
	 * and for any unknown column.
	 */
	private static final String NO_COUNT_AVAILABLE = "?";

	/**
	 * Owns the entry list that backs the rows, so row indices map directly onto it.
	 */
	private ConnectorModel m_connectorModel;
	private ExceptionCountAspect m_exceptionAspect;

	/**
	 * Caches the class that loadClass resolves on first use, so later calls skip Class.forName.
	 */
	static Class exceptionCountAspectClass;

	public ExceptionCountTableModel(ConnectorModel connectorModel) {
		setConnectorModel(connectorModel);
		initialize();
	}

	private void initialize() {
		// Entries already stored on the connector model are registered so the aspect counts them
		// from the start.
		for (int i = 0; i < getEntries().size(); i++) {
			m_exceptionAspect
					.addException((ExceptionIdentifier) getEntries().get(i));
		}
		fireTableRowsInserted(getEntries().size() - 1,
				getEntries().size() - 1);
	}

	public String getColumnName(int columnIndex) {
		return COLUMNS[columnIndex];
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public int getRowCount() {
		return getEntries().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {

		case 0:
			return ((ExceptionIdentifier) getEntries().get(rowIndex))
					.getClassName();
		case 1:
			return new Boolean(
					((ExceptionIdentifier) getEntries().get(rowIndex))
							.isIncludeSubclasses());
		case 2:
			// The count comes from the aspect's most recent event for this identifier, and its
			// value is cast to Long.
			AspectEvent ae = m_exceptionAspect
					.getLastExceptionAspectEvent((ExceptionIdentifier) getEntries()
							.get(rowIndex));
			if (ae == null || ae.getValue() == null) {
				return NO_COUNT_AVAILABLE;
			} else {
				return (Long) ae.getValue();
			}
		default:
			return NO_COUNT_AVAILABLE;
		}
	}

	public boolean isStarted() {
		return m_exceptionAspect.isUpdating();
	}

	public boolean addEntry(String className, boolean includeSubclasses) {
		ExceptionIdentifier exceptionEntry = new ExceptionIdentifier(className,
				includeSubclasses);
		return addEntry(exceptionEntry);
	}

	private boolean addEntry(ExceptionIdentifier exceptionEntry) {
		// Duplicates are found by class name alone, because ExceptionIdentifier.equals ignores the
		// subclass flag: adding "java.io.IOException" with true when it is already listed with
		// false returns false and changes nothing.
		if (getEntries().contains(exceptionEntry)) {
			return false;
		}
		getEntries().add(exceptionEntry);
		m_exceptionAspect.addException(exceptionEntry);
		fireTableRowsInserted(getEntries().size() - 1,
				getEntries().size() - 1);
		return true;
	}

	private void setConnectorModel(ConnectorModel connectorModel) {
		m_connectorModel = connectorModel;
		// Detaches from the previous aspect first, so replacing the connector leaves no stale
		// listener; on the constructor's call the field is still null.
		if (m_exceptionAspect != null) {
			m_exceptionAspect.removeAspectChangeListener(this);
		}

		m_exceptionAspect = (ExceptionCountAspect) AspectFactory
				.getAspect(
						((exceptionCountAspectClass == null) ? (exceptionCountAspectClass = loadClass("com.lansatra.console.aspect.impl.ExceptionCountAspect"))
								: exceptionCountAspectClass), connectorModel);
		m_exceptionAspect.addAspectChangeListener(this);
	}

	public void remove(int index) {
		// The key is built with the flag set to false; it still matches because identifiers
		// compare by class name only. The aspect is updated before the list removal, since the
		// class name is read from the list entry.
		m_exceptionAspect
				.removeException(new ExceptionIdentifier(
						((ExceptionIdentifier) getEntries().get(index))
								.getClassName(), false));
		getEntries().remove(index);
		fireTableRowsDeleted(index, index);
	}

	public void start() {
		m_exceptionAspect.setUpdating(true);
	}

	public void stop() {
		m_exceptionAspect.setUpdating(false);
	}

	public void onAspectChange(AspectEvent event) {
		// A single aspect event may change the count of any row, so every row is refreshed.
		fireTableDataChanged();
	}

	public List getEntries() {
		return m_connectorModel.getExceptionCountEntries();
	}

    // Resolves a class by name, failing with NoClassDefFoundError.
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            // Turning the checked exception into an Error lets setConnectorModel call this inline
            // without a throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

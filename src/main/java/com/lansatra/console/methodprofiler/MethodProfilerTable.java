package com.lansatra.console.methodprofiler;

import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.ManagementConsoleTableCellRenderer;
import com.lansatra.console.util.ModusAwareComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * The table of the Method Profiler page over a MethodProfilerTableModel: starts and stops profiling
 * and acts on the selected methods.
 */
public class MethodProfilerTable extends JTable implements ModusAwareComponent {

	public MethodProfilerTable(List methodIdentifiers, ConnectorModel connectorModel) {
		super(new MethodProfilerTableModel(methodIdentifiers, connectorModel));
		// The default renderer, since the columns are rebuilt on every mode switch.
		setDefaultRenderer(Object.class, new ManagementConsoleTableCellRenderer(SwingConstants.LEFT));
	}

	public MethodProfilerTableModel getMethodProfilerTableModel() {
		return (MethodProfilerTableModel) getModel();
	}

	public void setModusOperandi(String mode) {
		getMethodProfilerTableModel().setModusOperandi(mode);
	}

	/**
	 * @return false when not all methods could be started
	 */
	public boolean startSubscription() {
		return getMethodProfilerTableModel().startAllMethods();
	}

	public void stopSubscription() {
		getMethodProfilerTableModel().stopAllMethods();
	}

	/**
	 * Keeps the methods of the unselected rows, which unsubscribes the others.
	 */
	public void removeSelectedMethods() {
		List identifiers = getMethodProfilerTableModel().getMethodIdentifiers();
		int[] rows = getSelectedRows();
		List kept = new ArrayList();
		for (int i = 0; i < identifiers.size(); i++) {
			if (!MethodProfilerTableModel.containsIndex(i, rows)) {
				kept.add(identifiers.get(i));
			}
		}
		getMethodProfilerTableModel().setMethodIdentifiers(kept);
	}

	/**
	 * While profiling, every new value refreshes the whole table; the selection is kept through
	 * those refreshes so the optimization buttons can act on it.
	 */
	public void tableChanged(TableModelEvent e) {
		int[] selected = (getSelectionModel() != null) ? getSelectedRows() : new int[0];
		super.tableChanged(e);
		// Rows can't change while profiling: adding, removing and switching stop it first.
		if (getModel() instanceof MethodProfilerTableModel && getMethodProfilerTableModel().isProfilingStarted()) {
			for (int i = 0; i < selected.length && selected[i] < getRowCount(); i++) {
				addRowSelectionInterval(selected[i], selected[i]);
			}
		}
	}

	public void enableOptimizationForSelectedMethods() {
		getMethodProfilerTableModel().enableOptimizations(getSelectedRows());
	}

	public void disableOptimizationForSelectedMethods() {
		getMethodProfilerTableModel().disableOptimizations(getSelectedRows());
	}
}

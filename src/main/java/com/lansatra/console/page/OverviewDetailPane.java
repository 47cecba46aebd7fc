/*
 * Stacks three collapsible SwitchPanels in a SwitchPanelLayout, each holding views that
 * AspectViewFactory creates for one connector: a dashboard row of used memory, used heap and
 * processor load views, then a heap chart, then a processor chart. Aspect view classes are
 * resolved by name through loadClass and cached in static fields on first use.
 */
package com.lansatra.console.page;

import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.view.AbstractAspectView;
import com.lansatra.console.view.AspectViewFactory;
import com.lansatra.console.widget.SwitchPanel;
import com.lansatra.console.widget.SwitchPanelLayout;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * This is the overview page of the management console. This page presents
 * charts and dials (for performance and resource consumption data).
 * 
 */
public final class OverviewDetailPane extends AbstractDetailPane {
		
	/**
	 * Cached Class objects, each filled by loadClass the first time the matching ternary runs.
	 */
	static Class consolePageClass;
	static Class usedMemoryAspectViewClass;
	static Class usedHeapAspectViewClass;
	static Class processorLoadAspectViewClass;
	static Class heapChartAspectViewClass;
	static Class processorChartAspectViewClass;

	public static final String TAB_NAME = "Overview";

	public static final String TAB_TOOLTIP = "General overview presentation";

	public static final Class CONSOLE_PAGE_CLASS = (consolePageClass == null ? consolePageClass = loadClass("com.lansatra.console.page.ConsolePage") : consolePageClass);

	private SwitchPanel m_swVelocimeters;
	private SwitchPanel m_swCpuLoad;
	private SwitchPanel m_swHeap;

	/**
	 * Creates an overview page.
	 * 
	 * @param connectorModel
	 *            the connector for which this detail panel shows data.
	 */
	OverviewDetailPane(final ConnectorModel connectorModel) {
		super(connectorModel);
		setLayout(new SwitchPanelLayout());

		// One row; each of the three dial views gets an equal column.
		JPanel dialPanel = new JPanel(new GridLayout(1,0));
		dialPanel.add(AspectViewFactory.createAspectView(connectorModel, (usedMemoryAspectViewClass == null ? usedMemoryAspectViewClass = loadClass("com.lansatra.console.view.UsedMemoryAspectView") : usedMemoryAspectViewClass)));
		dialPanel.add(AspectViewFactory.createAspectView(connectorModel, (usedHeapAspectViewClass == null ? usedHeapAspectViewClass = loadClass("com.lansatra.console.view.UsedHeapAspectView") : usedHeapAspectViewClass)));
		dialPanel.add(AspectViewFactory.createAspectView(connectorModel, (processorLoadAspectViewClass == null ? processorLoadAspectViewClass = loadClass("com.lansatra.console.view.ProcessorLoadAspectView") : processorLoadAspectViewClass)));
		dialPanel.setName("Dash board");
		m_swVelocimeters = new SwitchPanel(dialPanel);
		add(m_swVelocimeters);

		AbstractAspectView swView = AspectViewFactory.createAspectView(connectorModel, (heapChartAspectViewClass == null ? heapChartAspectViewClass = loadClass("com.lansatra.console.view.HeapChartAspectView") : heapChartAspectViewClass));
		m_swHeap = new SwitchPanel(swView);
		add(m_swHeap);
		
		swView = AspectViewFactory.createAspectView(connectorModel, (processorChartAspectViewClass == null ? processorChartAspectViewClass = loadClass("com.lansatra.console.view.ProcessorChartAspectView") : processorChartAspectViewClass));
		m_swCpuLoad = new SwitchPanel(swView);
		add(m_swCpuLoad);

	}
	
	/**
	 * True only when all three panels are collapsed, so one open panel keeps the page counted as
	 * expanded.
	 */
	public boolean isCollapsed() {
		return m_swCpuLoad.isCollapsed() && m_swHeap.isCollapsed() && m_swVelocimeters.isCollapsed();
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, which is unchecked and may be thrown from
	 * field initializers and the constructor.
	 */
	static Class loadClass(String className) {
	    try {
	        return Class.forName(className);
	    } catch(ClassNotFoundException cnf) {
	        throw new NoClassDefFoundError(cnf.getMessage());
	    }
	}
}

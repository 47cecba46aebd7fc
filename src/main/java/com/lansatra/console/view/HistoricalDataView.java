/*
 * A Swing panel that charts recorded data for one connection and lets the user page through it by
 * time. Static entry points check that exactly one connection is selected, build a fixed chart
 * view through AspectViewFactory, wrap it in this panel and open it in its own frame. The panel
 * reads the first aspect of the chart's FixedDataSource, shows its first and last event times, and
 * drives the data source's displayed range and start time from radio buttons, page buttons, a
 * reset button and date and time editors. Each navigation path writes a start into the editors and
 * then calls updateForNewDateOrTime, which rebuilds the start from the editors and passes it to
 * the data source.
 */
package com.lansatra.console.view;

import com.lansatra.console.application.AbstractPanel;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.chart.AbstractChartAspectView;
import com.lansatra.console.chart.FixedDataSource;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.TimeEntry;
import com.lansatra.console.widget.DateSelectionControl;
import com.lansatra.console.widget.TimeEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lays out the info header, chart and navigation controls, and listens for change events from the
 * start date and time editors, which are registered in createLeftSettingsPanel.
 */
public class HistoricalDataView extends AbstractPanel implements ChangeListener {

    /**
     * Action commands given to the buttons and matched against these same constants in
     * ButtonHandler.
     */
    private static final String COMMAND_HOUR_RANGE = "hourRange";
    private static final String COMMAND_DAY_RANGE = "dayRange";
    private static final String COMMAND_WEEK_RANGE = "weekRange";
    private static final String COMMAND_MONTH_RANGE = "monthRange";
    private static final String COMMAND_PREVIOUS = "previous";
    private static final String COMMAND_NEXT = "next";
    private static final String COMMAND_RESET_TO_NOW = "resetToNow";
    
    private ConnectorModel m_connectorModel;
    private ButtonHandler m_buttonHandler = new ButtonHandler();    
	/**
	 * Set in initialize from the data source's first aspect; its first and last events feed the
	 * info labels and the reset action.
	 */
	private Aspect m_aspect;
    private AbstractChartAspectView m_chartPanel;
    private JPanel m_infoPanel;
    private JPanel m_settingsPanel;
    private JLabel m_fromDataCaption = new JLabel("First data collected:  ");
    private JLabel m_toDataCaption = new JLabel("Last data collected:  ");
    private JLabel m_fromDataLabel = new JLabel("");
    private JLabel m_toDataLabel = new JLabel("");
    /**
     * The date editor supplies the day and the time editor the hour and minute; together they hold
     * the chart's start.
     */
    private DateSelectionControl m_startDateEditor = new DateSelectionControl();
	private TimeEditor m_startTimeEditor = new TimeEditor();
    /**
     * Radio and page buttons stay null until their getters create them and attach the shared
     * ButtonHandler.
     */
    private JRadioButton m_hourRangeRadioButton;
    private JRadioButton m_dayRangeRadioButton;
    private JRadioButton m_weekRangeRadioButton;
    private JRadioButton m_monthRangeRadioButton;
    private JButton m_nextPageButton;
    private JButton m_previousPageButton;
    private JButton m_resetToNowButton;


    /**
     * Basic constructor. 
     */

    public HistoricalDataView(ConnectorModel model, AbstractChartAspectView chart) {
        super();
        // Model and chart must be set before initialize, which reads the chart's data source and
        // the model's name.
        setConnectorModel(model);
        setChartPanel(chart);
        initialize();        
    }

/**
 * This method initializes the history chart view for CPU load. (show all)
 * 
 */
    public static void showDataForCpuLoad() {
        ConnectorModel connectorModel = getSelectedConnector();
        // A null connector means the selection was rejected and a dialog has already been shown,
        // so nothing is opened.
        if (connectorModel == null) {
            return;
        }
        // The cast assumes AspectViewFactory returns an instance of the class it is asked for.
        FixedProcessorChartAspectView chart = (FixedProcessorChartAspectView)AspectViewFactory.createAspectView(connectorModel, FixedProcessorChartAspectView.class);
		HistoricalDataView historicalDataView = new HistoricalDataView(connectorModel, chart);
		openWindowFor(historicalDataView);        
    }


/**
 * This method initializes the history chart view for GC moving average collection time. (show all)
 * 
 */
    public static void showDataForGcMovingAverage() {
        ConnectorModel connectorModel = getSelectedConnector();
        if (connectorModel == null) {
            return;
        }
		// Same flow as showDataForCpuLoad, with a GC chart view in place of the processor one.
		FixedGcChartAspectView chart = (FixedGcChartAspectView)AspectViewFactory.createAspectView(connectorModel, FixedGcChartAspectView.class);
		HistoricalDataView historicalDataView = new HistoricalDataView(connectorModel, chart);
		openWindowFor(historicalDataView);        
    }

/**
 * This method initializes the history chart view for used Heap. (show all)
 * 
 */
    public static void showDataForHeapUsage() {
        ConnectorModel connectorModel = getSelectedConnector();
        if (connectorModel == null) {
            return;
        }
		// Same flow as showDataForCpuLoad, with a heap chart view.
		FixedHeapChartAspectView chart = (FixedHeapChartAspectView)AspectViewFactory.createAspectView(connectorModel, FixedHeapChartAspectView.class);
		HistoricalDataView historicalDataView = new HistoricalDataView(connectorModel, chart);
		openWindowFor(historicalDataView);        
    }

    /**
     * Any edit in the start date or time editor re-applies the start time to the data source.
     */
    public void stateChanged(ChangeEvent e) {
		updateForNewDateOrTime();        
    }
    
/**
 * This method retrieves the selected connector. Null if several or no connection has been
 * selected. A popup displays the reason why.
 */
	private static ConnectorModel getSelectedConnector()  {
		List selectionList = ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().getSelectionAsConnectionList();
	    // Both an empty selection and several selected connections show the dialog; only exactly
	    // one passes.
	    if (selectionList.size() != 1) {
	        JOptionPane.showMessageDialog(null, "Please select a single JRockit connection");
	        return null;  	        
	    }
	    // The connector is read from the selection model again rather than taken from the list
	    // checked above.
	    return ManagementConsole.getInstance().getConsoleModel().getBrowserSelectionModel().getSelectedConnector();
	}
    
	private static void openWindowFor(HistoricalDataView historicalDataView) {
		//open window
        JFrame window = new JFrame("Historical data chart");
        // Closing disposes only this frame and leaves the main console running.
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.setIconImage(ManagementConsole.getInstance().getIconImage());
        window.getContentPane().add(historicalDataView);
        // The frame is 80% of the console's size in each direction, e.g. a 1000x700 console gives
        // an 800x560 window.
        window.setSize((int)(ManagementConsole.getInstance().getWidth()*0.8), (int)(ManagementConsole.getInstance().getHeight()*0.8));
        window.show();        
	}
    
    private Aspect getAspect() {
		return m_aspect;
	}    
	private ButtonHandler getButtonHandler() {
        return m_buttonHandler;
    }
	private void setChartPanel(AbstractChartAspectView chart) {
		m_chartPanel = chart;
	}
	private AbstractChartAspectView getChartPanel() {
		return m_chartPanel;
	}
    private void setConnectorModel(ConnectorModel model) {
		m_connectorModel = model;
	}
	private ConnectorModel getConnectorModel() {
		return m_connectorModel;
	}
    private FixedDataSource getDataSource() {
        // The cast requires the chart's data source to be a FixedDataSource; every range and
        // paging action here goes through it.
        return (FixedDataSource) getChartPanel().getDataSource();
    }
	private JRadioButton getDayRangeRadioButton() {
        if (m_dayRangeRadioButton == null) {
            // Created selected, like the hour button; createViewingRangePanel later clears this so
            // that only the hour button is selected.
            m_dayRangeRadioButton = new JRadioButton("1 day", true);
            m_dayRangeRadioButton.setActionCommand(COMMAND_DAY_RANGE);
            m_dayRangeRadioButton.addActionListener(getButtonHandler());
        }
        return m_dayRangeRadioButton;
    }
    private JLabel getFromDataLabel() {
		return m_fromDataLabel;
	}
    private JRadioButton getHourRangeRadioButton() {
        if (m_hourRangeRadioButton == null) {
            m_hourRangeRadioButton = new JRadioButton("1 hour", true);
            m_hourRangeRadioButton.setActionCommand(COMMAND_HOUR_RANGE);
            m_hourRangeRadioButton.addActionListener(getButtonHandler());
        }
        return m_hourRangeRadioButton;
    }

    private JPanel getInfoPanel() {
	// Built once; the date labels are filled only here, so they show the first and last events as
	// of the time the panel was built.
	if (m_infoPanel == null) {
	        //let's set the label
	        Date startDate = createDate(getAspect().getFirstAspectEvent());
	        Date endDate = createDate(getAspect().getLastAspectEvent());
	        // A null event means the aspect has no data, which createDate turns into a null date.
	        if (startDate == null) {
	            getFromDataLabel().setText("No data available");
	        } else {
	            getFromDataLabel().setText(startDate.toString());
	        }
	        if (endDate == null) {
	            getToDataLabel().setText("No data available");
	        } else {
	            getToDataLabel().setText(endDate.toString());
	        }
			// Two columns: captions left-aligned in column 0 and values right-aligned in column 1,
			// with rows for name, first data and last data.
			m_infoPanel = new JPanel(new GridBagLayout());
	        
	        GridBagConstraints constraint;
	        
	        constraint = new GridBagConstraints();
	        constraint.gridx = 0;
	        constraint.gridy = 0;
	        constraint.anchor = GridBagConstraints.WEST;
			constraint.weightx = 0.0;
			m_infoPanel.add(new JLabel("Connection name: "), constraint);
	
	        constraint = new GridBagConstraints();
	        constraint.gridx = 1;
	        constraint.gridy = 0;
	        constraint.anchor = GridBagConstraints.EAST;
			m_infoPanel.add(new JLabel(getConnectorModel().getName()), constraint);
	
			constraint = new GridBagConstraints();
			constraint.gridx = 0;
			constraint.gridy = 1;
			constraint.anchor = GridBagConstraints.WEST;
			constraint.weightx = 0.0;
			m_infoPanel.add(m_fromDataCaption, constraint);
	
			constraint = new GridBagConstraints();
			constraint.gridx = 1;
			constraint.gridy = 1;
			constraint.anchor = GridBagConstraints.EAST;
			m_infoPanel.add(getFromDataLabel(), constraint);
	
			constraint = new GridBagConstraints();
			constraint.gridx = 0;
			constraint.gridy = 2;
			constraint.anchor = GridBagConstraints.WEST;
			constraint.weightx = 0.0;
			m_infoPanel.add(m_toDataCaption, constraint);
	
			constraint = new GridBagConstraints();
			constraint.gridx = 1;
			constraint.gridy = 2;
			constraint.anchor = GridBagConstraints.EAST;
			m_infoPanel.add(getToDataLabel(), constraint);
		}
		return m_infoPanel;
	}
    
    private JRadioButton getMonthRangeRadioButton() {
        if (m_monthRangeRadioButton == null) {
            m_monthRangeRadioButton = new JRadioButton("1 month");
            m_monthRangeRadioButton.setActionCommand(COMMAND_MONTH_RANGE);
            m_monthRangeRadioButton.addActionListener(getButtonHandler());                
        }
        return m_monthRangeRadioButton;
    }
    
    private JButton getNextPageButton() {
        if (m_nextPageButton == null) {
            m_nextPageButton = new JButton(">>");
            m_nextPageButton.setActionCommand(COMMAND_NEXT);
            m_nextPageButton.addActionListener(getButtonHandler());                
        }
        return m_nextPageButton;
    }
    
    private JButton getPreviousPageButton() {
        if (m_previousPageButton == null) {
            m_previousPageButton = new JButton("<<");
            m_previousPageButton.setActionCommand(COMMAND_PREVIOUS);
            m_previousPageButton.addActionListener(getButtonHandler());                
        }
        return m_previousPageButton;
    }

    private JButton getResetToNowButton() {
        if (m_resetToNowButton == null) {
            m_resetToNowButton = new JButton("Reset to last");
            m_resetToNowButton.setActionCommand(COMMAND_RESET_TO_NOW);
            m_resetToNowButton.addActionListener(getButtonHandler());                
        }
        return m_resetToNowButton;
    }
    
    private JPanel getSettingsPanel() {
        // Built once: page buttons on top, and below them a titled two-column area with the start
        // settings on the left and the viewing range on the right.
        if (m_settingsPanel == null) {
            JPanel rightSettingsPanel = createViewingRangePanel();
            
            JPanel lowerPanel = new JPanel(new GridLayout(1, 2));
            lowerPanel.setBorder(new TitledBorder(new EtchedBorder(), "Chart display settings"));
            lowerPanel.add(createLeftSettingsPanel());
            lowerPanel.add(rightSettingsPanel);
            
            JPanel buttonPanel =  new JPanel(new FlowLayout());
            buttonPanel.add(getPreviousPageButton());
            buttonPanel.add(getNextPageButton());
            
			m_settingsPanel = new JPanel(new BorderLayout());
            m_settingsPanel.add(buttonPanel, BorderLayout.NORTH);
		    m_settingsPanel.add(lowerPanel, BorderLayout.CENTER);
            
		}
		return m_settingsPanel;
	}

    private JPanel createViewingRangePanel() {
        //let's create the viewing range list
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(getHourRangeRadioButton());
        buttonGroup.add(getDayRangeRadioButton());
        buttonGroup.add(getWeekRangeRadioButton());
        buttonGroup.add(getMonthRangeRadioButton());

        JPanel radioButtonPanel = new JPanel(new GridLayout(4, 1));
        radioButtonPanel.add(getHourRangeRadioButton());
        radioButtonPanel.add(getDayRangeRadioButton());
        radioButtonPanel.add(getWeekRangeRadioButton());
        radioButtonPanel.add(getMonthRangeRadioButton());
        radioButtonPanel.validate();
        JPanel rightSettingsPanel = new JPanel(new BorderLayout());
		rightSettingsPanel.add(new JLabel("Viewing range"), BorderLayout.NORTH);
		rightSettingsPanel.add(radioButtonPanel, BorderLayout.WEST);
        //default selection edit
        getDayRangeRadioButton().setSelected(false);
        getHourRangeRadioButton().setSelected(true);
        return rightSettingsPanel;
    }
    
	private DateSelectionControl getStartDateEditor() {
		return m_startDateEditor;
	}
	private TimeEditor getStartTimeEditor() {
		return m_startTimeEditor;
	}        
    private JLabel getToDataLabel() {
		return m_toDataLabel;
	}
    private JRadioButton getWeekRangeRadioButton() {
        if (m_weekRangeRadioButton == null) {
            m_weekRangeRadioButton = new JRadioButton("1 week");
            m_weekRangeRadioButton.setActionCommand(COMMAND_WEEK_RANGE);
            m_weekRangeRadioButton.addActionListener(getButtonHandler());                
        }
        return m_weekRangeRadioButton;
    }
    

    /**
     * Places the date and time editors beside their labels and the reset button below them, then
     * registers this view as their change listener.
     */
    private JPanel createLeftSettingsPanel() {
        //let's create the settings list
        JPanel startTimePanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 0;
        constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 0.0;
		startTimePanel.add(new JLabel("Start date: "), constraint);

		constraint = new GridBagConstraints();
		constraint.gridx = 1;
		constraint.gridy = 0;
        constraint.fill = GridBagConstraints.NONE;
        startTimePanel.add(getStartDateEditor(), constraint);
        
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 1;
        constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 0.0;
		startTimePanel.add(new JLabel("Start time: "), constraint);

		constraint = new GridBagConstraints();
		constraint.gridx = 1;
		constraint.gridy = 1;
        constraint.fill = GridBagConstraints.NONE;
        startTimePanel.add(getStartTimeEditor(), constraint);

        JPanel resetPanel = new JPanel(new FlowLayout());
        // FlowLayout ignores the constraint object, so the button is simply laid out by the flow.
        resetPanel.add(getResetToNowButton(), constraint);
        
		JPanel leftSettingsPanel = new JPanel(new BorderLayout());
		leftSettingsPanel.add(startTimePanel, BorderLayout.CENTER);
        leftSettingsPanel.add(resetPanel, BorderLayout.SOUTH);
        
        // Listeners are added only after the editors are placed; from then on every editor change
        // reaches stateChanged.
        getStartDateEditor().addChangeListener(this);
        getStartTimeEditor().addChangeListener(this);
        return leftSettingsPanel;
    }
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int.
     */
    private void changeToDayRange() {
        //1 day
        getDataSource().setDisplayedXRange(1000 * 60 * 60 * 24);
    }
    
    /**
     * 1000 * 60 * 60 = 3,600,000 ms.
     */
    private void changeToHourRange() {
        //1 hour
        getDataSource().setDisplayedXRange(1000 * 60 * 60);
    }

    /**
     * 31 days is 2,678,400,000 ms, more than the int maximum of 2,147,483,647; the long factor
     * makes the final multiplication 64-bit, while the 86,400,000 int product before it still
     * fits.
     */
    private void changeToMonthRange() {
        //31 days
        getDataSource().setDisplayedXRange(1000 * 60 * 60 * 24 * (long)31);
    }
    
    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int.
     */
    private void changeToWeekRange() {
        //1 week
        getDataSource().setDisplayedXRange(1000 * 60 * 60 * 24 * 7);
    }
    
    /**
     * Returns null for a missing event; getInfoPanel shows "No data available" in that case.
     */
    private Date createDate(AspectEvent event) {
        if (event == null) {return null;}
        return new Date(event.getTimestamp());
    }
    
    /**
     * Moves the start forward by one displayed range, e.g. a 10:00 start with the hour range
     * becomes 11:00. The editors are updated first because updateForNewDateOrTime reads the start
     * back from them, truncated to the minute.
     */
    private void doNextGraphPage() {
        long viewingRange = getDataSource().getDisplayedXRange();
		long newTime = getDataSource().getStartTime() + viewingRange;
		getStartDateEditor().setDate(new Date(newTime));
        getStartTimeEditor().setTime(new TimeEntry(new Date(newTime)));
		updateForNewDateOrTime();
    }
    
    /**
     * Mirror of doNextGraphPage, stepping back one displayed range, e.g. 10:00 with the day range
     * becomes 10:00 the day before.
     */
    private void doPreviousGraphPage() {
        long viewingRange = getDataSource().getDisplayedXRange();
		long newTime = getDataSource().getStartTime() - viewingRange;
		getStartDateEditor().setDate(new Date(newTime));
        getStartTimeEditor().setTime(new TimeEntry(new Date(newTime)));
		updateForNewDateOrTime();
    }

    private void doResetTime() {
        // With no recorded events there is no end to align to, so the view is left unchanged.
        if (getAspect().getLastAspectEvent() == null) {return;}
        long dataEndTime = getAspect().getLastAspectEvent().getTimestamp();
        // Places the last event at the right edge of the window, e.g. a last event at 14:37:20
        // with the hour range gives a start of 13:37:20.
        long startTime = dataEndTime - getDataSource().getDisplayedXRange();
        Date currentDate = new Date(startTime);

        getStartDateEditor().setDate(currentDate);
        // The time editor gets a rounded entry built by TimeEntry, and updateForNewDateOrTime
        // keeps only its hour and minute.
        getStartTimeEditor().setTime(TimeEntry.createRoundedTimeEntry(currentDate));
		updateForNewDateOrTime();
    }

    /**
     * This method initializes this panel.
     * 	
     */
    private void initialize() {
   
        // Must come first: getInfoPanel and doResetTime both read this aspect.
        m_aspect = getDataSource().getAspect(0);
        // Sets the range before doResetTime, which subtracts the displayed range from the last
        // event time.
        changeToHourRange();
        	        
        this.setName("HistoricalDataView"); //$NON-NLS-1$
        this.setLayout(new BorderLayout());
        this.add(getInfoPanel(), BorderLayout.NORTH);
        this.add(getChartPanel(), BorderLayout.CENTER);
        this.add(getSettingsPanel(), BorderLayout.SOUTH);

        // Runs last, once the aspect, range and editors all exist, so the chart opens showing the
        // most recent range of data.
        doResetTime();
    }
    
    /**
     * Combines the date editor's day with the time editor's hour and minute in the default time
     * zone, zeroing seconds and milliseconds. For example, a day in the date editor and 13:37 in
     * the time editor give that day at 13:37:00.000.
     */
    private void updateForNewDateOrTime() {
		Date startDate = getStartDateEditor().getDate();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(startDate);
		calendar.set(Calendar.HOUR_OF_DAY, getStartTimeEditor().getTime().getHour());
		calendar.set(Calendar.MINUTE, getStartTimeEditor().getTime().getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startDate = calendar.getTime();
		long startTime = startDate.getTime();
        // This is the only place the view sets the data source's start time; every navigation path
        // ends here.
        getDataSource().setStartTime(startTime);
    }
    
    /**
     * One listener shared by every button and radio button; each command matches at most one
     * branch.
     */
    private class ButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand() == COMMAND_HOUR_RANGE) {
                changeToHourRange();
            }
            if (e.getActionCommand() == COMMAND_DAY_RANGE) {
                changeToDayRange();
            }
            if (e.getActionCommand() == COMMAND_MONTH_RANGE) {
                changeToMonthRange();
            }
            if (e.getActionCommand() == COMMAND_WEEK_RANGE) {
                changeToWeekRange();
            }
            if (e.getActionCommand() == COMMAND_NEXT) {
                doNextGraphPage();
            }
            if (e.getActionCommand() == COMMAND_PREVIOUS) {
                doPreviousGraphPage();
            }   
            if (e.getActionCommand() == COMMAND_RESET_TO_NOW) {
                doResetTime();
            }                                    
        }
    }
}

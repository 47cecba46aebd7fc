/*
 * Wraps a chart view with a column of radio buttons on its east side that set the visible time
 * window to 100 seconds, minutes or hours. Each button sends its command to ButtonHandler, which
 * calls the matching show method. Every show method sets the wrapped data source's displayed
 * range, which makes the data source reload through onXRangeChanged. The constructor selects
 * seconds both on the button and in the data source so the two agree from the start.
 */
package com.lansatra.console.chart;

import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.view.AbstractAspectView;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Encapsulates a chart and provides buttons for interaction with it.
 *
 * It is currently possible to select which range the diagram should show
 * using the buttons.
 */
public class ChartWithButtonsAspectView extends AbstractAspectView {
    private static final String COMMAND_SECONDS = "Seconds";
	private static final String COMMAND_MINUTES = "Minutes";
	private static final String COMMAND_HOURS = "Hours";

    private final ButtonHandler m_buttonHandler = new ButtonHandler();

    private final JPanel m_buttonPanel;
    private final AbstractChartAspectView m_encapsulated;

    private class ButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The == test compares String identity, so a match needs the action command to be the
            // same instance as the constant passed to createRadioButton.
            if (e.getActionCommand() == COMMAND_SECONDS) {
                showSeconds();
            } else if (e.getActionCommand() == COMMAND_MINUTES) {
                showMinutes();
            } else if (e.getActionCommand() == COMMAND_HOURS) {
                showHours();
            }
        }

    }

    public ChartWithButtonsAspectView(AbstractChartAspectView encapsulated)
    {
        super();
        // The wrapped view is added as a child below, so this panel takes it over in the component
        // tree.
        m_encapsulated = encapsulated;
        m_buttonPanel = createButtonPanel();
        // Takes the wrapped view's name, so this panel can stand in for it.
        setName(encapsulated.getName());
		setLayout(new BorderLayout());
        add(m_encapsulated, BorderLayout.CENTER);
        add(m_buttonPanel, BorderLayout.EAST);

        // Setting the range calls onXRangeChanged at once, so data is loaded here during
        // construction, before the view is shown.
        showSeconds();
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel contentPanel = new JPanel(new GridLayout(0,1));

        ButtonGroup bg = new ButtonGroup();
        contentPanel.add(new JLabel("Range"));
        final JRadioButton secondsButton = UIToolkit.createRadioButton(COMMAND_SECONDS, COMMAND_SECONDS, m_buttonHandler, bg);
        contentPanel.add(secondsButton);
        // Matches the showSeconds call in the constructor; the selected button and the data
        // source's range must agree.
        secondsButton.setSelected(true);
        contentPanel.add(UIToolkit.createRadioButton(COMMAND_MINUTES, COMMAND_MINUTES, m_buttonHandler, bg));
        contentPanel.add(UIToolkit.createRadioButton(COMMAND_HOURS, COMMAND_HOURS, m_buttonHandler, bg));
		buttonPanel.add(contentPanel, BorderLayout.NORTH);

        return buttonPanel;
    }

    private void showHours()
    {
       // Keeps the data source's end time and moves the start back, since setDisplayedXRange
       // changes only the range.
       m_encapsulated.getDataSource().setDisplayedXRange(360000000); // 100 hours
    }

    private void showMinutes()
    {
        m_encapsulated.getDataSource().setDisplayedXRange(6000000); // 100 minutes
    }

    private void showSeconds()
    {
        m_encapsulated.getDataSource().setDisplayedXRange(100000); // 100 seconds
    }
}

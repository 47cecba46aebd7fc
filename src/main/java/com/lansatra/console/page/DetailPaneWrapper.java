package com.lansatra.console.page;

import com.lansatra.console.application.AbstractPanel;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.ModusAwareComponent;
import com.lansatra.console.widget.Collapsible;
import com.lansatra.console.widget.ConsoleTitleLabel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel wraps a detailpane, connected to one connector model and makes up
 * a component that can be shown for example in a Tab.
 * 
 */
public final class DetailPaneWrapper extends AbstractPanel implements
        ChangeListener, Collapsible, ModusAwareComponent {

    /** The model of the connector that is represented by this wrapped detailpane */
    private final ConnectorModel m_connectorModel;

    /** The AbstractDeailPane instance connected to the connector model */
    private final AbstractDetailPane m_detailPane;

    /** The label used for title */
    private final ConsoleTitleLabel m_labelTitle;

    /**
     * Only stored and returned here; nothing in this class changes layout based on it.
     */
    private boolean m_respectPreferredSize = false;

    private final static Font TITLE_FONT = new Font("Arial", Font.PLAIN, 11);

    /**
     * Constructor
     * @param connectorModel The connector model that this wrapper uses
     * @param detailPane The detailpane that will be wrapped in this wrapper.
     */
    DetailPaneWrapper(ConnectorModel connectorModel,
            AbstractDetailPane detailPane) {
        // Must be assigned before createTitleLabel, because getLabelText reads it. A null model
        // fails at addChangeListener below.
        m_connectorModel = connectorModel;
        m_detailPane = detailPane;

        // Create the label used to display the name of the current connector
        // at the top of this wrapper.
        m_labelTitle = createTitleLabel();

        // Make sure that we get the stateChanged() callback
        // from the corresponding method in this class, so that we can use this information
        // to automatically update the title on title changes.
        m_connectorModel.addChangeListener(this);

        // Build the GUI
        buildGUI();
    }

    /**
     * Returns whether the wrapped detail pane is collapsed.
     * @return The collapsed state of the wrapped detail pane
     */
    public boolean isCollapsed() {
        // Delegates, so the wrapper reports whatever the wrapped pane reports.
        return m_detailPane.isCollapsed();
    }

    /**
     * Handle changes in modus operandi for the underlying detailpane.
     * @param modusOperandi A String specifying the modus operandi.
     */
    public void setModusOperandi(String modusOperandi) {
        // Forwards to the detail pane, whose default setModusOperandi does nothing.
        getDetailPane().setModusOperandi(modusOperandi);
    }

    public void setRespectPreferredSize(boolean respectPreferredSize) {
        m_respectPreferredSize = respectPreferredSize;
    }
    
    /**
     * Returns true if this class respects it's internal preferred size.
     * 
     * @return True if this class respects it's preferred size.
     */
    public boolean getRespectPreferredSize() {
        return m_respectPreferredSize;
    }

    /**
     * Called when the connector model changes. Updates the title label.
     * @param e The state change event.
     */
    public void stateChanged(ChangeEvent e) {
        // Any connector change recomputes the whole title, so a connect or disconnect adds or
        // drops the suffix.
        getTitleLabel().setText(getLabelText());
    }

    /**
     * Automatic unregistering
     */
    protected void finalize() throws Throwable {
        super.finalize();
        m_connectorModel.removeChangeListener(this);
    }

    // ((private methods)) /////////////////////////////////////////////

    /**
     * Returns the wrapped detail pane
     * 
     * @return The wrapped detail pane
     */
    private AbstractDetailPane getDetailPane() {
        return m_detailPane;
    }

    /**
     * Returns dynamic text for the title label
     * @return The text for the title label
     */
    private String getLabelText() {
        // Example: name "server" and compact name "host:7090" while disconnected give "server
        // [host:7090] (disconnected)".
        String labelString = m_connectorModel.getName() + " ["
                + m_connectorModel.getCompactName() + "]";
        if (!m_connectorModel.isConnected()) {
            labelString += " (disconnected)";
        }
        return labelString;
    }

    /**
     * Returns the label used for the title
     * @return The title label
     */
    private ConsoleTitleLabel getTitleLabel() {
        return m_labelTitle;
    }

    /**
     * Build up the GUI
     */
    private void buildGUI() {
        setLayout(new BorderLayout());
        add(getTitleLabel(), BorderLayout.NORTH);
        add(getDetailPane(), BorderLayout.CENTER);
        // The component name is the compact name alone, without the name or connection state.
        setName(m_connectorModel.getCompactName());
    }

    /**
     * Generic gridbagconstraint creator
     * 
     * @param x The grid column
     * @param y The grid row
     * @param gridWidth The number of columns spanned
     * @param gridHeight The number of rows spanned
     * @param weightX The horizontal weight
     * @param weightY The vertical weight
     * @return The created constraint
     */
    private GridBagConstraints createGridConstraint(int x, int y,
            int gridWidth, int gridHeight, double weightX, double weightY) {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = x;
        constraint.gridy = y;
        constraint.gridwidth = gridWidth;
        constraint.gridheight = gridHeight;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.insets = new Insets(4, 4, 4, 4);
        constraint.weightx = weightX;
        constraint.weighty = weightY;
        constraint.fill = GridBagConstraints.BOTH;
        return constraint;
    }

    /**
     * Generates a title label with the connector text, uses the default
     * title label font.
     * @return The generated label
     */
    private ConsoleTitleLabel createTitleLabel() {
        ConsoleTitleLabel labelTitle = new ConsoleTitleLabel();
        // Fixed title font, separate from AbstractDetailPane's label font.
        labelTitle.setFont(TITLE_FONT);
        labelTitle.setText(getLabelText());
        return labelTitle;
    }
}

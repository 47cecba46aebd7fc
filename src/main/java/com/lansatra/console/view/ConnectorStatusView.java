package com.lansatra.console.view;

import com.lansatra.console.application.AbstractPanel;
import com.lansatra.console.model.BrowserModel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A visual component displaying the current status of all connectors.
 * This class listens to change events from the browser model and
 * shows how many of the connector nodes are connected.
 */
public class ConnectorStatusView extends AbstractPanel
    implements ChangeListener {
    
    /**
     * Holds model instance
     */    
    private BrowserModel m_browserModel;

    /**
     * Label used for displaying the status.
     */
    private JLabel m_statusLabel;
    
    /**
     * Constant used for representing disconnected state.
     */
    private static final String CAPTION_DISCONNECTED = "Disconnected  ";
    
    /**
     * Constant used for representing connected state.
     */
    private static final String CAPTION_CONNECTED = "Connected";

    /**
     * Status icons
     */
    private static Icon m_iconGreen;
    /**
     * All three icons are static, so every instance shares them and they are loaded only once.
     */
    private static Icon m_iconRed;
    private static Icon m_iconYellow;

    // Static bulk loading of icons.
    static {
        // Runs before any instance exists, so the label created in getStatusLabel can already use
        // m_iconRed.
        loadIcons();
    }

    /**
     * Creates a new ConnectorStatusView instance.
     *
     * @param browserModel a browser model.
     */
    public ConnectorStatusView(final BrowserModel browserModel) {
        super();
        // Registers as a listener before the panel is built. This is harmless because stateChanged
        // reaches the label only through the lazy getStatusLabel.
        setModel(browserModel);
        initialize();
    }

    /**
     * Get the status label instance.
     * @return The status label.
     */
    public JLabel getStatusLabel() {
        // Creates the label lazily, so the first caller, whether initialize or an early
        // stateChanged, gets the same instance.
        if (m_statusLabel == null) {
            m_statusLabel = new JLabel();
            m_statusLabel.setName("StatusLabel");

            // Set font.
            m_statusLabel.setFont(new Font("dialog", Font.PLAIN, 10));

            // Shows disconnected with a red icon until the first change event arrives.
            m_statusLabel.setText(CAPTION_DISCONNECTED);
            m_statusLabel.setIcon(m_iconRed);
        }
        return m_statusLabel;
    }
    
    
    /**
     * Get model instance.
     */
    public BrowserModel getModel() {
        return m_browserModel;
    }

    /**
     * Initializes this panel.
     */
    private void initialize() {
        setName("ConnectorStatusUI");
        setLayout(new BorderLayout());
        add(getStatusLabel(), BorderLayout.CENTER);
    }

    /**
     * Sets the passed BrowserModel and then registers as listener to it.
     *
     * @param newValue the new BrowserModel to set.
     */
    public void setModel(final BrowserModel newValue) {
        // The identity check stops the same model from being registered twice. Passing null
        // detaches from the current model.
        if (m_browserModel != newValue) {
            if (getModel() != null) {
                getModel().removeChangeListener(this);
            }
            m_browserModel = newValue;
            if (getModel() != null) {
                getModel().addChangeListener(this);
            }
        }
    }

     
    /**
     * Rebuilds the status from the model's counts on every change. For example, 2 of 3 connected
     * shows "Connected (2/3)" with yellow, 3 of 3 shows green, and zero nodes or zero connected
     * shows "Disconnected" with red.
     */
    public void stateChanged(ChangeEvent event) {
        // Check for model. There must be one:
        if (getModel() == null) {
            return;
        }
        
        int size = getModel().getNumberOfConnectorNodes();
        int amountConnected = getModel().getNumberOfConnected();
            
        if (size > 0 && amountConnected > 0) {
            // Show connected state label.
            getStatusLabel().setText(CAPTION_CONNECTED 
                                     + " (" + amountConnected + "/" + size +")  ");
            // only allow green if everyone is connected.
            if (amountConnected < size) {
                getStatusLabel().setIcon(m_iconYellow);
            } else {
                getStatusLabel().setIcon(m_iconGreen);
            }
        } else {
            // Show disconnected state label.
            getStatusLabel().setText(CAPTION_DISCONNECTED);
            getStatusLabel().setIcon(m_iconRed);
        }
    }
    
    /**
     * Bulk icon loading.
     */
    private static void loadIcons() {
        // Resolves ResourceAnchor once, then loads each gif relative to that class's location.
        m_iconGreen =
            new ImageIcon(
                (resourceAnchorClass != null ?
                 resourceAnchorClass :
                 (resourceAnchorClass =
                     classForName("com.lansatra.console.resource.ResourceAnchor"))).getResource("green.gif"));
        m_iconRed =
            new ImageIcon(
                (resourceAnchorClass != null ?
                 resourceAnchorClass :
                 (resourceAnchorClass =
                     classForName("com.lansatra.console.resource.ResourceAnchor"))).getResource("red.gif"));
        m_iconYellow =
            new ImageIcon(
                (resourceAnchorClass != null ?
                 resourceAnchorClass :
                 (resourceAnchorClass =
                     classForName("com.lansatra.console.resource.ResourceAnchor"))).getResource("yellow.gif"));
    }

    /**
     * Left without an initializer so the value set by loadIcons in the earlier static block is
     * kept.
     */
    static Class resourceAnchorClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

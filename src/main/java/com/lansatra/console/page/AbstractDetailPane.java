package com.lansatra.console.page;

import com.lansatra.console.application.AbstractPanel;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.ModusAwareComponent;

import java.awt.Font;

/**
 * Baseclass for all detail panes.
 * 
 */
public abstract class AbstractDetailPane extends AbstractPanel implements ModusAwareComponent {
    /**
     * Fixed at construction and never reassigned, so a pane stays bound to one connection for its
     * whole life.
     */
    private final ConnectorModel m_connectorModel;

    /**
     * One shared Font instance; every caller of getLabelFont gets this same object.
     */
    private final static Font LABEL_FONT = new Font("monospaced", Font.PLAIN, 12);

    /**
     * Constructor
     */
    AbstractDetailPane(ConnectorModel connectorModel) {
        // Package-private, so only classes in this package can subclass. ConsolePageFactory finds
        // this signature reflectively: a subclass constructor must take exactly one
        // ConnectorModel.
        m_connectorModel = connectorModel;
    }

    /**
     * The class that contains this AbstractDetailPane can ask whether it is
     * collapsed. By default, we're not, but this method can be overridden. This
     * is typically used to skip unnecessary updating of AbstractDetailPanes
     * while they are not visible.
     * @return false by default
     */
    public boolean isCollapsed() {
        // Always false here; DetailPaneWrapper.isCollapsed simply forwards this value.
        return false;
    }

    /**
     * Informs the DetailPane which modus operandi that is active at time of
     * instantiation. Override to react on this information.
     * @param modusOperandi
     */
    public void setModusOperandi(String modusOperandi) {

    }

    /**
     * Returns the connectorModel that was specified at instantiation.
     * @return The connectormodel representing the currently active connection
     */
    protected ConnectorModel getConnectorModel() {
        return m_connectorModel;
    }

    /**
     * Returns the font used for textual labels in this panel. All subclasses
     * that uses labels MUST use this font for labels with textual data.
     * @return The label font used in this panel
     */
    public static Font getLabelFont() {
        return LABEL_FONT;
    }
}

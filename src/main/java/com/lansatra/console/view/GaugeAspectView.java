package com.lansatra.console.view;

import com.lansatra.console.aspect.NumericalAspect;
import com.lansatra.console.util.PreferencesKeys;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.AspectVelocimeterModel;
import com.lansatra.console.widget.Velocimeter;
import com.lansatra.console.widget.VelocimeterRenderer;

import java.awt.BorderLayout;

/**
 * Represents an aspect using a gauge (velocimeter) for visual output. It serves
 * as an implementation base class for aspects intended to be displayed using
 * strictly a velocimeter.<br><br>
 *
 * Objects of this class also deliver a facade to underlying velocimeter. You can
 * do it by the method getVelocimeter(). You can register different visual
 * listeners to the velocimeter or set it to use different visual models or
 * renderers.<br><br>
 *
 * All that the classes inheriting from this class need to do is to provide
 * the aspects they represent.
 */
public abstract class GaugeAspectView extends AbstractAspectView {
    
    /**
     * The value to represent whenever something is disabled or information
     * is missing (like when data is disconnected).
     */
    private static final int NULL_VALUE_REPRESENTATION = 0;

    /**
     * Represents the inner velocimeter widget.
     */
    private final Velocimeter m_velocimeter;
    
    /**
     * Creates a new instance of GaugeAspectView using the provided aspects.
     * 
     * @param primaryAspect the primary aspect to use.
     * @param secondaryAspect the secondary aspect to use.
     * @param useBar set to true if you want the velocimeter to use the
     *               second available renderer.
     */
    public GaugeAspectView(NumericalAspect primaryAspect,
                           NumericalAspect secondaryAspect,
                           boolean useBar) {
        super();
        
        // primaryAspect must be non-null, because its name and unit are read below.
        // secondaryAspect is passed to the model as it is.
        m_velocimeter = new Velocimeter(
                                new AspectVelocimeterModel(
                                                    primaryAspect,
                                                    secondaryAspect));
        
        // The caption and unit always come from the primary aspect, never from the secondary one.
        m_velocimeter.setCaption(primaryAspect.getName());
        m_velocimeter.setUnitString(primaryAspect.getUnitString());
        // Picks the renderer at index 1 of the available renderers, the second one, instead of the
        // default.
        if (useBar) {
            getVelocimeter().setActiveRenderer((VelocimeterRenderer)
                                               Velocimeter.
                                                    getAvailableRenderers().get(1));
        }
        // The antialiasing preference is read only once here, using the default when the property
        // is unset.
        getVelocimeter().setEnableAntialiasing(
                                    UIToolkit.getPropertyAsBoolean(
                                        "com.lansatra.console.preferences.graphics_antialiasing",
                                        PreferencesKeys.
                                                DEFAULT_GRAPHICS_ANTIALIASING));
        
        // The velocimeter fills the whole panel.
        setLayout(new BorderLayout());
        add(m_velocimeter, BorderLayout.CENTER);
    }

    /**
     * Provides access to the underlying velocimeter in order to customize
     * its appearance etc.
     * @return the velocimeter.
     */
    public Velocimeter getVelocimeter() {
        // Always returns the same velocimeter instance created in the constructor, so changes made
        // through it show up in this view.
        return m_velocimeter;
    }
} // End class

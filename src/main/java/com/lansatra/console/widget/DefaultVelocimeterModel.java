/*
 * Holds a gauge's value, range, warning level, secondary value and the highest value seen since
 * the last reset, notifying listeners through fireStateChanged. setRangeProperties always keeps
 * the given value and widens the bounds around it, then clamps the warning level into those
 * bounds.
 */
package com.lansatra.console.widget;

import com.lansatra.console.model.AbstractModel;

import javax.swing.event.ChangeEvent;

/**
 * The default model for a Velocimeter...
 *
 */
public class DefaultVelocimeterModel extends AbstractModel implements VelocimeterModel
{
    private int m_maximum;
    private int m_minimum;
    private int m_value;
    private int m_secondaryValue;
    private int m_warningLevel;
    
    private int m_currentMax;
    private transient ChangeEvent m_changeEvent = null;

    /**
     * The fields start at zero, so these settings differ and fire a change; the peak stays 0.
     */
    public DefaultVelocimeterModel() {
        setRangeProperties(0,0,100,75);
    }

    public DefaultVelocimeterModel(int startValue, int min, int max, int warningLvl) {
        setRangeProperties(startValue, min, max, warningLvl);
        m_currentMax = startValue;
    }
    
    /**
     * Example: (120, 10, 100, 5) raises max to 120 and lifts the warning level to 10. No event
     * fires when all four end up equal to the stored ones.
     */
    public void setRangeProperties(int newValue, int newMin, int newMax, int newWarnLvl) {
        if (newMin > newMax) {
            newMin = newMax;
        }
        if (newValue > newMax) {
            newMax = newValue;
        }
        if (newValue < newMin) {
            newMin = newValue;
        }
        if (newWarnLvl < newMin) {
            newWarnLvl = newMin;
        }
        if (newWarnLvl > newMax) {
            newWarnLvl = newMax;
        }
        boolean isChange = (newValue != m_value || newMin != m_minimum
                            || newMax != m_maximum || newWarnLvl != m_warningLevel);

        if (isChange) {
            m_value = newValue;
            m_minimum = newMin;
            m_maximum = newMax;
            m_warningLevel = newWarnLvl;
            fireStateChanged();
        }
    }

    public int getMaximum() { return m_maximum; }
    
    /**
     * The minimum and value are pulled down to n when above it, e.g. min 20, value 50,
     * setMaximum(30) gives min 20, value 30, max 30.
     */
    public void setMaximum(int n) {
	int newMin = Math.min(n, m_minimum);
	int newValue = Math.min(n, m_value);

        setRangeProperties(newValue, newMin, n, m_warningLevel);
    }

    public int getMinimum() { return m_minimum; }

    public void setMinimum(int n) {
        int newMax = Math.max(n, m_maximum);
        int newValue = Math.max(n, m_value);

        setRangeProperties(newValue, n, newMax, m_warningLevel);
    }

    /**
     * Unlike setRangeProperties, this clamps the value into the range, e.g. 130 in 0..100 becomes
     * 100, and it always fires.
     */
    public void setValue(int newValue) {
        m_value = clampToBoundaries(newValue);
        updateMax(m_value);
        fireStateChanged();
    }
    
    private int clampToBoundaries(int newValue) {
        return Math.min(getMaximum(), Math.max(newValue, getMinimum()));
    }

    public int getValue() { return m_value; }

    /**
     * Not clamped to the range here, unlike in setRangeProperties.
     */
    public void setWarningLevel(int lvl) {
        m_warningLevel = lvl;
        fireStateChanged();
    }

    public int getWarningLevel() {
        return m_warningLevel;
    }

    public int getCurrentMax() { return m_currentMax; }

    /**
     * The peak falls back to the minimum, not to the current value, until setValue raises it.
     */
    public void resetCurrentMax() {
        m_currentMax = getMinimum();
        fireStateChanged();
    }

    private void updateMax(int newValue) {
        if (newValue > m_currentMax) {
            m_currentMax = newValue;
        }
    }

    public int getSecondaryValue() {
        return m_secondaryValue;
    }

    /**
     * Clamped like the value, but never counted in the peak.
     */
    public void setSecondaryValue(int newValue) {
        m_secondaryValue = clampToBoundaries(newValue);
        fireStateChanged();
    }

    public ChangeEvent getChangeEvent() {
        return m_changeEvent;
    }

    public void setChangeEvent(ChangeEvent changeEvent) {
        this.m_changeEvent = changeEvent;
    }

}

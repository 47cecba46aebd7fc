package com.lansatra.console.widget;

import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.aspect.NumericalAspect;

import javax.swing.event.ChangeListener;

/**
 * A Velocimeter model that encapsulates and wraps one primary and one secondary
 * NumericalAspect.
 */

public class AspectVelocimeterModel implements VelocimeterModel {

	/**
	 * Value shown when an aspect event carries a null value.
	 */
	private static final int NULL_VALUE_REPRESENTATION = 0;
	final private NumericalAspect m_primaryAspect;
    /**
     * Kept so the listener can be removed from the aspect in finalize().
     */
    final private PrimaryAspectChangeListener m_primaryListener;

	private NumericalAspect m_secondaryAspect;
	private SecondaryAspectChangeListener m_secondaryListener;

	/**
	 * All VelocimeterModel state and change listeners live in this delegate; the methods below
	 * only forward to it.
	 */
	final private DefaultVelocimeterModel m_modelDelegate = new DefaultVelocimeterModel();

	/**
	 * Routes primary aspect changes to the main needle value.
	 */
	private class PrimaryAspectChangeListener implements AspectChangeListener {
		public void onAspectChange(AspectEvent event) {
			setValue(getVelocimeterValue(event));
		}
	}

	/**
	 * Routes secondary aspect changes to the secondary value.
	 */
	private class SecondaryAspectChangeListener implements AspectChangeListener {
		public void onAspectChange(AspectEvent event) {
			setSecondaryValue(getVelocimeterValue(event));
		}
	}

	public AspectVelocimeterModel(NumericalAspect primaryAspect,
			NumericalAspect secondaryAspect) {

		m_primaryAspect = primaryAspect;
		m_secondaryAspect = secondaryAspect;
        m_primaryListener = new PrimaryAspectChangeListener();
        m_primaryAspect.addAspectChangeListener(m_primaryListener);

		// The scale covers both aspects. For example, primary 0..100 and secondary 10..150 give
		// 0..150. Values are truncated to int.
		int minimum = primaryAspect.getMinimumValue().intValue();
		int maximum = primaryAspect.getMaximumValue().intValue();

		if (secondaryAspect != null) {
			m_secondaryAspect = secondaryAspect;
			m_secondaryListener = new SecondaryAspectChangeListener();
			m_secondaryAspect.addAspectChangeListener(m_secondaryListener);

			minimum = Math.min(minimum, secondaryAspect.getMinimumValue()
					.intValue());
			maximum = Math.max(maximum, secondaryAspect.getMaximumValue()
					.intValue());
		}

		// The minimum is set before the maximum, and both before the warning level and value that
		// depend on them.
		setMinimum(minimum);
		setMaximum(maximum);
		// Warning at 90% of the maximum, truncated. For example, a maximum of 150 gives 135, and
		// 99 gives 89.
		setWarningLevel((int) (getMaximum() * 0.9));
		// The needle starts at the minimum until the first aspect event arrives.
		setValue(getMinimum());
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#getMaximum()
	 */
	public int getMaximum() {
		return m_modelDelegate.getMaximum();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#setMaximum(int)
	 */
	public void setMaximum(int value) {
		m_modelDelegate.setMaximum(value);
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#getMinimum()
	 */
	public int getMinimum() {
		return m_modelDelegate.getMinimum();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#setMinimum(int)
	 */
	public void setMinimum(int value) {
		m_modelDelegate.setMinimum(value);
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#setValue(int)
	 */
	public void setValue(int newValue) {
		m_modelDelegate.setValue(newValue);
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#getValue()
	 */
	public int getValue() {
		return m_modelDelegate.getValue();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#getSecondaryValue()
	 */
	public int getSecondaryValue() {
		return m_modelDelegate.getSecondaryValue();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#setSecondaryValue(int)
	 */
	public void setSecondaryValue(int newValue) {
		m_modelDelegate.setSecondaryValue(newValue);
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#setWarningLevel(int)
	 */
	public void setWarningLevel(int lvl) {
		m_modelDelegate.setWarningLevel(lvl);
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#getWarningLevel()
	 */
	public int getWarningLevel() {
		return m_modelDelegate.getWarningLevel();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#getCurrentMax()
	 */
	public int getCurrentMax() {
		return m_modelDelegate.getCurrentMax();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#resetCurrentMax()
	 */
	public void resetCurrentMax() {
		m_modelDelegate.resetCurrentMax();
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener l) {
		m_modelDelegate.addChangeListener(l);
	}

	/**
	 * @see com.lansatra.console.widget.VelocimeterModel#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener l) {
		m_modelDelegate.removeChangeListener(l);
	}

	/**
	 * Assumes every non-null event value is a Number; anything else throws ClassCastException.
	 */
	private static int getVelocimeterValue(AspectEvent event) {
		if (event.getValue() == null) {
			return NULL_VALUE_REPRESENTATION; // value used when the event carries no value
		}
		return ((Number) event.getValue()).intValue();
	}

    /**
     * Detaches both listeners from the aspects they were registered on. The secondary is skipped
     * when it was never set.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        m_primaryAspect.removeAspectChangeListener(m_primaryListener);
        if(m_secondaryAspect != null) {
            m_secondaryAspect.removeAspectChangeListener(m_secondaryListener);
        }
    }
}

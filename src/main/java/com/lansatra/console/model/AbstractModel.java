package com.lansatra.console.model;

import javax.swing.event.ChangeListener;

import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;

/**
 * Base of the models: change listeners, and one exception handler per model.
 */
public abstract class AbstractModel implements ChangeProvider {
	private final ExceptionHandler m_exceptionHandler = new ExceptionHandler();
	private final ChangeListenerDelegate m_changeDelegate = new ChangeListenerDelegate(this);

	public ExceptionHandler getExceptionHandler() {
		return m_exceptionHandler;
	}

	public void addChangeListener(ChangeListener l) {
		m_changeDelegate.addChangeListener(l);
	}

	public void removeChangeListener(ChangeListener l) {
		m_changeDelegate.removeChangeListener(l);
	}

	protected void fireStateChanged() {
		m_changeDelegate.fireStateChanged();
	}
}

package com.lansatra.console.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.MenuContainer;

import javax.swing.SwingUtilities;

/**
 * WaitCursorEventQueue is an EventQueue which enables to set and update a wait
 * cursor for specific events.
 * 
 */
public class WaitCursorEventQueue extends EventQueue
{
	private int m_delay; // delay in ms to sleep before changing the cursor
	private WaitCursorTimer m_waitTimer;

	/**
	 * Creates an EventQueue which sets the wait cursor when dispatching an
	 * event takes longer than the given delay.
	 * 
	 * @param delay
	 *            number of ms to sleep before changing the cursor
	 */
	public WaitCursorEventQueue(int delay)
	{
		m_delay = delay;
		m_waitTimer = new WaitCursorTimer();
		// A daemon thread, so the timer never keeps the JVM alive.
		m_waitTimer.setDaemon(true);
		m_waitTimer.start();
	}

	private class WaitCursorTimer extends Thread
	{
		private Object m_source;

		private Component m_parent;

		/**
		 * Wakes the thread from its first wait() in run(), which then starts waiting out the
		 * delay.
		 */
		synchronized void startTimer(Object source)
		{
			m_source = source;
			notify();
		}

		/**
		 * If the cursor has not been changed yet, interrupting cancels the pending delay.
		 * Otherwise setCursor(null) makes the root fall back to its parent's cursor.
		 */
		synchronized void stopTimer()
		{
			if (m_parent == null)
				interrupt();
			else
			{
				m_parent.setCursor(null);
				m_parent = null;
			}
		}

		public synchronized void run()
		{
			while (true)
			{
				try
				{
					// Two stages: wait for an event to start, then wait for the delay. The wait
					// cursor is set only if the delay runs out without an interrupt.
					wait();
					wait(m_delay);

					if (m_source instanceof Component)
						m_parent = SwingUtilities.getRoot((Component) m_source);
					else if (m_source instanceof MenuComponent)
					{
						MenuContainer mParent = ((MenuComponent) m_source).getParent();
						if (mParent instanceof Component)
							m_parent = SwingUtilities.getRoot((Component) mParent);
					}

					if (m_parent != null && m_parent.isShowing())
						m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				catch (InterruptedException ie)
				{
					// Don't change cursor when interrupted
				}
			}
		}
	}

	protected void dispatchEvent(AWTEvent event)
	{
		// The timer is stopped in finally so the cursor is reset even when dispatching throws.
		m_waitTimer.startTimer(event.getSource());
		try
		{
			super.dispatchEvent(event);
		}
		finally
		{
			m_waitTimer.stopTimer();
		}
	}
}

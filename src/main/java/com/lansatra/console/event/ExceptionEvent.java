package com.lansatra.console.event;

public class ExceptionEvent 
{	
	private Throwable m_exception;
	private Object m_source;
	private String m_userFriendlyMessage;

	public ExceptionEvent(Object source, Throwable throwable)
	{
		m_source = source;
		m_exception = throwable;
	}
	
	public ExceptionEvent(Object source, Throwable throwable, String userFriendlyMessage)
	{
		m_source = source;
		m_exception = throwable;
		m_userFriendlyMessage = userFriendlyMessage;
	}

	public Throwable getException()
	{
		return m_exception;
	}
	
	public Object getSource()
	{
		return m_source;
	}
	
	/**
	 * Returns an userfriendly message. If the userFriendly message is set, this method returns
	 * the set value. If the userfriendly message is null, this method returns the message of the 
	 * underlaying exception.
	 * 
	 * @return Exception message
	 */
	public String getUserFriendlyMessage()
	{
		// The two-argument constructor leaves this null, so the exception's own message is
		// returned. That message may itself be null.
		if (m_userFriendlyMessage == null)
		{
			return m_exception.getMessage();
		}
		return m_userFriendlyMessage;
	}
}

package com.lansatra.console.methodprofiler;

/**
 * A template was added, removed or had its methods changed. The type is one of the constants, so
 * listeners may compare it with ==.
 */
public class TemplateChangeEvent {
	public static final String TEMPLATE_ADDED = "temp_added";
	public static final String TEMPLATE_REMOVED = "temp_removed";
	public static final String TEMPLATE_CONTENT_CHANGE = "temp_content_change";

	private String m_eventType;
	private String m_templateName;

	public TemplateChangeEvent(String eventType, String templateName) {
		m_eventType = eventType;
		m_templateName = templateName;
	}

	public String getEventType() {
		return m_eventType;
	}

	public String getTemplateName() {
		return m_templateName;
	}
}

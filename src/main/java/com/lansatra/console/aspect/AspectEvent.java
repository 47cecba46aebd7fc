package com.lansatra.console.aspect;

/**
 * Class used to describe a change in state of an Aspect and the time it did so.
 *
 */
public final class AspectEvent {

    private final long m_timestamp;
    private final Aspect m_source;
    private final Object m_value;

    public AspectEvent(Aspect source, long timestamp, Object value) {
        m_source = source;
        m_timestamp = timestamp;
        m_value = value;
    }

    public Aspect getSource() {
        return m_source;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    /**
     * The type of the value is Aspect specific. For some aspects the value
     * returned must be cast into the aspects data class.
     */
    public Object getValue() {
        return m_value;
    }

    public String toString() {
        return new StringBuffer().append("AspectEvent: [").append(getTimestamp())
                .append(", ").append(getValue()).append("]").toString();
    }
}

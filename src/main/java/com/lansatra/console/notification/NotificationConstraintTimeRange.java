/*
 * Decides whether a notification event passes by checking its creation time against a from/to
 * window of two TimeEntry values, inclusive at both ends. The window may wrap past midnight when
 * the from bound is later than the to bound. The bounds come from the constructors, the setters or
 * the time_from and time_to XML settings, and are written back to XML in their string form.
 */
package com.lansatra.console.notification;

import com.lansatra.console.util.TimeEntry;
import com.lansatra.console.util.XmlToolkit;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * This rule allows notification to be sent if the creation time on the event is within
 * a specific time span, the span is defined using a <code>TimeEntry</code> bean.
 * 
 */
public class NotificationConstraintTimeRange extends AbstractNotificationConstraint
{
    public static final String NAME = "Time span";
    public static final String DESCRIPTION = "A constraint that allows notification only if the issue time " +
            "of the event was within the time boundary (inclusive).";

    /**
     * Inclusive lower bound of the window; it may be later than m_timeTo, which makes the window
     * run over midnight.
     */
    private TimeEntry m_timeFrom;
    private TimeEntry m_timeTo;
    
    
    public NotificationConstraintTimeRange()
    {
        // default to some time of a day, not critical
        this(7,0,18,0);
    }
    
    public NotificationConstraintTimeRange(Date from, Date to)
    {
        m_timeFrom = new TimeEntry(from);
        m_timeTo = new TimeEntry(to);
    }

    public NotificationConstraintTimeRange(int fromHour, int fromMinutes, int toHour, int toMinutes)
    {
        m_timeFrom = new TimeEntry(fromHour, fromMinutes);
        m_timeTo = new TimeEntry(toHour, toMinutes);
    }
    
    public boolean validate(NotificationEvent e)
    {       
        // Only the event's creation time is checked, so the result does not depend on when
        // validate is called.
        return validateTime( e.getCreationTime() );
    }
    
    private boolean validateTime( Date validationDate )
    {
        TimeEntry now = new TimeEntry( validationDate );
        // Example: with from 22:00 and to 06:00 the else branch applies, so 23:30 passes the first
        // test, 05:00 passes the second, and 12:00 fails both and falls through to false.
        if (getTimeFrom().beforeOrEquals( getTimeTo() ))
        {
            // from before to
            if (now.afterOrEquals( getTimeFrom() ) && now.beforeOrEquals( getTimeTo() ))
                return true;
        }
        else
        {
            // from span over midnight
            if (now.afterOrEquals( getTimeFrom() ) || now.beforeOrEquals( getTimeTo() ))
                return true;
        }
        
        return false;
    }
    
    public TimeEntry getTimeFrom()
    {
        return m_timeFrom;
    }

    public void setTimeFrom( TimeEntry timeFrom )
    {
        m_timeFrom = timeFrom;
    }

    public TimeEntry getTimeTo()
    {
        return m_timeTo;
    }

    public void setTimeTo( TimeEntry timeTo )
    {
        m_timeTo = timeTo;
    }
    
    public String getName()
    {
        return NAME;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }
    
    public String getExtendedInfo()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( super.getExtendedInfo() );
        buf.append( " From = ");
        buf.append( getTimeFrom());
        buf.append( " To = ");
        buf.append( getTimeTo());
        
        return buf.toString();
    }
    
    public void initializeFromXml( Element node )
    {
        // Absent settings come back as null; exportToXml writes these same two keys from
        // toString(), so a saved constraint is read back through the TimeEntry string constructor.
        String fromTime = XmlToolkit.getSetting( node, "time_from", null);
        String toTime = XmlToolkit.getSetting( node, "time_to", null);
        
        setTimeFrom( new TimeEntry( fromTime ) );
        setTimeTo( new TimeEntry( toTime ) );
    }
    
    public void exportToXml( Element constraintNode )
    {
        XmlToolkit.setSetting( constraintNode, "time_from", getTimeFrom().toString() );
        XmlToolkit.setSetting( constraintNode, "time_to", getTimeTo().toString() );
    }
}

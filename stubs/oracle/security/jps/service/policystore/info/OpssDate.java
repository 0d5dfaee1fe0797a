// Stand-in for the policy platform's OpssDate (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Date;

/**
 * A calendar date. The time zone is either a named zone or an offset from UTC in minutes; a
 * date may also have no time zone. date is the start of the day.
 */
public class OpssDate extends DataType
{
    private Date date;
    private Integer utcOffset;
    private String timeZoneName;

    /**
     * utcOffset is null when the date has no time zone.
     */
    public OpssDate(Date date, Integer utcOffset)
    {
        this.date = date;
        this.utcOffset = utcOffset;
    }

    public OpssDate(Date date, String timeZoneName)
    {
        this.date = date;
        this.timeZoneName = timeZoneName;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * The same as getDate().
     */
    public Date getTime()
    {
        return date;
    }

    public Integer getUTCOffset()
    {
        return utcOffset;
    }

    /**
     * The named time zone; null when the zone is an offset or absent.
     */
    public String getTimeZoneName()
    {
        return timeZoneName;
    }

    /**
     * True when the date is in UTC.
     */
    public boolean isUTC()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The ISO 8601 form, with the time zone.
     */
    public String toISODateString()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Parses yyyy-mm-dd[zone]; an unparsable text raises IllegalArgumentException.
     */
    public static OpssDate valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Negative, zero or positive as a is earlier than, equal to or later than b.
     */
    public static int compare(OpssDate a, OpssDate b)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.DATE;
    }

    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

// Stand-in for the policy platform's OpssDateTime (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Date;

/**
 * A date and time. date holds the whole seconds and fractionalSecs the nanoseconds within the
 * second. The time zone is either a named zone or an offset from UTC in minutes; a value may also
 * have no time zone.
 */
public class OpssDateTime extends DataType
{
    private Date date;
    private int fractionalSecs;
    private Integer utcOffset;
    private String timeZoneName;

    /**
     * utcOffset is null when the value has no time zone.
     */
    public OpssDateTime(Date date, int fractionalSecs, Integer utcOffset)
    {
        this.date = date;
        this.fractionalSecs = fractionalSecs;
        this.utcOffset = utcOffset;
    }

    public OpssDateTime(Date date, int fractionalSecs, String timeZoneName)
    {
        this.date = date;
        this.fractionalSecs = fractionalSecs;
        this.timeZoneName = timeZoneName;
    }

    public Date getDate()
    {
        return date;
    }

    public int getFractionalSecs()
    {
        return fractionalSecs;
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
     * Parses yyyy-mm-ddThh:mm:ss[.fraction][zone].
     */
    public static OpssDateTime valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Negative, zero or positive as a is earlier than, equal to or later than b.
     */
    public static int compare(OpssDateTime a, OpssDateTime b)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.DATE_TIME;
    }

    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

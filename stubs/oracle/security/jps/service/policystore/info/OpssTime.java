// Stand-in for the policy platform's OpssTime (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A time of day, optionally with a time zone given as an offset from UTC in minutes.
 */
public class OpssTime extends DataType
{
    private int hour;
    private int minute;
    private int second;
    private int fractionalSecs;
    private Integer utcOffset;

    /**
     * fractionalSecs is in nanoseconds; utcOffset is null when the time has no time zone.
     */
    public OpssTime(int hour, int minute, int second, int fractionalSecs, Integer utcOffset)
    {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fractionalSecs = fractionalSecs;
        this.utcOffset = utcOffset;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public int getSecond()
    {
        return second;
    }

    public int getFractionalSecs()
    {
        return fractionalSecs;
    }

    public Integer getUTCOffset()
    {
        return utcOffset;
    }

    public boolean isTimeZonePresent()
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Parses hh:mm:ss[.fraction][zone].
     */
    public static OpssTime valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Negative, zero or positive as a is earlier than, equal to or later than b.
     */
    public static int compare(OpssTime a, OpssTime b)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.TIME;
    }

    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

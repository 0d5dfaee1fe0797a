// Stand-in for the policy platform's OpssTime (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A time of day, optionally with a time zone given as an offset from UTC in minutes.
 */
public class OpssTime extends DataType
{
    private static final Pattern FORM = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?" + ZONE);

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
        return utcOffset != null;
    }

    /**
     * Parses hh:mm:ss[.fraction][zone]; null gives null, other text raises IllegalArgumentException.
     */
    public static OpssTime valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        Matcher m = match(FORM, value, "time");
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        int second = Integer.parseInt(m.group(3));
        if (hour > 23 || minute > 59 || second > 59)
        {
            throw new IllegalArgumentException("Not a valid time: " + value);
        }
        return new OpssTime(hour, minute, second, parseNanos(m.group(4)), parseZone(m.group(5)));
    }

    /**
     * Negative, zero or positive as a is earlier than, equal to or later than b, both taken in
     * UTC; a time without a time zone is in the default zone.
     */
    public static int compare(OpssTime a, OpssTime b)
    {
        return a.key().compareTo(b.key());
    }

    /**
     * Nanoseconds from midnight UTC; not wrapped into one day, so times keep their order.
     */
    Long key()
    {
        long offset = utcOffset != null ? utcOffset : TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return (((hour * 60L + minute - offset) * 60L) + second) * 1000000000L + fractionalSecs;
    }

    public TYPE getType()
    {
        return TYPE.TIME;
    }

    public String toString()
    {
        return String.format("%02d:%02d:%02d", hour, minute, second) + formatNanos(fractionalSecs)
            + formatZone(utcOffset);
    }
}

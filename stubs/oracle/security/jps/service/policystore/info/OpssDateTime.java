// Stand-in for the policy platform's OpssDateTime (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date and time. date holds the whole seconds and fractionalSecs the nanoseconds within the
 * second. The time zone is either a named zone or an offset from UTC in minutes; a value may also
 * have no time zone.
 */
public class OpssDateTime extends DataType
{
    private static final Pattern FORM = Pattern.compile(
        "(\\d{4,})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?" + ZONE);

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
     * Parses yyyy-mm-ddThh:mm:ss[.fraction][zone]; null gives null, other text raises
     * IllegalArgumentException. A value without a time zone is taken in the default zone.
     */
    public static OpssDateTime valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        Matcher m = match(FORM, value, "dateTime");
        Integer offset = parseZone(m.group(8));
        Calendar cal = calendar(offset, null);
        cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
            Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        return new OpssDateTime(cal.getTime(), parseNanos(m.group(7)), offset);
    }

    /**
     * Negative, zero or positive as a is earlier than, equal to or later than b.
     */
    public static int compare(OpssDateTime a, OpssDateTime b)
    {
        int cmp = a.date.compareTo(b.date);
        return cmp != 0 ? cmp : Integer.compare(a.fractionalSecs, b.fractionalSecs);
    }

    List<Long> key()
    {
        return Arrays.asList(date.getTime(), (long)fractionalSecs);
    }

    public TYPE getType()
    {
        return TYPE.DATE_TIME;
    }

    public String toString()
    {
        Calendar cal = calendar(utcOffset, timeZoneName);
        cal.setTime(date);
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND)) + formatNanos(fractionalSecs)
            + (timeZoneName != null ? formatZone(offsetOf(timeZoneName, date.getTime())) : formatZone(utcOffset));
    }
}

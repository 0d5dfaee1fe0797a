// Stand-in for the policy platform's OpssDate (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A calendar date. The time zone is either a named zone or an offset from UTC in minutes; a
 * date may also have no time zone. date is the start of the day.
 */
public class OpssDate extends DataType
{
    private static final Pattern FORM = Pattern.compile("(\\d{4,})-(\\d{2})-(\\d{2})" + ZONE);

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
     * True when the date's time zone is UTC (offset zero); false when it has none.
     */
    public boolean isUTC()
    {
        return utcOffset != null ? utcOffset == 0 : timeZoneName != null && offsetOf(timeZoneName, date.getTime()) == 0;
    }

    /**
     * The ISO 8601 form, with the time zone; a date without one is given the default zone's.
     */
    public String toISODateString()
    {
        Integer offset = utcOffset;
        if (offset == null)
        {
            offset = offsetOf(timeZoneName != null ? timeZoneName : TimeZone.getDefault().getID(), date.getTime());
        }
        return dayText() + formatZone(offset);
    }

    /**
     * Parses yyyy-mm-dd[zone]; null gives null, other text raises IllegalArgumentException. A date
     * without a time zone is taken in the default zone.
     */
    public static OpssDate valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        Matcher m = match(FORM, value, "date");
        Integer offset = parseZone(m.group(4));
        Calendar cal = calendar(offset, null);
        cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
        return new OpssDate(cal.getTime(), offset);
    }

    /**
     * Negative, zero or positive as a is earlier than, equal to or later than b.
     */
    public static int compare(OpssDate a, OpssDate b)
    {
        return a.key().compareTo(b.key());
    }

    /**
     * yyyy-mm-dd in the date's own zone.
     */
    private String dayText()
    {
        Calendar cal = calendar(utcOffset, timeZoneName);
        cal.setTime(date);
        return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH));
    }

    Long key()
    {
        return date.getTime();
    }

    public TYPE getType()
    {
        return TYPE.DATE;
    }

    public String toString()
    {
        return dayText() + (timeZoneName != null ? formatZone(offsetOf(timeZoneName, date.getTime())) : formatZone(utcOffset));
    }
}

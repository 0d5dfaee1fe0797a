// Stand-in for the policy platform's OpssDayTimeDuration (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A duration in days, hours, minutes and seconds. The parts are magnitudes; the sign is
 * carried by isNegative().
 */
public class OpssDayTimeDuration extends DataType
{
    private static final Pattern FORM = Pattern.compile(
        "(-)?P(?=\\d|T\\d)(?:(\\d+)D)?(?:T(?=\\d)(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:\\.(\\d+))?S)?)?");

    private boolean negative;
    private long days;
    private int hours;
    private int minutes;
    private int seconds;
    private int fractionalSecs;

    /**
     * fractionalSecs is in nanoseconds.
     */
    public OpssDayTimeDuration(boolean negative, long days, int hours, int minutes, int seconds, int fractionalSecs)
    {
        this.negative = negative;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.fractionalSecs = fractionalSecs;
    }

    public boolean isNegative()
    {
        return negative;
    }

    public long getDays()
    {
        return days;
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    public int getSeconds()
    {
        return seconds;
    }

    public int getFractionalSecs()
    {
        return fractionalSecs;
    }

    /**
     * Parses [-]PnDTnHnMn.nS; null gives null, other text raises IllegalArgumentException.
     */
    public static OpssDayTimeDuration valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        Matcher m = match(FORM, value, "dayTimeDuration");
        return new OpssDayTimeDuration(m.group(1) != null, m.group(2) == null ? 0 : Long.parseLong(m.group(2)),
            part(m.group(3)), part(m.group(4)), part(m.group(5)), parseNanos(m.group(6)));
    }

    private static int part(String digits)
    {
        return digits == null ? 0 : Integer.parseInt(digits);
    }

    /**
     * The signed length in nanoseconds, so PT1H equals PT60M.
     */
    BigInteger key()
    {
        BigInteger secs = BigInteger.valueOf(days).multiply(BigInteger.valueOf(86400))
            .add(BigInteger.valueOf(hours * 3600L + minutes * 60L + seconds));
        BigInteger nanos = secs.multiply(BigInteger.valueOf(1000000000L)).add(BigInteger.valueOf(fractionalSecs));
        return negative ? nanos.negate() : nanos;
    }

    public TYPE getType()
    {
        return TYPE.DAYTIME_DURATION;
    }

    public String toString()
    {
        String time = (hours > 0 ? hours + "H" : "") + (minutes > 0 ? minutes + "M" : "")
            + (seconds > 0 || fractionalSecs > 0 ? seconds + formatNanos(fractionalSecs) + "S" : "");
        return (negative ? "-P" : "P") + (days > 0 ? days + "D" : "")
            + (time.length() > 0 ? "T" + time : days > 0 ? "" : "T0S");
    }
}

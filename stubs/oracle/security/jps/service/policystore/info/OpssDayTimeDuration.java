// Stand-in for the policy platform's OpssDayTimeDuration (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A duration in days, hours, minutes and seconds. The parts are magnitudes; the sign is
 * carried by isNegative().
 */
public class OpssDayTimeDuration extends DataType
{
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
     * Parses [-]PnDTnHnMn.nS.
     */
    public static OpssDayTimeDuration valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.DAYTIME_DURATION;
    }

    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

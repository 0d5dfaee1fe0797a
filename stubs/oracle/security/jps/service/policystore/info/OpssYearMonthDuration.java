// Stand-in for the policy platform's OpssYearMonthDuration (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

/**
 * A duration in years and months. The parts are magnitudes; the sign is carried by
 * isNegative().
 */
public class OpssYearMonthDuration extends DataType
{
    private boolean negative;
    private long years;
    private long months;

    public OpssYearMonthDuration(boolean negative, long years, long months)
    {
        this.negative = negative;
        this.years = years;
        this.months = months;
    }

    public boolean isNegative()
    {
        return negative;
    }

    public long getYears()
    {
        return years;
    }

    public long getMonths()
    {
        return months;
    }

    /**
     * Parses [-]PnYnM.
     */
    public static OpssYearMonthDuration valueOf(String value)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public TYPE getType()
    {
        return TYPE.YEARMONTH_DURATION;
    }

    public String toString()
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

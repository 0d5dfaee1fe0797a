// Stand-in for the policy platform's OpssYearMonthDuration (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A duration in years and months. The parts are magnitudes; the sign is carried by
 * isNegative().
 */
public class OpssYearMonthDuration extends DataType
{
    private static final Pattern FORM = Pattern.compile("(-)?P(?=\\d)(?:(\\d+)Y)?(?:(\\d+)M)?");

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
     * Parses [-]PnYnM; null gives null, other text raises IllegalArgumentException.
     */
    public static OpssYearMonthDuration valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }
        Matcher m = match(FORM, value, "yearMonthDuration");
        return new OpssYearMonthDuration(m.group(1) != null, m.group(2) == null ? 0 : Long.parseLong(m.group(2)),
            m.group(3) == null ? 0 : Long.parseLong(m.group(3)));
    }

    /**
     * The signed length in months, so P1Y equals P12M.
     */
    Long key()
    {
        long total = years * 12 + months;
        return negative ? -total : total;
    }

    public TYPE getType()
    {
        return TYPE.YEARMONTH_DURATION;
    }

    public String toString()
    {
        return (negative ? "-P" : "P") + (years > 0 ? years + "Y" : "") + (months > 0 || years == 0 ? months + "M" : "");
    }
}

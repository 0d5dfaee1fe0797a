// Stand-in for the policy platform's DataType (outside code that cannot be had here).
package oracle.security.jps.service.policystore.info;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A literal value of one of the policy store's value types. Values are compared by value, and
 * toString() gives the lexical (text) form.
 */
public abstract class DataType implements ExpressionComponent
{
    /**
     * The value types.
     */
    public enum TYPE
    {
        BOOLEAN, INTEGER, STRING, TIME, DATE, DOUBLE, IP_ADDRESS, HEX_BINARY, BASE64_BINARY, RFC822_NAME,
        ANY_URI, DNS_NAME, X500_NAME, DATE_TIME, YEARMONTH_DURATION, DAYTIME_DURATION
    }

    public abstract TYPE getType();

    public abstract String toString();

    public ExpressionComponent.Type getComponentType()
    {
        return ExpressionComponent.Type.LITERAL_VALUE;
    }

    /**
     * The value classes, in the order of TYPE.
     */
    private static final Class<?>[] CLASSES = {OpssBoolean.class, OpssInteger.class, OpssString.class,
        OpssTime.class, OpssDate.class, OpssDouble.class, OpssIPAddress.class, OpssHexBinary.class,
        OpssBase64Binary.class, OpssRFC822Name.class, OpssAnyURI.class, OpssDNSName.class, OpssX500Name.class,
        OpssDateTime.class, OpssYearMonthDuration.class, OpssDayTimeDuration.class};

    /** A time zone: Z, or +hh:mm / -hh:mm. */
    static final String ZONE = "(Z|[+-]\\d{2}:\\d{2})?";

    /**
     * What equal values share: by default the lexical form. Types whose values have more than
     * one lexical form (instants, durations, names) give a canonical key instead.
     */
    Object key()
    {
        return toString();
    }

    /**
     * True for a value of the same type that holds the same value.
     */
    public boolean equals(Object other)
    {
        return other instanceof DataType && ((DataType)other).getType() == getType()
            && Objects.equals(key(), ((DataType)other).key());
    }

    public int hashCode()
    {
        return Objects.hashCode(key());
    }

    /**
     * The type whose value class (one of the Opss* classes) has the given canonical name; null
     * for any other name.
     */
    public static TYPE getTypeFromClass(String canonicalName)
    {
        for (TYPE type : TYPE.values())
        {
            if (CLASSES[type.ordinal()].getCanonicalName().equals(canonicalName))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * The value class of the type.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends DataType> classOf(TYPE type)
    {
        return (Class<? extends DataType>)CLASSES[type.ordinal()];
    }

    /**
     * Parses the text as a value of the given type; null text gives null, text that is not of
     * the type raises IllegalArgumentException.
     */
    public static DataType getDataTypeObjectFromString(TYPE type, String value)
    {
        switch (type)
        {
            case BOOLEAN: return OpssBoolean.valueOf(value);
            case INTEGER: return OpssInteger.valueOf(value);
            case STRING: return OpssString.valueOf(value);
            case TIME: return OpssTime.valueOf(value);
            case DATE: return OpssDate.valueOf(value);
            case DOUBLE: return OpssDouble.valueOf(value);
            case IP_ADDRESS: return OpssIPAddress.valueOf(value);
            case HEX_BINARY: return OpssHexBinary.valueOf(value);
            case BASE64_BINARY: return OpssBase64Binary.valueOf(value);
            case RFC822_NAME: return OpssRFC822Name.valueOf(value);
            case ANY_URI: return OpssAnyURI.valueOf(value);
            case DNS_NAME: return OpssDNSName.valueOf(value);
            case X500_NAME: return OpssX500Name.valueOf(value);
            case DATE_TIME: return OpssDateTime.valueOf(value);
            case YEARMONTH_DURATION: return OpssYearMonthDuration.valueOf(value);
            default: return OpssDayTimeDuration.valueOf(value);
        }
    }

    /**
     * Matches the whole text against the pattern, or raises IllegalArgumentException naming
     * what was expected.
     */
    static Matcher match(Pattern pattern, String value, String what)
    {
        Matcher m = pattern.matcher(value.trim());
        if (!m.matches())
        {
            throw new IllegalArgumentException("Not a valid " + what + ": " + value);
        }
        return m;
    }

    /**
     * The offset in minutes of a time zone text (ZONE); null when there is none.
     */
    static Integer parseZone(String zone)
    {
        if (zone == null)
        {
            return null;
        }
        if (zone.equals("Z"))
        {
            return 0;
        }
        int minutes = Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(4, 6));
        if (minutes > 14 * 60)
        {
            throw new IllegalArgumentException("Time zone out of range: " + zone);
        }
        return zone.charAt(0) == '-' ? -minutes : minutes;
    }

    /**
     * The time zone text of an offset in minutes: Z for UTC, empty for none.
     */
    static String formatZone(Integer offset)
    {
        if (offset == null)
        {
            return "";
        }
        if (offset == 0)
        {
            return "Z";
        }
        int m = Math.abs(offset);
        return String.format("%s%02d:%02d", offset < 0 ? "-" : "+", m / 60, m % 60);
    }

    /**
     * A strict calendar in the named zone, else in the zone of the offset, else (no zone) in the
     * default zone.
     */
    static Calendar calendar(Integer offset, String timeZoneName)
    {
        TimeZone zone = timeZoneName != null ? TimeZone.getTimeZone(timeZoneName)
            : offset != null ? new SimpleTimeZone(offset * 60000, formatZone(offset)) : TimeZone.getDefault();
        Calendar cal = new GregorianCalendar(zone);
        cal.clear();
        cal.setLenient(false);
        return cal;
    }

    /**
     * The offset in minutes of a named zone at the instant, for writing it in lexical form.
     */
    static Integer offsetOf(String timeZoneName, long millis)
    {
        return TimeZone.getTimeZone(timeZoneName).getOffset(millis) / 60000;
    }

    /**
     * Up to nine digits of a fraction of a second as nanoseconds; null gives 0.
     */
    static int parseNanos(String fraction)
    {
        if (fraction == null)
        {
            return 0;
        }
        String digits = (fraction + "000000000").substring(0, 9);
        return Integer.parseInt(digits);
    }

    /**
     * A fraction of a second as ".ddd", without trailing zeros; empty for none.
     */
    static String formatNanos(long nanos)
    {
        if (nanos == 0)
        {
            return "";
        }
        String digits = String.format("%09d", nanos).replaceAll("0+$", "");
        return "." + digits;
    }
}

// Stand-in for the policy platform's TimeHolder (outside code that cannot be had here).
package oracle.security.oes.holders;

import oracle.security.jps.service.policystore.info.OpssTime;

/**
 * Holds a time of day as milliseconds after midnight; a time that has a time zone is first
 * converted to UTC.
 */
public class TimeHolder
{
    public long value;

    public TimeHolder()
    {
    }

    /**
     * The holder of the given time.
     */
    public static TimeHolder valueOf(OpssTime time)
    {
        long millis = ((time.getHour() * 60L + time.getMinute()) * 60L + time.getSecond()) * 1000L
            + time.getFractionalSecs() / 1000000;
        if (time.getUTCOffset() != null)
        {
            millis -= time.getUTCOffset() * 60000L;
        }
        TimeHolder holder = new TimeHolder();
        holder.value = Math.floorMod(millis, 86400000L);
        return holder;
    }
}

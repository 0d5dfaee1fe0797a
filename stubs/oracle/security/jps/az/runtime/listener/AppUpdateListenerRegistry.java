// Stand-in for the policy platform's AppUpdateListenerRegistry (outside code that cannot be had here).
package oracle.security.jps.az.runtime.listener;

/**
 * The listeners told about application policy changes.
 */
public class AppUpdateListenerRegistry
{
    public static void registerListener(AppUpdateListener listener)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

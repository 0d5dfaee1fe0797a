// Stand-in for the policy platform's AppUpdateListenerRegistry (outside code that cannot be had here).
package oracle.security.jps.az.runtime.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners told about application policy changes.
 */
public class AppUpdateListenerRegistry
{
    private static final List<AppUpdateListener> listeners = new CopyOnWriteArrayList<AppUpdateListener>();

    public static void registerListener(AppUpdateListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Tells every registered listener that the policy of the application changed.
     */
    public static void applicationUpdated(String application)
    {
        for (AppUpdateListener listener : listeners)
            listener.refreshApplicationPolicy(application);
    }
}

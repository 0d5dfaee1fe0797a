// Stand-in for the policy platform's AppUpdateListener (outside code that cannot be had here).
package oracle.security.jps.az.runtime.listener;

/**
 * Told when the policy of an application changes.
 */
public interface AppUpdateListener
{
    void refreshApplicationPolicy(String application);
}

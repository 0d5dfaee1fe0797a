// Stand-in for the policy platform's PolicyStoreChangeEvent (outside code that cannot be had here).
package oracle.security.jps.internal.common.event;

import oracle.security.jps.service.JpsEvent;

/**
 * Sent when the policy store changed. Carries the name of the application whose policy changed,
 * or null when the change is not tied to one application.
 */
public class PolicyStoreChangeEvent extends JpsEvent
{
    private String appName;

    public PolicyStoreChangeEvent(String appName)
    {
        this.appName = appName;
    }

    public String getAppName()
    {
        return appName;
    }
}

// Stand-in for the policy platform's JpsEventListener (outside code that cannot be had here).
package oracle.security.jps.service;

import oracle.security.jps.JpsException;

/**
 * Receives the platform's events.
 */
public interface JpsEventListener
{
    void handle(JpsEvent event) throws JpsException;
}

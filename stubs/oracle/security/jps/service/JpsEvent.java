// Stand-in for the policy platform's JpsEvent (outside code that cannot be had here).
package oracle.security.jps.service;

/**
 * An event the platform sends to its registered listeners.
 */
public class JpsEvent
{
}

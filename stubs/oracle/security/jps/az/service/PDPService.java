// Stand-in for the policy platform's PDPService (outside code that cannot be had here).
package oracle.security.jps.az.service;

/**
 * The decision-point service, as looked up from the platform context.
 */
public interface PDPService
{
}

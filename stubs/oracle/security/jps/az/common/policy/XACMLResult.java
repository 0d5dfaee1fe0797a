// Stand-in for the policy platform's XACMLResult (outside code that cannot be had here).
package oracle.security.jps.az.common.policy;

/**
 * Outcome of matching a target against a request.
 */
public enum XACMLResult
{
    MATCH,
    NO_MATCH,
    INDETERMINATE
}

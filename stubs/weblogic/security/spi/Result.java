// Stand-in for the host security framework's Result (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * The answer of an access decision.
 */
public enum Result
{
    PERMIT,
    DENY,
    ABSTAIN
}

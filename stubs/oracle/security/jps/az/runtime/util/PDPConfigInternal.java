// Stand-in for the policy platform's PDPConfigInternal (outside code that cannot be had here).
package oracle.security.jps.az.runtime.util;

/**
 * Configuration of the decision-point service.
 */
public interface PDPConfigInternal
{
    /**
     * Whether ATTRIBUTE_HAS_VALUE throws a missing-attribute exception instead of answering false.
     */
    boolean isAttributeHasValueThrowMAE();
}

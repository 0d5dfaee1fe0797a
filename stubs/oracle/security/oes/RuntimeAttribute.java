// Stand-in for the policy platform's RuntimeAttribute (outside code that cannot be had here).
package oracle.security.oes;

/**
 * An attribute given with a request: its category, its issuer and its typed values.
 */
public interface RuntimeAttribute
{
    RuntimeAttributeValue[] getAttributeValues();

    String getCategory();

    String getIssuer();
}

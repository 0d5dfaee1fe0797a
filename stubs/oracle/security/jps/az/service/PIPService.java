// Stand-in for the policy platform's PIPService (outside code that cannot be had here).
package oracle.security.jps.az.service;

import java.util.Map;
import java.util.Set;

/**
 * A configured attribute source (information point).
 */
public interface PIPService
{
    String getName();

    /**
     * The source's properties, for example "type" and "classnames".
     */
    Map<String, String> getProperties();

    Set<String> getAttributeNames();

    /**
     * A mutable map of the properties of one attribute.
     */
    Map<String, String> getAttributeProperties(String attributeName);
}

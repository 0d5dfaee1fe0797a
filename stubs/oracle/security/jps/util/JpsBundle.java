// Stand-in for the policy platform's JpsBundle (outside code that cannot be had here).
package oracle.security.jps.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads the texts of one of the platform's message bundles by key (JPS-nnnnn).
 */
public class JpsBundle
{
    private final ResourceBundle bundle;

    public JpsBundle(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    public static JpsBundle getResourceBundle(JpsBundleType type)
    {
        return new JpsBundle(ResourceBundle.getBundle(type.getBundleName()));
    }

    public String getString(String key)
    {
        return bundle.getString(key);
    }

    /**
     * The text of the key with {0}, {1}, ... replaced by the arguments.
     */
    public String getString(String key, Object[] args)
    {
        return MessageFormat.format(bundle.getString(key), args);
    }
}

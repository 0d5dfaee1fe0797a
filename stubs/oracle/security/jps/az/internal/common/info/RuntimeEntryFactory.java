// Stand-in for the policy platform's RuntimeEntryFactory (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.ResourceEntry;

/**
 * Builds run-time entries that are not registered in the policy store.
 */
public class RuntimeEntryFactory
{
    private static final RuntimeEntryFactory INSTANCE = new RuntimeEntryFactory();

    public static RuntimeEntryFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * A transient resource entry with the given name and type name.
     */
    public ResourceEntry newResourceEntry(String name, String displayName, String type,
                                          String description)
    {
        return new ResourceEntryImpl(name, type);
    }
}

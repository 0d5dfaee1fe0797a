// Stand-in for the policy platform's JpsLockFactory (outside code that cannot be had here).
package oracle.security.jps.az.common.util;

/**
 * Creates named read-write locks.
 */
public class JpsLockFactory
{
    /**
     * Returns the read and the write side of one new read-write lock, indexed by
     * JpsLockType.ordinal(). The name only identifies the lock.
     */
    public static JpsLock[] getReadAndWriteLocks(String name)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

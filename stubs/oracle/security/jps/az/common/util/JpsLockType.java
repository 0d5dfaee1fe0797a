// Stand-in for the policy platform's JpsLockType (outside code that cannot be had here).
package oracle.security.jps.az.common.util;

/**
 * Index of a lock in the array that JpsLockFactory.getReadAndWriteLocks returns, by ordinal().
 */
public enum JpsLockType
{
    READ,
    WRITE
}

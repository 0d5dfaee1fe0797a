// Stand-in for the policy platform's JpsLock (outside code that cannot be had here).
package oracle.security.jps.az.common.util;

/**
 * One side (read or write) of a read-write lock.
 */
public interface JpsLock
{
    void lock();

    void unlock();
}

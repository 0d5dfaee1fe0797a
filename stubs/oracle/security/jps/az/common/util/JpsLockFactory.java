// Stand-in for the policy platform's JpsLockFactory (outside code that cannot be had here).
package oracle.security.jps.az.common.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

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
        ReentrantReadWriteLock rw = new ReentrantReadWriteLock();
        JpsLock[] locks = new JpsLock[JpsLockType.values().length];
        locks[JpsLockType.READ.ordinal()] = wrap(rw.readLock());
        locks[JpsLockType.WRITE.ordinal()] = wrap(rw.writeLock());
        return locks;
    }

    private static JpsLock wrap(final Lock lock)
    {
        return new JpsLock()
        {
            public void lock()
            {
                lock.lock();
            }

            public void unlock()
            {
                lock.unlock();
            }
        };
    }
}

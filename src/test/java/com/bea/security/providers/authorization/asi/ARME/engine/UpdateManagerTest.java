package com.bea.security.providers.authorization.asi.ARME.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;

class UpdateManagerTest
{
    /** An interrupted wait for the update lock in rollback gives back no permit it never took. */
    @Test
    void anInterruptedRollbackLeavesTheLockAsItWas() throws Exception
    {
        UpdateManager manager = UpdateManager.getInstance();
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, manager::rollback);
        assertEquals(1, manager.semaphore.availablePermits());
    }

    /** A commit from UPDATING whose check file cannot be verified fails and gives the update lock back. */
    @Test
    void aCommitThatCannotVerifyTheCheckFileReleasesTheLock() throws Exception
    {
        UpdateManager manager = UpdateManager.getInstance();
        manager.state = UpdateManager.UPDATING;
        assertThrows(ArmeRuntimeException.class, manager::commit);
        assertEquals(1, manager.semaphore.availablePermits());
    }
}

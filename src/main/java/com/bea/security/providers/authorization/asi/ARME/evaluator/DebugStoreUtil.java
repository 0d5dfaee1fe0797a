package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.jalrazo.util.DebugStore;

/**
 * Finds the request's debug store. Debugging is off when there is none.
 */
public class DebugStoreUtil {

    /**
     * The request's debug store, or null when debugging is off.
     */
    public static DebugStore getDebugStore(ExtendedContext context) {
        throw new UnsupportedOperationException("unwritten");
    }

    public static boolean isDebugStoreAvailable(ExtendedContext context) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Writes the store to the log. A null store is ignored.
     */
    public static void printToLogFile(DebugStore debugStore) {
        throw new UnsupportedOperationException("unwritten");
    }
}

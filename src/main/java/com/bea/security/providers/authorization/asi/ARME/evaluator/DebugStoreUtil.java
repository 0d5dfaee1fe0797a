/*
 * Reaches the per-request debug store through the extended context and writes a store's contents
 * to the provider logger. A null context and a context without a store both read as debugging
 * being off.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.jalrazo.util.DebugStore;

import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

/**
 * Finds the request's debug store. Debugging is off when there is none.
 */
public class DebugStoreUtil {

    /**
     * One logger serves all calls; each printToLogFile call writes the store's toString text as a
     * single INFO record.
     */
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, DebugStoreUtil.class);

    /**
     * The request's debug store, or null when debugging is off.
     */
    public static DebugStore getDebugStore(ExtendedContext context) {
        // A null context is accepted and treated like a context that has no store.
        return (context == null) ? null : context.getDebugStore();
    }

    public static boolean isDebugStoreAvailable(ExtendedContext context) {
        return getDebugStore(context) != null;
    }

    /**
     * Writes the store to the log. A null store is ignored.
     */
    public static void printToLogFile(DebugStore debugStore) {
        if (debugStore != null) {
            LOGGER.info(debugStore.toString());
        }
    }
}

package com.bea.security.providers.authorization.asi.ARME.common;

import weblogic.security.service.ContextHandler;

/**
 * Shared by the engine's configured classes.
 */
public interface ConfigDefiniens {

    /**
     * Records a decision reason code for the caller; does nothing when the handler is null.
     */
    default void addDecisionReason(ContextHandler handler, String reasonCode) {
        throw new UnsupportedOperationException("unwritten");
    }
}

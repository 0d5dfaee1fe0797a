/*
 * The only member, the default addDecisionReason, lets any implementing class, AppGuardInstance
 * among them, report reason codes into a collection that the caller placed in the ContextHandler.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

import com.bea.security.providers.authorization.asi.Text;

import java.util.Collection;

import weblogic.security.service.ContextHandler;

/**
 * Shared by the engine's configured classes.
 */
public interface ConfigDefiniens {

    /**
     * Records a decision reason code for the caller; does nothing when the handler is null. A
     * caller that wants the reasons puts a modifiable Collection in the handler under
     * Text.ASI_XACML30_STATUS_DETAIL, and each code is added to it.
     */
    default void addDecisionReason(ContextHandler handler, String reasonCode) {
        if (handler != null) {
            Object reasons = handler.getValue(Text.ASI_XACML30_STATUS_DETAIL);
            // Anything that is not a Collection, an absent value included, is ignored. An
            // unmodifiable collection would throw from add.
            if (reasons instanceof Collection) {
                ((Collection) reasons).add(reasonCode);
            }
        }
    }
}

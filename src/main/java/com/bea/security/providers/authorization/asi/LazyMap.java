package com.bea.security.providers.authorization.asi;

import java.util.Map;

/**
 * A role map whose entries may not have been computed yet.
 */
public interface LazyMap extends Map {

    /**
     * False means the roles are not computed and the engine determines them itself.
     */
    boolean populated();
}

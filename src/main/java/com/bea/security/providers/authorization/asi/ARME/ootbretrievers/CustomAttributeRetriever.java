package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import java.util.Map;

/**
 * A PIP of plug-in classes.
 */
public class CustomAttributeRetriever extends BaseAttributeRetriever {

    public CustomAttributeRetriever(Map config) {
        super(config);
    }
}

package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import java.util.Map;

/**
 * A database PIP.
 */
public class RDBMSAttributeRetriever extends BaseAttributeRetriever {

    public RDBMSAttributeRetriever(Map config) {
        super(config);
    }
}

package com.bea.security.providers.authorization.asi;

import com.bea.security.providers.authorization.asi.ARME.evaluator.MasterAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.evaluator.MasterEvaluationFunction;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.AccessElement;

import java.util.Map;
import java.util.Properties;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.Resource;
import weblogic.security.spi.SecurityServices;

/**
 * Shared base of the engine's security providers: reads the configuration, sets up the shared
 * credentials map, the plug-in functions and retrievers and the resource converters.
 */
public abstract class BasicSecurityProviderImpl {

    // provider properties, from the mbean's advanced configuration properties
    protected Properties _properties;

    protected MasterAttributeRetriever _masterAttributeRetriever;

    protected MasterEvaluationFunction _masterEvalFunction;

    protected SubjectCredentialsMap _credsMap;

    protected MasterResourceConverter _masterResourceConverter;

    protected boolean _discoveryMode;

    protected boolean _negateResult;

    public void initialize(ProviderMBean providerMBean, SecurityServices securityServices) {
        throw new UnsupportedOperationException("unwritten");
    }

    public void shutdown() {
        throw new UnsupportedOperationException("unwritten");
    }

    protected void readConfig(ASIAuthorizerMBean mbean) throws BadParameterException {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The mbean attributes handed to the plug-ins.
     */
    abstract Map copyMbeanAttributes(ProviderMBean providerMbean);

    protected boolean discoveryMode() {
        return _discoveryMode;
    }

    /**
     * Negation swaps PERMIT and DENY.
     */
    protected boolean negateResult() {
        return _negateResult;
    }

    protected void dumpProviderData(String tag, Object data1, Object data2, Object data3, Object data4,
            Object data5) {
        throw new UnsupportedOperationException("unwritten");
    }

    protected void dumpObject(Object object) {
        throw new UnsupportedOperationException("unwritten");
    }

    protected void dumpAccessQuery(Resource resource, AccessElement accessElement, Object data) {
        throw new UnsupportedOperationException("unwritten");
    }
}

/*
 * Holds the state every provider shares and sets it up in a fixed order. initialize casts the
 * host's bean and lets readConfig fill _properties and the discovery flag. It then builds the
 * evaluation-function and attribute-retriever registries from the bean's plug-in lists, and
 * finally sets up the shared SubjectCredentialsMap and the resource converter registry.
 * Configuration and engine API failures surface as InvocationException after two SEVERE log
 * entries. The dump methods write discovery-mode records at INFO.
 */
package com.bea.security.providers.authorization.asi;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.evaluator.MasterAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.evaluator.MasterEvaluationFunction;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseError;
import com.jalrazo.arme.AccessElement;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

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

    /**
     * Built in initialize from the bean's retriever class list; null until then.
     */
    protected MasterAttributeRetriever _masterAttributeRetriever;

    protected MasterEvaluationFunction _masterEvalFunction;

    /**
     * This provider's handle to the shared map: null before initialize and again after shutdown.
     */
    protected SubjectCredentialsMap _credsMap;

    protected MasterResourceConverter _masterResourceConverter;

    /**
     * Set only by readConfig, where a null bean setting counts as false.
     */
    protected boolean _discoveryMode;

    /**
     * Never assigned in this class, so it stays false unless a subclass sets it.
     */
    protected boolean _negateResult;

    /**
     * Order: the configuration (the subclass's readConfig runs the base part first), then the
     * plug-ins, which receive the mbean attributes, then the shared credentials map, which checks
     * the properties and initializes the API layer. A bad setting or a plug-in that cannot be
     * loaded stops initialization with InvocationException.
     */
    public void initialize(ProviderMBean providerMBean, SecurityServices securityServices) {
        // A bean of another type fails here with ClassCastException, which the catch clauses below
        // do not handle.
        ASIAuthorizerMBean mbean = (ASIAuthorizerMBean) providerMBean;
        try {
            // Must run first, because _properties is handed to SubjectCredentialsMap.initialize
            // below.
            readConfig(mbean);

            // One copy of the bean's attributes is shared by both registries.
            Map mbeanAttributes = copyMbeanAttributes(mbean);
            _masterEvalFunction = new MasterEvaluationFunction(mbean.getEvaluationFunctions(), mbeanAttributes);
            _masterAttributeRetriever = new MasterAttributeRetriever(mbean.getAttributeRetrievers(), mbeanAttributes);

            SubjectCredentialsMap.initialize(mbean, _properties);
            // SubjectCredentialsMap.initialize sets up the shared map statically; this line then
            // takes this provider's handle to it.
            _credsMap = SubjectCredentialsMap.getSubjectCredentialsMap(mbean, null, null);
            _masterResourceConverter = new MasterResourceConverter();
        } catch (BadParameterException e) {
            // Both failure types are logged and rethrown unchecked with the original as cause, so
            // the host sees the provider fail to start.
            throw initializationError(e);
        } catch (BaseError e) {
            throw initializationError(e);
        }
    }

    private InvocationException initializationError(Exception e) {
        // Logs under message id JPS-03180 with the error text as parameter, then under JPS-03164
        // with the exception itself, so its stack trace is kept.
        LOGGER.log(Level.SEVERE, "JPS-03180", "initialization error: " + e);
        LOGGER.log(Level.SEVERE, "JPS-03164", e);
        return new InvocationException(e.toString(), e);
    }

    /**
     * Stops the engine (with it the plug-ins) and releases this provider's hold on the shared
     * credentials map.
     */
    public void shutdown() {
        // ARME.getInstance() returns the single engine, so stopping it affects every caller of
        // getInstance, not only this provider.
        ARME.getInstance().shutdown();
        SubjectCredentialsMap.shutdown();
        _credsMap = null;
    }

    /**
     * Reads the settings shared by the providers: the advanced configuration properties (one
     * "name=value" line each, backslashes kept literally) and discovery mode.
     */
    protected void readConfig(ASIAuthorizerMBean mbean) throws BadParameterException {
        // A fresh Properties on each call, so re-reading drops settings that were removed from the
        // bean.
        _properties = new Properties();
        String[] lines = mbean.getAdvancedConfigurationProperties();
        // With no advanced properties, _properties stays empty rather than null.
        if (lines != null) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                // Properties.load treats a backslash as an escape, so "C:\temp" would load with a
                // tab in place of \t; doubled, it loads as written, and a trailing backslash no
                // longer joins lines.
                text.append(lines[i].replace("\\", "\\\\")).append('\n');
            }
            try {
                // Each line ends with a newline, so every array entry becomes its own entry.
                _properties.load(new StringReader(text.toString()));
            } catch (IOException e) {
                // An IOException becomes BadParameterException with the original as cause, and
                // initialize then turns it into InvocationException.
                BadParameterException bpe = new BadParameterException(e.getMessage());
                bpe.initCause(e);
                throw bpe;
            }
        }
        // Boolean.TRUE.equals treats a null setting as off.
        _discoveryMode = Boolean.TRUE.equals(mbean.getDiscoveryMode());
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

    /**
     * Records data of a request in discovery mode; null items are left out.
     */
    protected void dumpProviderData(String tag, Object data1, Object data2, Object data3, Object data4,
            Object data5) {
        StringBuffer text = new StringBuffer("discovery ").append(tag).append(':');
        // For example, tag "atz" with data "alice", null, "read", null, null gives "discovery atz:
        // alice read".
        Object[] data = { data1, data2, data3, data4, data5 };
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                text.append(' ').append(data[i]);
            }
        }
        LOGGER.info(text.toString());
    }

    protected void dumpObject(Object object) {
        LOGGER.info("discovery object: " + object);
    }

    protected void dumpAccessQuery(Resource resource, AccessElement accessElement, Object data) {
        // accessElement must be non-null; the ", data" suffix is added only when data is non-null.
        LOGGER.info("discovery access query: resource " + resource + ", privilege " + accessElement.getPrivilege()
                + (data != null ? ", " + data : ""));
    }

    /**
     * A single static logger in the OESLogger ATZ_PROVIDER category, used by both the error and
     * the discovery methods.
     */
    private static final Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, BasicSecurityProviderImpl.class);
}

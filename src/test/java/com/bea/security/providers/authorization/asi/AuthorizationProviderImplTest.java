/*
 * Tests the provider's life cycle directly, without the shared fixture. Each test builds an MBean
 * from key=value settings and calls initialize. It then checks the ARME singleton, the cache
 * limit, the built-in and plug-in function and retriever tables, and the calls into plug-ins, and
 * shuts down in a finally block. The failure test checks that a bad setting or a missing plug-in
 * class ends in InvocationException and leaves ARME uninitialized.
 */
package com.bea.security.providers.authorization.asi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.evaluator.BoolEvaluator;
import com.bea.security.providers.authorization.asi.ARME.evaluator.BuiltInAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.evaluator.EvalSession;
import com.bea.security.providers.authorization.asi.ARME.evaluator.RequestHandle;
import com.jalrazo.ASI;
import com.jalrazo.BadParameterException;
import com.jalrazo.InternalException;

import host.ASIAuthorizationProviderMBeanImpl;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

class AuthorizationProviderImplTest
{
    /** An evaluation function plug-in that records its life cycle. */
    public static class RecordingFunctions implements InitializationShutdownFunction
    {
        /**
         * Static, so the test can read what the instance created by the provider received. The
         * values are never reset between tests.
         */
        static Map initAttributes;
        static boolean shutDown;

        public void init(Map mbeanAttributes)
        {
            initAttributes = mbeanAttributes;
        }

        public void shutdown()
        {
            shutDown = true;
        }

        /**
         * Has no body beyond returning true; the test checks only that the name always_true
         * appears among the master's handled function names.
         */
        public boolean always_true(RequestHandle handle, Object[] args, Subject subject, Map roles, Resource resource,
                ContextHandler contextHandler)
        {
            return true;
        }
    }

    /** An attribute retriever plug-in for one attribute name. */
    public static class OneAttributeRetriever implements BuiltInAttributeRetriever
    {
        public String[] getHandledAttributeNames()
        {
            return new String[] { "plugin_attr" };
        }

        /**
         * Answers true for any session and name, without setting a value.
         */
        public boolean getAttributeValue(EvalSession session, String attributeName)
        {
            return true;
        }
    }

    /**
     * Each setting is split at its first '='. For example,
     * "AdvancedConfigurationProperties.1=ASI.AuthorizationCacheLimit=77" gives the key
     * AdvancedConfigurationProperties.1 and the value ASI.AuthorizationCacheLimit=77. A setting
     * with no '=' makes substring(0, -1) throw.
     */
    private static ASIAuthorizationProviderMBeanImpl mbean(String... settings)
    {
        Properties properties = new Properties();
        for (String setting : settings)
        {
            int eq = setting.indexOf('=');
            properties.setProperty(setting.substring(0, eq), setting.substring(eq + 1));
        }
        return new ASIAuthorizationProviderMBeanImpl(properties);
    }

    /**
     * Reads a private map of BoolEvaluator by reflection. A field name that is not declared there
     * throws NoSuchFieldException.
     */
    private static Map<?, ?> table(BoolEvaluator evaluator, String field) throws Exception
    {
        Field f = BoolEvaluator.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Map<?, ?>) f.get(evaluator);
    }

    @Test
    void initializeStartsTheEngineWithBuiltInsAndPlugInsAndShutdownStopsIt() throws Exception
    {
        AuthorizationProviderImpl provider = new AuthorizationProviderImpl();
        provider.initialize(mbean("Directory=staff", "AdvancedConfigurationProperties.1=ASI.AuthorizationCacheLimit=77",
                "EvaluationFunctions.1=" + RecordingFunctions.class.getName(),
                "AttributeRetrievers.1=" + OneAttributeRetriever.class.getName()), () -> null);
        try
        {
            ARME arme = ARME.getInstance();
            assertTrue(arme.isInitialized());
            // The limit of 77, passed as an advanced property, reaches ASI.
            assertEquals(77, ASI.getAuthorizationCacheLimit());
            assertNotNull(provider._credsMap);

            // 29 built-in function categories, built-in retrievers under each name they handle
            BoolEvaluator evaluator = arme.boolEvaluatorInstance;
            assertEquals(29, table(evaluator, "myBuiltInEvalFuncTable").size());
            Map<?, ?> retrievers = table(evaluator, "myBuiltInAttrRetrTable");
            for (String name : new String[] { "dayofmonth", "hourgmt", "CURRENT_DATE", "secondofepoch", "servername",
                    "sys_scope", "SYS_PRIV", "SYS_OBJ", "SYS_RULE_OBJ", "SYS_SUBJECTGROUPS", "SYS_USER",
                    "sys_granted_roles" })
                assertTrue(retrievers.containsKey(name), name);

            // built-in custom functions and the plug-in share the provider's master
            List<Object> functions = Arrays.asList(provider._masterEvalFunction.getHandledFunctionNames());
            for (String name : new String[] { "valid_for_seconds", "report_obligation", "ATTRIBUTE_HAS_VALUE",
                    "always_true" })
                assertTrue(functions.contains(name), name);
            // The plug-in's init receives Directory as a string, AdvancedConfigurationProperties
            // as a Properties object holding the inner key, and a UserObserver.
            assertEquals("staff", RecordingFunctions.initAttributes.get("Directory"));
            assertEquals("77", ((Properties) RecordingFunctions.initAttributes.get("AdvancedConfigurationProperties"))
                    .getProperty("ASI.AuthorizationCacheLimit"));
            assertInstanceOf(UserObserver.class, RecordingFunctions.initAttributes.get("UserObserver"));

            // The master retriever answers by attribute name: plugin_attr is handled by the
            // plug-in, and an unhandled name gives false.
            assertTrue(provider._masterAttributeRetriever.getAttributeValue("plugin_attr", null, null));
            assertFalse(provider._masterAttributeRetriever.getAttributeValue("other_attr", null, null));
        }
        finally
        {
            provider.shutdown();
        }
        // After shutdown, the engine is uninitialized and the plug-in's shutdown has run.
        assertFalse(ARME.getInstance().isInitialized());
        assertTrue(RecordingFunctions.shutDown);
    }

    /** The host may hand in the role switches alone, without engine settings to add. */
    @Test
    void initializeWithHostParametersButNoEngineSettingsStartsTheEngine()
    {
        AuthorizationProviderImpl provider = new AuthorizationProviderImpl();
        // The MBean holds no settings; only the anonymous-role switch is passed in the third
        // argument.
        provider.initialize(mbean(), () -> null,
                Collections.singletonMap(ARME.FIELD_NAME_PDP_ANONYMOUS_ROLE_ENABLE, Boolean.TRUE));
        try
        {
            assertTrue(ARME.getInstance().isInitialized());
        }
        finally
        {
            provider.shutdown();
        }
    }

    @Test
    void aBadSettingOrPlugInStopsInitialization()
    {
        // An unknown advanced keyword is wrapped in InvocationException with an InternalException
        // cause, and the message names the keyword.
        InvocationException unknownKeyword = assertThrows(InvocationException.class,
                () -> new AuthorizationProviderImpl().initialize(mbean("AdvancedConfigurationProperties.1=ASI.NoSuchKeyword=1"), () -> null));
        assertInstanceOf(InternalException.class, unknownKeyword.getCause());
        assertTrue(unknownKeyword.getMessage().contains("ASI.NoSuchKeyword"), unknownKeyword.getMessage());

        InvocationException badValue = assertThrows(InvocationException.class,
                () -> new AuthorizationProviderImpl().initialize(mbean("AdvancedConfigurationProperties.1=ASI.RelocateRetries=few"), () -> null));
        assertTrue(badValue.getMessage().contains("ASI.RelocateRetries"), badValue.getMessage());

        InvocationException missingClass = assertThrows(InvocationException.class,
                () -> new AuthorizationProviderImpl().initialize(mbean("EvaluationFunctions.1=no.such.Functions"), () -> null));
        assertInstanceOf(BadParameterException.class, missingClass.getCause());

        // None of the three failed initializations leaves ARME initialized.
        assertFalse(ARME.getInstance().isInitialized());
    }
}

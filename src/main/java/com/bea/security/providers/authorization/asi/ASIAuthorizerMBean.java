/*
 * Declares the settings the engine's providers read. BasicSecurityProviderImpl casts the host's
 * ProviderMBean to this type and reads the advanced properties, discovery mode and plug-in lists
 * from it. It then hands the whole bean to SubjectCredentialsMap.
 */
package com.bea.security.providers.authorization.asi;

import weblogic.management.security.ProviderMBean;

/**
 * Configuration MBean of the engine's providers. Getters return wrapper types, because
 * copyMbeanAttributes copies only Boolean, String, Integer and array values.
 */
public interface ASIAuthorizerMBean extends ProviderMBean {

    /**
     * Each entry is one name=value line; BasicSecurityProviderImpl.readConfig joins them into the
     * provider properties, keeping backslashes literally.
     */
    String[] getAdvancedConfigurationProperties();

    Integer getSessionExpirationSec();

    Integer getSessionEvictionCapacity();

    Integer getSessionEvictionPercentage();

    Integer getSubjectDataCacheExpirationSec();

    Boolean getUseMetadirectory();

    String[] getdbServer();

    String getdbDriver();

    String getdbSystem();

    String getdbLogin();

    String getdbPasswd();

    Integer getsacTimeoutSec();

    Integer getdbpoolsize();

    Integer getdbConnIdleTimeout();

    String getApplicationDeploymentParent();

    String getPreLoadAttributes();

    /**
     * UserUtils.Initialize takes this value as the directory used to qualify short user names.
     */
    String getDirectory();

    String getAnonymousSubjectName();

    /**
     * Class names of the custom evaluation function plug-ins; "#" starts a comment line.
     */
    String[] getEvaluationFunctions();

    /**
     * Class names of the custom attribute retriever plug-ins; "#" starts a comment line.
     */
    String[] getAttributeRetrievers();

    /**
     * In discovery mode the provider records each request and grants it without asking the
     * engine.
     */
    Boolean getDiscoveryMode();
}

// It plays the host security framework's part: the framework generates this bean from the
// provider's settings; here it is read from a properties file.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.bea.security.providers.authorization.asi.ASIAuthorizationProviderMBean;

/**
 * The authorization provider's settings, one property per attribute, named as the getter
 * without "get". A list attribute is given as numbered properties "Name.1", "Name.2", ...; an
 * attribute that is not set has the default below, or none.
 */
public class ASIAuthorizationProviderMBeanImpl implements ASIAuthorizationProviderMBean
{
    private static final Properties DEFAULTS = new Properties();
    static
    {
        DEFAULTS.setProperty("SessionExpirationSec", "60");
        DEFAULTS.setProperty("SessionEvictionCapacity", "500");
        DEFAULTS.setProperty("SessionEvictionPercentage", "10");
        DEFAULTS.setProperty("SubjectDataCacheExpirationSec", "60");
        DEFAULTS.setProperty("UseMetadirectory", "false");
        DEFAULTS.setProperty("PreLoadAttributes", "none");
        DEFAULTS.setProperty("Directory", "myusers");
        DEFAULTS.setProperty("AnonymousSubjectName", "anonymous");
        DEFAULTS.setProperty("IgnoreNonASIRoles", "false");
        DEFAULTS.setProperty("AccessAllowedCaching", "true");
        DEFAULTS.setProperty("DiscoveryMode", "false");
    }

    private final Properties settings;

    public ASIAuthorizationProviderMBeanImpl(Properties settings)
    {
        this.settings = new Properties(DEFAULTS);
        this.settings.putAll(settings);
    }

    private String string(String name)
    {
        return settings.getProperty(name);
    }

    private Integer integer(String name)
    {
        String value = settings.getProperty(name);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    private Boolean bool(String name)
    {
        String value = settings.getProperty(name);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    private String[] list(String name)
    {
        List<String> values = new ArrayList<String>();
        for (int i = 1; settings.getProperty(name + "." + i) != null; i++)
            values.add(settings.getProperty(name + "." + i));
        return values.toArray(new String[values.size()]);
    }

    public String[] getAdvancedConfigurationProperties() { return list("AdvancedConfigurationProperties"); }
    public Integer getSessionExpirationSec() { return integer("SessionExpirationSec"); }
    public Integer getSessionEvictionCapacity() { return integer("SessionEvictionCapacity"); }
    public Integer getSessionEvictionPercentage() { return integer("SessionEvictionPercentage"); }
    public Integer getSubjectDataCacheExpirationSec() { return integer("SubjectDataCacheExpirationSec"); }
    public Boolean getUseMetadirectory() { return bool("UseMetadirectory"); }
    public String[] getdbServer() { return list("dbServer"); }
    public String getdbDriver() { return string("dbDriver"); }
    public String getdbSystem() { return string("dbSystem"); }
    public String getdbLogin() { return string("dbLogin"); }
    public String getdbPasswd() { return string("dbPasswd"); }
    public Integer getsacTimeoutSec() { return integer("sacTimeoutSec"); }
    public Integer getdbpoolsize() { return integer("dbpoolsize"); }
    public Integer getdbConnIdleTimeout() { return integer("dbConnIdleTimeout"); }
    public String getApplicationDeploymentParent() { return string("ApplicationDeploymentParent"); }
    public String getPreLoadAttributes() { return string("PreLoadAttributes"); }
    public String getDirectory() { return string("Directory"); }
    public String getAnonymousSubjectName() { return string("AnonymousSubjectName"); }
    public String[] getEvaluationFunctions() { return list("EvaluationFunctions"); }
    public String[] getAttributeRetrievers() { return list("AttributeRetrievers"); }
    public Boolean getDiscoveryMode() { return bool("DiscoveryMode"); }
    public Boolean getIgnoreNonASIRoles() { return bool("IgnoreNonASIRoles"); }
    public Boolean getAccessAllowedCaching() { return bool("AccessAllowedCaching"); }
}

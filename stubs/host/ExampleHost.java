// It plays the host security framework's part: it configures the authorization provider, gives it
// the host services and the policy platform's context, starts it, asks it about the request given
// on the command line and stops it.
package host;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.security.auth.Subject;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.AuthorizationProviderImpl;
import com.bea.security.service.AuditAtzPerfEventImpl;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsContextImpl;
import oracle.security.jps.JpsException;
import oracle.security.jps.az.common.info.RuntimeRule.EffectType;
import oracle.security.jps.az.internal.common.info.ResourceEntryImpl;
import oracle.security.jps.az.internal.common.info.ResourceTypeEntryImpl;
import oracle.security.jps.az.internal.common.info.RuntimePolicyImpl;
import oracle.security.jps.az.internal.common.info.RuntimeRuleImpl;
import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.az.internal.runtime.service.PDPServiceImpl;
import oracle.security.jps.az.internal.runtime.service.PIPServiceImpl;
import oracle.security.jps.az.service.PDPService;
import oracle.security.jps.az.service.PIPService;

import weblogic.security.principal.GroupPrincipal;
import weblogic.security.principal.UserPrincipal;
import weblogic.security.spi.AuditorService;
import weblogic.security.spi.SecurityServices;

/**
 * Usage: ExampleHost settings.properties [user groups resource action] (the provider's settings,
 * see ASIAuthorizationProviderMBeanImpl; groups separated by commas, "-" for none). With a
 * request, the host puts the example application "library" into the policy store and prints the
 * provider's answer: PERMIT, DENY or ABSTAIN.
 */
public class ExampleHost
{
    public static void main(String[] args) throws IOException, JpsException
    {
        Properties settings = new Properties();
        try (Reader in = new FileReader(args[0]))
        {
            settings.load(in);
        }
        ASIAuthorizationProviderMBeanImpl mbean = new ASIAuthorizationProviderMBeanImpl(settings);

        // the policy platform's context: the PDP service over the in-memory policy store
        PDPServiceImpl pdpService = new PDPServiceImpl();
        JpsContextImpl context = new JpsContextImpl();
        context.addServiceInstance(PDPService.class, pdpService);
        // the attribute sources: settings PIP.<name>.<property> and PIP.<name>.attribute.<attribute>.<property>
        Map<String, PIPServiceImpl> pips = new TreeMap<String, PIPServiceImpl>();
        for (String key : settings.stringPropertyNames())
        {
            String[] parts = key.split("\\.", 3);
            if (parts.length == 3 && parts[0].equals("PIP"))
            {
                PIPServiceImpl pip = pips.computeIfAbsent(parts[1], PIPServiceImpl::new);
                String[] attribute = parts[2].split("\\.", 3);
                if (attribute.length == 3 && attribute[0].equals("attribute"))
                    pip.setAttributeProperty(attribute[1], attribute[2], settings.getProperty(key));
                else
                    pip.setProperty(parts[2], settings.getProperty(key));
            }
        }
        for (PIPServiceImpl pip : pips.values())
            context.addServiceInstance(PIPService.class, pip);
        JpsContextFactory.getContextFactory().setContext(context);

        // the host services: an auditor that prints each access decision's audit event
        AuditorService auditor = event -> {
            if (event instanceof AuditAtzPerfEventImpl)
            {
                AuditAtzPerfEventImpl decision = (AuditAtzPerfEventImpl) event;
                decision.setConsumed(true);
                System.out.println("audit: " + (decision.isGranted() ? "granted" : "not granted") + " in "
                        + decision.getElapsedMillis() + " ms");
            }
        };
        SecurityServices services = () -> auditor;

        AuthorizationProviderImpl provider = new AuthorizationProviderImpl();
        provider.initialize(mbean, services);
        System.out.println(provider.getDescription());
        System.out.println("engine initialized: " + ARME.getInstance().isInitialized());

        if (args.length == 5)
        {
            pdpService.addApplicationPolicy(libraryPolicy(pdpService));
            System.out.println(provider.isAccessAllowed(subject(args[1], args[2]), null,
                    new ResourceActionBundle("library", "document", args[3], args[4]), null, null));
        }

        provider.shutdown();
        System.out.println("engine initialized after shutdown: " + ARME.getInstance().isInitialized());
    }

    /**
     * The application "library": documents "report" and "minutes" that can be read and written;
     * the group "staff" may read them, and nobody may write them.
     */
    private static ApplicationPolicyImpl libraryPolicy(PDPServiceImpl pdpService)
    {
        ApplicationPolicyImpl library = new ApplicationPolicyImpl("library", pdpService);
        library.addResourceType(new ResourceTypeEntryImpl("document", Arrays.asList("read", "write"), null));
        library.addResource(new ResourceEntryImpl("report", "document"));
        library.addResource(new ResourceEntryImpl("minutes", "document"));

        RuntimePolicyImpl staffRead = new RuntimePolicyImpl("staff-read");
        staffRead.addPrincipal(new GroupPrincipal("staff"));
        staffRead.addAction("read");
        staffRead.addRule(new RuntimeRuleImpl("staff-read-rule", EffectType.GRANT));
        library.addPolicy(staffRead);

        RuntimePolicyImpl noWrite = new RuntimePolicyImpl("no-write");
        noWrite.addAction("write");
        noWrite.addRule(new RuntimeRuleImpl("no-write-rule", EffectType.DENY));
        library.addPolicy(noWrite);
        return library;
    }

    private static Subject subject(String user, String groups)
    {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(user));
        if (!groups.equals("-"))
        {
            for (String group : groups.split(","))
            {
                subject.getPrincipals().add(new GroupPrincipal(group));
            }
        }
        return subject;
    }
}

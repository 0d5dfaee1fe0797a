// It plays the host security framework's part: it configures the authorization provider, gives it
// the host services and the policy platform's context, starts it and stops it.
package host;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.AuthorizationProviderImpl;
import com.bea.security.service.AuditAtzPerfEventImpl;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsContextImpl;
import oracle.security.jps.JpsException;
import oracle.security.jps.az.internal.runtime.service.PDPServiceImpl;
import oracle.security.jps.az.service.PDPService;

import weblogic.security.spi.AuditorService;
import weblogic.security.spi.SecurityServices;

/**
 * Usage: ExampleHost settings.properties (the provider's settings, see
 * ASIAuthorizationProviderMBeanImpl).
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

        provider.shutdown();
        System.out.println("engine initialized after shutdown: " + ARME.getInstance().isInitialized());
    }
}

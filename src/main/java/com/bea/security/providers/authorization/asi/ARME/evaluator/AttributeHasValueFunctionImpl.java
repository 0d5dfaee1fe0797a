/*
 * Decides whether a named attribute is available in the current evaluation session, returning true
 * only when the session yields an element with a non-null value. A missing attribute, which the
 * session reports as a CredvarException, either returns false or raises MissingAttributeException.
 * Which of the two happens depends on a flag read once from the default PDP configuration of the
 * first caller's application policy, then shared through a static field by every later call.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.ConfigDefiniens;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.MissingAttributeException;
import com.jalrazo.util.AttributeElement;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;
import oracle.security.jps.az.runtime.service.PDPServiceInternal;
import oracle.security.jps.az.runtime.util.PDPConfigInternal;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.util.JpsBundle;
import oracle.security.jps.util.JpsBundleType;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

public class AttributeHasValueFunctionImpl
  implements ConfigDefiniens
{
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, AttributeHasValueFunctionImpl.class);
  
  private static final JpsBundle BUNDLE = JpsBundle.getResourceBundle(JpsBundleType.POLICYSTORE);
  /**
   * Null until the first call with valid arguments; it is assigned only under the null check
   * below, so it is never reloaded and a later configuration change is not seen.
   */
  private static Boolean throwMAEForMissingAttribute = null;
  
  public boolean ATTRIBUTE_HAS_VALUE(RequestHandle session, Object[] args, Subject subject, Map roles, Resource resource, ContextHandler contextHandler)
    throws ArmeException, MissingAttributeException
  {
    // Null, empty or null-first arguments are logged and answered with false without touching the
    // session or the cached flag.
    if ((args == null) || (args.length == 0) || (args[0] == null))
    {
      LOGGER.log(Level.SEVERE, "JPS-03234", "ATTRIBUTE_HAS_VALUE");
      return false;
    }
    if (throwMAEForMissingAttribute == null)
    {
      EvalSession eSession = (EvalSession)session;
      ApplicationPolicyImpl appPolicy = (ApplicationPolicyImpl)eSession.getAppPolicy();
      PDPServiceInternal pdpService = appPolicy.getPdpService();
      PDPConfigInternal pdpConfig = pdpService.getDefaultPDPConfig();
      throwMAEForMissingAttribute = pdpConfig.isAttributeHasValueThrowMAE();
    }
    // The check is on the runtime array type, so an Object[] holding strings skips the lookup and
    // ends in the RuntimeException below.
    if ((args instanceof String[])) {
      // Every path in the body returns or throws, so only the first attribute name is checked.
      for (int i = 0; i < args.length; i++) {
        try
        {
          EvalSession evalSession = (EvalSession)session;
          AttributeElement ae = evalSession.getAttribute((String)args[i], true);
          
          // For example, an element that is found but has a null value still yields false.
          return !(ae == null || ae.getValue() == null);
        }
        catch (CredvarException e)
        {
          EvalSession eSession = (EvalSession)session;
          ApplicationPolicyImpl appPolicy = (ApplicationPolicyImpl)eSession.getAppPolicy();
          String message = BUNDLE.getString("JPS-03273", new String[] { appPolicy.getName(), (String)args[i] });
          if (LOGGER.isLoggable(Level.FINE))
          {
            LOGGER.fine(message);
            LOGGER.fine(subject.toString());
          }
          // When the flag is false, a missing attribute counts the same as an attribute with no
          // value.
          if (throwMAEForMissingAttribute.booleanValue()) {
            throw new MissingAttributeException(message, (String)args[i]);
          }
          return false;
        }
        catch (BadParameterException e)
        {
          throw new ArmeException(e.getMessage());
        }
      }
    }
    // Reached only when args is not a String[], since a String[] here always has at least one
    // element and the loop returns or throws on it.
    LOGGER.log(Level.SEVERE, "JPS-03233");
    String message = BUNDLE.getString("JPS-03233");
    throw new RuntimeException(message);
  }
}

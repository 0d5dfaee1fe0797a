package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.jalrazo.BadParameterException;

import java.util.Collection;

/**
 * The credentials of one subject: the handle through which its access queries reach the engine.
 */
public interface Credentials
{
  /**
   * @param privilege the privilege asked for
   * @param object the resource
   * @param inAttributes the input attributes (AttributeElement)
   * @param outEvalResults receives the EvalResults, or null
   * @param findAllFacts whether every evaluation fact is collected
   * @param context the request context
   * @param outRoles roles of the subject, or null
   * @param roleComputation whether role membership is computed
   * @param ignoreArmeTrace true to bypass any decision cache
   * @return GRANT, DENY or UNKNOWN
   */
  AccessAllowed accessAllowed(String privilege, String object, Collection inAttributes,
      Collection outEvalResults, boolean findAllFacts, ExtendedContext context,
      Collection outRoles, boolean roleComputation, boolean ignoreArmeTrace)
      throws BadParameterException, AttributeException;

  /**
   * Finished with these credentials.
   */
  void done();
}

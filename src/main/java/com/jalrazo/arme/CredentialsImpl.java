package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.TypeConversionException;
import com.jalrazo.util.UnsupportedTypeException;

import java.util.Collection;

import oracle.security.oes.holders.LongHolder;

/**
 * The Credentials of one subject. The engine work is done by Credentials_ca; this class adds the
 * Credentials API, the subject's own attributes and the overridable query methods that
 * CachingCredentialsImpl intercepts.
 */
public class CredentialsImpl extends Credentials_ca implements Credentials
{
  private CredentialsMgr_ca _credentialsMgr;

  protected CredentialsImpl(CredentialsMgr_ca credentialsMgr, ARMESubject armeSubject)
      throws BadParameterException
  {
    super(credentialsMgr, armeSubject);
    _credentialsMgr = credentialsMgr;
  }

  public AccessAllowed accessAllowed(String privilege, String object, Collection inAttributes,
      Collection outEvalResults, boolean findAllFacts, ExtendedContext context,
      Collection outRoles, boolean roleComputation, boolean ignoreArmeTrace)
      throws BadParameterException, AttributeException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  protected AccessAllowed _accessAllowed(String privilege, String object,
      Collection inAttributes, Collection outEvalResults, boolean allFacts,
      Collection outRoles, boolean roleComputation, ExtendedContext context,
      boolean ignoreArmeTrace)
      throws BadParameterException, AttributeException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @param timeout receives the lifetime of the decision in milliseconds
   */
  protected AccessAllowed _accessAllowed(String privilege, String object,
      Collection inAttributes, Collection outEvalResults, boolean allFacts,
      Collection outRoles, boolean roleComputation, LongHolder timeout,
      ExtendedContext context, boolean ignoreArmeTrace)
      throws BadParameterException, AttributeException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @param object the resource whose roles are computed
   * @param inAttributes the input attributes (AttributeElement)
   * @param evalResults receives the EvalResults, or null
   * @return the roles of the subject
   */
  public Collection _queryRoles(String object, Collection inAttributes,
      Collection evalResults, ExtendedContext context)
      throws BadParameterException, AttributeException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @param timeout receives the lifetime of the answer in milliseconds
   */
  protected Collection _queryRoles(String object, Collection inAttributes,
      Collection evalResults, LongHolder timeout, ExtendedContext context)
      throws BadParameterException, AttributeException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public Collection getExternalAttributeNames(String appName)
  {
    return _credentialsMgr.getExternalAttributeNames(appName);
  }

  public void setAttribute(String attributeName, Object attributeValue)
      throws BadParameterException, UnsupportedTypeException, TypeConversionException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @param attributes AttributeElements to set
   */
  public void setAttributes(Collection attributes)
      throws BadParameterException, UnsupportedTypeException, TypeConversionException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the removed value, or null
   */
  public Object removeAttribute(String attributeName) throws BadParameterException
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the removed attributes
   */
  public Collection removeAllAttributes()
  {
    throw new UnsupportedOperationException("unwritten");
  }
}

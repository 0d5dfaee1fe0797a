/*
 * Routes a subject's access and role queries into the Map-taking overloads inherited from
 * Credentials_ca. accessAllowed reorders its arguments, the middle overload supplies a fresh
 * LongHolder for the timeout, and the last one merges the subject's own attributes with the
 * request's through attributeMap before handing off. _queryRoles follows the same chain. The
 * attribute map is guarded by its own monitor, and each query copies it under that lock, so a
 * query sees the attributes as they were at that moment.
 */
package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.ConstAttributeElement;
import com.jalrazo.util.TypeConversionException;
import com.jalrazo.util.UnsupportedTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.security.oes.holders.LongHolder;

/**
 * The Credentials of one subject. The engine work is done by Credentials_ca; this class adds the
 * Credentials API, the subject's own attributes and the overridable query methods that
 * CachingCredentialsImpl intercepts.
 */
public class CredentialsImpl extends Credentials_ca implements Credentials
{
  /**
   * Also held here as a CredentialsMgr_ca so getExternalAttributeNames can ask the manager
   * directly.
   */
  private CredentialsMgr_ca _credentialsMgr;

  // the subject's own attributes (ConstAttributeElement), by name, in the order they were set
  private Map _attributes = new LinkedHashMap();

  protected CredentialsImpl(CredentialsMgr_ca credentialsMgr, ARMESubject armeSubject)
      throws BadParameterException
  {
    super(credentialsMgr, armeSubject);
    _credentialsMgr = credentialsMgr;
  }

  /**
   * The context comes sixth here and eighth in _accessAllowed; the last flag (the caller's
   * per-application cache switch) arrives as ignoreArmeTrace, which makes the caching layer
   * bypass its cache.
   */
  public AccessAllowed accessAllowed(String privilege, String object, Collection inAttributes,
      Collection outEvalResults, boolean findAllFacts, ExtendedContext context,
      Collection outRoles, boolean roleComputation, boolean ignoreArmeTrace)
      throws BadParameterException, AttributeException
  {
    // Only the argument order changes; context moves behind roleComputation.
    return _accessAllowed(privilege, object, inAttributes, outEvalResults, findAllFacts,
        outRoles, roleComputation, context, ignoreArmeTrace);
  }

  protected AccessAllowed _accessAllowed(String privilege, String object,
      Collection inAttributes, Collection outEvalResults, boolean allFacts,
      Collection outRoles, boolean roleComputation, ExtendedContext context,
      boolean ignoreArmeTrace)
      throws BadParameterException, AttributeException
  {
    // A throwaway LongHolder, so on this path the decision lifetime never reaches the caller.
    return _accessAllowed(privilege, object, inAttributes, outEvalResults, allFacts, outRoles,
        roleComputation, new LongHolder(), context, ignoreArmeTrace);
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
    // ignoreArmeTrace goes no further than this overload, so only an override of it can act on the
    // flag; the Map argument selects the inherited overload.
    return _accessAllowed(privilege, object, attributeMap(inAttributes), outEvalResults, allFacts,
        outRoles, roleComputation, timeout, context);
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
    // A throwaway LongHolder, as in _accessAllowed, so the lifetime of the answer is not returned.
    return _queryRoles(object, inAttributes, evalResults, new LongHolder(), context);
  }

  /**
   * @param timeout receives the lifetime of the answer in milliseconds
   */
  protected Collection _queryRoles(String object, Collection inAttributes,
      Collection evalResults, LongHolder timeout, ExtendedContext context)
      throws BadParameterException, AttributeException
  {
    // The Map argument selects the inherited engine overload, after the same merge as for access
    // queries.
    return _queryRoles(object, attributeMap(inAttributes), evalResults, timeout, context);
  }

  public Collection getExternalAttributeNames(String appName)
  {
    return _credentialsMgr.getExternalAttributeNames(appName);
  }

  public void setAttribute(String attributeName, Object attributeValue)
      throws BadParameterException, UnsupportedTypeException, TypeConversionException
  {
    // Built outside the lock, so a factory failure leaves the stored attributes untouched.
    ConstAttributeElement attribute =
        AttributeElementFactory.createAttributeElement(attributeName, attributeValue);
    synchronized (_attributes)
    {
      // An existing name is overwritten in place and keeps its original position in the order.
      _attributes.put(attributeName, attribute);
    }
  }

  /**
   * @param attributes AttributeElements to set
   */
  public void setAttributes(Collection attributes)
      throws BadParameterException, UnsupportedTypeException, TypeConversionException
  {
    synchronized (_attributes)
    {
      Iterator itr = attributes.iterator();
      while (itr.hasNext())
      {
        // Each element must be a ConstAttributeElement; any other type throws ClassCastException
        // partway, leaving the earlier ones already set. Within one collection, a repeated name
        // keeps the last value.
        ConstAttributeElement attribute = (ConstAttributeElement)itr.next();
        _attributes.put(attribute.getName(), attribute);
      }
    }
  }

  /**
   * @return the removed value, or null
   */
  public Object removeAttribute(String attributeName) throws BadParameterException
  {
    ConstAttributeElement attribute;
    synchronized (_attributes)
    {
      attribute = (ConstAttributeElement)_attributes.remove(attributeName);
    }
    // A stored null value and an absent name both give null.
    return (attribute == null) ? null : attribute.getValue();
  }

  /**
   * @return the removed attributes
   */
  public Collection removeAllAttributes()
  {
    synchronized (_attributes)
    {
      // Copied before clearing, inside the lock, so no concurrent setAttribute slips between the
      // copy and the clear.
      Collection removed = new ArrayList(_attributes.values());
      _attributes.clear();
      return removed;
    }
  }

  /**
   * The subject's own attributes, then the request's (which win on a shared name), by name and
   * in order. The request collection may be null.
   */
  private Map attributeMap(Collection inAttributes)
  {
    Map map;
    synchronized (_attributes)
    {
      // Snapshot under the lock; merging happens outside it on the private copy.
      map = new LinkedHashMap(_attributes);
    }
    if (inAttributes != null)
    {
      Iterator itr = inAttributes.iterator();
      while (itr.hasNext())
      {
        ConstAttributeElement attribute = (ConstAttributeElement)itr.next();
        // For example, subject role=a with request role=b gives role=b, still in role's first
        // position.
        map.put(attribute.getName(), attribute);
      }
    }
    return map;
  }
}

/*
 * Caches, per subject, the answers to access checks, role queries and external-attribute-name
 * lookups so that repeated calls skip ARME. Each query method first decides whether caching
 * applies. It checks configuration flags, whether the context holds a debug store, and how many
 * input attributes were given. When caching applies, it builds a string key from the query and
 * reads the matching cache. It then checks that the context attributes the cached answer depended
 * on are unchanged. On a miss it calls the superclass and writes the result back with the timeout
 * ARME returned. All caches share one entry limit, and any change to the subject's attributes
 * clears them together.
 */
package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.evaluator.DebugStoreUtil;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.providers.authorization.asi.SubjectCredentialsMap;
import com.jalrazo.ASI;
import com.jalrazo.BadParameterException;
import com.jalrazo.PolicyCache;
import com.jalrazo.PolicyIdSource;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.DebugStore;
import com.jalrazo.util.TypeConversionException;
import com.jalrazo.util.UnsupportedTypeException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.security.oes.holders.LongHolder;

import weblogic.security.service.ContextHandler;

public class CachingCredentialsImpl extends CredentialsImpl implements PolicyCache
{ 
  private static final String CLASSNAME = CachingCredentialsImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
  
  // private and protected methods

  protected CachingCredentialsImpl(CredentialsMgr_ca credentialsMgr, ARMESubject armeSubject) throws BadParameterException
  {
    // The superclass must be set up first; the subject's username is then used to label each
    // cache.
    super(credentialsMgr, armeSubject);
    // When the second-level cache property is off, access decisions are never cached, but the FAF
    // flag, role-query caching and the limits are still read below.
    if (useSecondLevelCache)
    {
      _cacheAccessAllowed = ASI.getAllowAccessAllowedCaching();
    }    
    else  
    {
      _cacheAccessAllowed = false; // this will cause ARME to be called directly
    }
    // Configuration is read once here, so later changes to these ASI settings are not seen by an
    // existing instance.
    _cacheFAF = ASI.getAllowFAFAuthorizationCaching();
    _attrCacheLimit = ASI.getAuthorizationCacheDynamicAttributeLimit();
    _cacheQueryRoles = ASI.getAllowQueryRolesCaching();
    _atzCacheLimit = ASI.getAuthorizationCacheLimit();
    _mgr = credentialsMgr;
    // Capacity nine matches the caches added below; invalidatePolicyCache clears only what is in
    // this list, so a cache left out of it would keep stale entries after attribute changes.
    _caches = new ArrayList<AuthzCache>(9);
    // The username prefix only labels each cache in log messages.
    String id = armeSubject.getUsername();
    // Both access caches use the FAF variant, which stores the whole list of evaluation results
    // rather than a single one.
    _caches.add(_accessDecisionCache = new FAFAccessDecisionCache(id + " AccessDecisions")); 
    _caches.add(_accessDecisionCacheFAF = new FAFAccessDecisionCache(id + " FAFAccessDecisions"));
    _caches.add(_queryPrivsCache = new UniversalQueryDecisionCache(id + " QueryPrivs"));
    _caches.add(_queryPrivsCacheFAF = new UniversalQueryDecisionCache(id + " FAFQueryPrivs"));
    _caches.add(_queryObjsCache = new UniversalQueryDecisionCache(id + " QueryObjs"));
    _caches.add(_queryObjsCacheFAF = new UniversalQueryDecisionCache(id + " FAFQueryObjs"));
    _caches.add(_queryMatchObjsCache = new UniversalQueryDecisionCache(id + " QueryMatchObjs"));
    _caches.add(_queryMatchObjsCacheFAF = new UniversalQueryDecisionCache(id + " QueryMatchObjsFAF"));
    _caches.add(_queryRolesCache = new UniversalQueryDecisionCache(id + " QueryRoles"));
    // Keyed by application name; every access synchronizes on the map itself.
    _cachedGetExternalAttributeNames = new HashMap();
  }

  public void done() 
  {
    super.done();
  }

  public void finalize() 
  {
    super.finalize();
  }

  /**
   * Returns the manager given to the constructor, which serves as this cache's policy id source.
   */
  public PolicyIdSource getPolicyIdSource()
  {
    return _mgr;
  }

  // methods of CredentialsImpl
  public Collection getExternalAttributeNames(String appName)
  {
    // This flag is set by a field initializer, so it is fixed before the constructor body runs.
    if (!_cacheExternalAttrNames)
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("external attribute names caching is disabled, calling ARME directly");
      return super.getExternalAttributeNames(appName);
    }
    if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("calling caching version of getExternalAttributeNames()");
    Collection eans = null;
    // The lock covers only the lookup; the ARME call happens outside it, so two threads can both
    // miss, both compute, and the later put wins.
    synchronized (_cachedGetExternalAttributeNames)
    {
      eans = (Collection)_cachedGetExternalAttributeNames.get(appName);
    }
    if (eans == null)
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("did not find cached answers for getExternalAttributeNames(), calling ARME");
      eans = super.getExternalAttributeNames(appName);
      synchronized (_cachedGetExternalAttributeNames)
      {
        _cachedGetExternalAttributeNames.put(appName, eans);
      }
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("caching value of getExternalAttributeNames()");
    }
    else
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("found cached answers for getExternalAttributeNames()");
    }
    // A fresh copy is returned so callers can change it without altering the cached collection.
    return new ArrayList(eans);
  }

  /**
   * True only when a handler exists and holds a value under the DebugStore class name; callers use
   * this to bypass caching.
   */
  private boolean isDebugStorePresentInContext(ContextHandler contextHandler)
  {
    if (null != contextHandler)
    {
      if (null != contextHandler.getValue(DebugStore.class.getName()))
      {
      	return true;
      }
    }
    return false;
  }
  
  protected AccessAllowed _accessAllowed(String privilege, String object, 
      Collection inAttributes, Collection outEvalResults, boolean allFacts, 
      Collection outRoles, boolean roleComputation, ExtendedContext context, boolean ignoreArmeTrace)
    throws BadParameterException, AttributeException
  {
    // The context is told about this instance before any branch, so the direct ARME paths below
    // see it as well.
    if(context != null) {
    	context.setCachingCredentials(this);
    }
    // Caching is skipped when access caching is off, when a debug store is in the context, or when
    // ignoreArmeTrace is set.
    if (!_cacheAccessAllowed || isDebugStorePresentInContext(context.contextHandler) || ignoreArmeTrace == true)
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("accessAllowed caching is disabled, calling ARME directly");
      return super._accessAllowed(privilege, object, inAttributes, outEvalResults, allFacts, outRoles, roleComputation, context, ignoreArmeTrace);
    }
    if (allFacts && !_cacheFAF)
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("faf caching is disabled, calling ARME directly");
      return super._accessAllowed(privilege, object, inAttributes, outEvalResults, allFacts, outRoles, roleComputation, context, ignoreArmeTrace);
    }
    // The limit is compared with >, so with a limit of 5 a query with 5 input attributes is still
    // cached and one with 6 is not.
    if (inAttributes != null && inAttributes.size() > _attrCacheLimit)
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("access query contains to many inattrs, not eligable for caching, calling ARME directly");
      return super._accessAllowed(privilege, object, inAttributes, outEvalResults, allFacts, outRoles, roleComputation, context, ignoreArmeTrace);
    }
    if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("calling caching version of accessAllowed");
    AccessAllowed aa = null;
    String key = null;
    // build the cache key from the query parameters
    StringBuffer sb = new StringBuffer();
    sb.append(privilege);
    sb.append('+');
    sb.append(object);
    sb.append('+');
    sb.append(roleComputation);
    if (inAttributes != null && !inAttributes.isEmpty())
    {
      sb.append("+inattrs<");
      sb.append(inAttributes.toString());
      sb.append('>');
    }
    if (outRoles != null && !outRoles.isEmpty())
    {
    	sb.append("+roles<");
      sb.append(outRoles.toString());
      sb.append('>');
    }
    key = sb.toString();

    AccessDecisionCache cache = null;
    // All-facts and plain answers live in separate caches, so the same key in each holds
    // independent entries.
    if (allFacts)
    {
      cache = _accessDecisionCacheFAF;
    }
    else
    {
      cache = _accessDecisionCache;
    }
    // A new holder per call; on a hit the read fills it with the stored expiry, used attributes
    // and decision, and on a miss it stays empty.
    ExtendedCacheValue cacheValue = new ExtendedCacheValue();
    aa = cache.read(key, outEvalResults, cacheValue);
    // Every cache-eligible query is counted, hit or miss, before the outcome is known.
    SubjectCredentialsMap map = SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null);
    map.incAtzCacheQueries();
    
    // Validate the context attributes value.
    String appName = ArmeUtility.getScope(ARME.getInstance().getDeploymentParent(), object);
    // On a miss the holder has no used attributes, so this check returns true and leaves aa null.
    if (!checkExtendedCacheValue(cacheValue, context, appName)) {
    	aa = null;
    }
    
    // A debug store forces a recompute even after a hit; the old entry is not removed here but is
    // overwritten if the new result is written.
    if (DebugStoreUtil.isDebugStoreAvailable(context)) {
    	aa = null;
    }
    if (aa == null)
    {
      // ARME fills timeout with how long, in milliseconds, the result stays valid; a value of zero
      // or less makes the cache write a no-op.
      LongHolder timeout = new LongHolder();
      Collection es = null;
      // The caller's collection is reused so it receives the fresh results, and the cache write
      // copies from it.
      if (outEvalResults != null)
      {
        outEvalResults.clear();
        es = outEvalResults;
      }
      else
      {
        es = new LinkedList();
      }
      aa = super._accessAllowed(privilege, object, inAttributes, es, allFacts, outRoles, roleComputation, timeout, context, ignoreArmeTrace);
      // The context's expiry time is stored with the entry so a later hit can restore it to that
      // call's context.
      cacheValue.setExpirationTime(context.getExpirationTime());
      cacheValue.setAllowed(aa);
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("decision for " + key + " has expirationTime " + timeout.value);
      // If the element size of used attributes is bigger than the limit, 
      // we do not need do more steps for this record.
      List usedAttributes = context.getUsedAttributeList();
      
  	  // Used attributes are stored only when the list is null or strictly shorter than the limit;
  	  // with a limit of 5, four used attributes are cached and five are not.
  	  if (usedAttributes == null || (usedAttributes != null && usedAttributes.size() < _attrCacheLimit)) {
  		  cacheValue.setUsedAttrs(usedAttributes);
  		  cache.write(key, privilege, object, aa, es, cacheValue, timeout.value);
  	  }
    }
    else 
    {
      // On a hit the context receives the stored expiry time and used attributes, so it ends up as
      // it would after an ARME call.
      SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null).incAtzCacheHits();
      context.setExpirationTime(cacheValue.getExpirationTime());
      context.setUsedAttributeList(cacheValue.getUsedAttrs());
    }
    return aa;
  }

	public Collection _queryRoles(String appName, Collection inAttributes, Collection roles, ExtendedContext context)
	  throws BadParameterException, AttributeException
	{
	  // There is no ignoreArmeTrace or FAF variant for role queries; only the role flag and the
	  // debug store decide the bypass.
	  if (!_cacheQueryRoles || isDebugStorePresentInContext(context.contextHandler))
	  {
	    return super._queryRoles(appName, inAttributes, roles, context);
	  }
	  if (inAttributes != null && inAttributes.size() > _attrCacheLimit)
	  {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("access query contains to many inattrs, not eligable for caching, calling ARME directly");
      return super._queryRoles(appName, inAttributes, roles, context);
	  }
	  if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("calling caching version of queryRoles");
	  String key = null;
	  if (inAttributes != null && !inAttributes.isEmpty())
	  {
	    // Example: application "shop" with attributes [x] gives key "shop+[x]"; with no attributes
	    // the key is just "shop".
	    key = appName + "+" + inAttributes.toString();
	  }
	  else
	  {
	    key = appName;
	  }  
	  QueryDecisionCache cache = _queryRolesCache;
	  // A hit fills roleList with the cached roles, and fills the caller's roles collection with
	  // the cached evaluation results when it is non-null.
	  Collection roleList = new LinkedList();
    ExtendedCacheValue cacheValue = new ExtendedCacheValue();
	  boolean inCache = cache.read(key, roleList, roles, cacheValue);
    
    // Validate the context attributes value.
    String scope = ArmeUtility.getScope(ARME.getInstance().getDeploymentParent(), appName);
    if (!checkExtendedCacheValue(cacheValue, context, scope)) {
    	inCache = false;
    }

	  if (!inCache)
	  {
	    LongHolder timeout = new LongHolder();
	    
  	  Collection es = null;
  	  if (roles != null)
  	  {
  	    roles.clear();
  	    es = roles;
  	  }
  	  else
  	  {
  	    es = new LinkedList();
  	  }
	    // The superclass result replaces the empty list, and that result is what gets cached and
	    // returned.
	    roleList = super._queryRoles(appName, inAttributes, es, timeout, context);
  	  cacheValue.setExpirationTime(context.getExpirationTime());
      List usedAttributes = context.getUsedAttributeList();
      if (usedAttributes == null || (usedAttributes != null && usedAttributes.size() < _attrCacheLimit)) {
        cacheValue.setUsedAttrs(usedAttributes);
        // The write copies both collections, so later changes to the caller's roles collection do
        // not alter the entry.
        cache.write(key, roleList, es, cacheValue, timeout.value);
      }
	  }
	  else
	  {
	    // On a hit the stored expiry time and used attributes are put back on the context.
	    context.setExpirationTime(cacheValue.getExpirationTime());
      context.setUsedAttributeList(cacheValue.getUsedAttrs());
	  }
	  return roleList;
	}
  
  public void setAttribute(String attributeName, Object attributeValue)
  throws BadParameterException, UnsupportedTypeException, TypeConversionException
  {
    // Any attribute change clears every cache, because cached decisions may depend on subject
    // attributes.
    super.setAttribute(attributeName, attributeValue);
    invalidatePolicyCache();
  }

  public void setAttributes(Collection attributes) 
  throws BadParameterException, UnsupportedTypeException, TypeConversionException
  {
    super.setAttributes(attributes);
    invalidatePolicyCache();
  }
  
  public Object removeAttribute(String attributeName) throws BadParameterException
  {
    final Object retval = super.removeAttribute(attributeName);
    invalidatePolicyCache();
    return retval;
  }
  
  public Collection removeAllAttributes()
  {
    Collection attrs = super.removeAllAttributes();
    // Caches are cleared only when something was actually removed; an empty or null result leaves
    // them intact.
    if (attrs != null && !attrs.isEmpty())
    {
      invalidatePolicyCache();
    }
    return attrs;
  }
  
  public void invalidatePolicyCache()
  {
    // Walks all nine caches, then clears the external-attribute-name map under its own lock.
    if (_caches != null)
    {
      Iterator cItr = _caches.iterator();
      AuthzCache cache = null;
      while (cItr.hasNext())
      {
        cache = (AuthzCache)cItr.next();
        cache.invalidate();
      }
    }
    synchronized (_cachedGetExternalAttributeNames)
    {
      _cachedGetExternalAttributeNames.clear();
    }
  }
  
  /**
   * Getters exposing the cache configuration.
   */
  public boolean isAtzCacheEnabled() {
  	return _cacheAccessAllowed;
  }
  
  public boolean isRoleCacheEnabled() {
  	return _cacheQueryRoles;
  }
  
  /**
   * The limit applies to each of the nine caches separately, not to their total.
   */
  public int getDecisionCacheSize() {
  	return _atzCacheLimit;
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // SimpleAccessDecisionCache
  /////////////////////////////////////////////////////////////////////////////

  /**
   * This class implements the access decision cache method for boolean access allowed methods.
   */
  class SimpleAccessDecisionCache extends SimpleAuthzCache implements AccessDecisionCache
  {
    private String _name;

    public SimpleAccessDecisionCache(String name)
    {
      super(name);
      _name = name;
    }

    public AccessAllowed read(Object key, Collection outEvalResults, ExtendedCacheValue cacheValue)
    {
      // The single cached evaluation result replaces the caller's list contents; the decision
      // itself comes from the holder that _read filled.
      EvalResult er = (EvalResult)_read(key, cacheValue);
      if (er == null)
      {
        return null;
      }
      if (outEvalResults != null)
      {
        outEvalResults.clear();
        outEvalResults.add(er);
      }
      return cacheValue.allowed;
    }

    public void write(Object key, String privilege, String object, AccessAllowed allowed, Collection inEvalResults, ExtendedCacheValue cacheValue, long timeoutMS) throws BadParameterException
    {
      // A non-positive timeout means the result must not be cached.
      if (timeoutMS <= 0)
      {
        return;
      }
      EvalResult er = null;
      if (inEvalResults.isEmpty())
      {
        // When ARME gave no evaluation results, one is built from the privilege, object and
        // decision with an empty list.
        er = new EvalResultImpl(null, privilege, object, allowed, new ArrayList(0));
      }
      else
      {
        // Only the first evaluation result is kept.
        er = (EvalResult)inEvalResults.iterator().next();
      }
      // Expiry is absolute: a 30000 ms timeout written at time T expires at T+30000.
      CachedResult cacheres = new CachedResult(er, timeoutMS + System.currentTimeMillis(), cacheValue);
      _write(key, cacheres);
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // AccessDecisionCacheFAF
  /////////////////////////////////////////////////////////////////////////////
  private class FAFAccessDecisionCache extends SimpleAuthzCache implements AccessDecisionCache
  {
    private String _name;

    public FAFAccessDecisionCache(String name)
    {
      super(name);
      _name = name;
    }

    public AccessAllowed read(Object key, Collection outEvalResults, ExtendedCacheValue cacheValue)
    {
      Collection c = (Collection)_read(key, cacheValue);
      if (c == null) 
      {
        return null;
      }
      if (outEvalResults != null)
      {
        outEvalResults.clear();
        outEvalResults.addAll(c);
      }
      // The decision comes from the holder filled by _read, not from the stored list.
      return cacheValue.getAllowed();
    }

    public void write(Object key, String privilege, String object, AccessAllowed allowed, Collection inEvalResults, ExtendedCacheValue cacheValue, long timeoutMS) throws BadParameterException
    {
      if (timeoutMS <= 0)
      {
        return;
      }
      List erlist = null;
      EvalResult er = null;
      if (inEvalResults.isEmpty())
      {
        erlist = new ArrayList(1);
        erlist.add(new EvalResultImpl(null, privilege, object, allowed, new ArrayList(0)));
      }
      else
      {
        // A copy is needed because _accessAllowed clears the caller's collection on its next miss,
        // which would otherwise empty this entry.
        erlist = new ArrayList(inEvalResults);
      }
      CachedResult cacheres = new CachedResult(erlist, timeoutMS + System.currentTimeMillis(), cacheValue);
      _write(key, cacheres);
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // UniversalQueryDecisionCache
  /////////////////////////////////////////////////////////////////////////////
  private class UniversalQueryDecisionCache extends SimpleAuthzCache implements QueryDecisionCache
  {
    private String _name;

    public UniversalQueryDecisionCache(String name)
    {
      super(name);
      _name = name;
    }

    public boolean read(Object key, Collection outResources, Collection outEvalResults, ExtendedCacheValue cacheValue)
    {
      // The entry holds a Pair of resources and evaluation results.
      Pair p = (Pair) _read(key, cacheValue);
      if (p == null)
      {
        return false;
      }

      // outResources must be non-null; when outEvalResults is null only the resources are
      // returned, yet the read still counts as a hit.
      if (outEvalResults == null)
      {
        outResources.clear();
        outResources.addAll((Collection) p.first);
        return true;
      }
      
      outResources.clear();
      outEvalResults.clear();
      
      outResources.addAll((Collection) p.first);
      outEvalResults.addAll((Collection) p.second);
      
      return true;
    }

    public void write(Object key, Collection value, Collection evalResults, ExtendedCacheValue cacheValue, long timeoutMS)
    {
      if (timeoutMS <= 0)
      {
        return; 
      }
      // Both lists are copied so callers can reuse their collections; evalResults must be
      // non-null.
      List cValue = new ArrayList(value);
      List cEvalResults = new ArrayList(evalResults);
      Pair pair = new Pair(cValue, cEvalResults);
      CachedResult cacheres = new CachedResult(pair, timeoutMS + System.currentTimeMillis(), cacheValue);
      _write(key, cacheres);
    }       
  }

  /////////////////////////////////////////////////////////////////////////////
  // Pair
  /////////////////////////////////////////////////////////////////////////////
  /**
   * Simple class that keeps two values together instead of requiring a map.
   */
  private class Pair
  {
    /**
     * Fields are public and read directly by the query cache.
     */
    public Object first;
    public Object second;
    
    public Pair(Object o1, Object o2)
    {
      first = o1;
      second = o2;
    }
  }
   
  /////////////////////////////////////////////////////////////////////////////
  // CachedResult
  /////////////////////////////////////////////////////////////////////////////
  /**
   * This class is used to wrap up results that will be cached. It supports expiration dates.
   */
  private class CachedResult
  {
    private Object _result;
    /**
     * An absolute time in milliseconds; Long.MAX_VALUE means the entry never expires.
     */
    private long _expirationDate;
    private ExtendedCacheValue _extendedCache;
    
    public CachedResult(Object result, long expirationDate, ExtendedCacheValue extendedValue)
    {
      _result = result;
      _expirationDate = expirationDate;
      _extendedCache = extendedValue;
      if (expirationDate==Long.MAX_VALUE) {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("adding " + result.toString() + " to cache");
      } else {
        // The Date is built only for the log message.
        Date date = new Date(expirationDate); 
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("adding " + result.toString() + " to cache, expires at " + date.toString());
      }
    }
    
    public boolean isExpired()
    {
      if (_expirationDate == Long.MAX_VALUE)
      {
        return false;
      }
      else
      {
        // The bound is inclusive: at exactly the expiry millisecond the entry counts as expired.
        return System.currentTimeMillis() >= _expirationDate;
      }
    }
    
    public Object getResult()
    {
      return _result;
    }
    
    public ExtendedCacheValue getExtendedCacheValue() {
    	return _extendedCache;
    }
  }
  
  /**
   * A per-call holder for the expiry time, used attributes and decision stored alongside each
   * cached result.
   */
  private class ExtendedCacheValue {
    
    private List _usedAttributes;
    private long expirationTime;
    private AccessAllowed allowed;

    
    public ExtendedCacheValue () {
      
    }
    
    public void setUsedAttrs (List attrs) {
      // The list is kept by reference, not copied.
      _usedAttributes = attrs;
    }
    
    public List getUsedAttrs () {
      return _usedAttributes;
    }

    /**
     * @return the expiration time
     */
    public long getExpirationTime() {
      return expirationTime;
    }

    /**
     * @param timeout the expiration time to set
     */
    public void setExpirationTime(long timeout) {
      this.expirationTime = timeout;
    }

    /**
     * @return the cached access decision
     */
    public AccessAllowed getAllowed() {
      return allowed;
    }

    /**
     * @param allowed the access decision to set
     */
    public void setAllowed (AccessAllowed allowed) {
      this.allowed = allowed;
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // Interface definitions
  /////////////////////////////////////////////////////////////////////////////

  /**
   * This is the interface for all cache types.
   */
  private interface AuthzCache
  {
    public void invalidate();
  }
  
  /**
   * This interface defines cache methods for boolean access allowed calls.
   */
  private interface AccessDecisionCache extends AuthzCache
  {
    /**
     * Reads a value from the cache.
     * @param key method defined key
     * @param outEvalResults if not null, it will be cleared and filled with the cached
     *        evaluation results.
     * @return null if no cached value available, otherwise the cached AccessAllowed.
     */
    AccessAllowed read(Object key, Collection outEvalResults, ExtendedCacheValue cacheValue);

    /**
     * Writes a value to the cache.
     * @param key method defined key
     * @param priv the priv to use in the evaluation result if one is generated automatically
     * @param object the object given in query
     * @param allowed the value to set in the evaluation result if one is generated automatically
     * @param inEvalResults the evaluation results to cache; if empty, an evaluation result
     *        is generated from priv, object and allowed.
     * @param timeoutMS the time in MS to keep the cached results
     */
    void write(Object key, String priv, String object, AccessAllowed allowed, Collection inEvalResults, ExtendedCacheValue cacheValue, long timeoutMS) throws BadParameterException;
  }

  /**
   * This defines cache methods for all query types.
   */
  private interface QueryDecisionCache extends AuthzCache
  {
    /**
     * Reads a value from the cache
     * @param key method defined key
     * @param outResources will be cleared and hold the cached resources that passed the query
     * @param outEvalResults a collection to hold the cached high results. If not null, the previous contents will be cleared.
     * @return true if values were found in the cache and were put into the given parameters.
     */
    boolean read(Object key, Collection outResources, Collection outEvalResults, ExtendedCacheValue cacheValue);

    /**
     * Writes a value to the cache
     * @param key method defined key
     * @param value a collection of resources that passed the query
     * @param inEvalResults a collection of high evaluation results to cache
     * @param timeoutMS the time in Milliseconds to keep the cached values
     */
    void write(Object key, Collection value, Collection inEvalResults, ExtendedCacheValue cacheValue, long timeoutMS);
  }


  /////////////////////////////////////////////////////////////////////////////
  // Member Variables
  /////////////////////////////////////////////////////////////////////////////
  private CredentialsMgr_ca _mgr = null;  
  /**
   * Holds every cache in creation order so invalidatePolicyCache can clear them all.
   */
  private List _caches = null;
  private AccessDecisionCache _accessDecisionCache = null;
  private AccessDecisionCache _accessDecisionCacheFAF = null;
  private QueryDecisionCache _queryPrivsCache = null;
  private QueryDecisionCache _queryPrivsCacheFAF = null;
  private QueryDecisionCache _queryObjsCache = null;
  private QueryDecisionCache _queryObjsCacheFAF = null;
  private QueryDecisionCache _queryMatchObjsCache = null;
  private QueryDecisionCache _queryMatchObjsCacheFAF = null;
  private Map _cachedGetExternalAttributeNames = null;
  private QueryDecisionCache _queryRolesCache = null;
  private boolean _cacheExternalAttrNames = ASI.getAllowExternalAttributeNamesCaching();
  private boolean _cacheAccessAllowed;
  private boolean _cacheFAF;
  /**
   * Used both as the maximum number of input attributes for a cacheable query and as the bound on
   * the stored used-attribute list.
   */
  private int _attrCacheLimit;
  private boolean _cacheQueryRoles;
  /**
   * The maximum number of entries each SimpleAuthzCache keeps before trimming.
   */
  private int _atzCacheLimit;
  
  /**
   * Read once, when the class loads, inside doPrivileged. The property defaults to "true", so
   * caching stays on unless it is set to something other than "true" in any letter case, such as
   * "false".
   */
  private static final boolean useSecondLevelCache=AccessController.doPrivileged(
      new PrivilegedAction<Boolean>() {
        public Boolean run() {
          return "true".equalsIgnoreCase(System.getProperty(
              "oracle.security.jps.second.levelCache.enabled", "true"));
        }
  });
  
  /**
   * Each instance has its own HashMap guarded by synchronizing on that map; the entry limit comes
   * from the enclosing instance.
   */
  private class SimpleAuthzCache implements AuthzCache
  {
    private String _name;

    public SimpleAuthzCache(String name)
    {
      _name = name;
    }
    
    public void invalidate()
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("invaliding authz cache for " + _name);
      synchronized (_cache)
      {
        _cache.clear();
      }
    }
    
    protected void _write(Object key, CachedResult cacheres)
    {
      // Trimming runs only after a put pushes the size above the limit.
      final int max = _atzCacheLimit;
      synchronized (_cache)
      {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("adding " + key + " to cache " + _name);
        _cache.put(key, cacheres);
        int currentSize = _cache.size();
        if (currentSize > max)
        {
          if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("authz cache for " + _name + " has reached it's limit, trimming...");
          // The values view is backed by the map, so removing through its iterator deletes entries
          // from the map; this first pass drops every expired entry.
          Collection cvals = _cache.values();
          Iterator itr = cvals.iterator();
          CachedResult cres = null;
          while (itr.hasNext())
          {
            cres = (CachedResult)itr.next();
            if (cres.isExpired())
            {
              itr.remove();
            }
          }
          // Trims down to two thirds of the limit: with a limit of 300 the goal is 200, so if 320
          // entries remain, 120 are removed. The removed entries follow HashMap iteration order,
          // not age, so the entry just written may be among them.
          int goal = max - (max / 3);
          if (_cache.size() > goal)
          {
            int delta = _cache.size() - goal;
            itr = cvals.iterator();
            // The postfix decrement makes the loop remove exactly delta entries.
            while (itr.hasNext() && (delta--) > 0)
            {
              itr.next();
              itr.remove();
            }
          }
          if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("authz cache for " + _name + " has been trimmed to " + _cache.size());
        }
      }
    }

    protected Object _read(Object key, ExtendedCacheValue cacheValue)
    {
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("searching for key " + key + " in cache " + _name);
      CachedResult cres = null;
      synchronized (_cache)
      {
        cres = (CachedResult)_cache.get(key);
        if (cres == null)
        {
          if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("key " + key + " not found in cache " + _name);
          return null;
        }
      }
      // The expiry check runs after the lock is released; removing an expired entry takes the lock
      // again.
      if (cres.isExpired())
      {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("cached result for " + _name + " on " + key + " has expired, removing");
        synchronized (_cache)
        {
          _cache.remove(key);
        }
        return null;
      }
      else
      {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("found valid cached result for " + _name + " on " + key);
        
        // Fields are copied into the caller's holder rather than handing out the stored object, so
        // a caller cannot change a cached entry through it.
        cacheValue.setExpirationTime(cres.getExtendedCacheValue().getExpirationTime());
        cacheValue.setUsedAttrs(cres.getExtendedCacheValue().getUsedAttrs());
        cacheValue.setAllowed(cres.getExtendedCacheValue().getAllowed());
        return cres.getResult();
      }
    }
    
    /**
     * Created for each cache instance, so the nine caches never share entries.
     */
    private Map _cache = new HashMap();
  }
  
  // called to evaluate the cached AttributeList value.
  private boolean checkExtendedCacheValue(ExtendedCacheValue cacheValue, ExtendedContext context, String scope) throws BadParameterException {
    
    List usedAttrs = cacheValue.getUsedAttrs();
    if(usedAttrs !=null && usedAttrs.size() > 0) {
    
      for (int i = 0; i < usedAttrs.size(); i++) {
        
        AttributeElement attr = (AttributeElement) usedAttrs.get(i);
        
        String name = attr.getName();
        String scopeFreeName = name;
        if (scope!=null && scopeFreeName.startsWith(scope)) {
          // Example: with scope "app", the name "app!dept" is looked up as "dept"; a name that
          // starts with the scope but contains no "app!" is left unchanged.
          scopeFreeName = scopeFreeName.replaceFirst(Pattern.quote(scope + "!"), "");
        }
        Object value = context.getAttributeFromContext(scopeFreeName);
        
        if (value!=null) {
          // The new element keeps the full name, so the toString comparison matches the form of
          // the stored element.
          AttributeElement newAttr = AttributeElementFactory.createAttributeElement(name, value);
          
          
          if (!newAttr.toString().equals(attr.toString())) {
            
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("context attribute value changed. Old value: " + attr.toString()
                + ", new value: " + newAttr.toString());
            return false;
            
          }
        } else if(attr.getValue() != null) {
          // The attribute is absent now but had a value when cached, so the entry is invalid; if
          // it is absent in both, the check moves on to the next attribute.
          return false;
        } 
        

      }
      if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("context attribute value does not change. Hit cache.");
    }
    
    return true;
  }
}

/*
 * Makes access decisions for a WebLogic-style security framework by delegating them to the ARME
 * engine singleton, which is set up with the base class's attribute retriever and evaluation
 * function. Calls to isAccessAllowed and isProtectedResource both go through ARMEisAccessAllowed.
 * That method first answers control requests carried in the context handler: cache statistics,
 * flushes, cache configuration and per-application decision-cache switches. Otherwise it converts
 * the resource into an AccessElement and evaluates it, either through the authorization server's
 * permission query or through the subject's credentials. Output attributes are stripped of their
 * policy scope and appended to an AccessResponseCollector when the caller supplies one. initialize
 * must run before any decision call, because it prepares the engine, the auditor and the
 * performance objects that the decision path reads.
 */
package com.bea.security.providers.authorization.asi;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.engine.AuthorizationServer;
import com.bea.security.providers.authorization.asi.ARME.engine.Decision;
import com.bea.security.providers.authorization.asi.ARME.engine.PerfData;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.utils.Messages;
import com.bea.security.providers.utils.UserUtils;
import com.bea.security.service.AuditAtzPerfEventImpl;
import com.bea.security.service.ContextHandlerImpl;
import com.bea.security.spi.AccessResponseCollector;
import com.bea.security.spi.SimpleAccessResponse;
import com.bea.security.spi.perf.PerfExtData;
import com.bea.security.spi.perf.PerfExtDataRetriever;
import com.bea.security.ssal.FrameworkFactory;
import com.bea.security.utils.collections.CombinedMap;
import com.jalrazo.ASI;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseError;
import com.jalrazo.BaseException;
import com.jalrazo.arme.AccessAllowed;
import com.jalrazo.arme.AccessElement;
import com.jalrazo.arme.AttributeException;
import com.jalrazo.arme.CachingCredentialsImpl;
import com.jalrazo.arme.Credentials;
import com.jalrazo.arme.EvalResult;
import com.jalrazo.arme.PerformanceStats;
import com.jalrazo.arme.UnknownResourceException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.ConstAttributeElement;
import com.jalrazo.util.Normalize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

import oracle.security.jps.internal.policystore.OESLogger;

import weblogic.management.security.ProviderMBean;
import weblogic.security.SubjectUtils;
import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;
import weblogic.security.service.ExtendedContextElement;
import weblogic.security.service.SecurityRole;
import weblogic.security.spi.AccessDecision;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.AuditorService;
import weblogic.security.spi.AuthorizationProvider;
import weblogic.security.spi.DeployableAuthorizationProvider;
import weblogic.security.spi.Direction;
import weblogic.security.spi.InvalidPrincipalException;
import weblogic.security.spi.Resource;
import weblogic.security.spi.ResourceCreationException;
import weblogic.security.spi.ResourceRemovalException;
import weblogic.security.spi.Result;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class AuthorizationProviderImpl extends BasicSecurityProviderImpl implements AuthorizationProvider, AccessDecision,
        DeployableAuthorizationProvider, VersionableApplicationProvider {

    /**
     * Passed as the source class name when the permission-query path logs an error through logrb.
     */
    private static final String CLASSNAME = AuthorizationProviderImpl.class.getName();

    @Override
    public void initialize(ProviderMBean providerMBean, SecurityServices securityServices) {
        // Delegates with a null map of local policy-decision parameters, so the engine is
        // initialized exactly as by the three-argument form.
        this.initialize(providerMBean, securityServices, null);
    }

    public void initialize(ProviderMBean providerMBean, SecurityServices securityServices, Map localPDParams) {

        // Base initialization runs first, and the engine call below then reads the inherited
        // _masterAttributeRetriever and _masterEvalFunction fields, so engine setup depends on the
        // state this step leaves.
        super.initialize(providerMBean, securityServices);
        try {
            // ARME is reached through getInstance, so this call initializes the same engine that
            // the permission-query path in ARMEisAccessAllowed later obtains the same way.
            com.bea.security.providers.authorization.asi.ARME.engine.ARME arme = com.bea.security.providers.authorization.asi.ARME.engine.ARME.getInstance();
            arme.initialize(providerMBean, _masterAttributeRetriever, _masterEvalFunction, true, localPDParams);
        } catch (ArmeRuntimeException e) {
            // Each failure type is logged at SEVERE and rethrown as an InvocationException that
            // keeps the cause. A failed engine setup therefore aborts initialization before the
            // auditor and performance fields below are assigned.
            String errMsg = "initialization error: " + e;
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, "JPS-03180", errMsg);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
            }
            throw new InvocationException(e.toString(), e);
        } catch (BadParameterException e) {
            String errMsg = "initialization error: " + e;
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, "JPS-03180", errMsg);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
            }
            throw new InvocationException(e.toString(), e);
        } catch (BaseException e) {
            String errMsg = "initialization error: " + e;
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, "JPS-03180", errMsg);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
            }
            throw new InvocationException(e.toString(), e);
        }
        // Save Auditor Service
        m_auditor = (null != securityServices ? securityServices.getAuditorService() : null);
        // The retriever is an inner instance, so it reads this provider's ARME statistics; it is
        // attached to every timing event that isAccessAllowed writes.
        m_atzExtDataRetriever = new AtzExtDataRetriever();
        // Statistics collection starts switched on only when an auditor service exists, since the
        // statistics are read only through the retriever attached to audit events.
        m_armePerfData = new PerformanceStats(null != m_auditor);
    }

    /**
     * Builds a snapshot of the MBean configuration by reflectively calling each getter declared on
     * the MBean's runtime class. Each result is stored under the getter name without its get
     * prefix, so getFooBar is stored under FooBar. Only methods declared directly on that class
     * are examined, not inherited ones. After the loop a new UserObserver is stored under the
     * UserObserver key.
     */
    Map copyMbeanAttributes(ProviderMBean providerMbean) {
        Map attr = new HashMap();
        // The cast raises ClassCastException if the supplied MBean is not an ASIAuthorizerMBean.
        ASIAuthorizerMBean mbean = (ASIAuthorizerMBean) providerMbean;

        Class mbeanClass = mbean.getClass();
        Method[] mbeanMethods = mbeanClass.getDeclaredMethods();
        for (int i = 0; i < mbeanMethods.length; i++) {
            String name = mbeanMethods[i].getName();

            // Any declared method whose name starts with get counts as a getter, even one that
            // takes parameters. Invoking such a method with no arguments raises
            // IllegalArgumentException, which is caught below, and the key is skipped.
            if (name.startsWith("get")) {
                String key = name.substring("get".length());
                Class returnType = mbeanMethods[i].getReturnType();
                // realm MBeans are not copied
                if (returnType.getName().endsWith("RealmMBean")) {
                    continue;
                }
                // These properties are not read from the MBean. A new Properties is stored whose
                // defaults are the inherited _properties, so lookups fall through to that object
                // while puts on the copy leave it untouched.
                if (key.equals("AdvancedConfigurationProperties")) {
                    Properties prop = new Properties(_properties);
                    attr.put(key, prop);
                } else {
                    Object res;
                    try {
                        // A getter that returns null stores nothing, so the key is absent from the
                        // map rather than mapped to null.
                        res = mbeanMethods[i].invoke(mbean);
                        if (res != null) {
                            // String arrays are copied element by element into a new array, so
                            // later changes to the array the MBean returned do not show in the
                            // snapshot; the strings themselves are shared.
                            if (returnType.equals(String[].class)) {
                                String[] sResult = (String[]) res;
                                String[] copyVal = new String[sResult.length];
                                for (int j = 0; j < sResult.length; j++) {
                                    copyVal[j] = sResult[j];
                                }
                                attr.put(key, copyVal);
                            } else if (returnType.equals(Boolean.class) || returnType.equals(String.class)
                                    || returnType.equals(Integer.class) || returnType.isArray()) {
                                // Boolean, String and Integer values and arrays of any other
                                // element type are stored by reference; only String[] gets a copy.
                                attr.put(key, res);
                            } else {
                                // Any other return type is logged at SEVERE with the getter name
                                // and type name, and that attribute is left out of the map.
                                if (LOGGER.isLoggable(Level.SEVERE)) {
                                    LOGGER.log(Level.SEVERE, "JPS-03243", name + returnType.getName());
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // Reflection failures are logged only at FINE and skip that one attribute,
                        // so one failing getter does not stop the rest from being copied.
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("caught exception IllegalAccessException while copy mbean attributes for " + name
                                    + " for " + e.getMessage() + e.getCause());
                        }
                    } catch (IllegalArgumentException e) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("caught exception IllegalArgumentException while copy mbean attributes for " + name
                                    + " for " + e.getMessage() + e.getCause());
                        }
                    } catch (InvocationTargetException e) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("caught exception InvocationTargetException while copy mbean attributes: " + name
                                    + " for " + e.getMessage() + e.getCause());
                        }
                    }
                }
            }
        }

        attr.put("UserObserver", new UserObserver());
        return attr;
    }

    public String getDescription() {
        return Text.ASI_ATZ_PROVIDER_DESCRIPTION;

    }

    public AccessDecision getAccessDecision() {

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("getAccessDecision called");
        }
        // The provider implements AccessDecision itself, so the same instance and its fields serve
        // every decision request.
        return this;
    }

    /**
     * Determines whether a particular user, identified by a Subject, is
     * permitted to access a resource.
     * 
     */
    public Result isAccessAllowed(Subject userSubject, Map roles, Resource resource,
            ContextHandler contextHandler, Direction direction)
            throws InvalidPrincipalException {

        // Every path either returns a Result or throws. An unconvertible resource type yields
        // PERMIT in discovery mode and ABSTAIN otherwise. Engine errors and checked exceptions are
        // logged and wrapped in InvocationException, while runtime exceptions pass through
        // unchanged.
        try {

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("isAccessAllowed(): input arguments:");
                LOGGER.fine("\tsubject: " + userSubject);
                LOGGER.fine("\tRoles: not-printable");
                LOGGER.fine("\tResource: " + resource);
                LOGGER.fine("\tDirection: " + direction);
                LOGGER.fine("\tContext Handler: " + contextHandler);
            }
            // Both inputs are checked before timing starts, so a rejected call never produces an
            // audit event.
            if (userSubject == null) {
                throw new InvalidPrincipalException(Messages.getString("com.bea.security.providers.authorization.asi.AuthorizationProviderImpl.1"));
            }
            if (resource == null) {
                String message = Messages.getString("com.bea.security.providers.authorization.asi.AuthorizationProviderImpl.2");
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                throw new InvocationException(message, null);
            }

            // Wall-clock milliseconds bracket only the ARMEisAccessAllowed call. The false
            // argument marks this as an ordinary access check whose result AccessResultLogger may
            // record.
            long start = System.currentTimeMillis();

            AccessAllowed allowed = ARMEisAccessAllowed(userSubject, roles, resource, contextHandler, direction, false);

            long end = System.currentTimeMillis();
            // With an auditor, each decision produces one timing event carrying the elapsed
            // milliseconds and whether the outcome was GRANT. For example, a granted request from
            // 1000 to 1012 gives 12 and true. Control requests answered with GRANT produce such
            // events too.
            if (null != m_auditor) {
                AuditAtzPerfEventImpl atzPerfEvent = new AuditAtzPerfEventImpl(end - start,
                        AccessAllowed.GRANT == allowed);
                atzPerfEvent.setExtDataRetriever(m_atzExtDataRetriever);
                m_auditor.providerAuditWriteEvent(atzPerfEvent);

                // If no listener consumed the event, extended ARME data is switched off.
                // enableExtData only ever switches it off, so once disabled it stays off for this
                // provider.
                enableExtData(atzPerfEvent.isConsumed());
            }
            return convertDecision(allowed);

        } catch (UnknownResourceException e) {

            // This exception is raised, for example, when the master converter does not handle the
            // resource type. Discovery mode answers PERMIT; normal mode answers ABSTAIN and
            // records it when the access result logger is enabled for ABSTAIN.
            if (discoveryMode()) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("discoverMode = true. Dump data and return PERMIT");
                }
                // Permit if failed to convert resource node
                return Result.PERMIT;
            } else {
                // ABSTAIN
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("received UnknownResourceException in isAccessAllowed, this is ok");
                }
                // If this access decision is meant to be recorded, record it
                if (AccessResultLogger.isEnabledFor(Result.ABSTAIN)) {
                    AccessResultLogger.log(userSubject, resource, Result.ABSTAIN, e);
                }
                return Result.ABSTAIN;
            }
        } catch (BaseError e) {
            // Engine errors are logged with their message and wrapped, keeping the original error
            // as the cause.
            LOGGER.log(Level.SEVERE, "JPS-03180", e.getMessage());
            throw new InvocationException(e.getMessage(), e);
        } catch (RuntimeException e) {
            // Runtime exceptions are rethrown as they are, so the generic clause below does not
            // wrap them again.
            throw e;
        } catch (Exception e) {
            // Exception thrown by subparts of
            // ARMEisAccessAllowed function
            LOGGER.log(Level.SEVERE, "JPS-03180", e.getMessage());
            throw new InvocationException(e.getMessage(), e);
        }
    }

    /**
     * Serves two control requests carried in the context handler: a cache statistics query,
     * answered through the AccessResponseCollector, and a cache flush. Both keys may appear in one
     * call, and each one present is acted on. It returns true if either was present, and false for
     * a null handler or when neither key is set. A statistics query without a collector raises
     * BadParameterException before any statistics are read.
     */
    private boolean handleCache(ContextHandler contextHandler) throws BadParameterException {
        boolean handled = false;

        if (contextHandler != null) {
            com.bea.security.spi.AccessResponseCollector collector = (com.bea.security.spi.AccessResponseCollector) contextHandler.getValue("com.bea.security.spi.AccessResponseCollector");
            Object queryAtzCache = contextHandler.getValue(com.bea.security.providers.authorization.asi.Text.ASI_QUALIFIED_QUERY_CACHE);
            if (queryAtzCache != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Query Atz Cache Statistics requested...");
                }
                if (null == collector) {
                    String message = "Query Atz Cache specified but no response collector supplied";
                    LOGGER.log(Level.SEVERE, "JPS-03180", message);
                    throw new BadParameterException(Text.ASI_QUALIFIED_QUERY_CACHE);
                }
                // get the cache stats and add them to the context handler
                ATZCacheManager atzcacheMgr = new ATZCacheManager();
                CacheStatistics statistics = atzcacheMgr.getStatistics();

                com.bea.security.service.ContextHandlerImpl responseContext = new com.bea.security.service.ContextHandlerImpl();
                // Hits, entries and queries are each boxed as a Long under its own key, all in one
                // response context.
                responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_HITS, new Long(statistics
                        .getCacheHits())));
                responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_ENTRIES, new Long(statistics
                        .getCacheEntries())));
                responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_QUERIES, new Long(statistics
                        .getCacheQueries())));

                // The statistics travel inside a GRANT response so the caller can read them from
                // the collector. The GRANT that ARMEisAccessAllowed then returns is not a policy
                // decision.
                collector.appendAccessResponse(new SimpleAccessResponse(this, convertDecision(AccessAllowed.GRANT),
                        new ContextHandler[] { responseContext }));
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Returning Atz cache stats; hits: " + statistics.getCacheHits() + ", queries: "
                            + statistics.getCacheQueries() + ", entries: " + statistics.getCacheEntries());
                }
                handled = true;
            }

            Object flushAtzCache = contextHandler.getValue("com.bea.security.authorization.flushAtzCache");
            if (flushAtzCache != null) {
                // Flush cache requested
                String userID = flushAtzCache.toString();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Flushing of Atz Cache requested, userID: " + userID);
                }
                // flush the cache
                ATZCacheManager atzcacheMgr = new ATZCacheManager();
                if (userID.length() == 0) {
                    // flush all cache
                    atzcacheMgr.flushAll();
                } else {
                    // flush cache for user
                    // add realm prefix if none was provided
                    String longUserName = UserUtils.GetInstance().makeLongUserName(userID);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("Using qualified username: " + longUserName);
                    }
                    atzcacheMgr.flushUserCache(longUserName);
                }
                handled = true;
            }
        }

        return handled;
    }
    /**
     * Answers whether the decision cache is disabled for the application named under the query
     * key, returning a Boolean inside a GRANT response. Unlike the other query handlers it does
     * not throw when no collector is present. It returns false instead, and the request continues
     * to the remaining checks and evaluation with the key still set.
     */
    private boolean handleGetDecisionCacheDisabled(ContextHandler contextHandler) {
    	if (contextHandler != null) {
    		// The value is cast to String, so a non-String value under this key raises
    		// ClassCastException.
    		String appName = (String) contextHandler.getValue(Text.ASI_GET_DECISION_CACHE_DISABLED_APPS);
    		if (appName != null) {
    			if (LOGGER.isLoggable(Level.FINE)) {
    				LOGGER.fine("Getting decision cache disabled for app: " + appName);
    			}
    			ContextHandlerImpl responseContext = null;
    			
                AccessResponseCollector collector = (AccessResponseCollector) contextHandler.getValue("com.bea.security.spi.AccessResponseCollector");
                if (null != collector) {
                    responseContext = new ContextHandlerImpl();
                    responseContext.addElement(new ContextElement(Text.ASI_GET_DECISION_CACHE_DISABLED_APPS,
                    		Boolean.valueOf(appDecisionCacheControl.isDecisionCacheDisabled(appName))));
                    collector.appendAccessResponse(new SimpleAccessResponse(this, convertDecision(AccessAllowed.GRANT),
                            new ContextHandler[] { responseContext }));
                    return true;
                }
    		}
    	}
    	return false;
    }
    
    /**
     * Switches the per-application decision cache off or on from context keys. The disable key is
     * checked first; when it is set, the enable key is ignored in the same call. Either case
     * returns true, so ARMEisAccessAllowed answers GRANT without evaluating policy, and nothing is
     * added to a response collector.
     */
    private boolean handleAppDecisionCache(ContextHandler contextHandler) {
    	if (contextHandler != null) {
    		String appName = (String) contextHandler.getValue(Text.ASI_DECISION_CACHE_DISABLED_APP);
    		if (appName != null) {
    			appDecisionCacheControl.setDecisionCacheDisabled(appName, true);
    			if (LOGGER.isLoggable(Level.FINE)) {
    				LOGGER.fine("will disable decision cache for application policy: " + appName + " based on user request");
    			}
    			return true;
    		}
    		
    		appName = (String) contextHandler.getValue(Text.ASI_DECISION_CACHE_ENABLED_APP);
    		if (appName != null) {
    			appDecisionCacheControl.setDecisionCacheDisabled(appName, false);
    			
    			if (LOGGER.isLoggable(Level.FINE)) {
    				LOGGER.fine("will re-enable decision cache for application policy: " + appName + " based on user request");
    			}
    			return true;
    		}    		
    	}
    	return false;
    }


    /**
     * Reports the cache settings that apply to the subject when the configuration query key is
     * present. The session eviction figures come from the shared credentials map; the cache flags
     * and the decision cache size come from this subject's credentials. For any Credentials type
     * other than CachingCredentialsImpl, it returns false before the context handler is examined,
     * so the query falls through to the later checks.
     */
    private boolean handleCacheConfigurationRequest(ContextHandler contextHandler, Subject subject) throws BadParameterException {
        boolean handled = false;
        // The credentials lookup happens before the context is examined, so it runs for every
        // non-permission access check that reaches this handler.
        Credentials credentials = _credsMap.getCredentials(subject);        
        if (!(credentials instanceof CachingCredentialsImpl)) {
        	return false;
        }

        CachingCredentialsImpl cachedCredentials = (CachingCredentialsImpl)credentials;
        if (contextHandler != null)
        {
        	AccessResponseCollector collector = (AccessResponseCollector) contextHandler.getValue("com.bea.security.spi.AccessResponseCollector");
        	Object queryConfig = contextHandler.getValue(Text.ASI_QUALIFIED_QUERY_CACHE_CONFIG);
            if (queryConfig != null) { 
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Query Atz Cache configuration...");
                }
                // As with the statistics query, the configuration cannot be returned without a
                // collector, so the request is rejected rather than evaluated.
                if (null == collector) {
                	String message = "Query Atz Cache specified but no response collector supplied";
                    LOGGER.log(Level.SEVERE, "JPS-03180", message);
                	throw new BadParameterException(Text.ASI_QUALIFIED_QUERY_CACHE_CONFIG);                    
                }
                
				// get the cache configuration
                boolean atzCacheEnabled = cachedCredentials.isAtzCacheEnabled();
                boolean roleCacheEnabled = cachedCredentials.isRoleCacheEnabled();
                int maxIdentityCacheSize = _credsMap.getSessionEvictionCapacity();
                int evictionPercentage = _credsMap.getSessionEvictionPercentage();
                int maxDecisionCacheSize = cachedCredentials.getDecisionCacheSize();
                
                com.bea.security.service.ContextHandlerImpl responseContext = new com.bea.security.service.ContextHandlerImpl();
                responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_ATZ_CACHE_ENABLED, new Boolean(atzCacheEnabled)));
                responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_ROLE_CACHE_ENABLED, new Boolean(roleCacheEnabled)));
				responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_SESSION_EVICTION_CAPACITY, new Integer(maxIdentityCacheSize)));
				responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_SESSION_EVICTION_PERCENTAGE, new Integer(evictionPercentage)));
				responseContext.addElement(new ContextElement(Text.ASI_QUALIFIED_CACHE_DECISION_CACHE_SIZE, new Integer(maxDecisionCacheSize)));
				collector.appendAccessResponse(new SimpleAccessResponse(this, convertDecision(AccessAllowed.GRANT), new ContextHandler[] {responseContext}));
								
				if (LOGGER.isLoggable(Level.FINE))
    			{
					LOGGER.fine("Returning Atz Configuration: atzCacheEnabled=" + atzCacheEnabled+ ", roleCacheEnabled=" + roleCacheEnabled
					   + ", maxIdentityCacheSize=" + maxIdentityCacheSize
					   + ", evictionPercentage=" + evictionPercentage
					   + ", maxDecisionCacheSize=" + maxDecisionCacheSize
					   + ".");
    			}
                handled = true;
            }
        }
        return handled;
    }

    /**
     * When the queryCacheFlushTimeStamp key is present, returns the last cache flush time as a
     * Long under the cacheFlushTimeStamp key. A missing collector raises BadParameterException
     * naming the query key; without the query key the method returns false.
     */
    private boolean handleCacheFlushTimeStampRequest(ContextHandler contextHandler) throws BadParameterException {
    	boolean handled = false;

        if (contextHandler != null)
        {
        	AccessResponseCollector collector = (AccessResponseCollector) contextHandler.getValue("com.bea.security.spi.AccessResponseCollector");
        	Object queryTimeStamp = contextHandler.getValue("com.bea.security.authorization.queryCacheFlushTimeStamp");
            if (queryTimeStamp != null) { 
                if (LOGGER.isLoggable(Level.FINE))
                {
                    LOGGER.fine("Query Atz Cache flush time stamp requested...");
                }
                if (null == collector) {
                	String message = "Query Atz Cache specified but no response collector supplied";
                    LOGGER.log(Level.SEVERE, "JPS-03180", message);
                	throw new BadParameterException("com.bea.security.authorization.queryCacheFlushTimeStamp");                    
                }
                
				// get the cache stats and add them to the context handler
        		ATZCacheManager atzcacheMgr = new ATZCacheManager();
        		CacheStatistics statistics = atzcacheMgr.getStatistics();

                com.bea.security.service.ContextHandlerImpl responseContext = new com.bea.security.service.ContextHandlerImpl();
				responseContext.addElement(new ContextElement("com.bea.security.authorization.cacheFlushTimeStamp", new Long(statistics.getLastFlushTimeStamp())));
				collector.appendAccessResponse(new SimpleAccessResponse(this, convertDecision(AccessAllowed.GRANT), new ContextHandler[] {responseContext}));
				if (LOGGER.isLoggable(Level.FINE))
    			{
					LOGGER.fine("Returning Atz cache flush time stamp. Value: " + statistics.getLastFlushTimeStamp());
    			}
                handled = true;
            }
        }
        return handled;
    }
    
    /**
     * Determines whether a particular user, identified by a Subject, is
     * permitted to access a resource.
     * 
     */
    protected AccessAllowed ARMEisAccessAllowed(Subject userSubject, Map roles, Resource resource,
            ContextHandler contextHandler, Direction direction,
            boolean isProtectedResourceCall) throws BadParameterException,
            AttributeException, InvalidPrincipalException, ResourceConversionException {

    	// Check to see if this is a query atz cache request
    	if (handleCache(contextHandler))
    	{
    		// A cache statistics or flush request is fully served by handleCache. GRANT here only
    		// tells the caller the request was handled; no policy is evaluated.
    		return AccessAllowed.GRANT;
    	}
    	
    	// A permission query is detected up front because it skips the cache configuration check
    	// below and later takes the authorization server path instead of the credentials path.
    	boolean isCheckPermissionCall = false;
    	String fqResource;
    	Object queryPermissions = null;
        if (contextHandler != null) {
        	queryPermissions = contextHandler.getValue(Text.ASI_QUALIFIED_QUERY_PERMISSIONS);
        	if (queryPermissions != null) {
        		isCheckPermissionCall = true;
        	}
        }

    	// Check to see if this is a query atz cache configuration request
    	if (!isCheckPermissionCall)
    	{
	    	// This check is skipped for permission queries, so a context carrying both the
	    	// permission-query key and the configuration-query key is evaluated as a permission
	    	// query.
	    	if (handleCacheConfigurationRequest(contextHandler, userSubject))
	    	{
	    		return AccessAllowed.GRANT;
	    	}
    	}
    	// Check to see if this is en enable or disable app decision cache request
		if (handleAppDecisionCache(contextHandler)) {
			return AccessAllowed.GRANT;
		}
		
		// Check to see if this is getDecisionCache enabled/disabled request 
		if (handleGetDecisionCacheDisabled(contextHandler)) {
			return AccessAllowed.GRANT;
		}

    	// Check to see if this is a query atz cache time stamp
    	if (handleCacheFlushTimeStampRequest(contextHandler)) {
    		return AccessAllowed.GRANT;
    	}
    	
        // In discovery mode the raw framework inputs are dumped before any conversion, so they are
        // recorded even when the resource type turns out to be unknown.
        if (discoveryMode()) {
            dumpProviderData("FRAMEWORK_DATA", userSubject, roles, resource, contextHandler, direction);
        }

        // An unhandled resource type becomes UnknownResourceException. isAccessAllowed turns it
        // into ABSTAIN, or PERMIT in discovery mode, and isProtectedResource reports the resource
        // as not protected.
        if (!_masterResourceConverter.isHandledResourceType(resource)) {
            // The converter for this resource wasn't found
            throw new UnknownResourceException(resource.getType() + Messages.getString("com.bea.security.providers.sl")
                    + Messages.getString("com.bea.security.providers.authorization.asi.AuthorizationProviderImpl.3"),
                    null);
        }

        // get an instance of a resource converter
        // and an AccessElement from this resource

        ResourceActionBundleConverter resConverter = new ResourceActionBundleConverter();

        // The converted element supplies the privilege, application and input attributes for
        // evaluation. The same converter instance is also handed to the extended context, both
        // through its constructor and through the resourceConverter field.
        AccessElement ae = resConverter.convertResource(resource, contextHandler);

        // an extended context holds info on request context handler (attr
        // retrieval), subject, and resource
        // it also holds the action or resource (as appropriate)
        ExtendedContext extendedContext = new ExtendedContext(contextHandler, userSubject, roles, resource, resConverter,
                direction);
        extendedContext.setAccessElement(ae);
        extendedContext.resourceConverter = resConverter;

        AccessAllowed allowed = null;
        Collection evalResults = null;

        // save the original privilege
        extendedContext.privilege = ae.getPrivilege();
        // This collection may be null. Each query key below creates an ArrayList only when it has
        // something to add and the collection is still null.
        Collection inputAttributes = ae.getAllInAttributes();

        // The fully qualified resource name feeds both evaluation paths. The scope derived from it
        // later prefixes QueryResources values and is stripped from response attributes; a null
        // scope turns off both.
        fqResource = _masterResourceConverter.getFQResourceName(ae, false);
        String scope = ArmeUtility.getScope(_masterResourceConverter.getAppDeploymentParent(), fqResource);

        AccessResponseCollector collector = null;
        if (contextHandler != null) {
            collector = (AccessResponseCollector) contextHandler.getValue("com.bea.security.spi.AccessResponseCollector");

            // A collector in the context switches the AccessElement to find-all-facts and
            // allocates evalResults. Otherwise evalResults stays null, and that alone decides
            // whether any response attributes are gathered later.
            if (collector != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("response attributes have been requested");
                }
                ae.setFindAllFacts(true);
                // allocate space for the response attributes.
                evalResults = new LinkedList();
            }

            // if the attribute retriever has been called with QueryResources,
            // then we may have to add
            // this to the input attributes list.
            Object value = contextHandler.getValue(Text.ASI_QUALIFIED_QUERY_RESOURCES);

            // QueryResources is added as an input attribute even without a collector; the missing
            // collector is only logged. With a scope and a non-empty value, the value gets the
            // scope and an exclamation mark in front, so scope app and value res become app!res.
            if (value != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("QueryResources is being requested, with value " + value);
                }

                if (collector == null) {
                    LOGGER.log(Level.SEVERE, "JPS-03244", "QueryResources");
                }
                if (inputAttributes == null) {
                    inputAttributes = new ArrayList();
                }

                // ARME expects the in attribute to be scoped
                if (scope != null && !value.toString().equals("")) {
                    value = scope + "!" + value;
                }

                inputAttributes.add(AttributeElementFactory.createAttributeElement(Text.ASI_QUALIFIED_QUERY_RESOURCES,
                        value));
            }

            // if the attribute retriever has been called with QueryActions,
            // then we may have to add
            // this to the input attributes list.
            Object queryAction = contextHandler.getValue(Text.ASI_QUALIFIED_QUERY_ACTIONS);

            // QueryActions is handled like QueryResources, except that its value is passed without
            // a scope prefix.
            if (queryAction != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("QueryActions is being requested, with value " + queryAction);
                }

                if (collector == null) {
                    LOGGER.log(Level.SEVERE, "JPS-03244", "QueryActions");
                }

                if (inputAttributes == null) {
                    inputAttributes = new ArrayList();
                }
                inputAttributes.add(AttributeElementFactory.createAttributeElement(Text.ASI_QUALIFIED_QUERY_ACTIONS,
                        queryAction));
            }

            // if the attribute retriever has been called with
            // QueryResourceActions, then we may have to add
            // this to the input attributes list.
            Object queryResourceAction = contextHandler.getValue(Text.ASI_QUALIFIED_QUERY_RESOURCEACTIONS);

            // QueryResourceActions is likewise added as given, with no scope prefix.
            if (queryResourceAction != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("QueryActions is being requested, with value " + queryResourceAction);
                }

                if (collector == null) {
                    LOGGER.log(Level.SEVERE, "JPS-03244", "QueryActions");
                }

                if (inputAttributes == null) {
                    inputAttributes = new ArrayList();
                }
                inputAttributes.add(AttributeElementFactory.createAttributeElement(
                        Text.ASI_QUALIFIED_QUERY_RESOURCEACTIONS, queryResourceAction));
            }

            // If we are doing a query permissions call, create an attribute
            // element and add it to
            // the input attribute list
            if (queryPermissions != null) {
                // This key was already detected before the control-request checks, and besides
                // adding this input attribute it selects the permission-query evaluation path
                // below.
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("QueryPermissions is being requested, with value " + queryPermissions);
                }

                if (collector == null) {
                    LOGGER.log(Level.SEVERE, "QueryPermissions specified but no response collector supplied");
                }
                if (inputAttributes == null) {
                    inputAttributes = new ArrayList();
                }
                inputAttributes.add(AttributeElementFactory.createAttributeElement(
                        Text.ASI_QUALIFIED_QUERY_PERMISSIONS, queryPermissions));
            }
        }

        // Discovery mode returns GRANT after dumping the converted element, its fully qualified
        // name and the query, so no policy is evaluated while discovering.
        if (discoveryMode()) {
            dumpProviderData("ASI_ATZ_DATA", ae.toString(), null, null, null, null);
            dumpObject(_masterResourceConverter.getFQResourceName(ae, false));
            // dump the query before bailing
            dumpAccessQuery(resource, ae, null);

            return AccessAllowed.GRANT;
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("performing access check on " + ae.toString() + " get response attributes="
                    + (collector != null));
        }

        // A permission query goes to the ARME authorization server with the fully qualified
        // resource and fills a Decision, whose effect decisionTransport maps to an AccessAllowed.
        // Any exception from that call is logged and becomes DENY rather than propagating. On this
        // path evalResults stays empty, so only the decision TTL context built below can reach the
        // collector.
        if (isCheckPermissionCall)
        {
        	ARME arme = ARME.getInstance();
        	AuthorizationServer as = arme.atzServerInstance;
	    	Decision decision = new Decision();
	    	AttributeSet outAttributeSet = new AttributeSet();
	    	
	    	try {
	    		as.queryPermissions(null, fqResource, outAttributeSet, decision, extendedContext);
	    	    allowed = decisionTransport(decision);
			} catch (Exception e) {
				allowed = AccessAllowed.DENY;
				if (LOGGER.isLoggable(Level.SEVERE)) {
				    LOGGER.logrb(Level.SEVERE, CLASSNAME, "ARMEisAccessAllowed", "JPS-03180", e
						    .getMessage(), e);
				}
			}
        }
        else
        {        	
	        // The ordinary path evaluates through the subject's credentials, passing the
	        // privilege, the resource, the input attributes and the list to fill with results. The
	        // last argument turns off decision caching for this evaluation when
	        // handleAppDecisionCache has disabled it for the element's application.
	        Credentials creds = _credsMap.getCredentials(userSubject);
	        
	        boolean cacheDisabledForApp = appDecisionCacheControl.isDecisionCacheDisabled(ae.getApplication());
	        allowed = creds.accessAllowed(ae.getPrivilege(), fqResource, inputAttributes, evalResults, ae
	                .getFindAllFacts(), extendedContext, null, true, cacheDisabledForApp);
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("result is " + allowed);
        }

        // If this access decision is meant to be recorded, record it
        if (!isProtectedResourceCall && AccessResultLogger.isEnabledFor(convertDecision(allowed))) {
            // Calls from isProtectedResource pass true for isProtectedResourceCall and are never
            // recorded, so probing with the anonymous user adds nothing to the access result log.
            AccessResultLogger.log(userSubject, ae.getPrivilege(), fqResource, convertDecision(allowed));
        }

        // Gather the response attributes.
        if (evalResults != null) {
            // Each EvalResult contributes at most one response context, created on its first
            // non-null output attribute, so results without output attributes add no empty
            // context.
            Iterator erItr = evalResults.iterator();
            EvalResult er = null;
            Collection attrs = null;
            ConstAttributeElement attr = null;
            LinkedList responseContexts = new LinkedList();

            ContextHandlerImpl responseContext = null;
            while (erItr.hasNext()) {
                er = (EvalResult) erItr.next();
                if (er != null) {
                    attrs = er.getAllOutAttributes();
                    responseContext = null;

                    Iterator attrItr = attrs.iterator();
                    while (attrItr.hasNext()) {
                        attr = (ConstAttributeElement) attrItr.next();
                        if (attr != null) {
                            String namespace = "";
                            String name = attr.getName();
                            Object value = attr.getValue();
                            // Scope stripping happens only when a scope exists. Granted and denied
                            // action or resource lists lose the scope on every element, and the
                            // attribute name loses its leading scope. For example, with scope a!b
                            // the name a!b!com.x.y becomes com.x.y.
                            if (scope != null) {
                                if (LOGGER.isLoggable(Level.FINE))
                                    LOGGER.fine("response attr name=" + name);
                                // Scope free actions
                                if ("com.bea.security.Authorization.grantedActions".equals(name)
                                        || "com.bea.security.Authorization.deniedActions".equals(name)) {
                                    // Add scopeFree actions attr value
                                    value = getScopeFreeActions(value, scope);
                                }
                                // Scope free resources
                                if ("com.bea.security.Authorization.grantedResources".equals(name)
                                        || "com.bea.security.Authorization.deniedResources".equals(name)) {
                                    // Add scopeFree resources attr value
                                    value = getScopeFreeResources(value, scope);
                                }

                                name = getScopeFreeAttrName(name, scope);
                            }

                            // split the namespace from the name ...
                            int nsidx = name.lastIndexOf('.');
                            // The split is at the last dot, which stays with the namespace, so
                            // com.x.y becomes namespace com.x. and name y; a name without a dot
                            // keeps an empty namespace.
                            if (nsidx != -1) {
                                namespace = name.substring(0, nsidx + 1);
                                name = name.substring(nsidx + 1);
                            }

                            if (LOGGER.isLoggable(Level.FINE)) {
                                LOGGER.fine("adding response attribute: namespace=" + namespace + " name=" + name
                                        + " value=" + value);
                            }

                            if (responseContext == null) {
                                responseContext = new ContextHandlerImpl();
                            }

                            // check framework here -- if we are in ALES
                            // then we must create extended context
                            // elements
                            // otherwise we use the regular old context
                            // elements
                            boolean isALESFramework = FrameworkFactory.isALESFramework();

                            // Under the ALES framework a namespaced attribute becomes an
                            // ExtendedContextElement that carries namespace and name separately.
                            // Otherwise the two are joined back into one key, which is the name as
                            // it stood after scope stripping.
                            if (true == isALESFramework) {
                                if (namespace.length() > 0)
                                    responseContext.addElement(new ExtendedContextElement(namespace, name, value));
                                else
                                    responseContext.addElement(new ContextElement(name, value));
                            } else {
                                responseContext.addElement(new ContextElement(namespace + name, value));
                            }
                        }
                    }

                    // add this context to the collected ContentHandlers
                    if (responseContext != null)
                        responseContexts.add(responseContext);
                }
            }

          // decision TTL and used attributes, if requested
          responseContext = new ContextHandlerImpl();
          // When the decision-parameters key is present, an extra context reports the milliseconds
          // left until the extended context expires; an expiration 5000 ms after now yields 5000.
          // It also adds one element per used attribute, built from the prefix plus the attribute
          // name alone. contextHandler is non-null here because evalResults exists only when a
          // collector was found in it.
          if(contextHandler.getValue("com.bea.security.authorization.attrQueryDecisionParameters") != null){
        	  responseContext = new ContextHandlerImpl();
        	  responseContext.addElement(new ContextElement("com.bea.security.authorization.attrDecisionTTL", new Long(extendedContext.getExpirationTime()-System.currentTimeMillis())));
        	  List usedAttributes = extendedContext.getUsedAttributeList();
        	  if(usedAttributes!=null){
        		  Iterator usedAttributesItr = usedAttributes.iterator();
        		  while(usedAttributesItr.hasNext()){
        			  AttributeElement attributeElement = (AttributeElement)usedAttributesItr.next();
        			  responseContext.addElement(new ContextElement("com.bea.security.authorization.attrDecisionUsedAttributes_"+attributeElement.getName()));
        		  }
        	  }
        	  responseContexts.add(responseContext);
          }
          
            // All collected contexts go out in a single response carrying the converted decision;
            // when there are none, the collector is left untouched.
            if (responseContexts.size() > 0) {
                ContextHandler[] responseContextArray = new ContextHandler[responseContexts.size()];
                collector.appendAccessResponse(new SimpleAccessResponse(this, convertDecision(allowed),
                        (ContextHandler[]) responseContexts.toArray(responseContextArray)));
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("access response appended");
                }
            } else if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("no access response data to append");
            }
        }

        // return a standard access result
        return allowed;
    }

	/**
	 * Maps the authorization server's effect string with case-sensitive comparisons: permit to
	 * GRANT, deny to DENY, and notapplicable or indeterminate to UNKNOWN, which convertDecision
	 * turns into ABSTAIN. The effect is dereferenced, so queryPermissions must leave it non-null.
	 */
	private AccessAllowed decisionTransport(Decision decision) {
		AccessAllowed allowed = null;
		if(decision.effect.equals("permit")){
			allowed = AccessAllowed.GRANT;
		}else if(decision.effect.equals("deny")){
			allowed = AccessAllowed.DENY;
		}else if(decision.effect.equals("notapplicable")||decision.effect.equals("indeterminate")){
			allowed = AccessAllowed.UNKNOWN;
		}
		return allowed;
	}

    /**
     * Determines whether a particular resource is protected.
     * 
     */
    public boolean isProtectedResource(Subject subject, Resource resource) throws InvalidPrincipalException {

        // Protection is judged by whether the anonymous user, with no roles, context handler or
        // direction, would be granted the resource: a grant means not protected, any other answer
        // means protected. With a null context none of the control-request handlers fire. Because
        // discovery mode returns GRANT, every handled resource reports as not protected while
        // discovering.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("isProtectedResource(): input arguments:");
            LOGGER.fine("\tsubject: " + subject);
            LOGGER.fine("\tResource: " + resource);
        }
        if (subject == null) {

            throw new InvalidPrincipalException(Messages.getString("com.bea.security.providers.authorization.asi.AuthorizationProviderImpl.4"));
        }
        if (resource == null) {
            String message = Messages.getString("com.bea.security.providers.authorization.asi.AuthorizationProviderImpl.5");
            LOGGER.log(Level.SEVERE, "JPS-03180", message);
            throw new InvocationException(message, null);
        }
        try {

            AccessAllowed allowed = ARMEisAccessAllowed(SubjectUtils.getAnonymousUser(), null, resource, null, null,
                    true);
            if (allowed.isAllowed()) {
                // the anonymous user is allowed, so the resource is not
                // protected
                return false;
            } else {
                // must need roles
                return true;
            }
        } catch (UnknownResourceException e) {

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("received UnknownResourceException in isProtectedResource, resource is not protected by this provider "
                        + e);
            }

            // A resource type this provider cannot convert is reported as not protected by it.
            return false;
        } catch (BaseError e) {
            LOGGER.log(Level.SEVERE, "JPS-03245", "error");
            LOGGER.log(Level.SEVERE, "JPS-03164", e);
            // Errors and other exceptions during the check are logged and answered as protected,
            // so a failed check reports the resource as protected rather than open.
            return true;
        } catch (Exception e) {
            // catch all
            LOGGER.log(Level.SEVERE, "JPS-03245", "exception");
            LOGGER.log(Level.SEVERE, "JPS-03164", e);

            return true;
        }

    }

    /**
     * Called when a policy for the resource is deployed; only logs the call.
     * 
     */
    public void deployPolicy(Resource resource, String[] roleNames) throws ResourceCreationException {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("deployPolicy for resource: " + resource.toString());
        }

    }

    /**
     * Called when a policy for the resource is undeployed; only logs the call.
     * 
     */
    public void undeployPolicy(Resource resource) throws ResourceRemovalException {

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("undeployPolicy for resource: " + resource.toString());
        }

    }

    /**
     * Converts an ASI-based access decision into the WebLogic
     * Framework-analog.
     * 
     */
    protected Result convertDecision(AccessAllowed allowed) {
        if (allowed == AccessAllowed.GRANT) {
            return Result.PERMIT;
        } else if (allowed == AccessAllowed.DENY) {
            return Result.DENY;

        } else if (allowed == AccessAllowed.UNKNOWN) {

            return Result.ABSTAIN;

        }
        // A value other than the three known constants is logged at SEVERE and raised as
        // InvocationException, with the value's text appended to the message.
        String message = Messages.getString("com.bea.security.providers.authorization.asi.AuthorizationProviderImpl.6")
                + allowed.toString();
        LOGGER.log(Level.SEVERE, "JPS-03180", message);
        throw new InvocationException(message, null);

    }

    /**
     * Fills the supplied list with the normalized names of the roles in the
     * map. Returns true if an unpopulated LazyMap was found, in which case
     * ARME computes these roles itself.
     * 
     */
    protected boolean extractRolesList(Map rolesMap, List roleList) {
        // A null rolesMap returns false and leaves the list untouched, and a CombinedMap is split
        // into its individual maps, skipping null ones. The returned flag is true if any map is an
        // unpopulated LazyMap. Roles from the other maps are still added in that case, so the list
        // may be partial when the flag is set.
        boolean armeComputeRoles = false;
        Map[] maps = null;

        if (rolesMap == null) {
            return false;
        }

        if (rolesMap instanceof CombinedMap) {
            // extract each individual map from the CombinedMap
            maps = ((CombinedMap) rolesMap).getIndividualMaps();
        } else {
            // a single map
            maps = new Map[1];
            maps[0] = rolesMap;
        }

        Map map = null;
        Iterator ritr = null;

        for (int i = 0; i < maps.length; i++) {
            map = maps[i];

            if (map != null) {

                // check to see if we have been passed in an unpopulated Lazy
                // map
                if (map instanceof LazyMap && !((LazyMap) map).populated()) {
                    // let ARME determine what roles need to be evaluated
                    armeComputeRoles = true;
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("unpopulated LazyMap passed into AuthorizationProvider, ARME will compute these roles internally");
                    }
                } else

                {
                    ritr = map.values().iterator();
                    while (ritr.hasNext()) {
                        SecurityRole role = (SecurityRole) ritr.next();
                        if (role == null) {
                            LOGGER.log(Level.SEVERE, "JPS-03246");
                            continue;
                        }

                        // Ignore non-ASI roles if _ignoreNonArmeRoles
                        // has been set to true
                        if (_ignoreNonArmeRoles && !(role instanceof SecurityRoleImpl)) {
                            // Roles that are not SecurityRoleImpl are dropped only when the
                            // IgnoreNonASIRoles setting read in readConfig is true.
                            LOGGER.fine("configured ignore non ARME roles, ignoring " + role.getName());
                            continue;
                        }

                        // A role with a null name is logged and skipped, so one invalid entry does
                        // not stop the remaining roles from being added.
                        String shortRoleName = role.getName();
                        if (shortRoleName == null) {
                            LOGGER.log(Level.SEVERE, "JPS-03246", role);
                            continue;
                        }
                        // unqualify then normalize
                        roleList.add(com.bea.security.providers.authorization.asi.Text.ASI_DYN_ROLE_PREFIX
                                + Normalize.normalizeRoleName(shortRoleName));
                    }
                }
            }
        }

        return armeComputeRoles;
    }

    private void addRolesForFusionApp(List roleList, Subject subject) {
        Set roleNames = SubjectUtils.getRoleNames(subject);
        String shortRoleName = null;
        Iterator ite = roleNames.iterator();
        while (ite.hasNext()) {
            shortRoleName = (String) ite.next();
            // unqualify then normalize
            roleList
                    .add(com.bea.security.providers.authorization.asi.Text.ASI_DYN_ROLE_PREFIX + Normalize.normalizeRoleName(shortRoleName));
        }
    }

    /**
     * Reads the provider settings after the base class has read its own. These are whether non-ASI
     * roles are ignored, the user name utilities and the access-allowed caching flag.
     */
    protected void readConfig(ASIAuthorizerMBean mbean) throws BadParameterException {

        ASIAuthorizationProviderMBean atzMbean = (ASIAuthorizationProviderMBean) mbean;

        super.readConfig(mbean);

        _ignoreNonArmeRoles = atzMbean.getIgnoreNonASIRoles();

        UserUtils.Initialize(mbean);

        // Configure atz cache per provider
        // Both access allowed caching properties follow the same setting.
        boolean cacheEnabled = atzMbean.getAccessAllowedCaching();

        // One MBean flag drives both ASI caching switches. They are set through static calls on
        // ASI, so the setting is not scoped to this provider instance.
        ASI.setAllowAccessAllowedCaching(cacheEnabled);
        ASI.setAllowFAFAuthorizationCaching(cacheEnabled);
        atzMbean.getSessionEvictionCapacity().intValue();
        atzMbean.getSessionEvictionPercentage().intValue();
        atzMbean.getSubjectDataCacheExpirationSec().intValue();
    }

    private Result postProcess(Result res) {

        if (negateResult()) {
            if (res == Result.PERMIT) {
                res = Result.DENY;
            } else if (res == Result.DENY) {
                res = Result.PERMIT;
            }
            // ABSTAIN still is possible
        }
        return res;
    }

    /**
     * Only ever switches extended data off. When the audit event went unconsumed and collection is
     * still on, both lists are cleared and ARME statistics collection is stopped; a true argument
     * changes nothing.
     */
    private synchronized void enableExtData(boolean enabled) {

        if (!enabled && isEnabledExtData()) {
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.log(Level.INFO, "JPS-03241");
            }

            synchronized (this) {
                m_listAttr = null;
                m_listFunc = null;
            }

            m_armePerfData.enablePerfStatistics(enabled);
        }
    }

    private synchronized boolean isEnabledExtData() {

        // The lists serve only as an on flag: both are non-null from construction until
        // enableExtData clears them.
        return (null != m_listAttr) && (null != m_listFunc);
    }

    /**
     * Merges the latest ARME attribute and function statistics into the given maps by name, but
     * only while extended data is on. A null statistics snapshot leaves both maps unchanged.
     */
    private void retrieveARMEExtData(Map mapAttr, Map mapFunc) {

        if (isEnabledExtData()) {
            LOGGER.fine("Retrieving ARME extended performance data...");

            // Retrieve data from ARME
            PerformanceStats.ASIStatistics armeData = m_armePerfData.getPerfStatistics();
            if (null != armeData) {
                PerfExtData[] armeAttrData = convertArme2ExtData(armeData.m_attrData);
                PerfExtData[] armeFuncData = convertArme2ExtData(armeData.m_funcData);

                LOGGER.fine("Retrieved ARME extended performance data. Num Attr: " + armeAttrData.length
                        + ", Num Func: " + armeFuncData.length);
                mergeExtData(armeAttrData, mapAttr);
                mergeExtData(armeFuncData, mapFunc);
            }
        }
    }

    /**
     * Copies each engine record's name, request count and total latency into a PerfExtData. A null
     * input yields an empty array rather than null, so callers can read its length directly.
     */
    private static PerfExtData[] convertArme2ExtData(PerfData[] armeData) {

        PerfExtData[] extData = new PerfExtData[null != armeData ? armeData.length : 0];
        for (int i = 0; i < extData.length; i++) {
            extData[i] = new PerfExtData(armeData[i].getName(), armeData[i].getTotalRequests(), armeData[i]
                    .getTotalLatency());
        }
        return extData;
    }

    /**
     * Puts each entry into the map under its name. When the name was already present, the replaced
     * entry's request count and latency are passed to the new entry's update, so the map keeps one
     * entry per name that carries the earlier totals.
     */
    private static void mergeExtData(PerfExtData[] extData, Map mapData) {

        for (int i = 0; i < extData.length; i++) {
            PerfExtData data = extData[i];
            PerfExtData oldData = (PerfExtData) mapData.put(data.getName(), data);
            if (null != oldData) {
                data.update(oldData.getTotalReq(), oldData.getTotalLatency());
            }
        }
    }

    /**
     * Attached to every timing event so the auditing side can pull extended performance data on
     * demand. retrieveExtData rebuilds both arrays from fresh maps and swaps them in under this
     * retriever's lock, which the synchronized getters share, so each getter returns either the
     * previous array or the new one, never a partly built one. Both arrays start empty, so reads
     * before the first retrieval return zero-length arrays.
     */
    private class AtzExtDataRetriever implements PerfExtDataRetriever {

        public void retrieveExtData() {

            HashMap mapAttr = new HashMap();
            HashMap mapFunc = new HashMap();
            retrieveARMEExtData(mapAttr, mapFunc);

            synchronized (this) {
                m_dataAttr = (PerfExtData[]) mapAttr.values().toArray(new PerfExtData[mapAttr.size()]);
                m_dataFunc = (PerfExtData[]) mapFunc.values().toArray(new PerfExtData[mapFunc.size()]);
            }

            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.log(Level.INFO, "JPS-03242", new Object[] { String.valueOf(m_dataAttr.length),
                        String.valueOf(m_dataFunc.length) });
            }
        }

        public synchronized PerfExtData[] getAttrExtData() {

            return m_dataAttr;
        }

        public synchronized PerfExtData[] getFuncExtData() {

            return m_dataFunc;
        }

        /**
         * Reads the cache hit count through a new ATZCacheManager on each call, independent of the
         * extended data arrays.
         */
        public long getCacheHits() {
    		ATZCacheManager atzcacheMgr = new ATZCacheManager();
    		CacheStatistics statistics = atzcacheMgr.getStatistics();

			return statistics.getCacheHits();
        }

        
        private PerfExtData[] m_dataAttr = new PerfExtData[0];
        private PerfExtData[] m_dataFunc = new PerfExtData[0];
    }

    /**
     * Non-null lists mean extended ARME data is enabled. enableExtData nulls both, and nothing in
     * this class restores them.
     */
    private List m_listAttr = new ArrayList();
    private List m_listFunc = new ArrayList();

    private AtzExtDataRetriever m_atzExtDataRetriever;
    /**
     * Created in initialize with collection on only when an auditor exists. retrieveARMEExtData
     * reads snapshots from it, and enableExtData can switch its collection off.
     */
    private PerformanceStats m_armePerfData;

    /**
     * Set from the MBean in readConfig; when true, extractRolesList drops any role that is not a
     * SecurityRoleImpl.
     */
    boolean _ignoreNonArmeRoles;

    // auditor service
    private AuditorService m_auditor;

    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, AuthorizationProviderImpl.class);

    /**
     * Application versioning and removal need no provider action here, so these callbacks return
     * without effect.
     */
    public void createApplicationVersion(String versionId, String versionDetails)
            throws ApplicationVersionCreationException {
    }

    public void deleteApplicationVersion(String versionId) throws ApplicationVersionRemovalException {
    }

    public void deleteApplication(String appName) throws ApplicationRemovalException {

    }

    /**
     * Returns a new list in which ArmeUtility.getScopeFreePrivName has removed the scope from each
     * action; every element must be a String. A non-List value, including null, is returned as
     * given.
     */
    public Object getScopeFreeActions(Object actions, String scope) {
        if (actions instanceof List) {
            List scopeFreeActions = new ArrayList();
            Iterator it = ((List) actions).iterator();
            while (it.hasNext()) {
                String action = (String)it.next();
                String scopeFreeAction = ArmeUtility.getScopeFreePrivName(scope, action);
                scopeFreeActions.add(scopeFreeAction);
            }
            return scopeFreeActions;

        }
        return actions;
    }

    /**
     * Works like getScopeFreeActions, but each String element goes through
     * ArmeUtility.getScopeFreeResourceName instead; a non-List value is returned as given.
     */
    public Object getScopeFreeResources(Object resources, String scope) {
        if (resources instanceof List) {
            List scopeFreeResList = new ArrayList();
            Iterator it = ((List) resources).iterator();
            while (it.hasNext()) {
                String res = (String) it.next();
                String scopeFreeRes = ArmeUtility.getScopeFreeResourceName(scope, res);
                scopeFreeResList.add(scopeFreeRes);
            }
            return scopeFreeResList;

        }
        return resources;
    }

    /**
     * Takes a map from resource name to a list of actions and returns a new HashMap in which the
     * resource key and every action are scope-free. Each value must be a non-null List of Strings;
     * a non-Map argument is returned unchanged. If two resources strip to the same name, the one
     * iterated later replaces the earlier.
     */
    public Object getScopeFreeResourceActions(Object resourceActions, String scope) {
        if (resourceActions instanceof Map) {
            Map resourceActionsMap = (Map) resourceActions;
            Map scopeFreeResourceActionsMap = new HashMap();
            Iterator it = resourceActionsMap.keySet().iterator();
            while (it.hasNext()) {
                String res = (String) it.next();

                List actions = (List) resourceActionsMap.get(res);

                // Add scopeFreeResource
                String scopeFreeRes = ArmeUtility.getScopeFreeResourceName(scope, res);

                // Strip off scope from action list
                List scopeFreeActions = new ArrayList();
                Iterator actionIt = actions.iterator();
                while (actionIt.hasNext()) {
                    String action = (String)actionIt.next();
                    String scopeFreeAction = ArmeUtility.getScopeFreePrivName(scope, action);
                    scopeFreeActions.add(scopeFreeAction);
                }

                // Add the scopeFreeAction List with scopeFreeResource to the map
                scopeFreeResourceActionsMap.put(scopeFreeRes, scopeFreeActions);
            }
            return scopeFreeResourceActionsMap;

        }
         return resourceActions;
    }

    /**
     * Tries the full scope first, then drops one trailing segment at a time, and removes the first
     * candidate the name starts with together with the exclamation mark after it. For scope a!b
     * the candidates are a!b and then a, so a!b!x becomes x, a!other becomes other, and b!x is
     * returned unchanged. The loop ends once the candidate has no exclamation mark left.
     */
    private String getScopeFreeAttrName(String attrName, String scope) {
	    String name = attrName;
        String possibleScope = scope + "!";
        int endIndex = possibleScope.lastIndexOf("!");
        while (endIndex > 0) {
            possibleScope = possibleScope.substring(0, endIndex);
            if (name.startsWith(possibleScope)) {
                // The prefix and the trailing "!" are quoted, so they match as literal text.
                name = name.replaceFirst(Pattern.quote(possibleScope + "!"), "");
                if (LOGGER.isLoggable(Level.FINE)){
                    LOGGER.fine("trim scope info from name:" + name);
                }
                break;
            }
            endIndex = possibleScope.lastIndexOf("!");
        }
        return name;
    }

    /**
     * Holds the names of applications whose decision cache is switched off. The set is created on
     * the first change, using double-checked locking on the volatile field. After that, changes
     * happen under the write lock and lookups under the read lock.
     */
    private class AppDecisionCacheControl {
        private volatile Set<String> cacheDisabledAppNames = null;
        private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        
        public void setDecisionCacheDisabled(String appName, boolean isDisabled) {
            if (cacheDisabledAppNames == null) {
                synchronized (this) {
                    if (cacheDisabledAppNames == null) {
                        cacheDisabledAppNames = new HashSet<String>(); 
                    }
                }
            }
            
            ReentrantReadWriteLock.WriteLock wl = lock.writeLock();
            wl.lock();
            try {
                // Adding a name that is already disabled, or removing one that is absent, changes
                // nothing and logs nothing.
                if (isDisabled) {
                    boolean added = cacheDisabledAppNames.add(appName);
                    if (added && LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("decision cache will be disabled for application policy: " + appName);
                    }
                } else {
                    boolean removed = cacheDisabledAppNames.remove(appName);
                    if (removed && LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("decision cache will not be disabled for application policy: " + appName);
                    }

                }               
            } finally {
                wl.unlock();
            }
        }
        
        public boolean isDecisionCacheDisabled(String appName) {
            // Before any application has been switched, the set is null, so every application
            // reports its cache as enabled without taking the lock.
            if (cacheDisabledAppNames == null)
                return false;
            
            ReentrantReadWriteLock.ReadLock rl = lock.readLock();
            rl.lock();
            try {
                return cacheDisabledAppNames.contains(appName);
            } finally {
                rl.unlock();
            }           
        }
        
        public Collection<String> getCacheDisabledApps() {
            ReentrantReadWriteLock.ReadLock rl = lock.readLock();
            rl.lock();
            try {
                return cacheDisabledAppNames == null ?  
                        new ArrayList<String>(0) : new ArrayList<String>(cacheDisabledAppNames);
            } finally {
                rl.unlock();
            }          
        }
    }
    
    /**
     * One control object per provider: handleAppDecisionCache and handleGetDecisionCacheDisabled
     * use it for control requests, and the credentials path reads it for the application being
     * evaluated.
     */
    private AppDecisionCacheControl appDecisionCacheControl = new AppDecisionCacheControl();
}

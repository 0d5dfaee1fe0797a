package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.common.ConfigDefiniens;
import com.bea.security.providers.authorization.asi.ARME.evaluator.BoolEvaluator;
import com.bea.security.providers.authorization.asi.ARME.evaluator.DebugStoreUtil;
import com.bea.security.providers.authorization.asi.ARME.evaluator.EvalSession;
import com.bea.security.providers.authorization.asi.ARME.evaluator.FunctionEvaluationResult;
import com.bea.security.providers.authorization.asi.ARME.evaluator.PolicyCombinerExecutor;
import com.bea.security.providers.authorization.asi.ARME.evaluator.RuleCombinerExecutor;
import com.bea.security.providers.authorization.asi.ARME.evaluator.SingleObligationAssignment;
import com.bea.security.providers.authorization.asi.ARME.evaluator.TruthValue;
import com.bea.security.providers.authorization.asi.ARME.evaluator.ValueHolder;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotFoundException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ResourceUndefinedException;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.providers.authorization.asi.Text;
import com.bea.security.service.ContextHandlerImpl;
import com.bea.security.service.ObligationsHolder;
import com.bea.security.spi.AccessResponse;
import com.bea.security.spi.AccessResponseCollector;
import com.bea.security.spi.SimpleAccessResponse;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;
import com.jalrazo.arme.AccessAllowed;
import com.jalrazo.arme.AccessElement;
import com.jalrazo.arme.AttributeException;
import com.jalrazo.arme.CachingCredentialsImpl;
import com.jalrazo.arme.EvalFuncInnerException;
import com.jalrazo.arme.EvalResultImpl;
import com.jalrazo.arme.UnknownResourceException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.DebugAtzPolicy;
import com.jalrazo.util.DebugPolicyRule;
import com.jalrazo.util.DebugStore;
import com.jalrazo.util.DebugUserInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.az.Obligation;
import oracle.security.jps.az.common.info.AdviceEntry;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry.BuiltInCombiner;
import oracle.security.jps.az.common.info.CombiningAlgorithmEntry.FREQUENCY;
import oracle.security.jps.az.common.info.DenyOverridesCombiner;
import oracle.security.jps.az.common.info.Expression;
import oracle.security.jps.az.common.info.ObligationEntry;
import oracle.security.jps.az.common.info.ObligationsAdvicesHolder;
import oracle.security.jps.az.common.info.PermissionEntry;
import oracle.security.jps.az.common.info.PermissionsWithEffect;
import oracle.security.jps.az.common.info.PolicySetMember;
import oracle.security.jps.az.common.info.PolicySetMember.PolicySetMemberType;
import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.common.info.ResourceTypeEntry;
import oracle.security.jps.az.common.info.RuleExpressionEntry;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimePolicySet;
import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.az.common.policy.TargetResult;
import oracle.security.jps.az.common.policy.XACMLResult;
import oracle.security.jps.az.internal.common.grantee.Grantee;
import oracle.security.jps.az.internal.common.grantee.GranteeFactory;
import oracle.security.jps.az.internal.common.info.CombiningAlgorithmEntryImpl;
import oracle.security.jps.az.internal.common.info.PolicyMatchInfo;
import oracle.security.jps.az.internal.common.info.RuntimeEntryFactory;
import oracle.security.jps.az.internal.common.util.AzPrincipalUtil;
import oracle.security.jps.az.internal.runtime.util.ObligationImpl;
import oracle.security.jps.az.runtime.entitymanager.ApplicationRoleManager;
import oracle.security.jps.az.runtime.entitymanager.PolicyManager;
import oracle.security.jps.az.runtime.entitymanager.PolicyRuleManager;
import oracle.security.jps.az.runtime.entitymanager.PolicySetManager;
import oracle.security.jps.az.runtime.entitymanager.ResourceManager;
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.policy.ApplicationTargetMatcher;
import oracle.security.jps.internal.common.util.JpsCommonUtil;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.principals.JpsAnonymousRole;
import oracle.security.jps.principals.JpsApplicationRole;
import oracle.security.jps.principals.JpsAuthenticatedRole;
import oracle.security.jps.service.policystore.ApplicationRole;
import oracle.security.jps.service.policystore.CombiningAlgorithmException;
import oracle.security.jps.service.policystore.CombiningAlgorithmExecutor;
import oracle.security.jps.service.policystore.EvaluationState;
import oracle.security.jps.service.policystore.EvaluationState.AttributeValueHolder;
import oracle.security.jps.service.policystore.EvaluationState.ErrorType;
import oracle.security.jps.service.policystore.EvaluationState.EvaluationResult;
import oracle.security.jps.service.policystore.EvaluationState.ObligationsAdviceHolder;
import oracle.security.jps.service.policystore.EvaluationState.PolicySetState;
import oracle.security.jps.service.policystore.EvaluationState.PolicyState;
import oracle.security.jps.service.policystore.EvaluationState.RuleEffect;
import oracle.security.jps.service.policystore.PolicyObjectNotFoundException;
import oracle.security.jps.service.policystore.PolicyStoreException;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.oes.holders.BooleanHolder;
import oracle.security.oes.holders.LongHolder;
import oracle.security.oes.holders.StringHolder;

import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;

import static oracle.security.jps.service.policystore.EvaluationState.EvaluationResult.DENY;
import static oracle.security.jps.service.policystore.EvaluationState.EvaluationResult.NOT_APPLICABLE;
import static oracle.security.jps.service.policystore.EvaluationState.EvaluationResult.PERMIT;

public class AuthorizationServer implements ConfigDefiniens
{
  /**
   * Context attribute whose presence, with any value, makes queryResources list child resources;
   * isQueryAllChildResources also records it as a used attribute of the request.
   */
  private static final String QUERY_ALL_CHILD_RESOURCES =
    "com.bea.security.authorization.queryAllResources";
  /**
   * Name of the multi-valued attribute under which queryResources returns the flat list of
   * application, type and name triples.
   */
  private static final String ASI_ALL_CHILD_RESOURCES =
    "com.bea.security.Authorization.allResources";
  private static Logger LOGGER =
    OESLogger.getLogger(OESLogger.ATZ_PROVIDER,AuthorizationServer.class);
  /**
   * Short class label passed to the logp calls; CLASSNAME at the end of the class holds the fully
   * qualified name used by the child-resource query logging.
   */
  private static String thisClass = "AuthorizationServer";

  /**
   * Lazily created singleton; only getInstance assigns it, and it does so under the class lock.
   */
  private static AuthorizationServer authorizationServer = null;
  /**
   * Policy and policy-set combiners keyed by algorithm name, filled once by init. Every built-in
   * name maps to the same shared PolicyCombinerExecutor, which is passed the algorithm name on
   * each call; a name that was never registered yields null here.
   */
  private Hashtable<String, CombiningAlgorithmExecutor> policyCombiners = new Hashtable<String, CombiningAlgorithmExecutor>(3);
  /**
   * Rule combiners keyed by the same names and sharing one RuleCombinerExecutor.
   * ONLY_ONE_APPLICABLE is never registered here, so that algorithm is available for combining
   * policies and sets but not rules.
   */
  private Hashtable<String, CombiningAlgorithmExecutor> ruleCombiners = new Hashtable<String, CombiningAlgorithmExecutor>(3);
  /**
   * Algorithm descriptors keyed by name. Evaluation reads only their execution frequency, which
   * decides whether the combiner runs after every member or once after all members have been
   * evaluated.
   */
  private Hashtable<String, CombiningAlgorithmEntry> combiningAlgs = new Hashtable<String, CombiningAlgorithmEntry>(3);
  /**
   * Marker string that cloneAuthenticatedSubject adds to the cloned Subject's public credentials
   * when the application has role policies.
   */
  private static final String DYNAMIC_ROLES_PRESENT = "dynamic.roles";

  /**
   * These type codes are passed to obligation processing and are also appended to names to build
   * the keys in processedArtifacts.
   */
  public static final int RULE_OBJECT = 0;
  /**
   * Keys are built by string concatenation with these codes, so rule "r1" becomes "r10", policy
   * "p1" becomes "p11" and policy set "s1" becomes "s12".
   */
  public static final int POLICY_OBJECT = 1;
  public static final int POLICY_SET_OBJECT = 2;
  
  /**
   * Read once when the class loads, inside doPrivileged so the property read runs with this
   * class's own permissions. Only "true" (case ignored) selects the flat deny-then-grant path; any
   * other value, or no value, selects policy-set evaluation, and the choice holds until the class
   * is reloaded.
   */
  private static final boolean useOldAuthzEval = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
        
        public Boolean run() {
            return "true".equalsIgnoreCase(System.getProperty("oracle.security.jps.authorization.useOldAuthzEval", "false"));
        }
    });

  private AuthorizationServer()
  {
  }

  /**
   * Synchronized so concurrent first callers cannot build two instances; init runs before the
   * instance is stored, so the combiner tables are already full when any caller receives it.
   */
  public static synchronized AuthorizationServer getInstance()
  {
    if (authorizationServer == null)
    {
      authorizationServer = new AuthorizationServer();
      authorizationServer.init();
    }

    return authorizationServer;
  }

  private void init()
  {
    BuiltInCombiner[] ootbCombiners = BuiltInCombiner.values();
    PolicyCombinerExecutor policyCombiner = new PolicyCombinerExecutor();
    RuleCombinerExecutor ruleCombiner = new RuleCombinerExecutor();
    for (BuiltInCombiner combiner : ootbCombiners)
    {
      String name = combiner.getName();
      // Only the name, execution frequency and usage are filled in; this class reads nothing but
      // the frequency from these descriptors.
      CombiningAlgorithmEntryImpl impl = new CombiningAlgorithmEntryImpl(name, null, null, null, combiner.getExecutionFrequency(), combiner.getAlgorithmUsage());
      combiningAlgs.put(name, impl);
      policyCombiners.put(name, policyCombiner);
      if (combiner != BuiltInCombiner.ONLY_ONE_APPLICABLE)
      {
        ruleCombiners.put(name, ruleCombiner);
      }
    }
  }

  /**
   * Decides one access request: resolves the application policy, computes the role-bearing
   * Subject, runs either the flat deny-then-grant evaluation or the policy-set evaluation, and
   * writes "permit", "deny", "notapplicable" or "indeterminate" to decision.effect with a decision
   * reason in the context handler. The timeout, the collector response and the debug log are
   * written only when evaluation ends without an exception; failures are mapped to
   * ResourceUndefinedException, rethrown unchanged, or wrapped in ArmeRuntimeException.
   */
  public void queryAccess(String strSession,
                          String strObjectName, AttributeSet inputAttributes,
                          boolean faf, Decision decision,
                          ExtendedContext context)
    throws ArmeRuntimeException, NotFoundException,
           ResourceUndefinedException, BadParameterException,
           CredvarException, ArmeBoolEvalInternalException,
           NotReadyException, BaseException
  {
    ObligationsHolder obligationHolder = decision.getObligationsHolder();
    // Starts as indeterminate so that any exit through an exception leaves that effect on the
    // decision.
    decision.effect = "indeterminate";
    ARME arme = ARME.getInstance();
    AccessElement ae = context.getAccessElement();
    ApplicationPolicy appPolicy;
    try
    {
      appPolicy = arme.getApplicationPolicyInternal(ae.getApplication(), context);
    }
    catch (ArmeRuntimeException ex)
    {
      // A missing application is not reported as an error: the request is simply not applicable,
      // and no timeout, response or debug output is produced.
      addDecisionReason(context.contextHandler, "application_not_found");
      decision.effect = "notapplicable";

      return;
    }
    // An out-of-sync policy is still evaluated. Every later reason is guarded by the same check,
    // so for such a policy the context handler carries only policy_out_of_sync.
    if (appPolicy.isOutOfSync())
    {
      addDecisionReason(context.contextHandler, "policy_out_of_sync");
    }
    DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
    // Marking the debug store as an access call makes queryRoles, when it runs for role
    // computation, skip its own log print, so the store is printed once at the end of this method.
    if (debugStore != null)
    {
      debugStore.setIsAccessAllowedCall(true);
    }
    EvalSession evalSession;

    try
    {
      LongHolder timeout = new LongHolder();
      // Role computation may run queryRoles, which can throw CredvarException; that is caught
      // below and rethrown unchanged.
      javax.security.auth.Subject armeSubject = getClonedSubjectWithRoles(strObjectName, ae, context,
                                                                          inputAttributes, timeout,
                                                                          strSession);

      ResourceTypeEntry resType = getResourceType(appPolicy, context);
      ResourceEntry runtimeResource = getResource(appPolicy, context);
      // Each request gets its own EvalSession, handed decision.evaluationList and the decision's
      // obligations holder, with the computed Subject and resource type attached right after.
      evalSession = new EvalSession(null, inputAttributes, decision.evaluationList, runtimeResource,
                                    strObjectName, null, context, obligationHolder);
      evalSession.setArmeSubject(armeSubject);
      evalSession.setResourceTypeEntry(resType);
      Set<String> privileges = new HashSet<String>();
      privileges.add(ae.getPrivilege());
      // Request details and whether the resource exists in the store are recorded only for
      // debugging. PolicyMatchInfo is initialized only in that case, but the finally block clears
      // it on every path.
      if (debugStore != null)
      {
        debugStore.setRequestParameters(new DebugUserInfo(context
                                                            .subject
                                                            .getPrincipals()),
                                        ae.getApplication(), ae.getPrivilege(),
                                        ae.getResource(), ae.getResourceType());
        debugStore.setResourceLocated(isResourcePresent(appPolicy, context));
        PolicyMatchInfo.initializePolicyMatchInfoInstance();
      }

      if (useOldAuthzEval)
      {
          // Old path: the application policy selects the candidate policies for the Subject,
          // resource and single privilege, and authEvalWorker combines them deny-first.
          List<RuntimePolicy> policies =
            appPolicy.getPolicies(armeSubject, runtimeResource, privileges,
                                  context.contextHandler,
                                  context.getSubjectAttributes(),
                                  context.getResourceAttributes(),
                                  context.getActionAttributes(),
                                  context.getEnvironmentAttributes());

          //populating debugAtzPolicy object
          if (debugStore != null)
          {
            debugStore.populateAtzPolicies(policies);
          }
          TruthValue truthValue =
              authEvalWorker(policies, evalSession, ae.getResource(), ae.getPrivilege(),
                             context, faf);
          // TV_UNKNOWN from authEvalWorker, meaning no deny and no grant applied, becomes
          // notapplicable.
          if (truthValue.equals(TruthValue.TV_TRUE))
          {
            decision.effect = "permit";
            if (!appPolicy.isOutOfSync())
            {
              addDecisionReason(context.contextHandler, "grant_policy_found");
            }
          }
          else if (truthValue.equals(TruthValue.TV_FALSE))
          {
            decision.effect = "deny";
            if (!appPolicy.isOutOfSync())
            {
              addDecisionReason(context.contextHandler, "deny_policy_found");
            }
          }
          else
          {
            decision.effect = "notapplicable";
            if (!appPolicy.isOutOfSync())
            {
              addDecisionReason(context.contextHandler, "no_applicable_policy");
            }
          }
      }
      else
      {
          String priv = ae.getPrivilege();
          // New path: the combined result of the top policy set decides; obligations and advice
          // are already copied into the session when evaluate returns.
          EvaluationResult result = evaluate(evalSession, ae.getResource(), priv, appPolicy, context, faf);

          // A missing attribute only surfaces when it left the result undecided. If some rule
          // still produced PERMIT or DENY the recorded CredvarException is ignored; otherwise the
          // first one recorded is thrown to the caller.
          if(!evalSession.getMissingAttributeExceptions().isEmpty()
             && result != PERMIT && result != DENY)
          {
              throw (CredvarException)evalSession.getMissingAttributeExceptions().get(0); 
          }

          if(result == PERMIT)
          {
              decision.effect = "permit";
              if (!appPolicy.isOutOfSync())
              {
                addDecisionReason(context.contextHandler, "grant_policy_found");
              }
          }
          else if(result == DENY)
          {
              decision.effect = "deny";
              if (!appPolicy.isOutOfSync())
              {
                addDecisionReason(context.contextHandler, "deny_policy_found");
              }
          }
          else if(result == NOT_APPLICABLE)
          {
              decision.effect = "notapplicable";
              if (!appPolicy.isOutOfSync())
              {
                addDecisionReason(context.contextHandler, "no_applicable_policy");
              }
          }
          else
          {
              // INDETERMINATE, or any other value, keeps the effect indeterminate and adds no
              // decision reason.
              decision.effect = "indeterminate";
          }
      }
    }
    catch (UnknownResourceException e)
    {
      // Store lookups that fail with an unknown resource or a policy store error are both reported
      // to the caller as an undefined resource, with only the message carried over.
      if (LOGGER.isLoggable(Level.FINE))
      {
          LOGGER.fine("queryAccess: The given resource cannot be found: " + e.toString());
      }
      if (!appPolicy.isOutOfSync())
      {
        addDecisionReason(context.contextHandler, "no_applicable_policy");
      }
      throw new ResourceUndefinedException(e.getMessage());
    }
    catch (PolicyStoreException e)
    {
      if (LOGGER.isLoggable(Level.FINE))
      {
          LOGGER.fine("queryAccess: policy store exception: \n" + e.toString());
      }
      if (!appPolicy.isOutOfSync())
      {
        addDecisionReason(context.contextHandler, "no_applicable_policy");
      }
      throw new ResourceUndefinedException(e.getMessage());
    }
    catch (CredvarException | EvalFuncInnerException ce)
    {
        // Missing attributes and errors raised inside condition functions are rethrown as they are
        // rather than wrapped, keeping their type for the caller.
        if (!appPolicy.isOutOfSync())
        {
          addDecisionReason(context.contextHandler, "exception");
        }
        throw ce;
    }
    catch (Exception e)
    {
      // Anything else, including runtime exceptions such as a policy without rules, is wrapped in
      // ArmeRuntimeException with the original as cause.
      if (LOGGER.isLoggable(Level.FINE))
      {
          LOGGER.log(Level.FINE, "queryAccess: Generic exception: \n" + e.toString(), e);
      }
      if (!appPolicy.isOutOfSync())
      {
        addDecisionReason(context.contextHandler, "exception");
      }
      ArmeRuntimeException are = new ArmeRuntimeException(e.getMessage());
      are.initCause(e);
      throw are;
    }
    finally
    {
      // The PolicyMatchInfo instance is cleared on every path, including the exception exits
      // above.
      PolicyMatchInfo.clearPolicyMatchInfoInstance();
    }
    // evalSession is always assigned at this point, since every path that fails before assigning
    // it leaves by an exception. getTimeOut replaces a session timeout of -1 with the decision
    // cache TTL when that is greater.
    decision.timeOut = getTimeOut(arme, evalSession);
    updateResultInformation(context.contextHandler, decision);
    DebugStoreUtil.printToLogFile(debugStore);
  }

  /**
   * Publishes the effect string under the decision key in a response appended to the collector
   * found in the handler. The response's own result is always PERMIT, so the decision travels only
   * in that context element; without a handler or collector nothing is sent.
   */
  private void updateResultInformation(ContextHandler handler, Decision decision)
    throws ArmeRuntimeException
  {
    if (handler != null)
    {
      AccessResponseCollector collector =
        (AccessResponseCollector) handler.getValue("com.bea.security.spi.AccessResponseCollector");
      if (collector != null)
      {
        ContextHandlerImpl responseContext = new ContextHandlerImpl(false);
        responseContext.addElement(new ContextElement("oracle.security.jps.pdp.xacml3.decision", decision.effect));
        ContextHandler[] responseContextArray = { responseContext };
        SimpleAccessResponse accessResponse=new SimpleAccessResponse(null,
          weblogic.security.spi.Result.PERMIT, responseContextArray);
        collector.appendAccessResponse(accessResponse);
      }
    }
  }


    /**
     * Runs policy-set evaluation for one resource and action. The target matcher picks the top
     * policy set for the session; a fresh EvaluationState named after it is stored on the context
     * so every nested method reads the same state through getTopEvaluationState. Obligations and
     * advice are copied into the session, and the session timeout set, only for a final PERMIT or
     * DENY.
     */
    private EvaluationResult evaluate(EvalSession evalSession, String resourceName, String action, ApplicationPolicy appPolicy,
                                      ExtendedContext context, boolean faf) {

        ApplicationTargetMatcher targetMatcher = appPolicy.getApplicationTargetMatcher();

        RuntimePolicySet defaultSet = targetMatcher.getApplicablePolicySet(evalSession);
        String defaultName = defaultSet.getName();
        EvaluationState evalState = null;
        // Only a default set is handed to the session; a non-default top set is evaluated without
        // being registered there.
        if (defaultSet.isDefaultPolicySet())
        {
          evalSession.setDefaultRuntimePolicySet(defaultSet);
        }
        evalState = new EvaluationState(defaultName);
        // Must precede evaluateRuntimePolicySet, which reads this state back from the context
        // rather than receiving it as an argument.
        context.setTopEvaluationState(evalState);
        PolicySetState setState = evalState.createPolicySetEvaluationState(defaultName);

        EvaluationResult result = evaluateRuntimePolicySet(appPolicy, defaultSet, evalSession, resourceName, action, context, faf, setState);
        evalState.setEvaluationComplete(result);

        if (result == EvaluationResult.PERMIT ||
            result == EvaluationResult.DENY)
        {
            // Shared across the whole recursive walk so each set, policy and rule contributes its
            // obligations at most once, even when reached through several parent sets.
            Set<String> processedArtifacts = new HashSet<String>();
            processObligationsAndAdvices(appPolicy, evalSession, context, defaultSet, 
                                         evalState, result, processedArtifacts);
            evalSession.setTimeout();
        }
        return result;
    }


    /**
     * Returns the Subject that evaluation should see, with application roles added. The original
     * Subject is returned untouched when the handler asks that roles not be computed, or when the
     * application has no role policies and the Subject already carries one of this application's
     * roles other than authenticated or anonymous. Otherwise roles come, in order of preference,
     * from a container-supplied list in the handler, from the caching credentials when there are
     * no role policies, or from queryRoles.
     */
    private javax.security.auth.Subject getClonedSubjectWithRoles(String resourceName,
                                                                  AccessElement ae,
                                                                  ExtendedContext context,
                                                                  AttributeSet inputAttributes,
                                                                  LongHolder timeout,
                                                                  String strSession)
        throws BaseException, AttributeException, ArmeRuntimeException, NotReadyException,
               NotFoundException, ArmeBoolEvalInternalException,
               ResourceUndefinedException, CredvarException
    {
        ARME arme = ARME.getInstance();
        // Resolves the application policy again, so this also throws when the application cannot
        // be found.
        ApplicationPolicy appPolicy = arme.getApplicationPolicyInternal(ae.getApplication(), context);
        boolean dynamicRolesPresent =
            appPolicy.getRuntimeApplicationRoleManager().rolePoliciesPresent();
        if (context.contextHandler != null) {
            // Any non-null value disables role computation, including Boolean.FALSE.
            Object rolesMustNotBeCalculated = context.contextHandler.getValue("oracle.security.jps.env.do_not_compute_roles");
            if (null != rolesMustNotBeCalculated) {
                return context.subject;
            }
        }
        Set<Principal> principals = context.subject.getPrincipals();
        if (!dynamicRolesPresent)
        {
            for (Principal principal: principals)
            {
                if (principal instanceof JpsApplicationRole)
                {
                  if (principal instanceof JpsAuthenticatedRole ||
                      principal instanceof JpsAnonymousRole)
                  {
                    continue;
                  }
                  // The application id comparison ignores case, so a role whose app id is "APP1"
                  // counts for application "app1".
                  if (appPolicy.getName().equalsIgnoreCase(((JpsApplicationRole) principal).getAppID()))
                  {
                      return context.subject;
                  }
                }
            }
        }

        ArrayList container_roleList = null;
        CachingCredentialsImpl credentialsImpl = context.getCachingCredentials();

        Collection<JpsApplicationRole> roleSet;
        // Any failure reading the container list, including a missing context handler, is treated
        // as having no list.
        try
        {
            container_roleList = (java.util.ArrayList) context.contextHandler.getValue("oracle.security.oes.authorization.container_rolelist");
        }
        catch (Exception e)
        {
            container_roleList = null;
        }

        if (container_roleList != null)
        {
            DebugStore ds = context.getDebugStore();
            ArrayList<JpsApplicationRole> rolesArrayList = new ArrayList<JpsApplicationRole>();
            // Each element must be a JpsApplicationRole; another type fails the cast and the
            // exception propagates. Every role in the list is also logged to the debug store as
            // granted.
            for (Object role : container_roleList)
            {
              rolesArrayList.add((JpsApplicationRole) role);
              if (ds != null)
              {
                ds.addGrantedRole(JpsCommonUtil.getApplicationRoleName((JpsApplicationRole) role));
              }
            }
            roleSet = rolesArrayList;
        }
        else
        {
            // Cached role lookups are used only when there are no role policies; with role
            // policies, or without caching credentials, roles are evaluated fresh through
            // queryRoles into a new list.
            if (dynamicRolesPresent == false && credentialsImpl != null)
            {
                roleSet = credentialsImpl._queryRoles(resourceName, ae.getAllInAttributes(), null, context);
            }
            else
            {
                ArrayList<JpsApplicationRole> rolesArrayList = new ArrayList<JpsApplicationRole>();
                queryRoles(strSession, resourceName, inputAttributes, rolesArrayList, timeout, context);
                roleSet = rolesArrayList;
            }
        }
        javax.security.auth.Subject armeSubject =
            cloneAuthenticatedSubject(context.subject, roleSet, dynamicRolesPresent);
        return armeSubject;
    }

    /**
     * Builds a new writable Subject from the original's principals plus the computed roles,
     * keeping its public and private credentials. When role policies exist, every ApplicationRole
     * already held is dropped first so only freshly computed roles remain; otherwise held roles
     * are kept and the computed ones added, the set discarding duplicates.
     */
    private javax.security.auth.Subject cloneAuthenticatedSubject(javax.security.auth.Subject originalSubject,
                                                                  Collection<JpsApplicationRole> jpsRoles,
                                                                  boolean dynamicRolesPresent)
    {
      boolean readOnly = false;
      Set<Principal> computedPrincipals = new HashSet<Principal>();
      Set<Principal> principals = originalSubject.getPrincipals();
      Set<Object> pubCredentials = originalSubject.getPublicCredentials();
      Set<Object> privateCredentials = originalSubject.getPrivateCredentials();
      if (dynamicRolesPresent)
      {
        for (Principal p: principals)
        {
          if (p instanceof ApplicationRole)
          {
            continue;
          }
          computedPrincipals.add(p);
        }
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, AuthorizationServer.class.getName(), "q",
                      "removed (dynamic) app roles previously set in principals. New Computed Principals: {0}, Original Principals: {1}",
                      new Object[]{computedPrincipals, principals});
        }
      }
      else
      {
        computedPrincipals.addAll(principals);
      }
      computedPrincipals.addAll(jpsRoles);
      
      if (dynamicRolesPresent)
      {
        // Mark in the public credentials that dynamic roles are present.
        Set<Object> newPubCredentials = new HashSet<Object>();
        // The marker goes into a fresh set, so the original Subject's public credential set is not
        // modified.
        newPubCredentials.add(DYNAMIC_ROLES_PRESENT);
        newPubCredentials.addAll(pubCredentials);
        pubCredentials = newPubCredentials;
      }
      javax.security.auth.Subject armeSubject =
          new javax.security.auth.Subject(readOnly, computedPrincipals,
                                          pubCredentials, privateCredentials);
      return armeSubject;
    }

    /**
     * Old-path combination of a flat policy list. Policies are split by the effect of their first
     * rule; deny policies are evaluated first and any that applies gives TV_FALSE without
     * evaluating grants. Otherwise a grant that applies gives TV_TRUE and everything else
     * TV_UNKNOWN. For example two deny policies that do not apply and one grant that applies give
     * TV_TRUE; with no grant applying the answer is TV_UNKNOWN, never TV_FALSE.
     */
    private TruthValue authEvalWorker(List<RuntimePolicy> policies,
                                      EvalSession evalSession, String resourceName,
                                      String privilege, ExtendedContext context, boolean faf) throws
        EvalFuncInnerException, ArmeRuntimeException,
        BadParameterException, CredvarException, NotReadyException,
        ArmeBoolEvalInternalException, RuntimeException {

        List<RuntimePolicy> denyPolicies = new ArrayList<RuntimePolicy>(3);
        List<RuntimePolicy> grantPolicies = new ArrayList<RuntimePolicy>(3);
        sortPoliciesOnEffect(policies, denyPolicies, grantPolicies);

        // Always true here, so every applying policy may append its returned data to the session's
        // results.
        boolean appendReturnAttributes = true;

        // PHASE1: evaluate the DENY policies
        TruthValue truthValue =
            evaluateRuleArray(denyPolicies, evalSession, appendReturnAttributes, resourceName,
                              privilege, context, faf);
        if (truthValue.equals(TruthValue.TV_TRUE))
        {
            // a DENY policy applies
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, thisClass, "authEvalWorker", "authEvalWorker: evalute with user/group or roles return DENY or UNKNOWN");
            }
            return TruthValue.TV_FALSE;
        }

        // PHASE2: evaluate the GRANT policies
        truthValue = evaluateRuleArray(grantPolicies, evalSession, appendReturnAttributes, resourceName,
                                       privilege, context, faf);
        if (truthValue != TruthValue.TV_TRUE)
        {
            truthValue = TruthValue.TV_UNKNOWN;
        }

        return truthValue;
    }

    /**
     * Evaluates a plain list of policies under one combining algorithm, with the same per-member
     * reuse, completion and early-stop rules as evaluateRuntimePolicySet but without target
     * matching, nested sets or set obligations. Results are read from and written to the top
     * EvaluationState on the context, so evaluate must have stored it first.
     */
    private EvaluationResult evaluateRuntimePolicies(ApplicationPolicy appPolicy, List<RuntimePolicy> policies, 
                                                     EvalSession evalSession, String resourceName, String privilege,
                                                     ExtendedContext context, boolean faf, String combiningAlg,
                                                     String setName, PolicySetState setState)
    {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicies", "Evaluating set of policies with combiner : "+combiningAlg);
        }

        // The algorithm name must be registered in init; an unknown name makes alg null and the
        // frequency lookup on the next line throws.
        CombiningAlgorithmExecutor combiner = policyCombiners.get(combiningAlg);
        CombiningAlgorithmEntry alg = combiningAlgs.get(combiningAlg);
        FREQUENCY frequency = alg.getExecutionFrequency();

        int size = policies == null ? 0 : policies.size();

        EvaluationState evalState = context.getTopEvaluationState();
        boolean combiningAlgDone = false;
        EvaluationResult setResult =  EvaluationResult.NOT_EVALUATED;

        int i = 0;
        for (RuntimePolicy policy : policies)
        {
            String polName = policy.getName();
            
            // A policy already evaluated earlier in this request, for instance as a member of
            // another set, is not evaluated again; its stored result is reused and only linked to
            // this set.
            EvaluationResult policyResult = evalState.getResultForPolicy(polName);
            if (policyResult != EvaluationResult.NOT_EVALUATED)
            {
                setState.addEvaluatedPolicy(polName);
            }
            else
            {
                PolicyState policyState = evalState.createPolicyEvaluationState(polName);

                policyResult = evaluateRuntimePolicy(appPolicy, policy, evalSession, resourceName, privilege, context, policyState, faf);
                setState.setPolicyEvaluationResult(polName, policyResult, policyState);
            }

            // Marking completion at the last member lets an after-every-evaluation combiner see
            // the set as finished. With three members the combiner runs after members one, two and
            // three, and only the third call finds the set complete.
            i++;
            if (i == size)
            {
                evalState.setPolicySetEvaluationComplete(setName);
            }

            // The combiner may mark the set complete before the last member, which stops the loop
            // unless faf is true. With faf true the remaining members are still evaluated and
            // recorded, but the combiner is not called again.
            if (frequency == FREQUENCY.AFTER_EVERY_EVALUATION && !combiningAlgDone)
            {
                try
                {
                    setResult = combiner.combineSetMember(combiningAlg, setName, polName, null, evalState);
                }
                catch (PolicyStoreException ex)
                {
                    // A failed combine turns this member's stored result into INDETERMINATE; the
                    // set result keeps whatever the last successful combine returned.
                    policyResult = EvaluationResult.INDETERMINATE;
                    evalState.changePolicyEvaluationResult(polName, policyResult);
                }
                combiningAlgDone = evalState.isPolicySetEvaluationComplete(setName);
            }

            if (combiningAlgDone && !faf)
            {
                break;
            }
        }

        // Algorithms that run once combine all recorded member results here; the member name is
        // null because no single member triggered the call.
        if (frequency == FREQUENCY.AFTER_ALL_EVALUATIONS)
        {
            try
            {
                setResult = combiner.combineSetMember(combiningAlg, setName, null, null, evalState);
            }
            catch (CombiningAlgorithmException ex)
            {
                setResult = EvaluationResult.INDETERMINATE;
            }
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicies", "Evaluation for set of policies complete with result : "+setResult);
        }
        return setResult;
    }

    /**
     * Evaluates one policy set and, recursively, its member policies and sets, returning the
     * combined result. A non-default set must first match its target: no match gives
     * NOT_APPLICABLE, and a missing or indeterminate target result gives INDETERMINATE. Member
     * results go into the shared EvaluationState and into setState; a combined PERMIT or DENY is
     * then checked against the set's own obligations and advice and downgraded to INDETERMINATE if
     * they fail.
     */
    private EvaluationResult evaluateRuntimePolicySet(ApplicationPolicy appPolicy, RuntimePolicySet set, 
                                                      EvalSession evalSession, String resourceName, String privilege,
                                                      ExtendedContext context, boolean faf, PolicySetState setState)
    {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicySet", "Evaluating set of policies with combiner : "+set.getName());
        }

        String setName = set.getName();

        XACMLResult xtresult = XACMLResult.MATCH;
        // The default set is treated as matching without consulting the target matcher.
        if (!set.isDefaultPolicySet())
        {
            ApplicationTargetMatcher targetMatcher = appPolicy.getApplicationTargetMatcher();
            TargetResult tresult = targetMatcher.matchTargetForPolicySet(evalSession, setName);
            if (tresult == null)
            {
                xtresult = XACMLResult.INDETERMINATE;
            }
            else
            { 
                xtresult = tresult.getTargetResultForPolicyEntity(setName);
            }
        }
        if (xtresult == XACMLResult.NO_MATCH)
        {
           return EvaluationResult.NOT_APPLICABLE;
        }
        else if(xtresult != XACMLResult.MATCH)
        {
            return EvaluationResult.INDETERMINATE;
        }


        String combiningAlg = set.getCombiningAlgorithm();

        CombiningAlgorithmExecutor combiner = policyCombiners.get(combiningAlg);
        CombiningAlgorithmEntry alg = combiningAlgs.get(combiningAlg);
        FREQUENCY frequency = alg.getExecutionFrequency();

        List<PolicySetMember> members = set.getMembers();

        int size = members == null ? 0 : members.size();

        // Checked after the target match, so an empty set that does not match still reports
        // NOT_APPLICABLE, while an empty matching set is INDETERMINATE.
        if (size < 1)
        {
            return EvaluationResult.INDETERMINATE;
        }

        DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
        if (debugStore != null)
        {
            // In effect any non-default set, or a default set that names a combining algorithm, is
            // added to the debug output.
            if (!set.isDefaultPolicySet() ||
                (set.isDefaultPolicySet() &&
                 set.getCombiningAlgorithm() != null))
            {
              List<RuntimePolicySet> list =new ArrayList<RuntimePolicySet>();
              list.add(set);
              debugStore.populatePolicySets(list);
            }
        }

        EvaluationState evalState = context.getTopEvaluationState();
        boolean combiningAlgDone = false;
        EvaluationResult setResult =  EvaluationResult.NOT_EVALUATED;

        int i = 0;
        PolicySetManager setManager = appPolicy.getRuntimePolicySetManager();
        PolicyManager policyManager = appPolicy.getRuntimePolicyManager();
        for (PolicySetMember member : members)
        {
            String memberName = member.getReference();
            PolicySetMemberType memberType = member.getType();
            
            EvaluationResult memberResult = null;
            if (memberType == PolicySetMemberType.POLICY)
            {
                memberResult = evalState.getResultForPolicy(memberName);
            }
            else
            {
                memberResult = evalState.getResultForPolicySet(memberName);
            }
            // A member already evaluated earlier in this request is reused and only recorded as a
            // member of this set.
            if (memberResult != EvaluationResult.NOT_EVALUATED)
            {
                if (memberType == PolicySetMemberType.POLICY)
                {
                  setState.addEvaluatedPolicy(memberName);
                }
                else
                {
                  setState.addEvaluatedPolicySet(memberName);
                }
            }
            else
            {
                if (memberType == PolicySetMemberType.POLICY)
                {
                    RuntimePolicy policy = null;
                    try
                    {
                        // A store error while fetching is only logged; the policy stays null and
                        // the member counts as INDETERMINATE.
                        policy = policyManager.getPolicy(memberName);
                    }
                    catch (PolicyStoreException ex)
                    {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicySet", "Exception when getting policy "+member
                                        +", message is: "+ex.getMessage());
                        }
                    }
                    // The state is created even when the policy cannot be loaded, so the
                    // INDETERMINATE result is stored together with a state object.
                    PolicyState memberState = evalState.createPolicyEvaluationState(memberName);
                    if (policy == null)
                    {
                        memberResult = EvaluationResult.INDETERMINATE;
                    }
                    else
                    {
                        memberResult = evaluateRuntimePolicy(appPolicy, policy, evalSession, 
                                                             resourceName, privilege, context, 
                                                             memberState, faf);
                    }
                    setState.setPolicyEvaluationResult(memberName, memberResult, memberState);
                }
                else
                {
                    PolicySetState memberState;
                    // A set already under evaluation further up the recursion forms a reference
                    // cycle; it gets INDETERMINATE instead of being entered again, which would
                    // recurse without end. For example if set A contains set B and B contains A,
                    // evaluating B reaches A while A is still open.
                    if (evalState.isPolicySetUnderEvaluation(memberName))
                    {
                        memberResult = EvaluationResult.INDETERMINATE;
                        memberState = evalState.createPolicySetEvaluationState(memberName);
                    }
                    else
                    {
                        RuntimePolicySet memberSet = null;
                        // A null result means the store does not know the set, which also yields
                        // INDETERMINATE.
                        memberSet = setManager.getPolicySet(memberName);
                        memberState = evalState.createPolicySetEvaluationState(memberName);
                        if (memberSet == null)
                        {
                            memberResult = EvaluationResult.INDETERMINATE;
                        }
                        else
                        {
                            memberResult = evaluateRuntimePolicySet(appPolicy, memberSet, evalSession,
                                                                    resourceName, privilege, context, faf, memberState);
                        }
                    }
                    setState.setPolicySetEvaluationResult(memberName, memberResult, memberState);
                }
            }
            // Members are added to the debug output even when their result was reused.
            if (debugStore != null && !set.isDefaultPolicySet())
            {
                debugStore.addPolicySetMember(set, member);
            }

            i++;
            if (i == size)
            {
                evalState.setPolicySetEvaluationComplete(setName);
            }

            if (frequency == FREQUENCY.AFTER_EVERY_EVALUATION && !combiningAlgDone)
            {
                try
                {
                    setResult = combiner.combineSetMember(combiningAlg, setName, memberName, null, evalState);
                }
                catch (PolicyStoreException ex)
                {
                    memberResult = EvaluationResult.INDETERMINATE;
                    evalState.changePolicyEvaluationResult(memberName, memberResult);
                }
                combiningAlgDone = evalState.isPolicySetEvaluationComplete(setName);
            }

            if (combiningAlgDone && !faf)
            {
                break;
            }

        }

        if (frequency == FREQUENCY.AFTER_ALL_EVALUATIONS)
        {
            try
            {
                setResult = combiner.combineSetMember(combiningAlg, setName, null, null, evalState);
            }
            catch (CombiningAlgorithmException ex)
            {
                setResult = EvaluationResult.INDETERMINATE;
            }
        }

        if (setResult == EvaluationResult.PERMIT ||
            setResult == EvaluationResult.DENY)
        {
            // Runs after combining, so the set's obligations are evaluated only when the set as a
            // whole decided. A failure there turns the set result into INDETERMINATE, which is
            // what the parent set records for this member.
            boolean hasError = evaluateObligationsAndAdvice(appPolicy, evalSession, context, 
                                                            set, evalState, setResult, setName, POLICY_SET_OBJECT); 
            // Any exception will cause set result to be indeterminate
            if (hasError)
            {
                setResult = EvaluationResult.INDETERMINATE;
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicySet", "Evaluation for set of policies complete with result : "+setResult);
        }
        // Only sets added to the debug store above have an entry, so the lookup can be null.
        if (debugStore != null)
        {
            if (debugStore.getDebugPolicySet(set.getName()) != null)
            {
                debugStore.getDebugPolicySet(set.getName()).setPolicySetEvalResult(setResult);
            }
        }

        return setResult;
    }

    /**
     * Evaluates one policy's rules in their stored order and combines the rule results. The policy
     * becomes the session's current policy first. In policy-set mode the policy's target must
     * match; in the old mode that check is skipped. A policy without rules raises
     * IllegalArgumentException, which propagates out of the evaluation. A combined PERMIT or DENY
     * is checked against the policy's obligations and advice and becomes INDETERMINATE on failure.
     */
    private EvaluationResult evaluateRuntimePolicy(ApplicationPolicy appPolicy, RuntimePolicy policy, 
                                                   EvalSession evalSession, String resourceName, String privilege,
                                                   ExtendedContext context, PolicyState policyState, boolean faf)
    {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicy", "evaluateRuntimePolicy(): Evaluate policy: " + policy.toString());
        }
        evalSession.setRuntimePolicy(policy);

        String polName = policy.getName();
        XACMLResult xtresult = XACMLResult.MATCH;
        if (!useOldAuthzEval)
        {
            ApplicationTargetMatcher targetMatcher = appPolicy.getApplicationTargetMatcher();
            TargetResult tresult = targetMatcher.matchTargetForPolicy(evalSession, polName);
            if (tresult == null)
            {
                xtresult = XACMLResult.INDETERMINATE;
            }
            else
            { 
                xtresult = tresult.getTargetResultForPolicyEntity(polName);
            }
            if (xtresult == XACMLResult.NO_MATCH)
            {
                return EvaluationResult.NOT_APPLICABLE;
            }
            else if(xtresult != XACMLResult.MATCH)
            {
                return EvaluationResult.INDETERMINATE;
            }
        }

        List<String> orderedRuleReferences = policy.getRuntimeRuleReferences();

        int i = 0;
        int size = orderedRuleReferences == null ? 0 : orderedRuleReferences.size();

        if (size < 1)
        {
            throw new IllegalArgumentException("Policy has no rule.");
        }

        DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
        if (debugStore != null)
        {
          List<RuntimePolicy> aList = new ArrayList<RuntimePolicy>(1);
          aList.add(policy);
          debugStore.populateAtzPolicies(aList);
        }
        DebugAtzPolicy debugAtzPolicy = null;
        if (debugStore != null)
        {
          debugAtzPolicy = debugStore.getAtzPolicy(policy);
        }

        String combiningAlgName;
        combiningAlgName = policy.getRuleCombiningAlgorithm();

        // A policy without a rule combining algorithm uses deny-overrides.
        if (combiningAlgName == null)
        {
            combiningAlgName = BuiltInCombiner.DENY_OVERRIDES.getName();
        }

        FREQUENCY frequency = combiningAlgs.get(combiningAlgName).getExecutionFrequency();

        CombiningAlgorithmExecutor combiner = ruleCombiners.get(combiningAlgName);

        EvaluationState evalState = context.getTopEvaluationState();
        boolean combiningAlgDone = false;
        EvaluationResult policyResult = EvaluationResult.NOT_EVALUATED;

        PolicyRuleManager ruleManager = appPolicy.getRuntimeRuleManager();
        for (String ruleName : orderedRuleReferences)
        {
            EvaluationResult ruleEvalResult;

            // A rule shared by several policies is evaluated once per request; later policies
            // reuse its stored result.
            ruleEvalResult = evalState.getResultForRule(ruleName);

            if (ruleEvalResult != EvaluationResult.NOT_EVALUATED)
            {
                policyState.addEvaluatedRule(ruleName);
            }
            else
            {
                RuntimeRule rule = null;
                try
                {
                    rule = ruleManager.getPolicyRule(ruleName);
                }
                catch (PolicyStoreException ex)
                {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicy", "Exception when getting rule "+ruleName
                                    +", message is: "+ex.getMessage(), ex);
                    }
                }
                // A rule the store cannot return, or whose lookup failed, counts as INDETERMINATE.
                if (rule == null)
                {
                    // the rule could not be retrieved
                    ruleEvalResult = EvaluationResult.INDETERMINATE;
                }
                else
                {
                    RuntimeRule.EffectType ruleEffect = rule.getEffect();
                    // Any effect other than DENY is treated as ALLOW.
                    RuleEffect effect = (ruleEffect == RuntimeRule.EffectType.DENY) ? RuleEffect.DENY : RuleEffect.ALLOW; 

                    // Makes this rule the session's current rule before its condition is
                    // evaluated.
                    evalSession.setCurrentRuntimeRule(rule);

                    try
                    {
                        ruleEvalResult = evaluateRuntimeRule(appPolicy, rule, evalSession, resourceName, context, policyState);
                    }
                    catch(Exception ex)
                    {
                        // Unexpected failures are recorded in policyState as a processing error
                        // together with the exception, and the loop moves on to combining and the
                        // next rule.
                        ErrorType errorType = ErrorType.PROCESSING_ERROR;
                        policyState.setRuleEvaluationResult(ruleName, effect, errorType, ex);
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicy", "Exception when evaluating rule, message is: "
                                        +ex.getMessage());
                        }
                    }
                    // Debug output marks the rule as applied only for PERMIT or DENY and copies
                    // the rule's target match records from PolicyMatchInfo.
                    if (debugAtzPolicy != null)
                    {
                        DebugPolicyRule debugRule = debugAtzPolicy.getRule(rule.getUniqueName());
                        if(ruleEvalResult == EvaluationResult.PERMIT || ruleEvalResult == EvaluationResult.DENY)
                        {
                            debugRule.setRuleEvalResult(true);
                        }
                        else
                        {
                            debugRule.setRuleEvalResult(false);
                        }
                        debugRule.populateTarget(PolicyMatchInfo.getPolicyMatchInfoInstance()
                                                               .getPolicyRuleTargetMatchRecords().get(rule.getName()));
                        debugRule.setXacmlResult(ruleEvalResult);
                        debugRule.setHasBeenEvaluated(true);
                     }

                }
            }
            i++;
            if (i == size)
            {
                evalState.setPolicyEvaluationComplete(polName);
            }

            if (frequency == FREQUENCY.AFTER_EVERY_EVALUATION && !combiningAlgDone)
            {
                try
                {
                    policyResult = combiner.combineRule(combiningAlgName, polName, ruleName, null, evalState);
                }
                catch (PolicyStoreException ex)
                {
                    // A combine failure ends the loop at once with INDETERMINATE, leaving the
                    // remaining rules unevaluated.
                    policyResult = EvaluationResult.INDETERMINATE;
                    break;
                }
                combiningAlgDone = evalState.isPolicyEvaluationComplete(polName);
            }

            // Without faf the loop stops as soon as the combiner marks the policy complete; with
            // faf every rule is evaluated.
            if (combiningAlgDone && !faf)
            {
                break;
            }

        }

        if (frequency == FREQUENCY.AFTER_ALL_EVALUATIONS)
        {
            try
            {
                policyResult = combiner.combineRule(combiningAlgName, polName, null, null, evalState);
            }
            catch (CombiningAlgorithmException ex)
            {
                policyResult = EvaluationResult.INDETERMINATE;
            }
        }
        // Obligations are evaluated only when the policy as a whole decided; a failure there makes
        // the policy INDETERMINATE for its parent set.
        if (policyResult == EvaluationResult.DENY ||
            policyResult == EvaluationResult.PERMIT)
        {
            boolean hasError = evaluateObligationsAndAdvice(appPolicy, evalSession, context, policy, 
                                                            evalState, policyResult, polName, POLICY_OBJECT); 
            // Any exception will cause policyResult to be indeterminate
            if (hasError)
            {
              policyResult = EvaluationResult.INDETERMINATE;
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimePolicy", "evaluateRuntimePolicy result: "+ policyResult);
        }
        if (debugAtzPolicy != null)
        {
          debugAtzPolicy.setXacmlResult(policyResult);
          debugStore.getAtzPolicy(policy).setHasBeenEvaluated(true);
        }

        return policyResult;
    }

    /**
     * Evaluates one rule: target, then condition, then obligations and advice. A target NO_MATCH
     * gives NOT_APPLICABLE and any other non-match INDETERMINATE; a matching rule without a
     * condition gives its effect; a true condition gives the effect and a false one
     * NOT_APPLICABLE; a missing attribute, an exception or a non-boolean value gives
     * INDETERMINATE. For example a DENY rule with a true condition gives DENY, and with a false
     * condition NOT_APPLICABLE, not PERMIT. The outcome is recorded in policyState, with error
     * type and exception when INDETERMINATE.
     */
    private EvaluationResult evaluateRuntimeRule(ApplicationPolicy appPolicy, RuntimeRule rule, 
                                                 EvalSession evalSession, String resourceName,
                                                 ExtendedContext context, PolicyState policyState)
    {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimeRule", "evaluateRuntimeRule(): Evaluate rule: "+ rule.toString());
        }

        ARME arme = ARME.getInstance();
        BoolEvaluator boolEval = arme.boolEvaluatorInstance;

        FunctionEvaluationResult condEvalResult = null;

        String ruleName = rule.getName();
        EvaluationResult ruleEvalResult;
        Exception ex = null;
        ErrorType errorType = ErrorType.PROCESSING_ERROR;
        ruleEvalResult =  EvaluationResult.NOT_EVALUATED;

        RuntimeRule.EffectType ruleEffect = rule.getEffect();
        RuleEffect effect = (ruleEffect == RuntimeRule.EffectType.DENY) ? RuleEffect.DENY : RuleEffect.ALLOW; 

        XACMLResult xtresult = XACMLResult.MATCH;
        // In the old mode no target is checked and every rule counts as matched.
        if (!useOldAuthzEval)
        {
            ApplicationTargetMatcher targetMatcher = appPolicy.getApplicationTargetMatcher();
            TargetResult tresult = targetMatcher.matchTargetForPolicyRule(evalSession, ruleName);
            if (tresult == null)
            {
                xtresult = XACMLResult.INDETERMINATE;
            }
            else
            { 
                xtresult = tresult.getTargetResultForPolicyEntity(ruleName);
            }
        }
        if (xtresult == XACMLResult.MATCH)
        {

            boolean isIndeterminate = false;

            @SuppressWarnings("unchecked")
            RuleExpressionEntry<OpssBoolean> condition = rule.getCondition();
            Expression expression = (condition == null) ? null : (Expression) condition.getExpressionComp();

            if (expression != null)
            {

                try
                {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimeRule", "Evaluating condition: for rule: " + ruleName);
                    }

                    condEvalResult = boolEval.evaluateExpression(evalSession, expression, context);

                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimeRule", "Evaluation result:" + condEvalResult +
                                    ", for rule: " + ruleName + " " + effect + " " + resourceName);
                    }
                }
                catch (CredvarException maEx)
                {
                    // The missing attribute is kept in the session; queryAccess and the privilege
                    // queries throw the first one only if the final result is neither PERMIT nor
                    // DENY.
                    ex = maEx;
                    errorType = ErrorType.MISSING_ATTRIBUTE;
                    evalSession.getMissingAttributeExceptions().add((CredvarException) ex);
                    isIndeterminate = true;
                }
                catch (Exception pex)
                {
                    ex = pex;
                    errorType = ErrorType.PROCESSING_ERROR;
                    isIndeterminate = true;
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimeRule", "Exception when evaluating rule, message is: "+ex.getMessage());
                    }
                }
            }
            else
            {
                // there is no condition, the rule is matched, return result true or false depending on rule effect
                ruleEvalResult = (effect == RuleEffect.ALLOW) ? EvaluationResult.PERMIT : EvaluationResult.DENY;
            }

            if (isIndeterminate)
            {
                ruleEvalResult = EvaluationResult.INDETERMINATE;
            }
            else
            {
                if (condEvalResult != null)
                {
                    // Only a boolean result with a value decides the rule; anything else is a
                    // processing error.
                    ValueHolder valHolder = condEvalResult.getResult();
                    if (valHolder != null && condEvalResult.isBooleanResult())
                    {
                        OpssBoolean condResult = (OpssBoolean)valHolder.getValue();
                        boolean bool = condResult.booleanValue();
                        if (bool)
                        {
                            if (effect == RuleEffect.ALLOW)
                            {
                                ruleEvalResult = EvaluationResult.PERMIT;
                            }
                            else
                            {
                                ruleEvalResult = EvaluationResult.DENY;
                            }
                        }
                        else
                        {
                            ruleEvalResult = EvaluationResult.NOT_APPLICABLE;
                        }
                    }
                    else
                    {
                        errorType = ErrorType.PROCESSING_ERROR;
                        isIndeterminate = true;
                        ruleEvalResult = EvaluationResult.INDETERMINATE;
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimeRule", "Rule condition did not evaluate to a boolean result, for rule: "+ruleName);
                        }
                    }
                }
            }
        }
        else if(xtresult == XACMLResult.NO_MATCH)
        {
            ruleEvalResult = EvaluationResult.NOT_APPLICABLE;
        }
        else
        {
            ruleEvalResult = EvaluationResult.INDETERMINATE;
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "evaluateRuntimeRule", "evaluateRuntimeRule(): Rule evaluation result: "+ ruleEvalResult);
        }

        // Obligations are evaluated only for a rule that decided; a failure there turns the rule
        // into INDETERMINATE before it is recorded.
        if (ruleEvalResult == EvaluationResult.PERMIT ||
            ruleEvalResult == EvaluationResult.DENY)
        {
            boolean hasError = evaluateObligationsAndAdvice(appPolicy, evalSession, context, rule,
                                                            context.getTopEvaluationState(), ruleEvalResult, ruleName, RULE_OBJECT); 
            // Any exception will cause ruleEvalResult to be indeterminate
            if (hasError)
            {
                ruleEvalResult = EvaluationResult.INDETERMINATE;
            }
        }
        // The data that the condition of a rule that applies reported goes to the caller, stamped
        // as boolEvaluate does (an empty result is dropped); a rule that does not apply leaves none.
        if (ruleEvalResult == EvaluationResult.PERMIT || ruleEvalResult == EvaluationResult.DENY)
        {
            EvalResultI evalResult = evalSession.getEvalResult();
            evalResult.setRuleID(ruleName);
            evalResult.setPrivilege(context.getAccessElement().getPrivilege());
            evalResult.setObject(resourceName);
            evalResult.setTruth((ruleEvalResult == EvaluationResult.PERMIT) ? TruthValue.TV_TRUE : TruthValue.TV_FALSE);
            evalSession.appendEvalResult();
        }
        else
        {
            evalSession.clearEvalResult();
        }

        // Recording happens after the obligation check, so a rule downgraded by its obligations is
        // stored as INDETERMINATE with PROCESSING_ERROR and no exception.
        if (ruleEvalResult == EvaluationResult.INDETERMINATE)
        {
            policyState.setRuleEvaluationResult(ruleName, effect, errorType, ex);
        }
        else
        {
            policyState.setRuleEvaluationResult(ruleName, effect, ruleEvalResult);
        }
        
        return ruleEvalResult;
    }

    /**
     * Evaluates the grant obligations and advice of a rule, policy or set that gave PERMIT, or the
     * deny ones for any other result, passing evalState along with the entity's name and type
     * code. Both parts are always attempted, even if the first fails. Missing attributes are added
     * to the session's list; any exception makes the method return true, which every caller turns
     * into INDETERMINATE.
     */
    private boolean evaluateObligationsAndAdvice(ApplicationPolicy appPolicy, EvalSession evalSession, ExtendedContext context,
                                                 ObligationsAdvicesHolder referee, EvaluationState evalState, 
                                                 EvaluationResult result, String refereeName, int refereeType)
    {
        boolean hasError = false;
        List<ObligationEntry> obligations = null;
        List<AdviceEntry> advices = null;

        if (result == EvaluationResult.PERMIT)
        {
            obligations = referee.getGrantObligations();
            advices = referee.getGrantAdvices();
        }
        else
        {
            obligations = referee.getDenyObligations();
            advices = referee.getDenyAdvices();
        }

        BoolEvaluator boolEval = evalSession.getObligationAndAdviceEvaluator();
        try
        {
            boolEval.processObligations(evalSession, context, evalState, result, obligations, refereeName, refereeType);
        }
        catch (Exception ex)
        {
            if (ex instanceof CredvarException)
            {
                evalSession.getMissingAttributeExceptions().add((CredvarException) ex);
            }
            hasError = true;
        }

        try
        {
            boolEval.processAdvices(evalSession, context, evalState, result, advices, refereeName, refereeType);
        }
        catch (Exception ex)
        {
            if (ex instanceof CredvarException)
            {
                evalSession.getMissingAttributeExceptions().add((CredvarException) ex);
            }
            hasError = true;
        }

        return hasError;
    }

    /**
     * After the top result is known, walks from a set down to the members that produced that
     * result and copies the obligations and advice that evalState holds for each set, policy and
     * rule into the session. Only allow members are followed for PERMIT and only deny members for
     * DENY, so members that voted the other way add nothing. processedArtifacts keys stop a set
     * reached through two parents from being copied twice.
     */
    private void processObligationsAndAdvices(ApplicationPolicy appPolicy, EvalSession evalSession, ExtendedContext context,
                                              RuntimePolicySet policySet, EvaluationState evalState, EvaluationResult result, 
                                              Set<String> processedArtifacts)
    {
        if (result != EvaluationResult.PERMIT &&
            result != EvaluationResult.DENY)
        {
            // no need to process obligation and advice
            return;
        }

        if (processedArtifacts.contains(policySet.getName()+POLICY_SET_OBJECT))
        {
            // the policy set was already processed
            return;
        }

        if (evalState == null)
        {
            return;
        }

        if (policySet == null)
        {
            return;
        }

        String setName = policySet.getName();

        ObligationsAdviceHolder obligationsHolder;

        obligationsHolder = evalState.getObligationsAdviceHolder(result, policySet.getName(), POLICY_SET_OBJECT);
        computeObligationsAdvices(evalSession, context, evalState, 
                                  setName, obligationsHolder, POLICY_SET_OBJECT);
        
        List<String> relevantMembers = null;
        if (result == EvaluationResult.PERMIT)
        {
            // Members come back encoded as the reference plus "S" for a set or "P" for a policy;
            // for example policy "p1" appears as "p1P".
            relevantMembers = evalState.getMutableAllowMembersForPolicySet(setName);
        }
        else
        {
            relevantMembers = evalState.getMutableDenyMembersForPolicySet(setName);
        }

        List<PolicySetMember> setMembers = policySet.getMembers();
        PolicySetManager setManager = appPolicy.getRuntimePolicySetManager();
        PolicyManager policyManager = appPolicy.getRuntimePolicyManager();
        for (String member : relevantMembers)
        {
            PolicySetMember policyMember = null;
            // Matches the encoded name against each member of this set; a name with no matching
            // member is skipped.
            for (PolicySetMember setMember : setMembers)
            {
                String encodeMemberName = null;
                if (setMember.getType() == PolicySetMemberType.POLICY_SET)
                {
                    encodeMemberName = setMember.getReference()+"S";
                }
                else
                {
                    encodeMemberName = setMember.getReference()+"P";
                }
                if (member.equals(encodeMemberName))
                {
                    policyMember = setMember;
                    break;
                }
            }
            if (policyMember != null)
            {
                if (policyMember.getType() == PolicySetMemberType.POLICY_SET)
                {
                    RuntimePolicySet policyMemberSet = setManager.getPolicySet(policyMember.getReference());
                    if (policyMemberSet != null)
                    {
                        processObligationsAndAdvices(appPolicy, evalSession, context, policyMemberSet, 
                                                     evalState, result, processedArtifacts);
                    }
                }
                else
                { 
                    RuntimePolicy memberPolicy = null;
                    try
                    {
                        // Policies are fetched here by DN using the member reference; a store
                        // error is logged and the policy is skipped.
                        memberPolicy = policyManager.getPolicyByDN(policyMember.getReference());
                    }
                    catch (PolicyStoreException ex)
                    {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, thisClass, "processObligationsAndAdvies", "Exception when getting policy "+
                                        policyMember.getReference()+", message is: "+ ex.getMessage());
                        }
                    }
                    if (memberPolicy != null)
                    {
                        processPolicyObligationsAndAdvices(appPolicy, evalSession, context, memberPolicy, 
                                                           evalState, result, processedArtifacts);
                    }
                } 
            }
        }

        // Added only after all members, and added even when nothing was copied.
        processedArtifacts.add(policySet.getName()+POLICY_SET_OBJECT);
        
    }

    /**
     * Copies a policy's stored obligations and advice into the session, then those of each rule
     * that gave the same result, marking the policy and its rules in processedArtifacts so each is
     * copied once per request. Rules are located by name in the policy's own rule list; a name not
     * found there is skipped.
     */
    private void processPolicyObligationsAndAdvices(ApplicationPolicy appPolicy, EvalSession evalSession,
                                                    ExtendedContext context, RuntimePolicy policy, 
                                                    EvaluationState evalState, EvaluationResult result, 
                                                    Set<String> processedArtifacts)
    {
        if (result != EvaluationResult.PERMIT &&
            result != EvaluationResult.DENY)
        {
            // no need to process obligation and advice
            return;
        }

        if (processedArtifacts.contains(policy.getName()+POLICY_OBJECT))
        {
            // the policy was already processed
            return;
        }

        if (evalState == null)
        {
            return;
        }

        if (policy == null)
        {
            return;
        }

        String policyName = policy.getName();

        // Makes this policy current in the session before its obligations are copied.
        evalSession.setRuntimePolicy(policy);

        ObligationsAdviceHolder obligationsHolder;

        obligationsHolder = evalState.getObligationsAdviceHolder(result, policyName, POLICY_OBJECT);
        computeObligationsAdvices(evalSession, context, evalState, 
                                  policyName, obligationsHolder, POLICY_OBJECT);
        
        List<String> relevantRules = null;
        if (result == EvaluationResult.PERMIT)
        {
            relevantRules = evalState.getMutableAllowResultRulesForPolicy(policyName);
        }
        else
        {
            relevantRules = evalState.getMutableDenyResultRulesForPolicy(policyName);
        }

        List<RuntimeRule> rules = policy.getRuntimeRule();
        for (String rule : relevantRules)
        {
            RuntimeRule policyRule = null;
            for (RuntimeRule rrule : rules)
            {
                if (rule.equals(rrule.getName()))
                {
                    policyRule = rrule;
                    break;
                }
            }
            if (policyRule != null && !processedArtifacts.contains(rule+RULE_OBJECT))
            {
                obligationsHolder = evalState.getObligationsAdviceHolder(result, rule, RULE_OBJECT);
                computeObligationsAdvices(evalSession, context, evalState, 
                                          rule, obligationsHolder, RULE_OBJECT);
                processedArtifacts.add(rule+RULE_OBJECT);
            }
        }

        processedArtifacts.add(policy.getName()+POLICY_OBJECT);
    }

    /**
     * Copies one holder into the session. An obligation or advice with no attributes is added once
     * with only its name; otherwise one entry per attribute assignment is added with value,
     * category and issuer. For example obligation "o" with assignments "a" and "b" produces two
     * calls. A null holder or a null attribute map adds nothing.
     */
    private void computeObligationsAdvices(EvalSession evalSession, ExtendedContext context, EvaluationState evalState,
                                           String name, ObligationsAdviceHolder holder, int objectType)
    {
        if (holder == null)
        {
            return;
        }
        Map<String, Map<String, AttributeValueHolder>> obligationMap = holder.getObligations();
        Map<String, Map<String, AttributeValueHolder>> adviceMap = holder.getAdvices();

        if (obligationMap != null)
        {
            for (String obligationName : obligationMap.keySet())
            {
                Map<String, AttributeValueHolder> attrMap = obligationMap.get(obligationName);

                if (attrMap != null)
                {
                    if (attrMap.isEmpty())
                    {
                        evalSession.putEvalObligation(obligationName, null, null, null, null, name, objectType);
                        continue;
                    }
                    for (String assignmentName : attrMap.keySet())
                    {
                        AttributeValueHolder attrHolder = attrMap.get(assignmentName);
                        evalSession.putEvalObligation(obligationName, assignmentName, 
                                                      attrHolder.getValue(), attrHolder.getCategory(), 
                                                      attrHolder.getIssuer(), name, objectType);
                    }
                }
            }
        }

        if (adviceMap != null)
        {
            for (String adviceName : adviceMap.keySet())
            {
                Map<String, AttributeValueHolder> attrMap = adviceMap.get(adviceName);

                if (attrMap != null)
                {
                    if (attrMap.isEmpty())
                    {
                        evalSession.putEvalAdvice(adviceName, null, null, null, null, name, objectType);
                        continue;
                    }
                    for (String assignmentName : attrMap.keySet())
                    {
                        AttributeValueHolder attrHolder = attrMap.get(assignmentName);
                        evalSession.putEvalAdvice(adviceName, assignmentName,
                                                  attrHolder.getValue(), attrHolder.getCategory(),
                                                  attrHolder.getIssuer(), name, objectType);
                    }
                }
            }
        }

    }

    /**
     * Splits policies by the effect of their first rule only, keeping list order. A policy whose
     * first rule slot is null joins neither list; an effect other than DENY or GRANT raises
     * ArmeRuntimeException. Each policy must have at least one rule, since get(0) on an empty list
     * throws.
     */
    private void sortPoliciesOnEffect(List<RuntimePolicy> policies,
                                      List<RuntimePolicy> denyPolicies,
                                      List<RuntimePolicy> grantPolicies)
      throws ArmeRuntimeException
    {
        if ((policies != null) && (policies.size() >= 1))
        {
            for (RuntimePolicy policy : policies)
            {
                List<RuntimeRule> rules = policy.getRuntimeRule();
                RuntimeRule rule = rules.get(0);
                if (rule != null)
                {
                    switch (rule.getEffect())
                    {
                    case DENY:
                        denyPolicies.add(policy);
                        break;
                    case GRANT:
                        grantPolicies.add(policy);
                        break;
                    default:
                        throw new ArmeRuntimeException("Unsupported rule effect " + rule.getEffect());
                    }
                }
            }
        }
    }

    /**
     * Returns the type named in the access element, or null without any store lookup when the
     * request names none. Store errors are wrapped with the original as cause.
     */
    private ResourceTypeEntry getResourceType(ApplicationPolicy applicationPolicy, ExtendedContext context)
      throws ArmeRuntimeException
    {
        AccessElement ae = context.getAccessElement();
        String resourceType = ae.getResourceType();
      try
      {
        if (resourceType == null)
        {
            return null;
        }
        return applicationPolicy.getRuntimeResourceTypeManager().getResourceType(resourceType);
      }
      catch (PolicyStoreException e)
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("queryPermission: policy store exception: \n" + e.toString());
        }
        ArmeRuntimeException armee = new ArmeRuntimeException(e.getMessage());
        armee.initCause(e);
        throw armee;
      }
    }

    /**
     * Resolves the requested resource in the store; no type or no name gives null. When the store
     * does not know the resource, strict resource-type enforcement turns this into
     * ArmeRuntimeException; otherwise a new entry with the requested name and type is built and
     * returned, and evaluation proceeds against it.
     */
    private ResourceEntry getResource(ApplicationPolicy applicationPolicy, ExtendedContext context)
      throws ArmeRuntimeException
    {
        boolean isResourceTypeEnforceModeStrict = false;
        if (context != null && context.contextHandler != null)
        {
            Object o = context.contextHandler.getValue("com.bea.security.authorization.isResourceTypeEnforcementModeStrict");
            if (o != null)
            {
              // The handler value must be a Boolean; another type fails the cast.
              isResourceTypeEnforceModeStrict = ((Boolean)o).booleanValue();
            }
        }
        AccessElement ae = context.getAccessElement();
        String resourceType = ae.getResourceType();
        String resName = ae.getResource();
        ResourceEntry res;
      try
      {
        if ((ae.getResourceType() == null) || (ae.getResource() == null))
        {
            res = null;
        }
        else
        {
            ResourceManager resourceMgr = applicationPolicy.getRuntimeResourceManager();
            res = resourceMgr.getResource(ae.getResource(), ae.getResourceType());
        }
      }
      catch (PolicyObjectNotFoundException ponfe)
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("queryPermission: policy object not found exception: \n" + ponfe);
        }
        if (isResourceTypeEnforceModeStrict)
        {
          ArmeRuntimeException armee = new ArmeRuntimeException(ponfe.getMessage());
          armee.initCause(ponfe);
          throw armee;
        }
        res = RuntimeEntryFactory.getInstance().newResourceEntry(resName,
                                                                null,
                                                                resourceType,
                                                                null);
      }
      catch (PolicyStoreException e)
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("queryPermission: policy store exception: \n" + e.toString());
        }
        ArmeRuntimeException armee = new ArmeRuntimeException(e.getMessage());
        armee.initCause(e);
        throw armee;
      }
      return res;
    }

    /**
     * Debug-only check of whether the resource exists in the store; any failure counts as not
     * present.
     */
    private boolean isResourcePresent(ApplicationPolicy applicationPolicy, ExtendedContext context)
    {
        try
        {
            AccessElement ae = context.getAccessElement();
            if ((ae.getResourceType() == null) ||
                (ae.getResource() == null))
            {
                return false;
            }
            else
            {
              ResourceManager resourceMgr =
                applicationPolicy.getRuntimeResourceManager();
              ResourceEntry resource =
                resourceMgr.getResource(ae.getResource(), ae.getResourceType(),
                                        null);
              return (resource != null);
            }
        }
        catch (Exception e)
        {
          return false;
        }
    }

    /**
     * Collects every permission the caller's policies grant or deny for the resource type and
     * permission class, combined deny-overrides, and returns them in a PermissionsWithEffect
     * through the response collector with effect "permit". The grantee pairs the code source from
     * the handler with the role-bearing Subject, or uses the code source alone when the Subject
     * has no principals. The collector must be present in the handler.
     */
    public void queryPermissions(String strSession, String strObjectName,
                                 AttributeSet inputAttributes, Decision decision,
                                 ExtendedContext context)
                          throws ArmeRuntimeException, NotFoundException,
                                 ResourceUndefinedException, BadParameterException,
                                 CredvarException, ArmeBoolEvalInternalException,
                                 NotReadyException, BaseException
    {
        decision.effect = "indeterminate";
        AccessElement ae = context.getAccessElement();

        String applicationName = ae.getApplication();
        ARME arme = ARME.getInstance();
        ApplicationPolicy applicationPolicy;

        try
        {
          applicationPolicy = arme.getApplicationPolicyInternal(applicationName, context);
        }
        catch(Exception ex)
        {
          if (LOGGER.isLoggable(Level.FINE))
          {
              LOGGER.log(Level.FINE, "Cannot obtain ApplicationPolicy object for application {0}. No application policies are added to the response.",
                         new Object[]{applicationName});
          }
          decision.effect = "notapplicable";
          return;
        }

        ResourceEntry res = getResource(applicationPolicy, context);

        CodeSource codesource = null;
        // The code source attribute must be a URL string; a malformed one is logged and reported
        // as BadParameterException.
        String codesourceAttribute = (String) context.contextHandler.getValue(Text.ASI_QUALIFIED_CODESOURCE);
        if (codesourceAttribute != null)
        {
            URL url = null;
            try
            {
                url = new URL(codesourceAttribute);
            }
            catch(MalformedURLException ex)
            {
              if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
              }
              throw new BadParameterException(ex.toString());
            }
            // No signers are attached, so the code source carries only its location.
            codesource = new CodeSource(url, (CodeSigner[]) null);
        }

        Grantee grantee;
        boolean dynamicRolesMayBePresent;
        if (context.subject.getPrincipals().size() > 0)
        {

            LongHolder lh = new LongHolder();
            javax.security.auth.Subject armeSubject =
                getClonedSubjectWithRoles(strObjectName, ae, context, inputAttributes, lh, null);
            grantee = GranteeFactory.getGrantee(codesource, armeSubject);
            dynamicRolesMayBePresent =
                applicationPolicy.getRuntimeApplicationRoleManager().rolePoliciesPresent();
        }
        else
        {
          grantee = GranteeFactory.getGrantee(codesource);
          dynamicRolesMayBePresent = false;
        }

        EvalSession evalSession = new EvalSession(null, inputAttributes, decision.evaluationList,
                                                  res, strObjectName, null, context, 
                                                  decision.getObligationsHolder());
        boolean isTypedPermission = false;
        Permission inputPermission = null;
        if (context != null && context.contextHandler != null)
        {
            Object o = context.contextHandler.getValue("com.bea.security.authorization.isResourceOrTypedPermission");
            if (o != null)
            {
              isTypedPermission = ((Boolean)o).booleanValue();
            }
            inputPermission =
              (Permission)context.contextHandler.getValue("com.bea.security.authorization.inputPermission");
        }
        List<RuntimePolicy> policies;
        try
        {
            policies = applicationPolicy.getPolicies(grantee, ae.getResourceType(), 
                                                     (String)context.contextHandler.getValue("com.bea.security.authorization.permissionClassName"),
                                                     isTypedPermission);
        }
        catch (PolicyStoreException e)
        {
          throw new ArmeRuntimeException(e.getMessage());
        }

        PermissionsWithEffect permissions = new PermissionsWithEffect(new DenyOverridesCombiner());

        // Caching starts allowed only without role policies; an evaluated policy with obligations
        // or a condition turns it off. For example a single unconditional grant policy without
        // obligations, in an application without role policies, leaves the result cacheable.
        boolean isPermShouldBeCached = !dynamicRolesMayBePresent;
        int excount = 0;
        CredvarException credException = null;
        for (RuntimePolicy policy : policies)
        {
            // A policy without a name contributes its default permission collection as grants,
            // with no condition evaluated.
            if (policy.getName() == null)
            {
                Enumeration<Permission> elements = policy.getDefaultPermissionCollection().elements();
                while (elements.hasMoreElements())
                {
                    permissions.add(elements.nextElement(), PermissionsWithEffect.Effect.Grant);
                }
            }
            else
            {
                Collection<PermissionEntry> entries = policy.getPermissionEntries();
                boolean permissionFound = false;
                // Only policies with at least one permission entry that has a class name are
                // evaluated; others add nothing.
                for (PermissionEntry entry : entries)
                {
                  if (entry.getClassName() != null)
                  {
                    permissionFound = true;
                    break;
                  }
                }
                if (permissionFound)
                {
                  evalSession.setRuntimePolicy(policy);
                  try
                  {
                    evaluatePolicy(evalSession, policy, permissions, inputPermission);
                  }
                  catch(CredvarException exception)
                  {
                    // A missing attribute skips this policy and is counted; the skipped policy
                    // does not affect caching.
                    excount++;
                    credException = exception;
                    continue;
                  }
                  if (isPermShouldBeCached)
                  {
                    RuntimeRule rule = policy.getRuntimeRule().get(0);
                    List<ObligationEntry> obligations = rule.getObligations();
                    if (obligations != null && obligations.size() > 0)
                    {
                      isPermShouldBeCached = false;
                    }
                    if (isPermShouldBeCached)
                    {
                      if (rule.getCondition() != null)
                      {
                        isPermShouldBeCached = false;
                      }
                    }
                  }
                }
            }
        }

        // Thrown only when every policy failed this way; unnamed policies never throw, so one of
        // them prevents this. With three named policies of which two miss attributes, the third's
        // permissions are returned; if all three miss, the last exception is thrown.
        if (credException != null && excount == policies.size())
        {
            throw credException;
        }
        permissions.setCacheable(isPermShouldBeCached);

        ContextElement contextElement = new ContextElement("com.bea.security.authorization.attrQueryPermissionsResult", permissions);
        ContextHandlerImpl contextHandler = new ContextHandlerImpl();
        contextHandler.addElement(contextElement);
        AccessResponse accessResponse = new SimpleAccessResponse(null, weblogic.security.spi.Result.PERMIT, new ContextHandler[] { contextHandler });
        AccessResponseCollector collector = (AccessResponseCollector) context.contextHandler.getValue("com.bea.security.spi.AccessResponseCollector");
        collector.appendAccessResponse(accessResponse);
        decision.effect = "permit";
    }

    /**
     * Evaluates the first rule's condition with its obligations; only TV_TRUE adds the policy's
     * class-named permissions to resultPermissions, as grants for a GRANT rule and denials for a
     * DENY rule. The session's collected result is cleared before every normal return, so nothing
     * accumulates from one policy to the next.
     */
    private TruthValue evaluatePolicy(EvalSession session,
                                      RuntimePolicy policy,
                                      PermissionsWithEffect resultPermissions,
                                      Permission inputPermission)
      throws ArmeRuntimeException, BadParameterException, EvalFuncInnerException,
             CredvarException, NotReadyException, ArmeBoolEvalInternalException,
             RuntimeException
    {
        ARME arme = ARME.getInstance();
        List<RuntimeRule> rules = policy.getRuntimeRule();
        RuntimeRule rule = rules.get(0);
        RuleExpressionEntry<?> condition = rule.getCondition();
        RuntimeRule.EffectType effect = rule.getEffect();
        Expression expression = (condition == null) ? null : (Expression) condition.getExpressionComp();
        List<ObligationEntry> obligations = rule.getObligations();
        ExtendedContext context = session.getExtendedContext();
        BoolEvaluator boolEval = arme.boolEvaluatorInstance;
        TruthValue truthValue = boolEval.boolEvalRecursive(session, expression, obligations, context);
        if (TruthValue.TV_TRUE.equals(truthValue))
        {

            Collection<PermissionEntry> entries = policy.getPermissionEntries();
            for (PermissionEntry entry : entries)
            {
                if (entry.getClassName() == null)
                {
                    continue;
                }
                PermissionsWithEffect.Effect permEffect;
                if (effect.equals(RuntimeRule.EffectType.GRANT))
                {
                    permEffect = PermissionsWithEffect.Effect.Grant;
                }
                else if (effect.equals(RuntimeRule.EffectType.DENY))
                {
                    permEffect = PermissionsWithEffect.Effect.Deny;
                }
                else
                {
                    throw new BadParameterException("Invalid policy effect type: " + effect);
                }
                Permission permission = entry.getPermission();
                resultPermissions.add(permission, permEffect);
            }

            // now deal with obligations
            if (obligations != null && obligations.size() > 0)
            {
                PermissionCollection policyPermissionCollection = new Permissions();
                for (PermissionEntry entry : entries)
                {
                    if (entry.getClassName() == null)
                    {
                        continue;
                    }
                    Permission permission = entry.getPermission();
                    policyPermissionCollection.add(permission);
                }

                // Obligations are attached only when the policy's own permissions imply the
                // requested permission, so a policy that grants other permissions adds no
                // obligations for this request. Without a requested permission every permission
                // is asked for, so the obligations are attached.
                boolean impliesResult = inputPermission == null || policyPermissionCollection.implies(inputPermission);

                if (impliesResult)
                {
                    // The session holds the assignments produced while evaluating this rule; each
                    // goes to the grant or deny obligation map according to the rule's effect.
                    List<SingleObligationAssignment> assignments = session.getCurrentObligationAssignments();
                    if (assignments != null)
                    {
                        for (SingleObligationAssignment assignment : assignments)
                        {
                            if (effect.equals(RuntimeRule.EffectType.GRANT))
                            {
                                addAssignmentToObligationCollector(resultPermissions.getObligations(PermissionsWithEffect.Effect.Grant),
                                                                   assignment);
                            }
                            else if (effect.equals(RuntimeRule.EffectType.DENY))
                            {
                                addAssignmentToObligationCollector(resultPermissions.getObligations(PermissionsWithEffect.Effect.Deny),
                                                                   assignment);
                            }
                            else
                            {
                                throw new BadParameterException("Invalid policy effect type: " + effect);
                            }
                        }
                    }
                }
            }
            
        }
        session.clearEvalResult();
        return truthValue;
    }

    /**
     * Groups assignments by obligation name: the first assignment for a name creates the
     * obligation, later ones add attributes to it. Entries already in the map must be
     * ObligationImpl instances for the cast to succeed.
     */
    private void addAssignmentToObligationCollector(Map<String, Obligation> obligations, SingleObligationAssignment assignment)
    {
        String obligationName = assignment.getObligationName();
        String assignmentName = assignment.getAssignmentName();
        Object assignmentValue = assignment.getValue();
        ObligationImpl obligation = (ObligationImpl) obligations.get(obligationName);
        if (obligation == null)
        {
            obligation = new ObligationImpl(obligationName);
            obligations.put(obligationName, obligation);
        }
        obligation.addAttribute(assignmentName, assignmentValue);
    }

    /**
     * Evaluates policies in order and reports whether any applies. Without faf it returns TV_TRUE
     * at the first policy whose first rule evaluates true; with faf it evaluates all of them, so
     * every applying policy appends its data and debug entry, and then returns TV_TRUE. If none
     * applies the result is TV_FALSE. Any exception, including CredvarException, ends the whole
     * evaluation and propagates.
     */
    private TruthValue evaluateRuleArray(List<RuntimePolicy> policies, EvalSession evalSession,
                                         boolean appendReturnAttributes, String resourceName,
                                         String privilege, ExtendedContext context, boolean faf) throws
        EvalFuncInnerException, ArmeRuntimeException,
        BadParameterException, CredvarException, NotReadyException,
        ArmeBoolEvalInternalException, RuntimeException
    {

        boolean missed_attribute = false;
        boolean found = false;

        for (RuntimePolicy policy : policies)
        {
            TruthValue returnValue;
          try
          {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, thisClass, "evaluateRuleArray", "evaluateRuleArray(): Evaluate policy: " + policy.toString());
            }
            // Each policy becomes the session's current policy before its rule is evaluated.
            evalSession.setRuntimePolicy(policy);
            returnValue =
                boolEvaluate(policy, evalSession, appendReturnAttributes, resourceName, privilege,
                             context);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, thisClass, "evaluateRuleArray", "evaluateRuleArray(): Evaluate result: " + returnValue.toString());
            }
            DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
            // Debug results are recorded only for policies the debug store already knows through
            // populateAtzPolicies.
            if (debugStore != null && debugStore.getAtzPolicy(policy) != null)
            {
              debugStore.getAtzPolicy(policy).setPolicyEvalResult(returnValue.equals(TruthValue.TV_TRUE));
              debugStore.getAtzPolicy(policy).setHasBeenEvaluated(true);
            }
          }
          catch (CredvarException ce)
          {
            throw ce;
          }

          if (returnValue.equals(TruthValue.TV_TRUE))
          {
              if (faf)
              {
                  found = true;
              }
              else
              {
                  return TruthValue.TV_TRUE;
              }
          }
        }

        if (found)
        {
            return TruthValue.TV_TRUE;
        }
        else if (missed_attribute)
        {
            return TruthValue.TV_UNKNOWN;
        }
        else
        {
            return TruthValue.TV_FALSE;
        }
    }

    /**
     * Evaluates a policy's first rule condition together with its obligations. On TV_TRUE the
     * session timeout is set and, when appendReturnAttributes is true and the session collected
     * data or obligations, the collected result is stamped with rule name, privilege and resource
     * and appended, marked TV_TRUE when the effect name is "grant" (case ignored) and TV_FALSE
     * otherwise. Every other outcome clears the collected result so it cannot carry over to the
     * next policy.
     */
    private TruthValue boolEvaluate(RuntimePolicy runtimePolicy, EvalSession evalSession,
                                    boolean appendReturnAttributes, String resourceName,
                                    String privilege, ExtendedContext context) throws
        EvalFuncInnerException, ArmeRuntimeException,
        BadParameterException, CredvarException, NotReadyException,
        ArmeBoolEvalInternalException, RuntimeException
    {

        TruthValue returnValue = TruthValue.TV_UNKNOWN;

        List<RuntimeRule> runtimeRules = runtimePolicy.getRuntimeRule();
        RuntimeRule runtimeRule = runtimeRules.get(0);
        String effect = runtimeRule.getEffect().name();
        RuleExpressionEntry condition = runtimeRule.getCondition();
        Expression expression = (condition == null) ? null : (Expression) condition.getExpressionComp();
        List<ObligationEntry> obligations = runtimeRule.getObligations();
        ARME arme = ARME.getInstance();
        BoolEvaluator boolEval = arme.boolEvaluatorInstance;
        returnValue = boolEval.boolEvalRecursive(evalSession, expression, obligations, context);

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "constraint evaluation result is: " + returnValue.toString());
        }
        if (returnValue.equals(TruthValue.TV_TRUE))
        {

          evalSession.setTimeout();

          if (appendReturnAttributes)
          {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "append return attributes.");
            }

            EvalResultI evalResult = evalSession.getEvalResult();

            // An applying rule that returned no data and produced no obligations adds nothing to
            // the results.
            if ((evalResult.size() <= 0) && (evalSession.getCurrentObligationSize() <= 0))
            {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "boolEvaluate(): Evaluation result size is 0.");
                }
                evalSession.clearEvalResult();
            }
            else
            {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "boolEvaluate(): Evaluation result size: " + evalResult.size());
                }
                evalResult.setRuleID(runtimeRule.getName());
                evalResult.setPrivilege(privilege);
                evalResult.setObject(resourceName);
                if (effect.equalsIgnoreCase("grant"))
                {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "Set evaluation result: true, for rule: " +
                                    runtimeRule.getName() + " " + effect + " "+ resourceName);
                    }

                    evalResult.setTruth(TruthValue.TV_TRUE);
                }
                else
                {   
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "Set evaluation result: false, for rule: " +
                                    runtimeRule.getName() + " " + effect + " "+ resourceName);
                    }

                    evalResult.setTruth(TruthValue.TV_FALSE);
                }
                evalSession.appendEvalResult();
            }
          }
          else
          {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, thisClass, "boolEvaluate", "boolEvaluate(): do not append attributes or omit results.");
            }
            evalSession.clearEvalResult();
          }
        }
        else
        {
          evalSession.clearEvalResult();
        }

        return returnValue;
    }

    private void logDebug(String message)
    {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine(message);
        }
    }

    /**
     * Uses the session timeout unless it is -1, in which case the decision cache TTL is used when
     * greater. For example session -1 with TTL 300 gives 300; session 60 gives 60 whatever the
     * TTL; session -1 with TTL -1 stays -1.
     */
    private long getTimeOut(ARME arme, EvalSession evalSession)
    {
        long decisionCacheTTL = arme.getDecisionCacheTTL();

        long returnValue = evalSession.timeout();

        if (returnValue == -1L)
        {
            if (decisionCacheTTL > returnValue)
            {
                returnValue = decisionCacheTTL;
            }
        }
        return returnValue;
    }

    /**
     * Fills the holders from the ARME app guard instance, with a fixed directory of "DEFAULT".
     * isActive is written only when the activation check throws NotReadyException, and then set to
     * false; on success or any other exception the caller's value is left as it was.
     */
    public void queryDeployment(LongHolder policy, StringHolder domain, StringHolder location,
                                StringHolder localName, StringHolder directory,
                                BooleanHolder isActive)
    {
        ARME arme = ARME.getInstance();
        AppGuardInstance ag = arme.appGuardInstance;
        policy.value = ag.getPolicyNumber();
        domain.value = ag.getDomainName();
        location.value = ag.getLocationName();
        localName.value = ag.getAppGuardName();
        directory.value = "DEFAULT";

        try
        {
            arme.checkActivation();
        }
        catch (NotReadyException e)
        {
            isActive.value = false;
        }
        catch (Exception e)
        {
            LOGGER.fine("Query deployment exception \n" + e.toString());
        }
    }

    /** enable ARME perf data collector
     * @param enable - 0 disables perf data collection, any other value enables it
     */
    public void enablePerfStatistics(int enable)
    {
      boolean statEnable = (0 != enable);
      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Activating ARME performance stastics: " + statEnable);
      }
      ArmePerformanceStats.enablePerfStats(statEnable);
      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("ARME performance statistics has been activated: " + statEnable);
      }
    }

    /** Query ARME perf statistics
     * @param attrDataOut - receives the reduced attribute performance data
     * @param funcDataOut - receives the reduced function performance data
     * @throws ArmeRuntimeException if no performance information is available
     */
    public void queryPerfStatistics(ArrayList attrDataOut, ArrayList funcDataOut) throws ArmeRuntimeException
    {
      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Retrieving ARME performance statistics...");
      }
      // When statistics are disabled the output lists are left untouched.
      if (ArmePerformanceStats.isEnabled())
      {
          ArrayList attrStats = ArmePerformanceStats.getAttrPerfStats();
          ArrayList funcStats = ArmePerformanceStats.getFuncPerfStats();
          ArrayList attrData, funcData;
          attrData = new ArrayList();
          funcData = new ArrayList();

          PerfDataReducer attrperfDataReducer = null;

          // Each input list is reduced into a local list, and the outputs are appended only after
          // both reductions finish; a missing function list therefore throws before any attribute
          // data reaches the caller.
          if (attrStats != null)
          {
            attrperfDataReducer = new PerfDataReducer(attrData);
          }
          else
          {
              throw new ArmeRuntimeException("can not find any attribute performance information");
          }
          ArmePerformanceStats perfStat;
          for(Iterator itOfattrStats = attrStats.iterator(); itOfattrStats.hasNext() ;)
          {
             perfStat = (ArmePerformanceStats)itOfattrStats.next();
             attrperfDataReducer.bracketOperator(perfStat);
          }


          PerfDataReducer funcperfDataReducer = null;

          if (funcStats != null)
          {
            funcperfDataReducer = new PerfDataReducer(funcData);
          }
          else
          {
              throw new ArmeRuntimeException("can not find any func performance information");
          }
          for(Iterator itOfFuncStats = funcStats.iterator(); itOfFuncStats.hasNext() ;)
          {
             perfStat = (ArmePerformanceStats)itOfFuncStats.next();
             funcperfDataReducer.bracketOperator(perfStat);
          }

          attrDataOut.addAll(attrData);
          funcDataOut.addAll(funcData);
      }
    }

    /**
     * Evaluates each candidate action on one resource separately and returns granted and denied
     * actions as return attributes in evalResults. Actions come from the requested-actions context
     * attribute, else the resource type's actions, else its all-action. Each action gets a fresh
     * EvalSession, and undecided actions are reported as denied. On success decision.effect is
     * always "permit" and decision.timeOut is the smallest timeout seen across the actions.
     */
    public void queryPrivileges(String strSession,
                                String priv,
                                String strObjectName,
                                AttributeSet inputAttributes,
                                Decision decision,
                                ExtendedContext context,
                                Collection evalResults)
                        throws ArmeRuntimeException, NotFoundException,
                               ResourceUndefinedException, BadParameterException,
                               CredvarException, ArmeBoolEvalInternalException,
                               NotReadyException, BaseException
    {
      List grantedPrivileges = new ArrayList();
      List deniedPrivileges = new ArrayList();
      ARME arme = ARME.getInstance();
      AccessElement ae = context.getAccessElement();

      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Query privileges for resource " + ae.getResource()
                    + ", resource type " + ae.getResourceType()
                    + ", user ");
      }
      ApplicationPolicy appPolicy = arme.getApplicationPolicyInternal(ae.getApplication(), context);

      // Starts at the largest value so the first action's timeout always replaces it; actions with
      // timeouts 300 and 60 leave 60.
      long timeout = Long.MAX_VALUE;

      try
      {
        LongHolder lh = new LongHolder();
        javax.security.auth.Subject armeSubject =
            getClonedSubjectWithRoles(strObjectName, ae, context, inputAttributes, lh, strSession);

        ResourceTypeEntry type =
          appPolicy.getRuntimeResourceTypeManager().getResourceType(ae.getResourceType());
        ResourceEntry runtimeResource =
        appPolicy.getRuntimeResourceManager().getResource(ae.getResource(), ae.getResourceType());

        List requestedPrivs =
          (List) context.getAttributeFromContext("com.bea.security.authorization.requestedActions");
        // The requested actions are recorded as a used attribute before any evaluation.
        context.addUsedAttributesIntoContext(AttributeElementFactory
          .createAttributeElement("com.bea.security.authorization.requestedActions", requestedPrivs));

        Collection<String> searchActions = null;
        if ((requestedPrivs != null) && (requestedPrivs.size() != 0))
        {
          searchActions = new HashSet<String>();
          for (Object obj : requestedPrivs)
          {
            searchActions.add((String)obj);
          }
        }
        else if (type.getActions().size() > 0)
        {
          searchActions = type.getActions();
        }
        else if (type.getAllAction() != null)
        {
          searchActions = new HashSet<String>(1);
          searchActions.add(type.getAllAction());
        }
        for (String action : searchActions)
        {
          EvalSession evalSession =
            new EvalSession(null, inputAttributes, decision.evaluationList,
                            runtimeResource, strObjectName, null, context,
                            decision.getObligationsHolder());
          evalSession.setArmeSubject(armeSubject);
          evalSession.setResourceTypeEntry(type);

          TruthValue truthValue = null;
          // The old mode selects candidate policies for this single action and combines them
          // deny-first, with faf off.
          if (useOldAuthzEval)
          {
              Set<String> privileges = new HashSet<String>();
              privileges.add(action);
              List<RuntimePolicy> policies =
                appPolicy.getPolicies(armeSubject, runtimeResource, privileges,
                                      context.contextHandler,
                                      context.getSubjectAttributes(),
                                      context.getResourceAttributes(),
                                      context.getActionAttributes(),
                                      context.getEnvironmentAttributes());
              truthValue =
                authEvalWorker(policies, evalSession, ae.getResource(), action, context, false);
          }
          else
          {
            // The session's action list is reset to just this action so policy-set evaluation
            // considers only it.
            evalSession.getActions().clear();
            evalSession.getActions().add(action);
            EvaluationResult result = evaluate(evalSession, ae.getResource(), action, appPolicy, context, false);

            // As in queryAccess, a recorded missing attribute is thrown only when this action
            // stayed undecided, which aborts the remaining actions.
            if(!evalSession.getMissingAttributeExceptions().isEmpty()
               && result != PERMIT && result != DENY)
            {
                throw (CredvarException)evalSession.getMissingAttributeExceptions().get(0); 
            }

            if(result == PERMIT)
            {
                truthValue = TruthValue.TV_TRUE;
            }
            else if(result == DENY)
            {
                truthValue = TruthValue.TV_FALSE;
            }
            else
            {
                truthValue = TruthValue.TV_UNKNOWN;
            }
          }

          if (TruthValue.TV_TRUE.equals(truthValue))
          {
            grantedPrivileges.add(action);
          }
          else if (TruthValue.TV_FALSE.equals(truthValue))
          {
            deniedPrivileges.add(action);
          }
          else if (TruthValue.TV_UNKNOWN.equals(truthValue))
          {
              // TV_UNKNOWN is mapped to DENIED
              deniedPrivileges.add(action);
          }
          else
          {
            throw new ArmeRuntimeException("Unreachable Scenario only if TruthValue has other values.");
          }

          long internalTime = getTimeOut(arme, evalSession);
          if (internalTime < timeout)
          {
              timeout = internalTime;
          }
        }
      }
      catch (PolicyStoreException e)
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("queryPrivileges: policy store exception: \n" + e.toString());
        }
        ResourceUndefinedException exception = new ResourceUndefinedException(e.getMessage());
        exception.initCause(e);
        throw exception;
      }

      decision.effect = "permit";
      decision.timeOut = timeout;
      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Query privileges result for resource " + ae.getResource()
                    + ", user ");
          LOGGER.fine("Granted privileges: " + grantedPrivileges);
          LOGGER.fine("Denied privileges: " + deniedPrivileges);
      }

      // Empty lists are not returned at all, so a caller sees no denied attribute when every
      // action was granted.
      if (grantedPrivileges.size() > 0)
      {
        appendReturnAttribute("com.bea.security.Authorization.grantedActions", grantedPrivileges, evalResults, priv, strObjectName);
      }
      if (deniedPrivileges.size() > 0)
      {
        appendReturnAttribute("com.bea.security.Authorization.deniedActions", deniedPrivileges, evalResults, priv, strObjectName);
      }
    }

    /**
     * Wraps one named value in an EvalResultImpl for the privilege and resource, with an empty
     * rule id and GRANT, and adds it to evalResultsOut when that is not null.
     */
    private void appendReturnAttribute(String attrName, Object value, Collection evalResultsOut,
                                       String priv, String resource)
             throws BadParameterException
    {
      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Append return attribute for " + attrName);
      }
      AttributeElement attr = AttributeElementFactory.createAttributeElement(attrName, value);
      List outAttrs = new ArrayList();
      outAttrs.add(attr);
      EvalResultImpl outEval = new EvalResultImpl("", priv, resource, AccessAllowed.GRANT, outAttrs);
      if (evalResultsOut != null) {
          evalResultsOut.add(outEval);
      }
    }

    /**
     * Like queryPrivileges, but for each resource getChildResources returns: the children of the
     * named resource, every resource of the type, or every resource of the application. Results
     * are maps keyed by the list [application, type, resource name] holding the granted or denied
     * actions, returned as two return attributes. When the request names no type, each child's own
     * type is looked up, and actions come from the request or else from that type.
     */
    public void queryPrivilegesOnChildResource(String strMarker,
                                               String priv,
                                               String strObjectName,
                                               AttributeSet inputAttributes,
                                               Decision decision,
                                               ExtendedContext context,
                                               Collection evalResults)
                                        throws ArmeRuntimeException, NotFoundException,
                                               ResourceUndefinedException, BadParameterException,
                                               CredvarException, ArmeBoolEvalInternalException,
                                               NotReadyException, BaseException
    {
      AccessElement ae = context.getAccessElement();
      if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("Query privileges for cliping resource " + ae.getResource()
                    + ", resource type " + ae.getResourceType()
                    + ", user ");
      }
      ARME arme = ARME.getInstance();
      ApplicationPolicy appPolicy = arme.getApplicationPolicyInternal(ae.getApplication(), context);

      long timeout = Long.MAX_VALUE;

      try
      {
        String strSession = null;
        LongHolder lh = new LongHolder();
        javax.security.auth.Subject armeSubject =
            getClonedSubjectWithRoles(strObjectName, ae, context, inputAttributes, lh, strSession);

        List requestedPrivs =
          (List) context.getAttributeFromContext("com.bea.security.authorization.requestedActions");
        context.addUsedAttributesIntoContext(AttributeElementFactory
          .createAttributeElement("com.bea.security.authorization.requestedActions", requestedPrivs));

        Collection<String> searchActions = null;
        if ((requestedPrivs != null) && (requestedPrivs.size() != 0))
        {
          searchActions = new HashSet<String>();
          for (Object obj : requestedPrivs)
          {
            searchActions.add((String)obj);
          }
        }
        List<ResourceEntry> resources =
          getChildResources(ae.getApplication(), ae.getResourceType(), ae.getResource());
        Map<List<String>, Collection<String>> grantedResourcePrivileges = new HashMap<List<String>, Collection<String>>(3);
        Map<List<String>, Collection<String>> deniedResourcePrivileges = new HashMap<List<String>, Collection<String>>(3);
	// Filled only when fine logging is on, and read only by the log output below.
	Map<List<String>, Collection<String>> unknownResourcePrivileges = new HashMap<List<String>, Collection<String>>();
        ResourceTypeEntry resType = getResourceType(appPolicy, context);

        for (ResourceEntry runtimeResource : resources)
        {
          List grantedPrivileges = new ArrayList();
          List deniedPrivileges = new ArrayList();
          Collection<String> actions = null;
          if (ae.getResourceType() == null)
          {
            resType = appPolicy.getRuntimeResourceTypeManager().getResourceType(runtimeResource.getType());
          }

          // Without requested actions each child uses its own type's actions, else that type's
          // all-action.
          if (searchActions == null)
          {
            if (resType.getActions().size() > 0)
            {
              actions = resType.getActions();
            }
            else if (resType.getAllAction() != null)
            {
              actions = new HashSet<String>(1);
              actions.add(resType.getAllAction());
            }
          }
          else
          {
            actions = searchActions;
          }
          List<String> names = new ArrayList<String>();
          names.add(appPolicy.getName());
          names.add(runtimeResource.getType());
          names.add(runtimeResource.getName());
          for (String action : actions)
          {
            EvalSession evalSession =
              new EvalSession(null, inputAttributes, decision.evaluationList,
                              runtimeResource, strObjectName, null, context,
                              decision.getObligationsHolder());
            evalSession.setArmeSubject(armeSubject);
            evalSession.setResourceTypeEntry(resType);

            TruthValue truthValue = null;
            if (useOldAuthzEval)
            {
                Set<String> privileges = new HashSet<String>();
                privileges.add(action);
                List<RuntimePolicy> policies =
                appPolicy.getPolicies(armeSubject, runtimeResource, privileges,
                                      context.contextHandler,
                                      context.getSubjectAttributes(),
                                      context.getResourceAttributes(),
                                      context.getActionAttributes(),
                                      context.getEnvironmentAttributes());
                // In the old mode a child with no candidate policies is undecided without
                // evaluation, and so reported as denied.
                if (policies.size() > 0)
                {
                  truthValue =
                    authEvalWorker(policies, evalSession, ae.getResource(), action, context, false);
                }
                else
                {
                  truthValue = TruthValue.TV_UNKNOWN;
                }
            }
            else
            {
              evalSession.getActions().clear();
              evalSession.getActions().add(action);
              // The new mode passes the child's own name as the resource being evaluated.
              EvaluationResult result = evaluate(evalSession, runtimeResource.getName(), action, appPolicy, context, false);

              if(!evalSession.getMissingAttributeExceptions().isEmpty()
                 && result != PERMIT && result != DENY)
              {
                  throw (CredvarException)evalSession.getMissingAttributeExceptions().get(0); 
              }

              if(result == PERMIT)
              {
                  truthValue = TruthValue.TV_TRUE;
              }
              else if(result == DENY)
              {
                  truthValue = TruthValue.TV_FALSE;
              }
              else
              {
                  truthValue = TruthValue.TV_UNKNOWN;
              }
            }
            if (TruthValue.TV_TRUE.equals(truthValue))
            {
              grantedPrivileges.add(action);
            }
            else if (TruthValue.TV_FALSE.equals(truthValue))
            {
              deniedPrivileges.add(action);
            }
            else if (TruthValue.TV_UNKNOWN.equals(truthValue))
            {
              // TV_UNKNOWN is mapped to DENIED
              deniedPrivileges.add(action);
	      if (LOGGER.isLoggable(Level.FINE)) {
                //add for debugging purpose
                unknownResourcePrivileges.put(names, deniedPrivileges);
	      }
            }
            else
            {
              throw new ArmeRuntimeException("Unreachable Scenario only if TruthValue has other values.");
            }

            long internalTime = getTimeOut(arme, evalSession);
            if (internalTime < timeout)
            {
              timeout = internalTime;
            }
          }

          // Both maps use the same key list for this child.
          grantedResourcePrivileges.put(names, grantedPrivileges);
          deniedResourcePrivileges.put(names, deniedPrivileges);
          if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.fine("Query privileges result for child resource " + runtimeResource.getName()
                        + ", user ");
          }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASSNAME, "queryRA", "GrantedPriv: "+ grantedResourcePrivileges.size() + ", "+ grantedResourcePrivileges);
            LOGGER.logp(Level.FINE, CLASSNAME, "queryRA", "DeniesPriv:" + deniedResourcePrivileges.size()+", " + deniedResourcePrivileges);
            LOGGER.logp(Level.FINE, CLASSNAME, "queryRA", "UnknownPriv:" + unknownResourcePrivileges.size() + ", " + unknownResourcePrivileges);
        }

        if (grantedResourcePrivileges.size() > 0)
        {
          appendReturnAttribute("com.bea.security.Authorization.grantedResourceActions", grantedResourcePrivileges, evalResults, priv, strObjectName);
        }
        if (deniedResourcePrivileges.size() > 0)
        {
          appendReturnAttribute("com.bea.security.Authorization.deniedResourceActions", deniedResourcePrivileges, evalResults, priv, strObjectName);
        }
      }
      catch (PolicyStoreException e)
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("queryPrivileges: policy store exception: \n" + e.toString());
        }
        ResourceUndefinedException exception = new ResourceUndefinedException(e.getMessage());
        exception.initCause(e);
        throw exception;
      }

      decision.effect = "permit";
      decision.timeOut = timeout;
    }

    /**
     * Answers only the query-all-child-resources request: the children go into one multi-valued
     * attribute as flat triples of application, type and name, so two children give six values in
     * that order. The decision is notapplicable, with a TV_UNKNOWN result carrying the list.
     * Without that context attribute the method returns with the decision unchanged.
     */
    public void queryResources(String strMarker, String strObjectName,
                               AttributeSet inputAttributes, String strQueryAttribute,
                               Decision decision, ExtendedContext context)
                        throws NotFoundException, ArmeRuntimeException,
                               ResourceUndefinedException, BadParameterException,
                               ArmeBoolEvalInternalException,
                               CredvarException, NotReadyException, BaseException
    {
          if (isQueryAllChildResources(context))
          {
              AttributeValue childResources = new AttributeValue(true);
              AccessElement ae = context.getAccessElement();
              List<ResourceEntry> resources =
                getChildResources(ae.getApplication(), ae.getResourceType(), ae.getResource());
              for (ResourceEntry res : resources)
              {
                childResources.addValue(ae.getApplication(), false);
                childResources.addValue(res.getType(), false);
                childResources.addValue(res.getName(), false);
              }
              EvalResultI back = new EvalResultI();
              back.appendData(ASI_ALL_CHILD_RESOURCES, childResources);
              back.setObject(strObjectName);
              back.setPrivilege(ae.getPrivilege());
              back.setTruth(TruthValue.TV_UNKNOWN);
              decision.effect = "notapplicable";
              decision.evaluationList.add(back);
              return;
          }
    }

    /**
     * No type lists every resource of the application; a type without a name lists all resources
     * of that type; both list the children of the named resource. A null application policy gives
     * an empty list, and store errors become ArmeRuntimeException carrying only the message.
     */
    private List<ResourceEntry> getChildResources(String appName, String type, String resourceName)
            throws ArmeRuntimeException, NotFoundException
    {
      ARME arme = ARME.getInstance();

      ApplicationPolicy appPolicy = arme.getApplicationPolicyInternal(appName);
      if (appPolicy != null)
      {
        try
        {
          List<ResourceEntry> resources;
          if (type == null)
          {
            resources = appPolicy.getRuntimeResourceManager().getAllResources();
          }
          else
          {
              if (resourceName == null)
              {
                resources = appPolicy.getRuntimeResourceManager().getResources(type);
              }
              else
              {
                resources = appPolicy.getRuntimeResourceManager().getAllChildResources(resourceName, type, true, null);
              }
          }
          return resources;
        }
        catch (PolicyStoreException pse)
        {
          throw new ArmeRuntimeException(pse.getMessage());
        }
      }
      return new ArrayList<ResourceEntry>(0);
    }

    /**
     * Any non-null value turns the query on, even Boolean.FALSE. The value is also recorded as a
     * used attribute, and a failure to record it aborts the query.
     */
    private boolean isQueryAllChildResources(ExtendedContext context)
      throws ArmeRuntimeException
    {
        Object value = context.getAttributeFromContext(QUERY_ALL_CHILD_RESOURCES);
        if (value != null)
        {
            try
            {
              context.addUsedAttributesIntoContext(AttributeElementFactory.createAttributeElement(QUERY_ALL_CHILD_RESOURCES, value));
            }
            catch(Exception ex)
            {
              throw new ArmeRuntimeException("Failed to record used attributes: "+ex.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Computes the application roles for the request, appends them to rolesArrayList and sets
     * timeout.value. If the application policy cannot be resolved it returns with the list and
     * timeout untouched. Without role policies the Subject's own roles for this application are
     * used, or else the role manager derives roles from users, groups and the anonymous or
     * authenticated role. With role policies, static grants are merged with the roles of each role
     * policy whose first rule condition holds, and the role manager computes the effective set
     * from granted and denied roles.
     */
    public void queryRoles(String strSession,
                           String strObjectName,
                           AttributeSet inputAttributes,
                           ArrayList<JpsApplicationRole> rolesArrayList,
                           LongHolder timeout,
                           ExtendedContext context)
                    throws NotFoundException, ArmeRuntimeException,
                           ResourceUndefinedException, BadParameterException,
                           CredvarException, ArmeBoolEvalInternalException,
                           ArmeRuntimeException, NotReadyException, BaseException
    {
      ARME arme = ARME.getInstance();
      AccessElement ae = context.getAccessElement();
      ApplicationPolicy appPolicy;
      try
      {
        appPolicy = arme.getApplicationPolicyInternal(ae.getApplication(), context);
      }
      catch(Exception ex)
      {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.log(Level.FINE, "Cannot obtain ApplicationPolicy object for application {0}. No application roles are added to the response.",
                       new Object[]{ae.getApplication()});
        }
        return;
      }

      EvalSession evalSession;

      try
      {
        ApplicationRoleManager roleMgr = appPolicy.getRuntimeApplicationRoleManager();
        boolean dynamicRolesPresent = roleMgr.rolePoliciesPresent();
        ResourceEntry runtimeResource = getResource(appPolicy, context);
        // A private Decision absorbs whatever the session collects; it is never returned.
        Decision decision = new Decision();
        evalSession = new EvalSession(null, inputAttributes, decision.evaluationList, runtimeResource,
                                      strObjectName, null, context,
                                      decision.getObligationsHolder());
        DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
        if (debugStore != null)
        {
          debugStore.setRequestParameters(new DebugUserInfo(context.subject.getPrincipals()), ae.getApplication(), ae.getPrivilege(), ae.getResource(), ae.getResourceType());
          debugStore.setResourceLocated(isResourcePresent(appPolicy, context));
          if (LOGGER.isLoggable(Level.FINE))
          {
            LOGGER.fine("Reource found: " + strObjectName);
          }
          PolicyMatchInfo.initializePolicyMatchInfoInstance();
        }
        
        // Principals are copied because processAuthenticatedAndAnonymousPrincipals removes roles
        // from the set it receives; the Subject's own set stays unchanged.
        Set<Principal> principals = new HashSet<Principal>();
        Set<Principal> currentPrincipals = context.subject.getPrincipals();
        principals.addAll(currentPrincipals);

        Set<JpsApplicationRole> appRoles = new HashSet<JpsApplicationRole>();
        List<Principal> entUsersAndGroups = new ArrayList<Principal>();
        List<JpsApplicationRole> anonymousAndAuthenticatedRoles = new ArrayList<JpsApplicationRole>(2);
        boolean appRolesPresent =
          processAuthenticatedAndAnonymousPrincipals(principals, appRoles, evalSession, entUsersAndGroups,
                                                     anonymousAndAuthenticatedRoles);
        Set<JpsApplicationRole> jpsRoles;
        if (dynamicRolesPresent == false)
        {
          if (appRolesPresent)
          {
            jpsRoles = appRoles;
          }
          else
          {
            jpsRoles = roleMgr.getAllGrantedAppRolesFromEntUsersGroupsAnonymousAuthenticatedRoles(entUsersAndGroups, anonymousAndAuthenticatedRoles);
          }
        }
        else
        { 
          // Static grants are derived from the users, groups and this application's roles already
          // held.
          Set<JpsApplicationRole> grantedRoles = roleMgr.getGrantedStaticAppRoles(entUsersAndGroups, appRoles);
          Set<JpsApplicationRole> deniedRoles = new HashSet<JpsApplicationRole>(3);
          Set<RuntimeRolePolicy> rolePolicies =
            roleMgr.getPolicies(principals, runtimeResource);
          if (debugStore != null)
          {
            debugStore.populateRolePolicies(rolePolicies);
          }
          if (rolePolicies != null)
          {
            for (RuntimeRolePolicy runtimePolicy : rolePolicies)
            {
              List<RuntimeRule> runtimeRules = runtimePolicy.getRuntimeRule();
              RuntimeRule runtimeRule = runtimeRules.get(0);
              RuntimeRule.EffectType effect = runtimeRule.getEffect();
              RuleExpressionEntry condition = runtimeRule.getCondition();
              Expression expression = (condition == null) ? null : (Expression) condition.getExpressionComp();
              // Role policy conditions are evaluated without obligations.
              List<ObligationEntry> obligations = null;
              BoolEvaluator boolEval = arme.boolEvaluatorInstance;

              evalSession.setRuntimePolicy(runtimePolicy);
              TruthValue truthValue = boolEval.boolEvalRecursive(evalSession, expression, obligations, context);
              // Only a true condition contributes: a GRANT rule adds its dynamic roles to the
              // granted set, any other effect to the denied set.
              if (TruthValue.TV_TRUE.equals(truthValue))
              {
                evalSession.setTimeout();
                if (effect == RuntimeRule.EffectType.GRANT)
                {
                  grantedRoles.addAll(runtimePolicy.getDynamicRoles());
                }
                else
                {
                  deniedRoles.addAll(runtimePolicy.getDynamicRoles());
                }
              }
              if (debugStore != null)
              {
                debugStore.getRolePolicy(runtimePolicy)
                            .setPolicyEvalResult(TruthValue.TV_TRUE.equals(truthValue));
                debugStore.getRolePolicy(runtimePolicy).setHasBeenEvaluated(true);
              }
            }
          }
          jpsRoles = roleMgr.computeEffectiveRoles(grantedRoles, deniedRoles);
          if (debugStore != null)
          {
            debugStore.populateStaticRoleGrants();
          }
        }
        if (jpsRoles != null)
        {
          for (JpsApplicationRole role : jpsRoles)
          {
            rolesArrayList.add(role);
            if (debugStore != null)
            {
              debugStore.addGrantedRole(JpsCommonUtil.getApplicationRoleName(role));
            }
          }
        }
        // When called during queryAccess the debug store is printed there instead, once per
        // request.
        if (debugStore != null)
        {
          if (!debugStore.isAccessAllowedCall())
          {
            DebugStoreUtil.printToLogFile(debugStore);
          }
        }
      }
      catch (PolicyStoreException e)
      {
        ResourceUndefinedException re = new ResourceUndefinedException(e.getMessage());
        re.initCause(e);
        throw re;
      }
      catch (CredvarException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        ArmeRuntimeException aremExcp = new ArmeRuntimeException(e.getMessage());
        aremExcp.initCause(e);
        throw aremExcp;
      }
      finally
      {
        PolicyMatchInfo.clearPolicyMatchInfoInstance();
      }
      // Same fallback as getTimeOut: -1 is replaced by the decision cache TTL when the TTL is
      // greater.
      timeout.value = evalSession.timeout();
      if (timeout.value == -1L)
      {
        long ttl = arme.getDecisionCacheTTL();
        if (ttl > evalSession.timeout())
        {
          timeout.value = ttl;
        }
      }
    }

    /**
     * Sorts principals into this application's roles, anonymous and authenticated roles, and users
     * or groups; roles of other applications are dropped. When this application's roles exist, the
     * anonymous and authenticated roles join them and all are removed from principals. It then
     * adds the role the caller implies: a new anonymous role for an empty principal set when
     * enabled, the authenticated role for a non-anonymous caller (the held one, or a new one when
     * enabled), or all held anonymous and authenticated roles. For example user u and group g with
     * authenticated roles enabled give entUsersAndGroups [u, g], a new authenticated role in
     * appRoles, and a return of false.
     */
    private boolean processAuthenticatedAndAnonymousPrincipals(Set<Principal> principals,
                                                               Set<JpsApplicationRole> appRoles,
                                                               EvalSession evalSession, 
                                                               List<Principal> entUsersAndGroups, 
                                                               List<JpsApplicationRole> anonymousAndAuthenticatedRoles)
    {
      JpsAnonymousRole anonRole = null;
      JpsAuthenticatedRole authRole = null;

      boolean appRolesPresent = false;
      boolean anonymousrolepresent = false;
      boolean authenticatedRolePresent = false;
      boolean origPrincipalsIsEmpty = principals.isEmpty();

      for (Principal p : principals)
      {
        if (p instanceof JpsAuthenticatedRole)
        {
          authRole = (JpsAuthenticatedRole)p;
          anonymousAndAuthenticatedRoles.add(authRole);
          authenticatedRolePresent = true;
        }
        else
        {
          if (p instanceof JpsAnonymousRole)
          {
            anonRole = (JpsAnonymousRole)p;
            anonymousAndAuthenticatedRoles.add(anonRole);
            anonymousrolepresent = true;
          }
          else
          {
            if (p instanceof ApplicationRole)
            {
              // Role app ids are compared ignoring case, and a session without an application name
              // keeps no roles.
              if (evalSession.getApplicationName() != null && evalSession.getApplicationName().equalsIgnoreCase(((JpsApplicationRole) p).getAppID()))
              {
                appRoles.add((JpsApplicationRole) p);
                appRolesPresent = true;
              }
            }
            else
            {
              entUsersAndGroups.add(p);
            }
          }
        }
      }

      if (appRoles.size() > 0)
      {
        if (authRole != null)
        {
          appRoles.add(authRole);
        }
        if (anonRole != null)
        {
          appRoles.add(anonRole);
        }
        principals.removeAll(appRoles);
        if (!appRolesPresent)
        {
          return appRolesPresent;
        }
      }
      
      boolean isAuthenticatedRoleEnable = false;
      boolean isAnonymousRoleEnable  = false;
      ARME arme = ARME.getInstance();
      isAuthenticatedRoleEnable = arme.isAuthenticatedRoleEnable();
      isAnonymousRoleEnable = arme.isAnonymousRoleEnable();
      
      // An empty principal set is treated as an anonymous caller.
      if (origPrincipalsIsEmpty)
      {
        if (isAnonymousRoleEnable)
        {
          JpsAnonymousRole anonymousRole = AzPrincipalUtil.createJpsAnonymousRole();
          appRoles.add(anonymousRole);
          anonymousAndAuthenticatedRoles.add(anonymousRole);
        }
      }
      else if (!anonymousrolepresent)
      {
        if (!authenticatedRolePresent)
        {
          if (isAuthenticatedRoleEnable)
          {
            JpsAuthenticatedRole authenticatedRole = AzPrincipalUtil.createJpsAuthenticatedRole();
            appRoles.add(authenticatedRole);
            anonymousAndAuthenticatedRoles.add(authenticatedRole);
          }
        }
        else
        {
          appRoles.add(authRole);
        }
      }
      else if (anonymousrolepresent)
      {
        appRoles.addAll(anonymousAndAuthenticatedRoles);
      }

      return appRolesPresent;
    }

    public AttributeValue queryExternalAttributes(String strResourceName)
      throws ArmeRuntimeException
    {
        return null;
    }
    
    /**
     * A static constant initialized when the class loads, so it is set before any method that logs
     * with it can run.
     */
    private static final String CLASSNAME = AuthorizationServer.class.getName();
}

/*
 * Binds one subject to the shared ARME engine instance and answers access and role queries for
 * that subject. The constructor copies the manager's names and, unless lazy activation is on,
 * calls relocate, which retries locate until an initialized engine is found. _accessAllowed and
 * _queryRoles call relocate first if arme is null, then turn request attributes into an
 * AttributeSet via attributeTransport and ask the engine's authorization server. For access
 * queries, the returned Decision is mapped to AccessAllowed and to EvalResultImpl entries. Engine
 * exceptions are rethrown by exceptionTransport as caller-side types, and only a SessionException
 * leads to relocate and another attempt, bounded by ASI.getMaxRetries.
 */
package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.engine.AuthorizationServer;
import com.bea.security.providers.authorization.asi.ARME.engine.Decision;
import com.bea.security.providers.authorization.asi.ARME.engine.EvalResultI;
import com.bea.security.providers.authorization.asi.ARME.engine.Policy;
import com.bea.security.providers.authorization.asi.ARME.engine.SubjectVector;
import com.bea.security.providers.authorization.asi.ARME.engine.TaggedDataI;
import com.bea.security.providers.authorization.asi.ARME.evaluator.TruthValue;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.LogicException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotFoundException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ResourceUndefinedException;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.providers.authorization.asi.Text;
import com.bea.security.quark.exceptions.ParserException;
import com.bea.security.service.ObligationsHolder;
import com.jalrazo.ASI;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;
import com.jalrazo.InternalException;
import com.jalrazo.Relocatable;
import com.jalrazo.ServiceNotFoundException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.ConstAttributeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.oes.holders.LongHolder;
import oracle.security.oes.holders.StringHolder;

public class Credentials_ca implements Relocatable
{
  
  /**
   * Read once from the manager in the constructor; of these names, only _application appears in
   * the relocation failure messages.
   */
  private String _domain;
  private String _location;
  private String _application;
  private ARMESubject _subject;
  /**
   * Set to null by the constructor and by every successful locate, and passed unchanged to each
   * authorization server call.
   */
  private String _sessionID;

  /**
   * Stays null until locate finds an initialized engine; both query methods test it to decide
   * whether to relocate before querying.
   */
  private ARME arme=null;

  private CredentialsMgr_ca _mgr;

  private static Logger LOGGER = OESLogger.getLogger(
      OESLogger.ATZ_PROVIDER, Credentials_ca.class);

  /**
   * Marker values returned by attributeTransport and compared in queryAccess to pick which server
   * query runs.
   */
  private static String QUERY_RESOURCE = "queryResource";
  private static String QUERY_RESOURCE_ACTION = "queryResourceAction";
  private static String QUERY_ACTION = "queryAction";
  private static String QUERY_PERMISSIONS = "queryPermissions";

  /**
   * Creates the credentials for the given subject.
   *
   * @param mgr the credentials manager supplying domain, location and
   *        application
   * @param subject the subject these credentials belong to
   * @exception BadParameterException on invalid subject data
   */
  public Credentials_ca(CredentialsMgr_ca mgr, ARMESubject subject)
      throws BadParameterException
  {
    //Initialize
    _mgr = mgr;
    // The names are copied here, so later changes in the manager are not seen by this object.
    _domain = _mgr.getDomainName();
    _location = _mgr.getLocationName();
    _application = _mgr.getApplicationName();
    _subject = subject;
    _sessionID = null;

    // register for relocation
    if (ASI.getAutoRelocateEnabled())
    {
      ASI.getAutoRelocater().registerAsAutoRelocatable(this);
    }
    arme = null;

    // if lazy activation is not enabled, get ARME instance immediately
    if (!ASI.getLazyActivationEnabled())
    {
      // With eager activation, a failed relocate throws ServiceNotFoundException out of the
      // constructor, and the object is never returned.
      relocate();
    }
  }
  
  /*
   * Try to locate ARME - retry if necessary.
   * Throws ServiceNotFoundException when all attempts fail.
   */
  @Override
  public void relocate()
  {
    ServiceNotFoundException error = null;
    // Attempts are numbered from 1; if the configured retry count is zero or less, the body never
    // runs, nothing is thrown, and arme stays null.
    for (int i = 1; i <= ASI.getRelocateRetries(); i++)
    {
      boolean failed = true;
      if (i>1)
      {
        logDebug("Credentials relocation attempt " + i + " of " +
                ASI.getRelocateRetries());
      }
      else
      {
        logDebug("locating Credentials");
      }
      try
      {
        // locate signals an uninitialized engine by leaving arme null, not by throwing, so failed
        // stays true only when an exception was raised.
        locate();
        failed =  false;
      }
      catch (Exception e)
      {
        // handled below by retrying or giving up
      }
      if (failed)
      {
        // A thrown exception on the last attempt ends relocation with reason ServiceUnknown.
        if (i == ASI.getRelocateRetries())
        {
          logDebug(" Credentials relocation attempts failed");
          throw new ServiceNotFoundException("No Credentials can be " +
          "reached for " + _application, ServiceNotFoundException.Credentials,
          ServiceNotFoundException.ServiceUnknown);
        }
        else
        {
          try
          {
            Thread.sleep(ASI.getRelocateInterval());
          }
          catch (InterruptedException ignore)
          {
            // Restores the interrupt flag swallowed by sleep so callers can still see it.
            Thread.currentThread().interrupt();
          }
        }
      }

      // When the last attempt returned normally but the engine was not initialized, relocation
      // ends with reason ComFailure.
      if (i == ASI.getRelocateRetries() && arme == null)
      {
        if (error == null)
        {
          throw new ServiceNotFoundException("No Credentials can be " +
          "reached for " + _application, ServiceNotFoundException.Credentials,
          ServiceNotFoundException.ComFailure);
        }
        throw error;
      }
      if (arme != null)
      {
        break;
      }
      try
      {
        // Reached whenever arme is still null, so an attempt that threw waits here again after its
        // first sleep: with three retries, attempt 1 failing by exception means two intervals pass
        // before attempt 2.
        Thread.sleep(ASI.getRelocateInterval());
      }
      catch (InterruptedException ignore)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  public void locate() throws InterruptedException, BadParameterException
  {
    arme = ARME.getInstance();
    if (!arme.isInitialized())
    {
      // Clearing the field makes relocate treat an uninitialized engine as a failed attempt.
      arme = null;
      return;
    }
    // The vector is built only for its checks; a BadParameterException here counts as a failed
    // attempt in relocate.
    createSubjectVector(_subject);
    _sessionID = null;
  }

  public static SubjectVector createSubjectVector(ARMESubject subject)
      throws BadParameterException
  {
    SubjectVector sv = new SubjectVector();
    if (LOGGER.isLoggable(Level.FINE))
    {
      // Guarded so the message string is only built when FINE logging is on.
      logDebug("Add subject : " +
              subject.getUsername() + "into subject vector");
    }

    // The user is added first; each group is then added with the user's directory, not a directory
    // of its own.
    sv.addSubject(subject.getUsername(), subject.getDirectory());
    Collection subjectgroupsC = subject.getSubjectGroups();
    if (subjectgroupsC != null)
    {
      // Groups are copied into a list and cast one by one, so a non-String element raises
      // ClassCastException; a null group collection leaves only the user in the vector.
      ArrayList subjectgroups = new ArrayList(subjectgroupsC);
      for (int i =0; i < subjectgroups.size(); i++)
      {
        String group = (String)subjectgroups.get(i);
        if (LOGGER.isLoggable(Level.FINE))
        {
          logDebug(
                  "Add subject group: " + group + "into subject vector");
        }

        sv.addSubject(group, subject.getDirectory());
      }
    }
    return sv;
  }

  private String attributeTransport(Collection inattrs,
                                    AttributeSet as,
                                    StringHolder queryResourceTrigger)
      throws ArmeRuntimeException, BadParameterException
  {
    // A null or empty collection yields no query type and leaves the AttributeSet and trigger
    // untouched, so queryAccess falls back to a plain access query.
    if (null == inattrs || inattrs.size()==0)
    {
      return null;
    }
    String returnVal = null;
    // The typed array makes toArray throw ArrayStoreException if any element is not a
    // ConstAttributeElement.
    ConstAttributeElement[] constAttrs = 
        new ConstAttributeElement[inattrs.size()];
    inattrs.toArray(constAttrs);
    for (int i=0; i<constAttrs.length; i++)
    {
      AttributeValue av = null;
      // The lower-cased name is used both for marker matching and as the key stored in the
      // AttributeSet.
      String name = constAttrs[i].getName().toLowerCase();
      // The query-resources marker is accepted whatever came before, while the other markers apply
      // only while no type is set, so [queryActions, queryResources] yields QUERY_RESOURCE.
      if (name.equals(Text.ASI_QUALIFIED_QUERY_RESOURCES.toLowerCase()))
      {
        returnVal = QUERY_RESOURCE;
        String resourceVal = (String)constAttrs[i].getValue();
        if (resourceVal == null || resourceVal.length() == 0)
        {
          // A missing or empty value becomes an empty trigger string, so the trigger is non-null
          // whenever this marker is seen.
          queryResourceTrigger.value = "";
        }
        else
        {
          queryResourceTrigger.value = resourceVal;
        }
      }
      else if (name.equals(Text.ASI_QUALIFIED_QUERY_ACTIONS.toLowerCase()) &&
               returnVal == null)
      {
        returnVal = QUERY_ACTION;
      }
      else if (name.equals(
          Text.ASI_QUALIFIED_QUERY_RESOURCEACTIONS.toLowerCase()) &&
               returnVal == null)
      {
        returnVal = QUERY_RESOURCE_ACTION;
      }
      else if (name.equals(
          Text.ASI_QUALIFIED_QUERY_PERMISSIONS.toLowerCase()) &&
               returnVal == null)
      {
        returnVal = QUERY_PERMISSIONS;
      }
      else
      {
        // Reached by ordinary attributes and also by any marker after the first one (other than
        // query resources), which is then copied into the AttributeSet like a normal attribute.
        if (constAttrs[i].isList())
        {
          av = new AttributeValue(true);
          // List attributes become a multi-valued AttributeValue with each element added in order.
          String[] value = AttributeElementFactory.getASIValue(constAttrs[i]);
          for (int k=0; k<value.length; k++)
          {
            av.addValue(value[k], false);
          }
        }
        else
        {
          String value =
              AttributeElementFactory.getASITextValue(constAttrs[i]);
          av = new AttributeValue(value);
        }
        as.setAttributeValue(name, av);
      }
    }
    return returnVal;
  }

  /**
   * Perform a specific access control query.
   *
   * @param priv  Requested operation, e.g. read, write...
   * @param object The resource to be accessed
   * @param inattrs  Map of request attributes.
   * @param evalResults Receives parse tree node information of all evaluated
   *        policy statements
   * @param findAllFacts On completion of the query, should all evaluation
   *                     facts be collected ?
   * @param roles roles of the subject
   * @param computeRoles Compute role membership?
   * @param cacheTimeoutMS receives the cache timeout of the decision
   * @param context Context
   *
   * @return The result of the query: GRANT, DENY or UNKNOWN
   *
   * @exception BadParameterException On invalid parameter.
   * @exception AttributeException On request to a missing attribute.
   */
  public AccessAllowed _accessAllowed(
      String priv, String object, Map inattrs,
      Collection evalResults, boolean findAllFacts,
      Collection roles, boolean computeRoles,
      LongHolder cacheTimeoutMS, ExtendedContext context)
      throws BadParameterException, AttributeException
  {
    AccessAllowed allowed = null;

    // Cleanup
    if (evalResults != null)
    {
      // Clearing first means the collection holds only entries from this call, including the deny
      // entries added in the catch block.
      evalResults.clear();
    }

    int retries = ASI.getMaxRetries();
    // Lazy activation: the first query locates the engine if the constructor did not.
    if (arme == null)
    {
      relocate();
    }
    for (;;)
    {
      // Perform query through ARME
      try
      {
        // Only the map's values are passed; each element carries its own name, so the map keys are
        // not consulted.
        Decision decision = queryAccess(priv,
            object, inattrs.values(), evalResults,
            findAllFacts, roles, computeRoles, context);
        LOGGER.fine("accessAllowed decision: " + decision.effect);
        allowed = decisionTransport(decision);
        // The decision's timeout is relative; the context receives an absolute time, for example a
        // timeout of 5000 gives now plus 5 seconds.
        cacheTimeoutMS.value = decision.timeOut;
        context.setExpirationTime(cacheTimeoutMS.value +
            System.currentTimeMillis());

        // Process computed policy evaluations
        evalTransport(decision.getEvaluationList(), evalResults);
        obligationTransport(
            decision.getObligationsHolder(), evalResults);
        adviceTransport(
            decision.getObligationsHolder(), evalResults);
        LOGGER.fine("accessAllowed allowed: " + allowed);
        return allowed;
      }
      catch (Exception e)
      {
        // An inner evaluation failure is reported as a DENY decision with an explanatory entry,
        // not as an exception.
        if (e instanceof EvalFuncInnerException)
        {
          EvalFuncInnerException evalException = 
              (EvalFuncInnerException)e;
          addEvalInnerExceptionIntoEvalResult(
              priv, object, evalResults,
              evalException.getInnerException());
          return AccessAllowed.DENY;
        }
        try
        {
          // exceptionTransport throws on every path; only SessionException and
          // MissingAttributeException are caught here, and every other translated exception leaves
          // this method.
          exceptionTransport(e);
        }
        catch(SessionException se)
        {
          logDebug("Caught SessionException for " + _sessionID + " : " +
                             "Relocating\n" + se);
        }
        catch(MissingAttributeException me)
        {
          logDebug("Caught MissingAttributeException, add the attribute: " + 
                             me.getAttributeName() + " into response. And return deny");
          // A missing attribute becomes a DENY with an entry naming the attribute, so callers can
          // supply it and ask again.
          addMissingAttributeIntoEvalResult(
              priv, object, evalResults, me.getAttributeName());
          return AccessAllowed.DENY;
        }
        // Relocation runs before the retry check, so with a maximum of 2 the session failures at
        // counts 2, 1 and 0 give three attempts, and the third throws after relocating.
        relocate();
        if (retries-- <= 0)
        {
          throw new InternalException("retries exhausted");
        }
      }
    }
  }

  private Decision queryAccess(String priv,
      String object, Collection attrs, Collection evalResults,
      boolean findAllFacts, Collection roles,
      boolean computeRoles, ExtendedContext context)
      throws ArmeRuntimeException, BadParameterException,
      NotReadyException, BaseException,
      NotFoundException, ParserException, ResourceUndefinedException,
      ArmeBoolEvalInternalException, CredvarException
  {
    AttributeSet outAttributeSet = new AttributeSet();
    StringHolder outQueryResourceTrigger = new StringHolder();
    // Marker attributes are consumed here and are not placed in the AttributeSet sent to the
    // server.
    String queryType =
        attributeTransport(attrs, outAttributeSet, outQueryResourceTrigger);
    // Requires arme to be non-null, which the callers try to ensure by relocating first.
    AuthorizationServer as = arme.atzServerInstance;

    Decision decision = new Decision();
    if (queryType != null)
    {
      // priv and evalResults reach the server only for the action queries, and findAllFacts only
      // for the plain access query.
      if (queryType.equals(QUERY_RESOURCE))
      {
        as.queryResources(_sessionID, object, outAttributeSet,
            outQueryResourceTrigger.value, decision, context);
      }
      else if (queryType.equals(QUERY_ACTION))
      {
        as.queryPrivileges(_sessionID, priv, object,
            outAttributeSet, decision, context, evalResults);
      }
      else if (queryType.equals(QUERY_RESOURCE_ACTION))
      {
        as.queryPrivilegesOnChildResource(_sessionID, priv, object,
            outAttributeSet, decision, context, evalResults);
      }
      else if (queryType.equals(QUERY_PERMISSIONS))
      {
        as.queryPermissions(_sessionID, object,
            outAttributeSet, decision, context);
      }
      else
      {
        as.queryAccess(_sessionID, object,
            outAttributeSet, findAllFacts, decision, context);
      }
    }
    else
    {
      as.queryAccess(_sessionID, object,
          outAttributeSet, findAllFacts, decision, context);
    }
    return decision;
  }

  private void evalTransport(ArrayList armeEvalList,
      Collection evalResultsOut)
      throws BadParameterException, ArmeRuntimeException
  {
    // With no engine results or no output collection, nothing is added.
    if (armeEvalList == null || armeEvalList.size() == 0 ||
        evalResultsOut == null)
    {
      return;
    }
    Iterator evalI = armeEvalList.iterator();
    while (evalI.hasNext())
    {
      EvalResultI armeEvalResult = (EvalResultI)evalI.next();
      EvalResultImpl outEval = null;
      List outAttrs = null;
      // A result with no tagged data is passed on with a null attribute list, not an empty one.
      if (armeEvalResult.size() != 0)
      {
        ArrayList tagList = armeEvalResult.getAllData();
        outAttrs = new ArrayList(tagList.size());
        Iterator tagI = tagList.iterator();
        while (tagI.hasNext())
        {
          TaggedDataI td = (TaggedDataI)tagI.next();
          outAttrs.add(attributeReceive(td));
        }
      }
      // The engine's truth value is mapped to GRANT, DENY or UNKNOWN for the caller.
      outEval = new EvalResultImpl(
          armeEvalResult.getRuleID(),
          armeEvalResult.getPrivilege(),
          armeEvalResult.getObject(),
          translateFromTruthToAccessAllowed(armeEvalResult.getTruth()),
          outAttrs);
      evalResultsOut.add(outEval);
    }
  }
  
  private void obligationTransport(ObligationsHolder obligations,
          Collection evalResultsOut) throws BadParameterException
  {
    // The holder must be non-null; obligations are reported as one GRANT entry with "Obligations"
    // for rule, privilege and object. A null output collection adds nothing.
    if (evalResultsOut != null && obligations.getObligations().size() > 0)
    {
      List<AttributeElement> outAttrs = new ArrayList<AttributeElement>();
      // The whole obligations collection is carried as the value of one attribute element.
      outAttrs.add(AttributeElementFactory.createAttributeElement(
         "oracle.security.oes.authorization.obligations", 
         obligations.getObligations()));
      EvalResultImpl outEval = new EvalResultImpl(
          "Obligations",
          "Obligations",
          "Obligations",
          AccessAllowed.GRANT,
          outAttrs);
      evalResultsOut.add(outEval);
    }
  }
  
  private void adviceTransport(ObligationsHolder obligations,
          Collection evalResultsOut) throws BadParameterException
  {
    // Same shape as obligationTransport: the holder must be non-null, and any advices become one
    // GRANT entry named "Advices".
    if (evalResultsOut != null && obligations.getAdvices().size() > 0)
    {
      List<AttributeElement> outAttrs = new ArrayList<AttributeElement>();
      outAttrs.add(AttributeElementFactory.createAttributeElement(
         "oracle.security.oes.authorization.advices", 
         obligations.getAdvices()));
      EvalResultImpl outEval = new EvalResultImpl(
          "Advices",
          "Advices",
          "Advices",
          AccessAllowed.GRANT,
          outAttrs);
      evalResultsOut.add(outEval);
    }
  }
  
  private void addMissingAttributeIntoEvalResult(String priv, String object,
      Collection evalResultsOut,
      String attributeName)
      throws BadParameterException
  {
    String scopeFreeAttributeName = attributeName;
    ARME armeInstance = ARME.getInstance();
    // The scope comes from the engine's deployment parent and the requested object, looked up
    // through ARME.getInstance and not through the arme field.
    String scope = ArmeUtility.getScope(armeInstance.getDeploymentParent(), object);
    // Strips a leading scope and "!" so the caller sees the bare name, for example scope "app"
    // turns "app!dept" into "dept".
    if (scope != null && scopeFreeAttributeName.startsWith(scope + "!"))
    {
      scopeFreeAttributeName = scopeFreeAttributeName.substring(
          (scope + "!").length());
    }
    List attrNames = new ArrayList(1);
    attrNames.add(scopeFreeAttributeName);
    List outAttrs = new ArrayList(1);
    AttributeElement attr = AttributeElementFactory
        .createAttributeElement(
        Text.ASI_QUALIFIED_MISSING_ATTRIBUTE,
        attrNames
    );
    outAttrs.add(attr);
    // The entry has an empty rule ID and DENY, matching the DENY returned by the caller.
    EvalResultImpl outEval = new EvalResultImpl(
        "", priv, object, AccessAllowed.DENY, outAttrs);
    // With a null output collection the entry is built but dropped.
    if (evalResultsOut != null)
    {
      evalResultsOut.add(outEval);
    }
    return;
  }

  private void addEvalInnerExceptionIntoEvalResult(String priv, String object,
      Collection evalResultsOut,
      String exceptionDetail)
      throws BadParameterException
  {
    String scopeFreeAttributeName = exceptionDetail;
    ARME armeInstance = ARME.getInstance();
    // Same scope stripping as addMissingAttributeIntoEvalResult, applied to the exception detail
    // text.
    String scope = ArmeUtility.getScope(armeInstance.getDeploymentParent(), object);
    if (scope != null && scopeFreeAttributeName.startsWith(scope + "!"))
    {
      scopeFreeAttributeName = scopeFreeAttributeName.substring(
          (scope + "!").length());
    }
    List attrNames = new ArrayList(1);
    attrNames.add(scopeFreeAttributeName);
    List outAttrs = new ArrayList(1);
    AttributeElement attr = AttributeElementFactory
        .createAttributeElement(
        Text.ASI_QUALIFIED_EVALUATION_INNER_EXCEPTION,
        attrNames
    );
    outAttrs.add(attr);
    EvalResultImpl outEval = new EvalResultImpl(
        "", priv, object, AccessAllowed.DENY, outAttrs);
    if (evalResultsOut != null)
    {
      evalResultsOut.add(outEval);
    }
    return;
  }

  private AccessAllowed translateFromTruthToAccessAllowed(TruthValue tv)
  {
    AccessAllowed allowed = null;
    // Only TV_TRUE and TV_FALSE map to definite answers; any other truth value, including one the
    // engine adds, becomes UNKNOWN.
    if (tv.equals(TruthValue.TV_TRUE))
    {
      allowed = AccessAllowed.GRANT;
    }
    else if (tv.equals(TruthValue.TV_FALSE))
    {
      allowed = AccessAllowed.DENY;
    }
    else
    {
      allowed = AccessAllowed.UNKNOWN;
    }
    return allowed;
  }

  private AttributeElement attributeReceive(TaggedDataI td)
      throws BadParameterException, ArmeRuntimeException
  {
    AttributeElement attr = null;
    String name = td.getTag();
    AttributeValue av = td.getData();
    // Lists become string arrays, single values pass through, and undefined values become an
    // element with a null value; a value that is none of these makes the method return null.
    if (av.isList())
    {
      String[] stringValues = new String[av.size()];
      for (int i=0; i<av.size(); i++)
      {
        stringValues[i] = av.elementAtOperator(i);
      }
      attr = AttributeElementFactory
          .createAttributeElement(
              name,
              stringValues
      );
    }
    else if (av.isSingle())
    {
      attr = AttributeElementFactory
          .createAttributeElement(
              name,
              av.getValue()
      );
    }
    else if (av.isUndefined())
    {
      attr = AttributeElementFactory
          .createAttributeElement(
              name,
              null
      );
    }
    return attr;
  }

  private void exceptionTransport(Exception e)
      throws AttributeException, BadParameterException
      , SessionException
  {
    InternalException ex;
    // Checks run in this order and the first match wins, and every path ends in a throw, so the
    // method never returns normally.
    if (e instanceof ArmeRuntimeException)
    {
      logDebug("RUNTIME Exception caught: " + e.getMessage(), e);
      ex = new InternalException(
          "ArmeRUNTIME Exception: " + e.getMessage());
      ex.initCause(e);
      throw ex;
    }
    if (e instanceof BadParameterException)
    {
      logDebug("PARAMETER exception: " + e.getMessage(), e);
      BadParameterException parameterException = new BadParameterException(
          "ArmePARAMETER Exception: " + e.getMessage());
      parameterException.initCause(e);
      throw parameterException;
    }
    // An engine that is not ready is reported as a service-unavailable failure attributed to the
    // credentials manager.
    if (e instanceof NotReadyException)
    {
      logDebug("NOT READY exception: " + e.getMessage(), e);
      ServiceNotFoundException serviceNotFound =
          new ServiceNotFoundException(
          "ArmeNOTREADY Exception: " + e.getMessage(),
          ServiceNotFoundException.CredentialsMgr,
          ServiceNotFoundException.ServiceUnavailable);
      serviceNotFound.initCause(e);
      throw serviceNotFound;
    }
    // A missing session becomes SessionException, the only translation that makes the query
    // methods relocate and retry.
    if (e instanceof NotFoundException)
    {
      logDebug("SESSION Exception caught: " + e.getMessage(), e);
      SessionException sessionException = new SessionException(
          "ArmeSESSION Exception: " + e.getMessage());
      sessionException.initCause(e);
      throw sessionException;
    }
    if (e instanceof ResourceUndefinedException)
    {
      logDebug("RESOURCE exception: " + e.getMessage(), e);
      UnknownResourceException unknownResource = new UnknownResourceException(
          "ArmeUNKNOWNRESOURCE Exception: " + e.getMessage(), null);
      unknownResource.initCause(e);
      throw unknownResource;
    }
    if (e instanceof CredvarException)
    {
      // Determine the reason for the exception thrown
      // "cred var not available" reason, throw MissingAttributeException
      // otherwise, throw InternalException
      CredvarException ce = (CredvarException)e;
      // Only this exact reason text becomes MissingAttributeException carrying the variable name;
      // any other credential variable failure is an internal error.
      if (!ce.getReason().equals("cred var not available"))
      {
        logDebug("EVALUATION exception caught: " + e.getMessage(), e);
        ex = new InternalException(
            "ArmeEVALUATION Exception: " + e.getMessage());
        ex.initCause(e);
        throw ex;
      }
      logDebug("ATTRIBUTE exception caught: " + e.getMessage(), e);
      MissingAttributeException missingAttribute = new MissingAttributeException(
            "ArmeATTRIBUTE Exception: " + e.getMessage(), ce.getName());
      missingAttribute.initCause(e);
      throw missingAttribute;
    }
    if (e instanceof LogicException)
    {
      logDebug("EVALUATION Exception caught: " + e.getMessage(), e);
      ex = new InternalException(
          "ArmeEVALUATION Exception: " + e.getMessage());
      ex.initCause(e);
      throw ex;
    }
    // Anything not matched above is logged at SEVERE before being wrapped, since the loss of its
    // type would otherwise hide it.
    LOGGER.log(Level.SEVERE, "Uresolved internal exception caught", e);
    ex = new InternalException(
        "ArmeRUNTIME Exception: " + e.getMessage());
    ex.initCause(e);
    throw ex;
  }

  private ArrayList rolesTransport(Collection roles)
  {
    ArrayList armeRoles = new ArrayList();
    // Null or empty input gives an empty list without touching the active policy; otherwise arme
    // must be non-null.
    if (roles == null || roles.size() == 0)
    {
      return armeRoles;
    }
    int roleIndex;
    Policy policy = arme.getActivePolicy();
    Iterator itr = roles.iterator();
    while (itr.hasNext())
    {
      // Role names are looked up in the active policy index; entries whose index is 1 are skipped
      // and repeats are collapsed, so indices 4, 7, 4 give [4, 7].
      roleIndex = policy.index().find((String)itr.next());
      if (1 == roleIndex)
      {
        continue;
      }
      Integer rIndexInteger = new Integer(roleIndex);
      if (!armeRoles.contains(rIndexInteger))
      {
        armeRoles.add(rIndexInteger);
      }
    }
    return armeRoles;
  }

  private AccessAllowed decisionTransport(Decision decision)
  {
    AccessAllowed allowed = null;
    // Only "permit", "deny", "notapplicable" and "indeterminate" are recognized; any other effect
    // leaves the result null, which _accessAllowed then returns.
    if (decision.effect.equals("permit"))
    {
      allowed = AccessAllowed.GRANT;
    }
    else if (decision.effect.equals("deny"))
    {
      allowed = AccessAllowed.DENY;
    }
    else if (decision.effect.equals("notapplicable") ||
        decision.effect.equals("indeterminate"))
    {
      allowed = AccessAllowed.UNKNOWN;
    }
    return allowed;
  }


  /**
   * Query roles applicable for the current user.
   *
   * @param object The resource to be accessed
   * @param inattrs  Map of request attributes.
   * @param evalResults Receives parse tree node information of all evaluated
   *        role definition statements
   * @param cacheTimeoutMS receives the cache timeout of the result
   * @param context The given context
   *
   * @return A collection of the roles found by ARME
   *
   * @exception BadParameterException On invalid parameter.
   * @exception AttributeException On request to a missing attribute.
   */
  public Collection _queryRoles(String object, Map inattrs,
      Collection evalResults,
      LongHolder cacheTimeoutMS, ExtendedContext context)
      throws BadParameterException, AttributeException
  {
    // Cleanup
    if (evalResults != null)
    {
      evalResults.clear();
    }
    int retries = ASI.getMaxRetries();
    if (arme == null)
    {
      relocate();
    }
    for (;;)
    {
      try
      {
        // The query type returned here is ignored, so marker attributes are dropped and the role
        // query runs regardless.
        AttributeSet outAttributeSet = new AttributeSet();
        StringHolder outQueryResourceTrigger = new StringHolder();
        attributeTransport(inattrs.values(), outAttributeSet,
          outQueryResourceTrigger);
        AuthorizationServer as = arme.atzServerInstance;
        ArrayList armeRoles = new ArrayList();
        // The server fills both the role list and the timeout holder, and the timeout is then
        // turned into an absolute expiration time on the context.
        as.queryRoles(_sessionID, object, outAttributeSet,
          armeRoles, cacheTimeoutMS, context);
        context.setExpirationTime(cacheTimeoutMS.value +
          System.currentTimeMillis());
        return armeRoles;
      }
      catch (Exception e)
      {
        // Checked before exceptionTransport, so every credential variable failure, whatever its
        // reason, reaches the caller as IllegalArgumentException.
        if (e instanceof CredvarException)
        {
          // Any credential variable failure is reported as a missing
          // attribute value.
          CredvarException ce = (CredvarException)e;
          throw new IllegalArgumentException(
              "Unable to find value of attribute \"" + ce.getName() + "\".");
        }
        try
        {
          exceptionTransport(e);
        }
        catch(SessionException se)
        {
          logDebug("Caught SessionException for " + _sessionID + " : " +
                             "Relocating\n" + se);
        }
        catch(MissingAttributeException me)
        {
          logDebug("Caught MissingAttributeException, add the attribute: " + 
                             me.getAttributeName() + " into response. And return deny");
          // The missing attribute is reported with "NotAvailable" as the privilege, and the caller
          // receives an empty role list.
          addMissingAttributeIntoEvalResult(
              "NotAvailable", object, evalResults, me.getAttributeName());
          return new ArrayList(); 
        }
        relocate();
        if (retries-- <= 0)
        {
          throw new InternalException("retries exhausted");
        }
      }
    }
  }

  /**
   * Finished with this object. Nothing needs to be released.
   */
  public void done()
  {
  }

  /**
   * Nothing to clean up.
   */
  @Override
  public void finalize()
  {
  }

  /**
   * Log debugging information.
   */
  private static void logDebug(String message)
  {
    // Callers build the message before this check, so the guard saves only the logging call
    // itself.
    if (LOGGER.isLoggable(Level.FINE))
    {
      LOGGER.fine(message);
    }
  }

  /**
   * Log debugging information with the given throwable.
   */
  private static void logDebug(String message, Throwable e)
  {
    if (LOGGER.isLoggable(Level.FINE))
    {
      // Passing the throwable records its stack trace along with the message at FINE level.
      LOGGER.log(Level.FINE, message, e);
    }
  }

}

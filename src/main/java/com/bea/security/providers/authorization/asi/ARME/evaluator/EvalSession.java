/*
 * Carries the state of one authorization request while its policies are evaluated, and answers the
 * evaluator's attribute lookups. The constructor uses the extended context to resolve the
 * request's application policy, its resource, extension and role managers, the shared boolean
 * evaluator and the requested privilege. getAttribute searches several places in turn: attributes
 * set for the request, the extended context, resource attributes and the request inputs. It then
 * falls back to system or computed variables before converting the value to ASI text. During
 * evaluation the caller records the current policy and rule, and returned data and obligations
 * collect per rule until appendEvalResult moves them into the shared result list and obligations
 * holder. When the context carries a debug store, looked-up attributes, obligations and advices
 * are also recorded against the matching debug policy.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.engine.AuthorizationServer;
import com.bea.security.providers.authorization.asi.ARME.engine.AuthorizationSession;
import com.bea.security.providers.authorization.asi.ARME.engine.EvalResultI;
import com.bea.security.providers.authorization.asi.ARME.engine.ObjectTreeNode;
import com.bea.security.providers.authorization.asi.ARME.engine.Policy;
import com.bea.security.providers.authorization.asi.ARME.engine.SubjectVector;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotFoundException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.providers.authorization.asi.SubjectCredentialsMap;
import com.bea.security.providers.authorization.asi.Text;
import com.bea.security.quark.CredDeclaration;
import com.bea.security.quark.Declaration;
import com.bea.security.service.ObligationsHolder;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.ARMESubject;
import com.jalrazo.arme.AccessElement;
import com.jalrazo.arme.Credentials_ca;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.DateTypeConverter;
import com.jalrazo.util.DebugConstraintAttribute;
import com.jalrazo.util.DebugGenericPolicy;
import com.jalrazo.util.DebugPolicyRule;
import com.jalrazo.util.DebugStore;
import com.jalrazo.util.SystemAttributes;
import com.jalrazo.util.TypeConversionException;
import com.jalrazo.util.UnsupportedTypeException;

import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.ResourceEntry;
import oracle.security.jps.az.common.info.ResourceTypeEntry;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimePolicySet;
import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.az.internal.common.grantee.Grantee;
import oracle.security.jps.az.internal.common.grantee.GranteeFactory;
import oracle.security.jps.az.runtime.entitymanager.ApplicationRoleManager;
import oracle.security.jps.az.runtime.entitymanager.ExtensionsManager;
import oracle.security.jps.az.runtime.entitymanager.ResourceManager;
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.az.runtime.policy.ConstraintEvaluator;
import oracle.security.jps.az.runtime.policy.PDPEvaluationContext;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.principals.JpsApplicationRole;
import oracle.security.jps.service.policystore.ExternalPolicyObjectException;
import oracle.security.jps.service.policystore.PolicyObjectNotFoundException;
import oracle.security.jps.service.policystore.PolicyStoreException;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssTime;
import oracle.security.oes.RuntimeAttribute;
import oracle.security.oes.holders.BooleanHolder;
import oracle.security.oes.holders.LongHolder;

/**
 * One instance serves one request. The attribute sets, result list and obligations holder passed
 * in are held by reference and read or filled in place, so they must outlive the evaluation. No
 * method synchronizes, so the lazily created fields below assume calls from one thread at a time.
 */
public class EvalSession implements RequestHandle, PDPEvaluationContext
{
  private static Logger LOGGER =
    OESLogger.getLogger(OESLogger.ATZ_PROVIDER, EvalSession.class);
  
  /**
   * Only stored and returned; no lookup in this class reads it.
   */
  private RuntimePolicySet defaultPolicySet = null;

  // this is the set-attribute list for this specific request :
  // attributes placed here are usually constraints for the current rule
	  private AttributeSet mySetAttributes;

	  // profile level attributes are in this data member :
	  private AuthorizationSession myProfile;

	  // this holds userid information :
	  private SubjectVector m_userId;
 
	  // this holds user level attributes :
	  private AttributeSet m_userAttributes;

	  // these are the input attributes supplied with the PolicyRequest :
	  private AttributeSet myInputAttributes;

	  // this is the input resource representation used in an AuthorizationSession :
	  private ResourceEntry resEntry;

  // this is the resorce type entry associated with resEntry
	  private ResourceTypeEntry resTypeEntry;
	  
	  // this holds a list of missing attributes
	  private ArrayList m_missingAttributes;

	  // this is the name of the resource
	  private String myResourceName;


  /** currently evaluated rule, which is not wrapped in APolicyVector yet. 
   */
	  private PolicyRule m_currentRule; 

	  //current evaluated Obligation and Advices
	  private EvalResultI myCurrentEvalResult;
	  // this is the return data for a policy decision
	  private ArrayList m_evalResultList;

	  // this holds the timeouts that are used for server evaluator functionality :
	  private long m_temp_timeout;
	  /**
	   * Smallest rule timeout committed by setTimeout; -1 means none has been committed yet.
	   */
	  private long m_timeout;
	  
	  private ExtendedContext context;
	  /**
	   * When true, getAttributeInternal consults the extended context right after the set
	   * attributes; when false, that method skips the context step entirely.
	   */
	  private boolean isLoadingContextAttributeFirst = true;
	  
	  //List of currently granted roles in the request session
	  private List currGrantedRoles = new ArrayList();
	 
	  // attributes representing the current policy object
	  private RuntimePolicy currentPolicy = null;
	  /**
	   * Set per rule by the evaluator; setting it discards the PolicyRule cached in m_currentRule.
	   */
	  private RuntimeRule currentRuntimeRule = null;
	  
	  //JPS
	  private Policy policy = null;
	  /**
	   * Taken from the access element at construction; getApplicationName refills it only if it is
	   * null.
	   */
	  private String applicationName = null;
	  private ApplicationPolicy appPolicy = null;
	  private ResourceManager resourceMgr = null;
	  private ExtensionsManager extMgr  = null;
	  private ApplicationRoleManager roleMgr = null;
	  
	  /**
	   * subject is the request subject from the extended context; arme_subject comes only from
	   * setArmeSubject and, when present, is the one getGrantee builds from.
	   */
	  private Subject subject = null;
	  private Subject arme_subject = null;
	  /**
	   * Per-request scratch map behind getSharedContext and setSharedContext; names are not
	   * checked and a later put replaces the earlier value.
	   */
	  private Map sharedContext = new HashMap();
	  
	  /**
	   * Receives obligations and advices for the whole request: the putEval methods write to it at
	   * once, while addEvalObligation entries arrive only when appendEvalResult flushes them.
	   */
	  private ObligationsHolder obligationsHolder;
	  /**
	   * Obligations buffered for the rule under evaluation; null until the first addEvalObligation
	   * and reset to null by appendEvalResult.
	   */
	  private List<SingleObligationAssignment>  myCurrentEvalObligations;
	  
	  /**
	   * Shared evaluator instance, handed out both as the callback ConstraintEvaluator and as the
	   * obligation and advice evaluator.
	   */
	  private BoolEvaluator boolEvalutor;
	  
	  /**
	   * Holds exactly one entry, the privilege named by the access element at construction.
	   */
	  private Set<String> actionSet;
	  /**
	   * Built from the ARME subject's principals by setArmeSubject, or lazily by getGrantee.
	   */
	  private Grantee grantee;
	  private List<CredvarException> missingAttributeExceptions;
	  
	  /**
	   * Null until setArmeSubject runs; then it holds that subject's principals, with equal
	   * principals collapsed.
	   */
	  private HashSet<Principal> incomingPrincipals;
	  
  /**
   * this constructur does not copy the "my"... input attributes, because
   * it could be huge. They are used as a reference and they have to 
   * last until the execution request ends.
   */
  public EvalSession( AuthorizationSession authSession, 
		  AttributeSet dynamic_as, 
                      ArrayList el,
                      ResourceEntry res_node,
                      String res_name, 
                      SubjectVector uid,
                      ExtendedContext extContext,
                      ObligationsHolder obligationsHolder
                    ) 
                      throws BadParameterException
  {
    // Input sets and the result list are stored as given, not copied. extContext must be non-null,
    // since its subject and access element are read below.
    myInputAttributes = dynamic_as;
    resEntry = res_node;
    m_userId = uid;
    m_evalResultList = el;
    mySetAttributes = null;
    // A null res_name leaves myResourceName null, and getCurrentRule then builds its rule with
    // that null object name.
    if ( res_name != null ) myResourceName = res_name;
    myProfile = authSession;
    myCurrentEvalResult =null;
    m_currentRule = null;
    m_temp_timeout = -1L;
    m_timeout = -1L;
    this.obligationsHolder = obligationsHolder;
    missingAttributeExceptions = new ArrayList(1);
    incomingPrincipals = null;
    //Check property for loading contex attribute
    
    Properties armeProperties = ARME.getInstance().armeConfigInstance.getArmeProperties();
    // A value of true, in any letter case, turns context-first lookup off; an absent property or
    // any other value keeps it on.
    String contextFirst = 
    	 armeProperties.getProperty("loading_attribute_backward_compatible");
    if ("true".equalsIgnoreCase(contextFirst))
    	isLoadingContextAttributeFirst = false;
    
    //JPS integration
    context = extContext;
    subject = extContext.subject;
    applicationName = context.getAccessElement().getApplication();
    try
    {
    // Any failure to resolve the application policy or its parts leaves the constructor only as a
    // BadParameterException, with the original exception kept as its cause.
    appPolicy = ARME.
    		getInstance().getApplicationPolicyInternal(applicationName, 
    													context);
    resourceMgr = appPolicy.getRuntimeResourceManager();
    extMgr = appPolicy.getRuntimeExtensionsManager();
    roleMgr = appPolicy.getRuntimeApplicationRoleManager();
    
    policy = Policy.getPolicy(appPolicy);
    
    boolEvalutor = ARME.getInstance().boolEvaluatorInstance;
    actionSet = new HashSet(1);
    AccessElement ae = context.getAccessElement();
    actionSet.add(ae.getPrivilege());
    }
    catch ( ArmeRuntimeException e) {
        BadParameterException e1  = new BadParameterException(e.getMessage());
        e1.initCause(e);
        throw e1;
    } catch (NotFoundException e) {
        BadParameterException e1  = new BadParameterException(e.getMessage());
        e1.initCause(e);
        throw e1;
      }
  }




  /** Retrieve an id from the shared context.
   * 
   * @param name the id name.
   * @return the context id's value
   */
  public Object getSharedContext(String name)
  {
    // Returns null both for a name never set and for one explicitly set to null.
    return sharedContext.get(name);
  }

  /** put either an existing id into the shared context.
   * If the id does not exists, then it is created.
   * Inteded to be used together with out plugs.
   * @param name the id name.
   * @param data the new value of the attribute.
   */
  public void setSharedContext(String name, Object data)
  {
    sharedContext.put(name, data);
  }

  public void setExtendedContext(ExtendedContext context)
  {
    // Only the context is replaced. The subject, application name, managers and action set
    // resolved in the constructor still come from the original context.
    this.context = context;
  }
  
  public ExtendedContext getExtendedContext()
  {
    return context;
  }

  
  /**
   * Builds the subject vector from the context subject when the constructor received none. If
   * creation fails the error is logged and null is returned, and the next call tries again, since
   * m_userId stays null.
   */
  public SubjectVector getSubjectVector()
  {
    //JPS
    if( m_userId == null)
    {
        Subject subject = context.subject;
        SubjectCredentialsMap subjCredMap = SubjectCredentialsMap.getSubjectCredentialsMap(null, null, null);
        ARMESubject armeSubject = subjCredMap.getARMEUser(subject);
    
        try {
			m_userId = Credentials_ca.createSubjectVector(armeSubject);
		} catch (BadParameterException e) {
			LOGGER.log(Level.SEVERE, "Unable to create SubjectVector.", e );
		}
    }
    return m_userId;
  }
  
  public void setArmeSubject(Subject armeSubject)
  {
    arme_subject = armeSubject;
    // toArray takes the principals once, and that one array feeds both the grantee and the
    // incomingPrincipals set, so both reflect the same snapshot.
    Principal[] principals = arme_subject.getPrincipals().toArray(
       new Principal[arme_subject.getPrincipals().size()]);
    grantee =  GranteeFactory.getGrantee(null, principals);
    incomingPrincipals = new HashSet(principals.length);
    for(int i =0; i<principals.length; i++){
    	incomingPrincipals.add(principals[i]);
    }
  }
  public Subject getArmeSubject()
  {
    return arme_subject;
  }
  
  public PolicyRule getCurrentRule()
  {
    // SYS_RULE_* read the rule under evaluation in the older rule model: the privilege and
    // object it decides here and the user it is evaluated for
    if (m_currentRule == null && currentRuntimeRule != null)
      m_currentRule = new PolicyRule(currentRuntimeRule.getEffect() == RuntimeRule.EffectType.DENY ? "deny" : "grant",
          Text.ASI_PRIV_PREFIX + context.getAccessElement().getPrivilege(), myResourceName,
          Text.ASI_USER_PREFIX + getUserDir() + Text.ASI_USER_DELIM + getUserId() + Text.ASI_USER_DELIM);
    return m_currentRule;
  }

  public void setCurrentRule(PolicyRule rule)
  {
    m_currentRule = rule;
  }


  

  /**
   * Attaches a looked-up attribute to the debug rule it belongs to. With exactly one debug rule it
   * goes there; otherwise it goes to the first rule whose name equals the current runtime rule's,
   * and it is dropped if none matches.
   */
  private void addEvaluatedAttribute(DebugGenericPolicy policy, String name, Object value,
                                     DebugConstraintAttribute.AttrType attrType,
                                     DebugConstraintAttribute.DataType dataType)
  {
    if (policy.getRules().size() != 1) 
    {
      // Dereferenced only inside the loop, so the current runtime rule must be set whenever the
      // debug policy has two or more rules.
      RuntimeRule currentRule = getCurrentRuntimeRule();
      for ( Iterator iterator = policy.getRules().iterator(); iterator.hasNext(); ) {
        DebugPolicyRule debugRule = (DebugPolicyRule) iterator.next();
        if (debugRule.getName().equals(currentRule.getName())) 
        {
          debugRule.addConstraintAttribute(new DebugConstraintAttribute(name, value,
                                                                        attrType,
                                                                        dataType));

          break;
        }
      }
    } 
    else 
    {
      ((DebugPolicyRule) policy.getRules().iterator().next()).addConstraintAttribute(
        new DebugConstraintAttribute(name, value, attrType, dataType));        
    }
  }

  /**
   * Converts an AttributeValue into the debug form: the declared type code picks the debug data
   * type, lists become Java lists and scalars become their string value.
   */
  private void addEvaluatedAttribute(DebugGenericPolicy policy, String name, 
                  AttributeValue attributeValue, DebugConstraintAttribute.AttrType attrType)
  {
    {
      Object value = null;                  
      DebugConstraintAttribute.DataType dataType = DebugConstraintAttribute.DataType.Unknown;                        
      try {
        // Codes not in this switch leave the data type Unknown; codes 10 and 17 both map to
        // Integer.
        int cvtype = detectAttributeValueType(name);
        switch (cvtype) {
          case 10:
            dataType = DebugConstraintAttribute.DataType.Integer; 
            break;
          case 11:
            dataType = DebugConstraintAttribute.DataType.String; 
            break;
          case 12:
            dataType = DebugConstraintAttribute.DataType.Date; 
            break;
          case 13:
            dataType = DebugConstraintAttribute.DataType.Time; 
            break;
          case 14:
            dataType = DebugConstraintAttribute.DataType.IP; 
            break;
          case 17:
            dataType = DebugConstraintAttribute.DataType.Integer; 
            break;
          case 18:
            dataType = DebugConstraintAttribute.DataType.Boolean; 
            break;
          default:
            break;
        }

        if (attributeValue.isList())
        { // List case
          List<Object> resultList = new ArrayList<Object>();

          boolean isEnum = attributeValue.isEnum();
          int n = attributeValue.entries();
          // For enum lists, the stored enum values are recorded, narrowed from long to int,
          // instead of the element text.
          if ( isEnum ) {
          // list of enum
            for( int i=0; i<n; ++i) {
              long ll = attributeValue.getEnumValue(i);
              resultList.add((int)ll);
            }
          } else {
            // List of simple value
            for ( int i = 0; i < n; ++i ) {
              resultList.add(attributeValue.elementAtOperator(i));
            }
          }
          value = resultList;
        } else { // Scalar case
          value = attributeValue.getValue();
        }
      } catch (Exception e) { // from detectAttributeValueType
        LOGGER.fine("addEvaluatedAttribute: name: " + name + "; Unknown Value (probably used for report_as");
        value = "<Unknown Value>";
      }
      
      addEvaluatedAttribute(policy, name, value, attrType, dataType);
    }
    
  }

  /**
   * Returns the declared type code of a credential variable. Blank names, undeclared names and
   * declarations of any other kind throw instead of returning.
   */
  private int detectAttributeValueType(String name) throws BadParameterException, 
                                                           CredvarException, 
                                                           ArmeRuntimeException
  {
    if ((name == null) || (name.trim().equals(""))) {
      throw new BadParameterException("name parameter is null");
    }

    Declaration decl = getDeclaration(name);

    if (decl == null ) {
      throw new CredvarException(name, "cred var undefined");
    }
    
    // declaration kind 1 is a credential variable
    if (decl.getDeclKind() != 1)
        throw new CredvarException("invalid name for credential variable", "cred var invalid name");        

    int cvtype = ((CredDeclaration)decl).getType();
    return cvtype;
  }    
  
  /**
   *  set the missing attribute
   */
  public void setMissingAttribute(String mat)
  {
    // Created on first use, so getMissingAttributes returns null until something is recorded;
    // duplicate names are kept.
    if (m_missingAttributes == null)
    {
      m_missingAttributes = new ArrayList();
    }
    m_missingAttributes.add (mat);
  }


  /**
   * return the list with missing attributes
   */
  public ArrayList getMissingAttributes()
  {
    return m_missingAttributes;
  }



  /**
   * this method sets the rule to timeout time.
   */
  public void setRuleTimeout(long t)
  {
    // Only stages the value; timeout() is unaffected until setTimeout commits it.
    m_temp_timeout = t;
  }


  /**
   * set the timeout if it is set with setRuleTimeout(long ) before.
   */
  public void setTimeout()
  {
    
    // -1 means nothing is staged, so a call without a preceding setRuleTimeout changes nothing.
    if ( m_temp_timeout == -1 ) return;
    // The staged value replaces the current one only when none is set or it is lower, so the
    // smallest wins. Example: current 500 and staged 300 gives 300; a later staged 800 leaves 300.
    // In both cases the stage is then reset to -1.
    if (( m_timeout != -1 && m_timeout > m_temp_timeout ) || m_timeout == -1)
    {
      m_timeout = m_temp_timeout;
    }
    m_temp_timeout = -1;
  }

  
  /**
   * this method returns the timeout.
   */
  public long timeout()
  {
    return m_timeout;
  }


  /** not supported, always returns null.
   */
  public ObjectTreeNode getResource()
  {
     return null;
  }

  public ResourceEntry getRuntimeResource(){
    return resEntry;
  }
  /** retrieves the name of the current set resource.
   */
  String getResourceName()
  {
    return myResourceName;
  }


  /**
   * Writes into the given set unless the name already has a value and overwrite is false, which is
   * the only case that returns false.
   */
  public boolean setAttribute( String name, AttributeValue value, 
                               boolean overwrite, AttributeSet attrSet )
  {
    AttributeValue av = attrSet.getMutableAttributeValue(name);
    if ( av == null )
    {
      attrSet.setAttributeValue(name, value);
    
    }
    else if (true == overwrite)
    {
      attrSet.setAttributeValue(name, value);
    }
    else if (false == overwrite)
    {
      return false;
    }
    return true;
  }



  /**
   * Writes to the per-request set attributes. The set is created on first use, even when the call
   * then fails on a null argument.
   */
  public boolean setAttribute( String name, AttributeValue value, 
                               boolean overwrite )
    throws BadParameterException
  {

    if ( mySetAttributes == null)
	  {
	    mySetAttributes = new AttributeSet();
	  }
    boolean retval = false;
    
    if (name == null)
    {
      throw (new BadParameterException("Name parameter is null"));
    }
    if (value == null)
    {
      throw (new BadParameterException("Value parameter is null"));
    }
    retval = setAttribute ( name, value, overwrite, mySetAttributes );
    return retval;
  }



  /**
   * Validates each element against the variable's declaration through the Policy and stores any
   * enum value the check reports, per element for lists. The checked flag is set before checking,
   * so the same AttributeValue is validated at most once.
   */
  private void typeCheck(String tempKey, AttributeValue value) 
    throws ArmeRuntimeException, BadParameterException, CredvarException
  {
    if ((value == null) || (value.isTypeChecked() == true))
    {
      return;
    }
    value.setTypeChecked(true);
    String cval = null;

    BooleanHolder isEnum = new BooleanHolder();
    LongHolder enumVal = new LongHolder();
    if (true == value.isSingle())
    {
	cval = value.getValue();
	policy.typeCheckCredVariable(tempKey, cval, isEnum, enumVal);
  	if (true == isEnum.value)
  	{
  	  value.setEnumValue(enumVal.value);
  	}
    }
    else if (true == value.isList())
    {
      for (int i = 0; i < value.entries(); i++)
      {
	cval = value.elementAtOperator(i);
	policy.typeCheckCredVariable(tempKey, cval, isEnum, enumVal);
	if (true == isEnum.value)
	{
      value.setEnumValue(enumVal.value, i);
	}
      }
    }

    else if (true != value.isUndefined())
    {
	  // can't get here, because the value is only single or list
      LOGGER.fine("It is not possible to get this message");
    }
  }
  

  /**
   * Looks up an attribute in a fixed order and stops at the first hit: attributes set for this
   * request, the extended context when context-first loading is on, resource attributes when a
   * resource entry exists, then the request's input attributes. Returns null when none has it;
   * system and computed variables are tried only by getAttribute.
   */
  public AttributeValue getAttributeInternal(String name, boolean typeCheck)
	throws ArmeRuntimeException, BadParameterException, CredvarException
	         ,NotReadyException
  {
    
    DebugConstraintAttribute.AttrType attrType = DebugConstraintAttribute.AttrType.Unknown;
      
    boolean retval = false;
    AttributeValue value = null;
    if (name == null)
    {
      throw new BadParameterException("name is null");
    }
    
    retval = true;
    
    lookup:
    {
    // This branch also catches values cached below from the context, so a repeated lookup of the
    // same name does not go back to the context.
    if ((mySetAttributes != null) && ((value = mySetAttributes.getMutableAttributeValue(name)) != null))
    {
      attrType = DebugConstraintAttribute.AttrType.Dynamic;
      if (true == typeCheck)
      {
        typeCheck(name, value);
      }
    }
    else
    {
        // The context is queried by the relative name. An AttributeValue is used as is and any
        // other object is converted, and either way the result is cached into the set attributes
        // with overwrite.
        if (isLoadingContextAttributeFirst && context != null)
        {
        	try{
                Object va = context.getAttributeFromContext(
                		SystemAttributes.getRelativeName(name));
    
            
                if(va != null){
              	  if(va instanceof AttributeValue){
              		  value = (AttributeValue)va;
                		  retval = true;
                  	}else{
                  		retval = (va instanceof RuntimeAttribute);
                    	value = MasterAttributeRetriever.transportObjectToAttributeValue(name, va);
                    }
                   setAttribute(name, value, true); 
                   attrType =  DebugConstraintAttribute.AttrType.Dynamic;
            	 }
                	
                // if va is null, we don't care about extended context 
                // It will be consistent with logic not having extended context below
                Declaration decl = getDeclaration(name);
               if(decl != null){
                	if(decl != null)
                	context.addUsedAttributesIntoContext(
                			AttributeElementFactory.createAttributeElement(name, va));
                }
                // Only a non-null context value ends the lookup. Otherwise, and after a logged
                // context failure, the search continues with the resource step.
                if(null != va) break lookup;
                
        	}
        	catch(Exception e)
        	{
        		LOGGER.log(Level.SEVERE, "JPS-03217", name);
        		LOGGER.log(Level.SEVERE, "JPS-03164", e);
        		
        	}
        }
	  //JPS INTEGRATION : If the attribute is not a part of set and context - 
	  //get resource attribute
	  if (resEntry != null)
	  {
		  //get resource attribute
		    AccessElement ae = context.getAccessElement();
		    // Resource attributes are read by the access element's resource name and type;
		    // resEntry itself only decides whether this step runs.
		    String resType = ae.getResourceType();
		    String resourceName = ae.getResource();
		    
		    try
		      {
			    Object attributeValue = null;

			    // currentPolicy is dereferenced here, so setRuntimePolicy must already have been
			    // called. A global policy reads the attribute from the GlobalPolicy application
			    // instead of this request's application.
			    if (currentPolicy.isGlobalPolicy()) {
				  attributeValue = ARME.getInstance().
				    getApplicationPolicyInternal("GlobalPolicy").
				    getRuntimeResourceManager().
				    getResourceAttributeValue(resourceName, resType, name);
			    }
			    else {
				  attributeValue = resourceMgr.getResourceAttributeValue(resourceName, resType, name); 
			    }
			    if (attributeValue != null)
			    {
			    	if(attributeValue instanceof AttributeEntry)
			    	{
			    		AttributeEntry entry = (AttributeEntry)attributeValue;
			    		// Only an AttributeEntry whose name matches ignoring case is used. A
			    		// single value becomes one string, and multiple values become a list value
			    		// built element by element; dates are formatted by
			    		// getArmeFormatStringValue.
			    		if(entry.getName().equalsIgnoreCase(name))
			    		{
			    			if(entry.isSingleValue())
			    			{
			    				value = new AttributeValue(
			    			    getArmeFormatStringValue(entry.getValue()));
			    			}
			    			else
			    			{
			    				//list
			    				 value = new AttributeValue(true);
				    			List<? extends DataType> attrValues = 
				    			entry.getMultipleValues();
				    			for(DataType dataValue:attrValues)
				    			{
				    			value.addValue(getArmeFormatStringValue(dataValue), false);
				    			}
			    			}
			    		}
			    	}
			    }
			    
		      }
    	    catch (ExternalPolicyObjectException e)
    	    {
    	    }
    	    catch (PolicyObjectNotFoundException e)
    	    {
    	    }
	        catch (PolicyStoreException e)
	        {
	          // The not-found and external-object cases above are ignored, so the lookup moves on
	          // to the input attributes. Store failures and a missing application policy abort the
	          // lookup as ArmeRuntimeException.
	          ArmeRuntimeException are = new ArmeRuntimeException(e.getMessage());
	          are.initCause(e);
	          throw are;
	        }
	        catch (NotFoundException e)
	        {
	          ArmeRuntimeException are = new ArmeRuntimeException(e.getMessage());
	          are.initCause(e);
	          throw are;
	        }

			// Resource values are type checked like the others and end the lookup.
			if(value != null){
				attrType = DebugConstraintAttribute.AttrType.Resource;
				 if (true == typeCheck)
				 {
				   typeCheck(name, value);
				 }
				 break lookup;
			}
	      }
          if ((myInputAttributes != null) && ((value = myInputAttributes.getMutableAttributeValue(name)) != null))
          {	
			  attrType =  DebugConstraintAttribute.AttrType.Dynamic;
			  if (true == typeCheck)
			  {
				  typeCheck(name, value);
			  }
          }
          else
          {
            retval = false;
          }
    }
    }
    
    // With a debug store, every lookup is recorded on the debug entry of the current role or
    // authorization policy, including lookups that found nothing. Without a current policy nothing
    // is recorded.
    DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
    if (null != debugStore)
    {
        RuntimePolicy runtimePolicy = getCurrentPolicy();
        DebugGenericPolicy debugPolicy = null;
        if (runtimePolicy instanceof RuntimeRolePolicy)
            debugPolicy = debugStore.getRolePolicy(runtimePolicy);
		else if (null != runtimePolicy)
		    debugPolicy = debugStore.getAtzPolicy(runtimePolicy);
        if (null != debugPolicy) 
            addEvaluatedAttribute(debugPolicy, name, value, attrType);
    }
           
    return value;
  }
  /**
   * Dates are rendered as MM/dd/yyyy HH:mm:ss in the JVM's default time zone, since the format has
   * none set; every other type uses its toString.
   */
  private String getArmeFormatStringValue(DataType value) {
	  if (value instanceof OpssDate ) 
	    {
	      OpssDate date = (OpssDate)value;
	      SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	      String formattedDate = df.format(date.getTime());
	      return formattedDate;
	    }
	  
	  return value.toString();
}


	public List<AttributeEntry> getRoleAttribute(String attributeName,JpsApplicationRole role) 
	 throws ArmeRuntimeException{
		 List<AttributeEntry> attributes = new ArrayList<AttributeEntry>();
		 if(roleMgr == null){
			 throw new ArmeRuntimeException("Runtime Role Manager cannot be null");
		 }
			 
			 return attributes;
		 
	 }
/**
 * When the internal lookup finds nothing, the evaluator is asked to load a system attribute and
 * then to compute a variable, and the lookup is repeated after each step that reports success. The
 * result is converted to an AttributeElement. Conversion errors are logged and give null, as does
 * an attribute that no step produced.
 */
public AttributeElement getAttribute(String name, boolean typeCheck)
  throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException 
  {
	AttributeValue value = getAttributeInternal(name, typeCheck);
	if(value == null){
		BoolEvaluator be = ARME.getInstance().boolEvaluatorInstance;
		boolean isLoad = be.loadSystemAttribute(this, name);
		
		if(isLoad){
			value = getAttributeInternal(name, typeCheck);
		}
	}
	if(value == null){
		BoolEvaluator be = ARME.getInstance().boolEvaluatorInstance;
		boolean isLoad = be.getOrComputeVariable(name, this,context);
		
		if(isLoad){
			value = getAttributeInternal(name, typeCheck);
		}
	}
	    AttributeElement attr;
	    try {
	      attr = attrValueToAttrElement(name, value);
	      return attr;
	    }
	    catch (UnsupportedTypeException e)
	    {
	      LOGGER.log(Level.SEVERE, "JPS-03218", 
	    		  new Object[] {"UnsupportedTypeException", e.getMessage()});
	    }
	    catch (TypeConversionException e)
	    {
	      LOGGER.log(Level.SEVERE, "JPS-03218", 
	    		  new Object[] {"TypeConversionException", e.getMessage()});
	    }
	    return null;
  }

  /**
   * Renders the value as ASI text and parses it back into an AttributeElement; returns null for a
   * null value. Example: a list a, b for a variable of declared type 11 becomes ["a", "b"], and an
   * enum list holding 1 and 2 becomes [1, 2].
   */
  private AttributeElement attrValueToAttrElement(String name, AttributeValue value)
       throws ArmeRuntimeException, TypeConversionException, UnsupportedTypeException
              ,BadParameterException
  {

    if (LOGGER.isLoggable(Level.FINE))
      { LOGGER.fine("attrValueToAttrElement is entered for: " + name); }
    
    String asiTypeValue = null;

    if (value==null) return null;

    if (value.isSingle())
    {
      if (value.isEnum())
      {
        asiTypeValue = String.valueOf(value.getEnumValue());
        if (LOGGER.isLoggable(Level.FINE)) 
          { LOGGER.fine("single enum attribute value: " + asiTypeValue); } 
      }
      else
      {
        asiTypeValue = convertValueToASITypeString(name, value.getValue());
        if (LOGGER.isLoggable(Level.FINE)) 
          { LOGGER.fine("single string attribute value: " + asiTypeValue); }
      }
    }
    else if (value.isList())
    {
      if (value.isEnum())
      {
        ArrayList listAttr = new ArrayList(value.entries());
        if (LOGGER.isLoggable(Level.FINE)) 
          { LOGGER.fine("list enum attribute value: "); }
        for (int i = 0; i < value.entries(); i++) 
        {
          Long item = new Long (value.getEnumValue(i));
          if (LOGGER.isLoggable(Level.FINE)) 
            { LOGGER.fine("item: " + i + "value: "+ item); }
          listAttr.add(new Integer(item.intValue()));
        }
      // ArrayList.toString gives the bracketed, comma-separated form that makeFromASIText
      // receives.
      asiTypeValue = listAttr.toString();
      }
      else
      {
        ArrayList listAttr = new ArrayList(value.entries());
        if (LOGGER.isLoggable(Level.FINE)) 
          { LOGGER.fine("list enum attribute value: "); }
        for (int i = 0; i < value.entries(); i++) 
        {
          String item = value.elementAtOperator(i);
          if (LOGGER.isLoggable(Level.FINE)) 
          { LOGGER.fine("item: " + i + "value: "+ item); }
          listAttr.add(item);
        }
        asiTypeValue = convertValueToASITypeString(name, listAttr);

      }
    }
    else
    {//should never happen
      LOGGER.log(Level.SEVERE, "JPS-03219");
      return null;
    }    
    return AttributeElementFactory.makeFromASIText(name, asiTypeValue);
  }
  
  /**
   * Every declaration comes from the application's extensions manager; a null manager is reported
   * as a bad parameter.
   */
  protected Declaration getDeclaration(String name) throws BadParameterException, ArmeRuntimeException
  {
    if(extMgr == null){
    	 throw new BadParameterException("Extension Manager cannot be null.");
    }
    return  extMgr.getDeclaration(name);
  }
  
  /**
   * Quotes values of type codes 11 and 19 and values of names with no credential declaration. Code
   * 12 goes through date formatting, 13 through time formatting, and every other declared type
   * passes unchanged. Example: an undeclared name with value abc yields "abc", quotes included.
   */
  private String convertValueToASITypeString(String name, String value)
  throws BadParameterException, ArmeRuntimeException
  {
    StringBuffer asiTypeValue = new StringBuffer();
    Declaration decl = getDeclaration(name);

    if ( decl != null && decl.getDeclKind() == 1)
    {
      int identifierType  = ((CredDeclaration) decl).getType();
      if ( identifierType == 11 ||
            identifierType == 19 )         
      {
        asiTypeValue.append("\"").append(value).append("\"");
	  }
      else if( identifierType == 12)
      {
        value = getDateValueInStringFormat(value);
        asiTypeValue.append(value);
      }
      else if( identifierType == 13)
      {
        //If the time var has no timezone, it is of format TTT:MM:SS
        //otherwise, it is enclosed in quotes
        value = getTimeValueInStringFormat(value);
        asiTypeValue.append(value);
      }
      else 
      {
        asiTypeValue.append(value);
      }
    }else{
      asiTypeValue.append("\"").append(value).append("\"");
    }
    return asiTypeValue.toString();
  }
  
  /**
   * Converts each element into a new list and returns its toString. Only code 11 and undeclared
   * names get quotes here; for declared types other than 11, 12 and 13, the input collection's own
   * toString is returned.
   */
  private String convertValueToASITypeString(String name, Collection value)
  throws BadParameterException, ArmeRuntimeException
  {
    Declaration decl = getDeclaration(name);
    List valueWithQuote = new ArrayList(value.size());
    if ( decl != null && decl.getDeclKind() == 1)
    {
      int identifierType  = ((CredDeclaration) decl).getType();
      if ( identifierType == 11 )
      {
        value = convertStringCollection(value, valueWithQuote);        
	  }
      else if( identifierType == 12)
      {
        value = convertDateToStringCollection(value, valueWithQuote);        
      }
      else if( identifierType == 13)
      {
        value = convertTimeToStringCollection(value, valueWithQuote);        
      }
    }else{      
      value = convertStringCollection(value, valueWithQuote);
    }
    return value.toString();
  }

  /**
   * Elements must be Strings. Each is wrapped in double quotes and added to valueWithQuote, which
   * is also the return value.
   */
  private static Collection convertStringCollection(
      Collection value, List valueWithQuote)
  {
    Iterator ite = value.iterator();
    while(ite.hasNext())
    {
      String oneValue = (String)ite.next();
      StringBuffer asiTypeValue = new StringBuffer();
      asiTypeValue.append("\"").append(oneValue).append("\"");
      valueWithQuote.add(asiTypeValue.toString());      
    }
    return valueWithQuote;
  }
  
  private static Collection convertDateToStringCollection(
      Collection value, List valueWithQuote)
       throws UnsupportedTypeException, TypeConversionException
  {
    Iterator ite = value.iterator();
    while(ite.hasNext())
    {
      String oneValue = (String)ite.next();
      oneValue = getDateValueInStringFormat(oneValue);
      valueWithQuote.add(oneValue);
    }
    return valueWithQuote;
  }
  
  /**
   * A value that already parses as an ASI date is returned untouched. Otherwise it is parsed as an
   * OpssDate and rendered in ASI form, or as a quoted ISO date string when the date is not UTC. If
   * that parse fails too, the error is logged and the original text is returned.
   */
  private static String getDateValueInStringFormat(String oneValue)
      throws UnsupportedTypeException
  {
    try {
      DateTypeConverter.fromASI(oneValue);
    } catch (TypeConversionException f) {
      try {
        OpssDate date = OpssDate.valueOf(oneValue);
        oneValue = DateTypeConverter.toASI(date.getDate());
        if (!date.isUTC()) {
          oneValue = date.toISODateString();
          oneValue = "\"" + oneValue + "\"";
        }
      } catch (IllegalArgumentException e1) {
          LOGGER.log(Level.SEVERE, "JPS-03218", 
        		  new Object[] {"IllegalArgumentException", e1.getMessage()});
      }
    }
    return oneValue;
  }
  
  /**
   * A time that carries a time zone is returned as its quoted string form; one without is returned
   * exactly as given.
   */
  private static String getTimeValueInStringFormat(String oneValue)
        throws UnsupportedTypeException
  {
    OpssTime time = OpssTime.valueOf(oneValue);
    if (time.isTimeZonePresent()) {
      oneValue = time.toString();
      oneValue = "\"" + oneValue + "\"";
    }
    return oneValue;
  }
  
  /**
   * Applies getTimeValueInStringFormat to each element, which must be a String, and collects the
   * results into valueWithQuote.
   */
  private static Collection convertTimeToStringCollection(
      Collection value, List valueWithQuote)
      throws UnsupportedTypeException, TypeConversionException
  {
    Iterator ite = value.iterator();
    while(ite.hasNext())
    {
      String oneValue = (String)ite.next();
      oneValue = getTimeValueInStringFormat(oneValue);
      valueWithQuote.add(oneValue);
    }
    return valueWithQuote;
  }
  
  public String getApplicationName()
  {
    // Covers a null name, such as after construction without one, by reading the current context's
    // access element.
    if(applicationName == null){
      	AccessElement ae = context.getAccessElement();
    	applicationName = ae.getApplication();
    }
    return applicationName;
  }

   public String getLocationName()
   {
     return "DEFAULT";
   }

   public String getDomainName() 
   {
     return "DEFAULT";
   }
   
   /**
    * Uses only getAttributeInternal with type checking, so system or computed variables that
    * getAttribute would load are not returned here. The current eval result is created on first
    * use, and the method returns false and appends nothing when the attribute is absent.
    */
   public boolean returnAttribute(String name) 
   throws ArmeRuntimeException, BadParameterException, CredvarException,
   		  NotReadyException{

	    boolean returnValue = false;
	    if (myCurrentEvalResult==null)
	      myCurrentEvalResult = new EvalResultI();
	    AttributeValue av = getAttributeInternal(name, true);
	    if ( av != null ) {
	      myCurrentEvalResult.appendDataReference(name, av);
	      returnValue = true;
	    }
	    
	    return returnValue;
   }

   public String getUserDir()
   {
	   // getUserDir and getUserId both go through getSubjectVector, so the vector is built on
	   // first use; getUserId reads the first user id.
	   return getSubjectVector().userdir();
   }

   public String getUserId()
   {
    return getSubjectVector().userid(0);
   }

   public ObligationsHolder getObligationsHolder()
   {
     return obligationsHolder;
   }
   
	/**
	 * A conversion failure is logged and rethrown as an unchecked RuntimeException that carries
	 * only the message.
	 */
	public void appendReturnData(String name, Object data) {
		if (myCurrentEvalResult == null) {
			myCurrentEvalResult = new EvalResultI();
		}
		AttributeValue attr;
		try {
			attr = MasterAttributeRetriever
					.transportObjectToAttributeValue(name, data);
		} catch (Exception e) {
			String message = "Failed while transfer object type: "
					+ data.getClass().getName() + " to ASI type";
			LOGGER.log(Level.SEVERE, "JPS-03180", message);
			throw new RuntimeException(message);
		}
		myCurrentEvalResult.appendData(name, attr);
	}
	
	public AttributeSet getInputAttributes()
	{
	  return myInputAttributes;
	}

  /**
   * Returns the caller's list itself; appendEvalResult adds to it.
   */
  public ArrayList getEvalResultListMutable()
  {
    return m_evalResultList;
  }
  
  /**
   * Empties the current result and the buffered obligations but keeps both objects, whereas
   * appendEvalResult drops them.
   */
  public void clearEvalResult()
  {
    if (null != myCurrentEvalResult)
    {
      myCurrentEvalResult.clear();
    }
    if (null != myCurrentEvalObligations)
    {
      myCurrentEvalObligations.clear();
    }
  }
  
  public List<SingleObligationAssignment> getCurrentObligationAssignments()
  {
    return myCurrentEvalObligations;
  }
  
  public EvalResultI getEvalResult()
  {
    if (myCurrentEvalResult==null)
    {
      myCurrentEvalResult = new EvalResultI();
    }
    return myCurrentEvalResult;
  }
  
  /**
   * Buffers an obligation for the current rule. It reaches the obligations holder only when
   * appendEvalResult runs, and is lost if clearEvalResult runs first.
   */
  public void addEvalObligation(String obligationName,
      String assignmentName, Object value)
  {
    if (myCurrentEvalObligations==null)
    {
      myCurrentEvalObligations = new ArrayList<SingleObligationAssignment>();
    }
    myCurrentEvalObligations.add(new SingleObligationAssignment(obligationName, assignmentName, value));
  }
  
  /**
   * Unlike addEvalObligation, this adds the obligation to the request's holder at once, with its
   * category and issuer; a null name is ignored. With a debug store, a fresh holder containing
   * only this obligation goes to the named policy's debug entry when objectType is POLICY_OBJECT.
   */
  public void putEvalObligation(String obligationName, String assignmentName, Object value, String category, String issuer,
                                String objectName, int objectType)
  {
    DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
    if (null != obligationName) { 
      ObligationsHolder debugObligationsHolder = null;
      if (null != debugStore)
      {
        debugObligationsHolder = new ObligationsHolder();
      }
      obligationsHolder.addObligation(obligationName, assignmentName, value, category, issuer);
      if (null != debugStore)
      {
        debugObligationsHolder.addObligation(obligationName, assignmentName, value, category, issuer);
      }
      // object type 1 is an authorization policy
      if (null != debugStore && objectType == AuthorizationServer.POLICY_OBJECT )
      {
        DebugGenericPolicy runtimePolicy = debugStore.getAtzPolicy(objectName);
        runtimePolicy.populateObligations(debugObligationsHolder);
      }
    }
  }

  /**
   * Same flow as putEvalObligation, applied to advices and the debug entry's advice list.
   */
  public void putEvalAdvice(String adviceName, String assignmentName, Object value, String category, String issuer,
                            String objectName, int objectType)
  {
    DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
    if (null != adviceName) { 
      ObligationsHolder debugObligationsHolder = null;
      if (null != debugStore)
      {
        debugObligationsHolder = new ObligationsHolder();
      }
      obligationsHolder.addAdvice(adviceName, assignmentName, value, category, issuer);
      if (null != debugStore)
      {
        debugObligationsHolder.addAdvice(adviceName, assignmentName, value, category, issuer);
      }
      // object type 1 is an authorization policy
      if (null != debugStore && objectType == AuthorizationServer.POLICY_OBJECT )
      {
        DebugGenericPolicy runtimePolicy = debugStore.getAtzPolicy(objectName);
        runtimePolicy.populateAdvices(debugObligationsHolder);
      }
    }
  }
  
  
  
  /**
   * Closes out the current rule. A non-empty eval result is moved into the result list, and
   * buffered obligations are flushed to the obligations holder in order. Both per-rule slots are
   * then reset to null, so the next rule starts empty.
   */
  public void appendEvalResult()
  {
    DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
    
    if (null != myCurrentEvalResult && myCurrentEvalResult.size()>0)
    {
      m_evalResultList.add(myCurrentEvalResult);
    }
    myCurrentEvalResult = null;

    if (null != myCurrentEvalObligations)
    {
      ObligationsHolder debugObligationsHolder = null;
      if (null != debugStore)
      {
        debugObligationsHolder = new ObligationsHolder();
      }
      for (SingleObligationAssignment o : myCurrentEvalObligations)
      {
        obligationsHolder.addObligation(o.getObligationName(), o.getAssignmentName(), o.getValue());
        if (null != debugStore)
        {
          debugObligationsHolder.addObligation(o.getObligationName(), o.getAssignmentName(), o.getValue());
        }
      }
      if (null != debugStore)
      {
        RuntimePolicy runtimePolicy = getCurrentPolicy();
         // Buffered obligations are mirrored into the debug store only for authorization policies;
         // a role policy gets no debug copy.
         if ( !(runtimePolicy instanceof RuntimeRolePolicy) ) {
             DebugGenericPolicy pPolicy = debugStore.getAtzPolicy(runtimePolicy);
             pPolicy.populateObligations(debugObligationsHolder);
         }
      }
    }
    myCurrentEvalObligations = null;
  }

  public int getCurrentObligationSize()
  {
    if ( myCurrentEvalObligations != null )
      return myCurrentEvalObligations.size();
    else
      return 0;
  }

  /**
   * Creates the set on first use, so callers always get a non-null set, and getAttributeInternal
   * reads it first.
   */
  public AttributeSet getSetAttributes()
  {
    if ( mySetAttributes == null)
      mySetAttributes = new AttributeSet();
    return mySetAttributes;
  }

  /* Returns runtime policy currently being evaluated. 
   */
  public RuntimePolicy getCurrentPolicy() {
    return currentPolicy;
  }

  public void setRuntimePolicy(RuntimePolicy runtimePolicy)    
  {
     this.currentPolicy = runtimePolicy;
  }
  
  public RuntimeRule getCurrentRuntimeRule() {
    return currentRuntimeRule;
  }

 
  public void setCurrentRuntimeRule(
		RuntimeRule runtimeRule) {
      this.currentRuntimeRule = runtimeRule;
      // Clearing the cached rule makes getCurrentRule rebuild it from the new runtime rule.
      m_currentRule = null;
  }
  
  public Policy getPolicy() {
    return policy;
  }
  
  public List getCurrGrantedRoles() {
    return currGrantedRoles;
  }

 // For ARME

  public Subject getSubject() {  
    return subject;
  }
  
  /**
   * Built once and then reused: from the ARME subject's principals when one has been set,
   * otherwise from the request subject's.
   */
  public Grantee getGrantee()
  {
    if (grantee == null)
    {
      if (arme_subject != null)
      {
        grantee = GranteeFactory.getGrantee(null, arme_subject.getPrincipals().toArray(
           new Principal[arme_subject.getPrincipals().size()]));
        
      } 
      else 
      {
        grantee = GranteeFactory.getGrantee(null, subject.getPrincipals().toArray(
               new Principal[subject.getPrincipals().size()]));
      }
    }
    return grantee;
  }

  public ResourceEntry getResourceEntry() {    
    return resEntry;
  }
  
  public ResourceTypeEntry getResourceTypeEntry()
  {
    return resTypeEntry;
  }
  
  public void setResourceTypeEntry(ResourceTypeEntry resTypeEntry)
  {
    this.resTypeEntry = resTypeEntry;
  }

  public Set<String> getActions() {
    return actionSet;
  }
  
  public Object getEvalSession() {
    return this;
  }

  public ConstraintEvaluator getCallbackConstraintEvaluator() {    
    return boolEvalutor;
  }
  /**
   * Returns the same evaluator as getCallbackConstraintEvaluator, typed for obligation and advice
   * evaluation.
   */
  public BoolEvaluator getObligationAndAdviceEvaluator(){
	  return boolEvalutor;
  }
  public HashSet<Principal> getIncomingPrincipals() {  
    return incomingPrincipals;
  }
  
  public Object getExtendedContextObject() {
    return context;
  }
  
  public RuntimePolicySet getDefaultRuntimePolicySet() {
    return defaultPolicySet;    
  }
  
  public void setDefaultRuntimePolicySet(RuntimePolicySet defaultPolicySet) {
    this.defaultPolicySet = defaultPolicySet;    
  }
  
  /**
   * Shows only the subject and the resource entry.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Subject:").append(getSubject());
    sb.append(", Resource:").append(getResourceEntry());
    return sb.toString();    
  }
  
  public ApplicationPolicy getAppPolicy() {
	  return appPolicy;
  }
  
  public List<CredvarException> getMissingAttributeExceptions()
  {
    return missingAttributeExceptions;
  }
}

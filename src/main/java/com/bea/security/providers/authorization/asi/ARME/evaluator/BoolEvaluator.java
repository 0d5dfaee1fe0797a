/*
 * Evaluates the conditions, obligations and attribute-value constraints of authorization policies
 * against an evaluation session, and returns three-valued truth or match results. One shared
 * instance is created by getInstance and dropped by shutdown. During init it fills a table of
 * built-in evaluation functions keyed by function category, a table of built-in attribute
 * retrievers keyed by attribute name, and registries of custom functions and retrievers.
 * evaluateExpression walks an expression tree through getArgumentFromComponent, short-circuits AND
 * and OR, and sends other functions to the built-in table or the custom registry;
 * getOrComputeVariable computes attribute values on demand. boolEvalRecursive adds obligation
 * checks to a condition, evaluateConstraint matches attribute-value assertions through
 * evaluateMatch, and processObligations and processAdvices record assignment values in an
 * EvaluationState.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.common.ConfigDefiniens;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.engine.ArmePerformanceStats;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ASIAuthorizerMBean;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.quark.CredDeclaration;
import com.bea.security.quark.Declaration;
import com.bea.security.quark.exceptions.ParserException;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.EvalFuncInnerException;
import com.jalrazo.arme.MissingAttributeException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;
import com.jalrazo.util.DebugConstraintAttribute;
import com.jalrazo.util.DebugGenericPolicy;
import com.jalrazo.util.DebugPolicyRule;
import com.jalrazo.util.DebugStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.az.common.info.AdviceEntry;
import oracle.security.jps.az.common.info.AttributeAssignment;
import oracle.security.jps.az.common.info.AttributeDesignator;
import oracle.security.jps.az.common.info.AttributeEntry;
import oracle.security.jps.az.common.info.AttributeValueAssertion;
import oracle.security.jps.az.common.info.Expression;
import oracle.security.jps.az.common.info.FunctionElement;
import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.az.common.info.MatchEvaluation;
import oracle.security.jps.az.common.info.ObligationEntry;
import oracle.security.jps.az.common.info.RuntimePolicy;
import oracle.security.jps.az.common.info.RuntimeRolePolicy;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.az.runtime.policy.ConstraintEvaluator;
import oracle.security.jps.az.runtime.policy.PDPEvaluationContext;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.EvaluationState;
import oracle.security.jps.service.policystore.PolicyStoreException;
import oracle.security.jps.service.policystore.PolicyStoreRuntimeException;
import oracle.security.jps.service.policystore.info.BuiltInFunctionsHandler;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.ExpressionComponent;
import oracle.security.jps.service.policystore.info.OpssAnyURI;
import oracle.security.jps.service.policystore.info.OpssBase64Binary;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.service.policystore.info.OpssDNSName;
import oracle.security.jps.service.policystore.info.OpssDate;
import oracle.security.jps.service.policystore.info.OpssDateTime;
import oracle.security.jps.service.policystore.info.OpssDayTimeDuration;
import oracle.security.jps.service.policystore.info.OpssDouble;
import oracle.security.jps.service.policystore.info.OpssHexBinary;
import oracle.security.jps.service.policystore.info.OpssIPAddress;
import oracle.security.jps.service.policystore.info.OpssInteger;
import oracle.security.jps.service.policystore.info.OpssRFC822Name;
import oracle.security.jps.service.policystore.info.OpssString;
import oracle.security.jps.service.policystore.info.OpssTime;
import oracle.security.jps.service.policystore.info.OpssX500Name;
import oracle.security.jps.service.policystore.info.OpssYearMonthDuration;
import oracle.security.jps.service.policystore.info.RuleExpressionEntry;
import oracle.security.jps.service.policystore.info.ValueCollection;
import oracle.security.jps.service.policystore.info.VarArgsInfo;
import oracle.security.jps.service.policystore.info.common.InvalidArgumentException;
import oracle.security.oes.RuntimeAttribute;
import oracle.security.oes.RuntimeAttributeValue;
import oracle.security.oes.holders.TimeHolder;

/**
 * Serves as the ConstraintEvaluator through evaluateConstraint and as the expression evaluator
 * used by the rest of the engine. Its function and retriever tables are filled once by init and
 * are later only read. The exceptions are initOOTBAttributeRetrievers, the install methods and
 * reInitMasterFuncs, which add to them or replace them.
 */
public class BoolEvaluator implements ConfigDefiniens, ConstraintEvaluator {

    /**
     * The process-wide instance. The first getInstance call sets it and shutdown clears it. While
     * it is non-null, later getInstance calls return it and ignore their arguments.
     */
    private static BoolEvaluator _boolEval = null;

    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, BoolEvaluator.class);
    private static final String CLASS_NAME = BoolEvaluator.class.getName();
    /**
     * Static and starts false. init sets it to true when the ARME property roleInheritanceEnabled
     * equals "true" ignoring case. No code in this class sets it back to false.
     */
    private static boolean roleInheirtanceEnabled = false;

    private static final int recurTimes = 8;

    private static final String Privilege_any = "any";

    /**
     * computeObligation compares a custom function's result against this with equals, so only a
     * boolean result equal to true counts as a satisfied obligation.
     */
    private static final OpssBoolean TRUE_BOOLEAN = new OpssBoolean(true);

    /**
     * Selectors passed to processAttributeAssignments. FOR_OBLIGATION makes it call
     * putEvalObligation and any other value makes it call putEvalAdvice.
     */
    private static final int FOR_OBLIGATION = 0;
    private static final int FOR_ADVICE = 1;

    // Built-in data type class names
    final static String EVALF_STRING = "string";

    final static String EVALF_DATE = "date";
    final static String EVALF_TIME = "time";
    final static String EVALF_IP = "ip";
    final static String EVALF_INTEGER = "int";
    final static String EVALF_BOOLEAN = "bool";

    // Built-in & pre-defined data cred variables
    final static String CVAR_TIME24 = "time24";
    final static String CVAR_TIME24_GMT = "time24gmt";
    final static String CVAR_DAY_OF_WEEK = "dayofweek";
    final static String CVAR_DAY_OF_WEEK_GMT = "dayofweekgmt";
    final static String CVAR_DAY_OF_MONTH = "dayofmonth";
    final static String CVAR_DAY_OF_MONTH_GMT = "dayofmonthgmt";
    final static String CVAR_DAY_OF_YEAR = "dayofyear";
    final static String CVAR_DAY_OF_YEAR_GMT = "dayofyeargmt";
    final static String CVAR_DAYS_IN_MONTH = "daysinmonth";
    final static String CVAR_DAYS_IN_YEAR = "daysinyear";
    final static String CVAR_MINUTE = "minute";
    final static String CVAR_MINUTE_GMT = "minutegmt";
    final static String CVAR_HOUR = "hour";
    final static String CVAR_HOUR_GMT = "hourgmt";
    final static String CVAR_MONTH = "month";
    final static String CVAR_MONTH_GMT = "monthgmt";
    final static String CVAR_YEAR = "year";
    final static String CVAR_YEAR_GMT = "yeargmt";
    final static String CVAR_TIME_OF_DAY = "CURRENT_TIME";
    /**
     * findBuiltInAttrRetr substitutes CVAR_TIME_OF_DAY_GMT when the requested name equals the name
     * of the CURRENT_GMT_TIME built-in attribute constant, so that attribute resolves through the
     * retriever registered under this key.
     */
    final static String CVAR_TIME_OF_DAY_GMT = "CURRENT_GMT_TIME";
    final static String CVAR_DATE = "CURRENT_DATE";
    final static String CVAR_DATE_TIME = "CURRENT_DATETIME";
    final static String CVAR_DATE_GMT = "CURRENT_GMT_DATE";
    final static String CVAR_GMT_DATE_TIME = "CURRENT_GMT_DATETIME";
    final static String CVAR_SECOND_OF_EPOCH = "secondofepoch";
    final static String CVAR_MINUTE_OF_EPOCH = "minuteofepoch";
    final static String CVAR_SERVERNAME = "servername";

    /**
     * Date and time pattern strings. They are static but not final, so code in the package can
     * reassign them at runtime.
     */
    static String ARME_DATE_FORMAT = "MM/dd/yyyy";
    static String ARME_DAYOFWEEK_FORMAT = "EEEE";
    static String ARME_MONTH_FORMAT = "MMMM";
    static String ARME_TIME_OF_DAY_FORMAT = "HH:mm:ss";

    final static String EUI_SCOPE_NAME = "RootOrg!EntitlementUI";

    // built-in functions
    private HashMap<RuleExpressionEntry.FunctionCategory, BuiltInEvaluationFunction> myBuiltInEvalFuncTable = new HashMap<RuleExpressionEntry.FunctionCategory, BuiltInEvaluationFunction>();
    // built-in attribute retrievers
    private HashMap myBuiltInAttrRetrTable = new HashMap();
    // custom/shared library functions
    MasterAttributeRetriever myCustomAttributeRetriever;
    /**
     * Registry of custom evaluation functions. The constructor makes sure it is non-null, and
     * reInitMasterFuncs replaces it as a whole. computeByCustomEvalFuncs and computeObligation use
     * it to look up and run functions by name.
     */
    private MasterEvaluationFunction myCustomEvaluationFunction;

    /**
     * Set only by the getInstance overload that takes an MBean, through init(ASIAuthorizerMBean).
     * Otherwise it stays null.
     */
    private ASIAuthorizerMBean mAuthorizerbean = null;
    // names of the attributes loaded on demand by the builtin system retrievers
    private HashSet systemAttributes;

    /**
     * Substitutes an empty master registry for each null argument, so that later code can call the
     * two custom registries without null checks.
     */
    private BoolEvaluator(MasterAttributeRetriever attrRetriever, MasterEvaluationFunction evalFunc)
        throws BadParameterException
    {
        if (evalFunc != null) {
            myCustomEvaluationFunction = evalFunc;
        } else {
            myCustomEvaluationFunction = new MasterEvaluationFunction(new String[] { }, null);
        }

        if (attrRetriever != null) {
            myCustomAttributeRetriever = attrRetriever;
        } else {
            myCustomAttributeRetriever = new MasterAttributeRetriever(new String[] { }, null);
        }
    }

    /**
     * Lazily creates the shared instance and runs init on it. Only the first call's retriever and
     * function arguments take effect; after that the existing instance is returned unchanged. The
     * instance is assigned before init runs.
     */
    public static BoolEvaluator getInstance(MasterAttributeRetriever attrRetriever, MasterEvaluationFunction evalFunc)
        throws BadParameterException
    {
        if (_boolEval == null) {
            _boolEval = new BoolEvaluator(attrRetriever, evalFunc);
            _boolEval.init();
        }
        return _boolEval;
    }

    /**
     * Same as the two-argument form, but it also hands the MBean to init. If an instance already
     * exists, the MBean is ignored and mAuthorizerbean keeps whatever the first creation set.
     */
    public static BoolEvaluator getInstance(MasterAttributeRetriever attrRetriever, MasterEvaluationFunction evalFunc,
                                            ASIAuthorizerMBean mbean)
        throws BadParameterException
    {
        if (_boolEval == null) {
            _boolEval = new BoolEvaluator(attrRetriever, evalFunc);
            _boolEval.init(mbean);
        }
        return _boolEval;
    }

    /**
     * Stores the MBean first so that it is already in place when the shared init sequence runs.
     */
    private void init(ASIAuthorizerMBean mbean)
        throws BadParameterException
    {
        mAuthorizerbean = mbean;
        init();
    }

    /**
     * Registers one built-in function object per function category, then each built-in attribute
     * retriever under every name it handles, then reads the role-inheritance flag, then installs
     * the system custom functions, and last fills the system attribute whitelist. It reads
     * ARME.getInstance(), so the ARME singleton and its configuration must exist before the first
     * getInstance call.
     */
    private void init()
        throws BadParameterException
    {
        // add built-in function
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.EQUALITY_COMPARISON_FUNCTION,
                                   new EqualityEvaluationFunction());
        // Equality and not-equal categories are both served by EqualityEvaluationFunction.
        // computeByBuiltInEvalFuncs passes funcName to evaluate, and that name is what tells the
        // two calls apart.
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.NOT_EQUAL_COMPARISON_FUNCTION,
                                   new EqualityEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.LESS_THAN_COMPARISON_FUNCTION,
                                   new LessThanEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.GREATER_THAN_COMPARISON_FUNCTION,
                                   new GreaterThanEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.LESS_THAN_EQUAL_COMPARISON_FUNCTION,
                                   new LessThanEqualEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.GREATER_THAN_EQUAL_COMPARISON_FUNCTION,
                                   new GreaterThanEqualEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.REGEXP_FUNCTION,
                                   new RegExpEvaluationFunction());

        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_IS_IN_EXISTENCE_FUNCTION,
                                   new TypeIsInEvaluationFunction());

        // add the arithmetic functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.ARITHMETIC_FUNCTION,
                                   new ArithmeticEvaluationFunction());

        // add the date time arithmetic functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.DATE_TIME_ARITHMETIC_FUNCTION,
                                   new DateTimeArithmeticEvaluationFunction());
        // add the conversion functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.STRING_CONVERSION_FUNCTION,
                                   new StringConversionEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.NUMERIC_CONVERSION_FUNCTION,
                                   new NumericConversionEvaluationFunction());

        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.FROM_STRING_CONVERSION_FUNCTION,
                                   new FromStringConversionEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TO_STRING_CONVERSION_FUNCTION,
                                   new ToStringConversionEvaluationFunction());

        // add the string functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.STRING_FUNCTION,
                                   new StringEvaluationFunction());
        // add the special match functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.SPECIAL_MATCH_FUNCTIONS,
                                   new SpecialMatchEvaluationFunction());
        // add the one and only functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_ONE_AND_ONLY_FUNCTION,
                                   new OneAndOnlyEvaluationFunction());
        // add the bag functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_BAG_SIZE_FUNCTION,
                                   new BagSizeEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_BAG_FUNCTION,
                                   new BagEvaluationFunction());
        // add the set functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_INTERSECTION_FUNCTION,
                                   new IntersectionEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_AT_LEAST_ONE_MEMBER_FUNCTION,
                                   new AtLeastOneMemberEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_UNION_FUNCTION,
                                   new UnionEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_SUBSET_FUNCTION,
                                   new SubsetEvaluationFunction());
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.TYPE_SET_EQUALS_FUNCTION,
                                   new SetEqualsEvaluationFunction());
        // add the higher order bag functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.HIGHER_ORDER_BAG_FUNCTIONS,
                                   new HigherOrderBagEvaluationFunction());

        // add the logical functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.LOGICAL_FUNCTION,
                                   new LogicalEvaluationFunction());
        // Runtime Id assertion functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.RUNTIME_ID_ASSERTER_FUNCTION, new IdentityContextAsserterEvaluationFunction());
        // Runtime identity context retrievers
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.RUNTIME_ID_RETRIEVER_FUNCTIONS, new IdentityContextRetrieverEvaluationFunction());

        // add the Range functions
        myBuiltInEvalFuncTable.put(RuleExpressionEntry.FunctionCategory.RANGE_IN_FUNCTIONS, new RangeInEvaluationFunction());
        
        // Each retriever is stored under every attribute name it reports. A later retriever that
        // reports a name already in the table replaces the earlier one for that name.
        installBuiltInAttrRetriever(new DateAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new DayOfMonthAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new DayOfWeekAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new DayOfYearAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new DaysInMonthAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new DaysInYearAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new HourAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new MinuteAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new MonthAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new Time24AttributeRetrieverImpl());
        installBuiltInAttrRetriever(new TimeOfDayAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new YearAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new EpochAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new ServerNameAttributeRetrieverImpl());
        // retrieval #Name
        installBuiltInAttrRetriever(new ScopeAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new PrivilegeAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new ResourceAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new RuleAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new SubjectGroupAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new UserAttributeRetrieverImpl());
        installBuiltInAttrRetriever(new GrantedRoleNameRetrieverImpl());

        // Reads the properties from the ARME singleton's configuration, so this line fails if that
        // singleton has not been set up.
        Properties props = ARME.getInstance().armeConfigInstance.getArmeProperties();
        // equalsIgnoreCase returns false for a null argument, so a missing property leaves the
        // flag as it was.
        if ("true".equalsIgnoreCase(props.getProperty("roleInheritanceEnabled"))) {
            roleInheirtanceEnabled = true;
        }

        // Init custom retrievers
        initCustomFunctions();

        // Init system retrievers
        initSystemAttributes();
    }

    /**
     * The parameter maps each out-of-the-box PIP's name to its configuration. These retrievers go
     * into the same built-in table, so they replace any earlier retriever for names they also
     * handle.
     */
    public void initOOTBAttributeRetrievers(Map<String, Map<String, Object>> ootbPipConfig)
        throws BadParameterException
    {
        // RDBMS is installed before LDAP. For any attribute name both retrievers report, the LDAP
        // retriever is the one left in the table.
        installBuiltInAttrRetriever(new RdbmsAttributeRetrieverImpl(ootbPipConfig));
        installBuiltInAttrRetriever(new LdapAttributeRetrieverImpl(ootbPipConfig));
    }

    /**
     * Installs the system-defined evaluation functions into the current custom registry and then
     * refreshes its universal retrievers. init calls it and so does reInitMasterFuncs, so each new
     * registry gets the same built-in custom functions.
     */
    private void initCustomFunctions()
        throws BadParameterException
    {
        installCustomEvaluationFunction(new SysDefinedEvaluationFunctionImpl());
        installCustomEvaluationFunction(new SysObjectExistEvalFunc());
        installCustomEvaluationFunction(new ReportEvalFunction());
        installCustomEvaluationFunction(new ReportAsEvalFunction());
        installCustomEvaluationFunction(new ValidTimeValEvalFunction());
        installCustomEvaluationFunction(new ValidUntilDateEvalFunction());
        installCustomEvaluationFunction(new ValidUntilDayofWeekEvalFunction());
        installCustomEvaluationFunction(new ValidUntilMonthEvalFunction());
        installCustomEvaluationFunction(new ValidUntilTimeofDayEvalFunction());

        // Resources
        installCustomEvaluationFunction(new ResourceIsChildEF());

        // Subjects
        installCustomEvaluationFunction(new SubjectInDirectoryEF());

        // Actions
        installCustomEvaluationFunction(new ActionIsPrivilegeEF());
        installCustomEvaluationFunction(new ActionIsRoleEF());

        // Attribute
        installCustomEvaluationFunction(new SubjectAttributeEqualsEF());

        // Groups
        installCustomEvaluationFunction(new SubjectInGroupEF());
        installCustomEvaluationFunction(new SubjectIsGroupEF());

        // Roles
        installCustomEvaluationFunction(new SubjectIsRoleEF());
        installCustomEvaluationFunction(new SubjectIsUserEF());

        // Edit - Manage node
        installCustomEvaluationFunction(new PermitNodeManageEvaluationFunction());

        // match principal function
        installCustomEvaluationFunction(new MatchPrincipalsEvalFunction());
        installCustomEvaluationFunction(new ReportObligationEvaluationFunctionImpl());
        
        // "ATTRIBUTE_HAS_VALUE" function
        installCustomEvaluationFunction(new AttributeHasValueFunctionImpl());

        // refresh retrievers
        myCustomAttributeRetriever.refreshUniversalRetrievers();
    }

    /**
     * Delegates to the custom registry, which decides whether the given object is an acceptable
     * evaluator and throws BadParameterException if it is not.
     */
    public void installCustomEvaluationFunction(Object evalFunc)
        throws BadParameterException
    {
        myCustomEvaluationFunction.installEvaluator(evalFunc);
    }

    /**
     * Logs the retriever at INFO under a message key, then installs it in the custom retriever
     * registry. getOrComputeVariable consults that registry for names no built-in retriever
     * handles.
     */
    public void installCustomAttrRetriever(Object attrRetriever)
        throws BadParameterException
    {

        LOGGER.log(Level.INFO, "JPS-03216", attrRetriever);

        myCustomAttributeRetriever.installRetriever(attrRetriever);
    }

    /**
     * Registers the retriever under each name it handles and skips null and empty names. Lookups
     * through findBuiltInAttrRetr and loadSystemAttribute are exact, case-sensitive map lookups on
     * these names.
     */
    private void installBuiltInAttrRetriever(BuiltInAttributeRetriever retriever)
    {
        String[] attrs = retriever.getHandledAttributeNames();
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i] != null && !attrs[i].equals("")) {
                myBuiltInAttrRetrTable.put(attrs[i], retriever);
            }
        }
    }

    /**
     * Returns the condition's truth value combined by TruthValue.and with the outcome of the
     * obligations. A null condition counts as TV_TRUE. Obligations run only when the condition is
     * TV_TRUE, and they run in list order, stopping at the first one that returns false. Example:
     * condition TRUE and obligations [a=true, b=false, c] means c is never evaluated and the
     * result is TV_TRUE.and(TV_FALSE).
     */
    public TruthValue boolEvalRecursive(EvalSession session, Expression condition,
                                        List<ObligationEntry> obligations, ExtendedContext context)
        throws ArmeRuntimeException, BadParameterException, EvalFuncInnerException, CredvarException,
               NotReadyException, ArmeBoolEvalInternalException, RuntimeException
    {
        final String methodName = "boolEvalRecursive";
        TruthValue returnValue = TruthValue.TV_UNKNOWN;
        FunctionEvaluationResult rtval = null;

        TruthValue evalResult = TruthValue.TV_UNKNOWN;
        // A null condition skips function evaluation entirely, so a rule with no condition passes
        // as far as the condition is concerned.
        if(null != condition) {
            FunctionEntry func = condition.getFunctionEntry();
            if (func == null) {
                throw new ArmeBoolEvalInternalException("Null function entry for expression " +
                                                        condition.toString());
            }

            // single way of evaluating the functions now
            rtval = evaluateExpression(session, condition, context);
            evalResult = rtval.getResultTruthValue();
        }
        else {
            evalResult = TruthValue.TV_TRUE;
        }
        
        // Starts true, so an absent or empty obligation list does not change the condition's
        // result.
        boolean obResult = true;
        // When the condition is TV_FALSE or TV_UNKNOWN, no obligation is evaluated and obResult
        // stays true. The final and() then returns the condition's own value combined with TRUE.
        if(evalResult == TruthValue.TV_TRUE && null != obligations) {
            for(ObligationEntry ob : obligations) {
                try {

                obResult = obResult && computeObligation(session, context, ob);
                if(!obResult)
                    break;
                }
                catch(Exception ex){
                    if(LOGGER.isLoggable(Level.FINE)){
                        LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                                    "Exception during evaluation of obligations." , ex);
                    }
                    // A CredvarException whose reason is "cred var not available" is rethrown as
                    // is, so the caller sees it as a missing attribute. Every other exception,
                    // including CredvarExceptions with other reasons, is wrapped in
                    // ArmeBoolEvalInternalException with the original as cause.
                    if(ex instanceof CredvarException && "cred var not available".equals(((CredvarException)ex).getReason())){
                        throw (CredvarException)ex;
                    }
                    ArmeBoolEvalInternalException arEx = new ArmeBoolEvalInternalException("Exception when evaluating obligation " + ob + 
                                                                                           ". Message: " + ex.toString());
                    arEx.initCause(ex);
                    throw arEx;                                                                               
                }
            
            }            
        }


        // Turns the boolean obligation outcome into a TruthValue so it can take part in the
        // three-valued and with the condition result.
        returnValue = evalResult.and(obResult ? TruthValue.TV_TRUE : TruthValue.TV_FALSE);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, methodName, "boolEvalRecursive", "Result of bool eval recusive " +
                                                                                 returnValue);
        }

        return returnValue;
    }
    /**
     * Checks the argument count and the type of each argument against a built-in function's
     * declared parameters and throws BadParameterException at the first mismatch. With no
     * arguments, the function must declare no parameters. Without varargs, the count must equal
     * the declared count. With varargs, the count must lie between the declared count and varArgs'
     * maximum. Then every argument's single, bag or set shape and its data type are checked.
     */
    @SuppressWarnings("static-access")
    public static void validateParams(BuiltInFunctionsHandler.SupportedArgTypes[] params,
                                      List<oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE> paramValueTypes, VarArgsInfo varArgs,
                                      ValueHolder[] args)
        throws BadParameterException
    {

        boolean ret = true;
        // A null args array is treated the same as an empty one.
        if (args == null || args.length == 0) {
            ret = (params == null) || (params.length == 0);
            if (!ret) {
                throw new BadParameterException("No argument passed to function with input parameters");
            }
        } else {
            int len = (params == null) ? 0 : params.length;
            int min = len;
            int max = len;
            int arglen = args.length;
            DataType.TYPE varType = null;

            // Without varargs, len equals arglen after this check, so every index in the loop
            // below is below min and uses the declared parameter type.
            if (varArgs == null) {
                ret = (len == arglen);
                if (!ret) {
                    throw new BadParameterException("Number of expected inputs and passed arguments does not match.");
                }
            } else {
                // With varargs, the declared parameters form the minimum. Example: 2 declared
                // parameters with a maximum of 4 accept 2, 3 or 4 arguments and reject 1 or 5.
                max = varArgs.getMaxInputParams();
                ret = (min <= arglen && arglen <= max);
                if (!ret) {
                    throw new BadParameterException("Expected min " + min + " and max " + max +
                                                    " arguments, passed in " + arglen);
                }
                varType = DataType.getTypeFromClass(varArgs.getTypeOfParams().getCanonicalName());
            }

            DataType.TYPE sType = null;
            DataType.TYPE type = null;
            oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE expectedArgType = null;
            for (int i = 0; i < arglen && ret; i++) {
                // Extra variadic arguments reuse the last declared argument shape. Example: min 2
                // and 4 arguments give indexes 0, 1, 1, 1 into paramValueTypes. With min 0 the
                // index is always 0.
                int index = i < min ? i : (min == 0 ? 0 : min - 1);
                expectedArgType = paramValueTypes == null ? oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE.SINGLE : paramValueTypes.get(index);
                // Arguments past the declared parameters must have the varargs element type taken
                // from varArgs.getTypeOfParams.
                sType = i < min ? BuiltInFunctionsHandler.getDataTypeOfArg(params[i]) : varType;
                ValueHolder.ValueType vtype = args[i].getValueType();
                // A literal argument's type is read from its value and its shape is not checked.
                if (vtype == ValueHolder.ValueType.LITERAL) {
                    type = args[i].getValue().getType();
                } else if (vtype == ValueHolder.ValueType.LITERAL_LIST) {
                    ValueCollection values = args[i].getCollection();
                    // When the collection declares no element type, the expected type sType is
                    // used, so the type comparison below passes by construction. A null collection
                    // gives a null type.
                    type = (values == null ? null : (values.getTypeOfCollection() == null ? sType : values.getTypeOfCollection()));
                    // The shape is checked only for non-empty collections. A set satisfies a SET
                    // or BAG parameter, while a non-set list satisfies only BAG.
                    if (values != null && values.getValues() != null && values.getValues().size() > 0) {
                        boolean isSet = values.isSet();
                        if (isSet) {
                            ret = (expectedArgType == oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE.SET) ||
                                  (expectedArgType == oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE.BAG);
                            if (!ret) {
                                throw new BadParameterException("Bag of values passed to function expecting " +
                                                                expectedArgType);
                            }
                        } else {
                            ret = expectedArgType == oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE.BAG;
                            if (!ret) {
                                throw new BadParameterException("Bag of values passed to function expecting " +
                                                                expectedArgType);
                            }
                        }
                    }
                } else {
                    // An attribute-backed argument is judged by its runtime attribute. More than
                    // one value needs a parameter that is not SINGLE, and one value needs a SINGLE
                    // parameter.
                    RuntimeAttribute ra = args[i].getXacmlAttribute();
                    if (ra != null) {
                        RuntimeAttributeValue[] rvals = ra.getAttributeValues();
                        if (rvals.length > 1) {
                            ret = (expectedArgType != oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE.SINGLE);
                            if (!ret) {
                                throw new BadParameterException("Bag of values passed to function expecting " +
                                                                expectedArgType);
                            }
                        } else {
                            ret = (expectedArgType == oracle.security.jps.service.policystore.info.FunctionEntry.ARG_TYPE.SINGLE);
                            if (!ret) {
                                throw new BadParameterException("Single value passed to function expecting " +
                                                                expectedArgType);
                            }
                        }
                        // The data type is taken from the first runtime value.
                        // getDataTypeOfRuntimeAttrVal gives null for a type name DataType.TYPE
                        // does not know.
                        type = getDataTypeOfRuntimeAttrVal(rvals[0]);
                    } else {
                        // With no runtime attribute, the type is null, which fails the check below
                        // unless sType is also null.
                        type = null;
                    }
                }
                // Enum constants are compared by identity. A null on only one side also counts as
                // a mismatch.
                if (sType != type) {
                    throw new BadParameterException("Expected data type for argument " + sType + ", passed in " +
                                                    type);
                }
            }
        }
    }

    /**
     * Evaluates one expression node and returns its value wrapped in a FunctionEvaluationResult.
     * There are four paths: AND/OR with short-circuit, NOT, built-in functions whose arguments are
     * fully resolved values, and custom functions whose attribute arguments carry only names.
     * Sub-expressions are evaluated recursively through getArgumentFromComponent.
     */
    public FunctionEvaluationResult evaluateExpression(EvalSession session, Expression condition,
                                          ExtendedContext context)
        throws ArmeRuntimeException, BadParameterException, EvalFuncInnerException, CredvarException,
               NotReadyException, ArmeBoolEvalInternalException, RuntimeException
    {

        final String methodName = "evaluateExpression";
        FunctionEvaluationResult returnValue = new FunctionEvaluationResult();

        // A missing condition evaluates to boolean true, the same convention boolEvalRecursive
        // uses.
        if(null == condition) {
            returnValue.setResult(new
                OpssBoolean(true));
            return returnValue;
        }

            FunctionEntry func = condition.getFunctionEntry();
            if (func == null) {
                throw new ArmeBoolEvalInternalException("Null function entry for expression " +
                                                        condition.toString());
            }

            String funcName = func.getName();
            List<ExpressionComponent> comps = condition.getExpressionComponents();

            // The logical operators are recognised by exact upper-case name. Any other spelling
            // falls through to the built-in or custom function paths.
            boolean andFunc = "AND".equals(funcName);
            boolean orFunc = "OR".equals(funcName);
            boolean notFunc = "NOT".equals(funcName);
            if(andFunc || orFunc) {
                // breakResult is the value that decides the outcome early: false for AND, true for
                // OR. result starts at the opposite value, so an empty AND gives true and an empty
                // OR gives false. Example: OR over [false, true, x] stops after the second
                // component and x is never evaluated.
                boolean breakResult = andFunc ? false : true;
                boolean result = !breakResult;
                if(null != comps) {
                    for(ExpressionComponent comp : comps) {
                        ValueHolder val = getArgumentFromComponent(comp, true, session, context);
                        // A null holder comes back for a null component or for an optional
                        // attribute designator that is unavailable. Such operands are skipped and
                        // leave result unchanged.
                        if(null == val)
                            continue;
                        DataType dt = val.getValue();
                        if(dt.getType() != DataType.TYPE.BOOLEAN) {
                            throw new ArmeBoolEvalInternalException("Non-boolean component for AND",
                                                                    "fact error");
                        }

                        result = dt == null ? false : ((OpssBoolean)dt).booleanValue();
                        if(result == breakResult)
                            break;
                    }
                }

                returnValue.setResult(result);
            }
            else if(notFunc) {
                boolean result = false;
                // NOT needs exactly one component. A null or longer component list raises an
                // internal exception instead of a result.
                int size = comps == null ? 0 : comps.size();
                if(size != 1)
                    throw new ArmeBoolEvalInternalException("Number of components to NOT != 1",
                                                            "fact error");

                ExpressionComponent comp = comps.get(0);
                ValueHolder val = getArgumentFromComponent(comp, true, session, context);
                DataType dt = val.getValue();
                if(dt.getType() != DataType.TYPE.BOOLEAN)
                    throw new ArmeBoolEvalInternalException("Non-boolean component for NOT",
                                                            "fact error");

                result = dt == null ? false : ((OpssBoolean)dt).booleanValue();
                returnValue.setResult(!result);
            }
            else if (func.isBuiltInFunction() && !isBuiltInFuncWithCustomEval(funcName)) {
                int numArgs = comps == null ? 0 : comps.size();
                ValueHolder[] args = null;

                if (numArgs > 0) {
                    args = new ValueHolder[numArgs];
                    int i = 0;
                    for (ExpressionComponent comp : comps) {
                        args[i++] = getArgumentFromComponent(comp, true, session, context);
                    }
                }

                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                                "computeByBuiltInEvalFuncs is invoked for condition: " + condition.toString());
                }

                // builtin
                ValueHolder result = computeByBuiltInEvalFuncs(session, funcName, args, context);
                returnValue.setResult(result);
            } else {
        
                // Custom functions get attribute arguments with fetchAttrValue false. Those
                // holders carry the attribute name rather than its value (see
                // getValueFromAttribute), and computeByCustomEvalFuncs turns every holder into a
                // string.
                int numArgs = comps == null ? 0 : comps.size();
                ValueHolder[] args = null;

                if (numArgs > 0) {
                    args = new ValueHolder[numArgs];
                    int i = 0;
                    for (ExpressionComponent comp : comps) {
                        args[i++] = getArgumentFromComponent(comp, false, session, context);
                    }
                }

                // This replaces the result object created at the top, so the custom function's
                // FunctionEvaluationResult is what the method returns.
                returnValue = computeByCustomEvalFuncs(session, context, condition.getFunctionEntry().getName(), args);
                
                // Debug store
                DebugStore debugStore = DebugStoreUtil.getDebugStore(context);
                if(null != debugStore) {
                    
                    ValueHolder res = returnValue.getResult();
                    String functionValue = res == null ? null : res.toString();
                    DebugConstraintAttribute.DataType dataType = DebugConstraintAttribute.convertToDataType(returnValue.getResult().getValue());
                    DebugConstraintAttribute.AttrType attributeType = DebugConstraintAttribute.AttrType.Function;
                    RuntimePolicy runtimePolicy = session.getCurrentPolicy();
                    DebugGenericPolicy debugGenericPolicy = null;
                    // For a role policy the whole role policy is looked up, because the shown code
                    // does not know which role the current evaluation belongs to.
                    if(runtimePolicy instanceof RuntimeRolePolicy) {
                        // with role policy we dont know which role; for now set it onall
                        debugGenericPolicy = debugStore.getRolePolicy(runtimePolicy);
                    }
                    else if(null != runtimePolicy) {
                        debugGenericPolicy = debugStore.getAtzPolicy(runtimePolicy);
                    }
                    if(null != debugGenericPolicy) {
                        // With a single debug rule, that rule gets the record. Otherwise only the
                        // rule whose name equals the session's current runtime rule gets it, and
                        // when no name matches nothing is recorded.
                        if(debugGenericPolicy.getRules().size() == 1) {
                            DebugPolicyRule debugRule = (DebugPolicyRule)debugGenericPolicy.getRules().iterator().next();
                            debugRule.addConstraintAttribute(new DebugConstraintAttribute(funcName, functionValue, attributeType, dataType));
                        }
                        else {
                            RuntimeRule currentRule = session.getCurrentRuntimeRule();
                            Iterator ruleIterator = debugGenericPolicy.getRules().iterator();
                            while(ruleIterator.hasNext()) {
                                DebugPolicyRule debugRule = (DebugPolicyRule)ruleIterator.next();
                                if(debugRule.getName().equals(currentRule.getName())) {
                                    debugRule.addConstraintAttribute(new DebugConstraintAttribute(funcName, functionValue, attributeType, dataType));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, methodName, "boolEvalRecursive(): function " +
                                                            funcName + "; result: " + returnValue.getResult());
        }
        return returnValue;
    }

    /**
     * Maps a runtime attribute value's data type to DataType.TYPE by constant name. It returns
     * null for a null value and for any name valueOf rejects, because every exception is caught.
     */
    private static DataType.TYPE getDataTypeOfRuntimeAttrVal(RuntimeAttributeValue rval)
    {
        if (rval == null) {
            return null;
        }
        try {
            // Example: a runtime type whose toString is STRING becomes DataType.TYPE.STRING
            // through valueOf.
            DataType.TYPE ret = DataType.TYPE.valueOf(rval.getDataType().toString());
            return ret;
        } catch (Exception ex) {
            return null;
        }
    }
    
    
    /**
     * Turns one expression component into a ValueHolder. A sub-expression is evaluated
     * recursively, a literal or literal list is wrapped, and a function element becomes its name
     * as a string. Attributes and designators are resolved from the session. Any other component
     * type raises IllegalStateException, and a null component gives null.
     */
    private ValueHolder getArgumentFromComponent(ExpressionComponent comp, boolean fetchAttrValue, EvalSession session,
                                                         ExtendedContext context) throws ArmeRuntimeException, BadParameterException, EvalFuncInnerException, CredvarException,
                                                                                         NotReadyException, ArmeBoolEvalInternalException, RuntimeException{
      if(comp == null)
        return null;

      ValueHolder ret = null;
      ExpressionComponent.Type ctype = comp.getComponentType();
      if (ctype == ExpressionComponent.Type.EXPRESSION) {
        FunctionEvaluationResult res = evaluateExpression(session, (Expression)comp, context);
        ret = res.getResult();
      } else if (ctype == ExpressionComponent.Type.LITERAL_VALUE) {
        DataType dres = (DataType)comp;
        if (dres != null) {
          ret = getValueFromLiteral(dres);
        }
      } else if (ctype == ExpressionComponent.Type.FUNCTION_ELEMENT) {
        // A function-element component, such as a function passed to a higher-order bag function,
        // is passed on as an OpssString holding the function's name.
        FunctionElement fe = (FunctionElement)comp;
        ValueHolder retVal = new ValueHolder();
        retVal.setValue(new OpssString(fe.getFunctionName()));
        return retVal;
      } else if (ctype == ExpressionComponent.Type.LITERAL_LIST) {
        ValueCollection cres = (ValueCollection)comp;
        if (cres != null) {
          ret = getValueFromList(cres);
        }
      } else {
        AttributeEntry attr = null;
        // Plain attributes must always be present. Only an attribute designator can lower this
        // through isMustBePresent.
        boolean mustBePresent = true;
        if (ctype == ExpressionComponent.Type.ATTRIBUTE ||
            ctype == ExpressionComponent.Type.BUILTIN_ATTRIBUTES) {
          attr = (AttributeEntry)comp;
          try {
              // Replaces the policy's attribute entry with the one registered under the same name
              // in the application's runtime extensions manager. Later category, issuer and type
              // checks therefore use the registered definition. A PolicyStoreException is rethrown
              // unchecked.
              attr = context.getApplicationPolicy().getRuntimeExtensionsManager().getAttribute(attr.getName());
          } catch (PolicyStoreException e) {
              throw new RuntimeException(e);
          }
        } else if (ctype == ExpressionComponent.Type.ATTRIBUTE_DESIGNATOR) {
          AttributeDesignator attrd = (AttributeDesignator)comp;
          attr = attrd.getAttribute();
          mustBePresent = attrd.isMustBePresent();
          try {
            attr = context.getApplicationPolicy()
                           .getRuntimeExtensionsManager()
                           .getAttribute(attr.getName());
          } catch (PolicyStoreException e) {
              throw new RuntimeException(e);
          }
        } else{
        throw new
          IllegalStateException("Unsupported component type " + ctype + ", for :" +
                                comp);
        
      }
      // A name with no registered attribute definition is an unchecked error, even for an optional
      // designator.
      if(attr == null)
      throw new RuntimeException("Attribute: " + comp + ", not found.");

        // getValueFromAttribute computes the attribute if needed and throws CredvarException when
        // it is unavailable or undefined.
        try {
        ret = getValueFromAttribute(attr, fetchAttrValue, session, context);
            
        // further validation of context attribute against named attribute
        // is only required for attribute designator
        } catch (CredvarException ex) {
        // Only an optional designator turns an unavailable attribute into a null holder; for every
        // other case the CredvarException propagates. A null holder makes AND/OR skip the operand.
        if (mustBePresent) {
          throw ex;
        } else {
        ret = null;
        }
        }
      // A designator's value is also checked against the named attribute's category, issuer, null
      // status and data type. A mismatch throws only when the designator is mandatory. For an
      // optional designator the value is still returned as is.
      if (ctype == ExpressionComponent.Type.ATTRIBUTE_DESIGNATOR && ret != null) {
        boolean missingAttribute = validateContextAttributeValueAgainstNamedAttribute(ret, attr);
          
        if(missingAttribute && mustBePresent) {
        throw new CredvarException("Missing Attribute", ("Context Attribute " + ret + " does not match named attribute: "+ attr), attr.getName());
        }
        }
        
        }
      
      return ret;
  }
  
  /**
   * Returns true when the context value does not fit the named attribute. The category is checked
   * first, then the issuer, then whether the value is null, then the data type of the first
   * runtime value. Each later step runs only if no earlier step failed. Category, type and the
   * context side of the issuer checks need a runtime attribute on the holder. Without one, only
   * the null check applies, plus the rule that a named issuer needs a runtime attribute.
   */
  private static boolean validateContextAttributeValueAgainstNamedAttribute(ValueHolder contextValue, AttributeEntry namedAttribute) {
    boolean isMissingAttribute = false;
    RuntimeAttribute contextAttribute = contextValue.getXacmlAttribute();

    // When the named attribute has a category, the context category must equal it exactly. When it
    // has none, the context attribute must have none either. Example: named category "X" against
    // context "Y" is missing; null against null passes.
    String str = namedAttribute.getCategory();
    if(str != null) {
    if(contextAttribute != null) {
        if(!compareCategory(str, contextAttribute.getCategory()))
        isMissingAttribute = true;
    }
      
    }
    else if(contextAttribute != null)
    isMissingAttribute = (contextAttribute.getCategory() != null);
    
    
    // now check issuer
    if(!isMissingAttribute) {
      // When the named attribute has an issuer, the context attribute must exist and carry the
      // same issuer. Case matters.
      str = namedAttribute.getIssuer();
    if(str != null) {
        if(contextAttribute != null) {
          if(!str.equals(contextAttribute.getIssuer())) 
            isMissingAttribute = true;
        }
        else
        isMissingAttribute = true;
      
    }
    }
    
    // now check status
    if(!isMissingAttribute)
    isMissingAttribute = ValueHolder.isNullValue(contextValue);
    
    // now check data type
    if(!isMissingAttribute) {
      // The data-type check compares only the first runtime value's type with the named
      // attribute's declared class, through compare_Data_types.
      if(contextAttribute != null) {
        RuntimeAttributeValue.DataType contextDataType = contextAttribute.getAttributeValues()[0].getDataType();
        Class namedDataType = namedAttribute.getAttributeType();
      if(!compare_Data_types(contextDataType, namedDataType))
          isMissingAttribute = true;
      }
    }
    else
    isMissingAttribute = true;
    
    return isMissingAttribute;
  }

  /**
   * Looks up the built-in function for funcName's category and runs it. Extended functions also
   * receive the session and the context's subject, roles, resource and context handler, while
   * plain functions receive only the arguments and the name. An unknown name raises
   * ArmeBoolEvalInternalException.
   */
  private ValueHolder computeByBuiltInEvalFuncs(EvalSession session, String funcName, ValueHolder[] args,
                                                ExtendedContext context)
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException,
               ArmeBoolEvalInternalException
    {
        ValueHolder result = null;

        // collect performance statistics.
        ArmePerformanceStats ps = new ArmePerformanceStats(funcName);
        // A stats object is built on every call, but the timer runs only while performance
        // statistics are enabled. The stat is added after a successful evaluation.
        boolean perfStatEnabled = isPerfStatEnabled();
        ArmePerformanceStats.PSTimer psTimer = null;
        if (perfStatEnabled) {
            psTimer = ps.new PSTimer(ps);
        }

        // Returns null when the name has no category or the category has no table entry, and both
        // cases lead to the exception below.
        BuiltInEvaluationFunction evalFunc = findBuiltInEvalFunc(funcName);

        if (evalFunc == null) {
            String message = "failed to find built-in evaluation function " + funcName;
            throw new ArmeBoolEvalInternalException(message, "evaluation function not found");
        } else {
            // The higher-order function object is shared in the table, so it is pointed back at
            // this evaluator before each call. That lets it evaluate the functions named in its
            // arguments.
            if(evalFunc instanceof HigherOrderBagEvaluationFunction) {
                ((HigherOrderBagEvaluationFunction)evalFunc).setEvaluationContext(this);
            }
      
            // Extended functions are chosen by their runtime type. They receive the session and
            // the context's parts instead of only the arguments and the function name.
            if(evalFunc instanceof ExtendedEvaluationFunction)
            result = ((ExtendedEvaluationFunction)evalFunc).evaluate(funcName, session, args, context.subject, context.roles, context.resource, context.contextHandler);
            else
            result = evalFunc.evaluate(args, funcName);
        }

        // collect performance statistics.
        if (perfStatEnabled && psTimer != null) {
            psTimer.endPSTimer();
        }
        // Records the statistic whether or not the timer ran.
        ArmePerformanceStats.addFuncStat(ps);

        return result;
    }

    /**
     * Runs a custom evaluation function by name. The name is first mapped by getSSFactMappedName
     * and may then be overridden by the registry's decoding of an encoded name. Every argument is
     * passed as its toString form. A missing function raises CredvarException with reason "custom
     * eval func not found". A MissingAttributeException raised inside becomes CredvarException
     * with reason "cred var not available" and the attribute's name.
     */
    private FunctionEvaluationResult computeByCustomEvalFuncs(EvalSession session, ExtendedContext context,
                                                   String funcName, ValueHolder[] values)
        throws BadParameterException, NotReadyException, EvalFuncInnerException, ArmeRuntimeException,
               CredvarException, ArmeBoolEvalInternalException
    {
      final String methodName = "computeByCustomEvalFuncs";
      FunctionEvaluationResult result = new FunctionEvaluationResult();

        // collect performance statistics.
        ArmePerformanceStats ps = new ArmePerformanceStats(funcName);
        boolean perfStatEnabled = isPerfStatEnabled();
        ArmePerformanceStats.PSTimer psTimer = null;
        if (perfStatEnabled) {
            psTimer = ps.new PSTimer(ps);
        }

        // Example: "VALID_FOR_HOURS" becomes "valid_for_hours" and "VALID_UNTIL_TIME" becomes
        // "valid_until_timeofday". The encoded-name check below tests the original funcName, not
        // this mapped name.
        String newName = getSSFactMappedName(funcName);

        // evaluate the new name

        if (myCustomEvaluationFunction.isEncodedEvalFunction(funcName)) {
            // When the original name is encoded, the registry's decoded name replaces the mapped
            // one completely.
            newName = myCustomEvaluationFunction.getFunctionName(funcName);

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                            funcName + " is an encoded evaulation function, real name: " + newName);
            }

        }

        try {
            // Existence is checked before evaluation so that an unknown function surfaces as a
            // CredvarException with its own reason text.
            if (myCustomEvaluationFunction.isFunctionExist(newName)) {
                // A null argument array becomes an empty argv, so functions without arguments are
                // called with zero strings.
                int argc = (values == null) ? 0 : values.length;
                String[] argv = new String[argc];

                for (int i = 0; i < argc; i++) {
                    argv[i] = values[i].toString();
                }

                // The registry's DataType result is stored unchanged, so custom functions may
                // return non-string values.
                DataType eval = myCustomEvaluationFunction.evaluate(newName,session, argv, context.subject, context.roles, context.resource, context.contextHandler);
                // modifications for allowing returns as non strings
                result.setResult(eval);

            } else {
                String message = "custom evaluation function '" + newName + "' not available";
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message);
                }
                throw new CredvarException(message, "custom eval func not found");
            }
        } catch (MissingAttributeException me) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                            "catched MissingAttributeException: " + me.getMessage() + me.getAttributeName());
            }
            // Keeps the original exception as cause and carries the missing attribute's name.
            // boolEvalRecursive rethrows exceptions with this reason unwrapped.
            CredvarException ce =
                new CredvarException(me.getMessage(), "cred var not available", me.getAttributeName());
            ce.initCause(me);
            throw ce;

        }

        // collect performance statistics.
        if (perfStatEnabled && psTimer != null) {
            psTimer.endPSTimer();
        }
        ArmePerformanceStats.addFuncStat(ps);

        return result;
    }

    /**
     * For each obligation, records its attribute assignments in evalState under the obligation's
     * name, together with the given result, object name and object type. A null list returns at
     * once and no statistics are recorded.
     */
    public void processObligations(EvalSession session, ExtendedContext context, EvaluationState evalState,
                                   EvaluationState.EvaluationResult result, List<ObligationEntry> obligations, String objectName, int objectType)
        throws BadParameterException, NotReadyException, CredvarException, EvalFuncInnerException, ParserException,
               ArmeRuntimeException, ArmeBoolEvalInternalException
    {
        // Nothing is recorded for a null list. An empty list records nothing but still goes
        // through the statistics calls.
        if(null == obligations)
            return;

        ArmePerformanceStats ps = new ArmePerformanceStats("processObligations");
        boolean perfStatEnabled = isPerfStatEnabled();
        ArmePerformanceStats.PSTimer psTimer = null;
        if (perfStatEnabled) {
            psTimer = ps.new PSTimer(ps);
        }
        
        // Obligations are processed in list order. An exception from one assignment stops the
        // loop, and no statistic is added on that path.
        for(ObligationEntry ob : obligations) {
            List<AttributeAssignment<? extends DataType>> assigns = ob.getAttributeAssignments();
            processAttributeAssignments(ob.getName(), session, context, evalState, result, assigns, FOR_OBLIGATION, objectName, objectType);
        }

        // collect performance statistics.
        if (perfStatEnabled && psTimer != null) {
            psTimer.endPSTimer();
        }
        ArmePerformanceStats.addFuncStat(ps);
    }

    /**
     * Mirrors processObligations for advices, recording through putEvalAdvice via FOR_ADVICE. A
     * null list returns at once.
     */
    public void processAdvices(EvalSession session, ExtendedContext context, EvaluationState evalState,
                               EvaluationState.EvaluationResult result, List<AdviceEntry> advices, String name, int objectType)
        throws BadParameterException, NotReadyException, CredvarException, EvalFuncInnerException, ParserException,
               ArmeRuntimeException, ArmeBoolEvalInternalException
    {

        if(null == advices)
            return;

        ArmePerformanceStats ps = new ArmePerformanceStats("processAdvices");
        boolean perfStatEnabled = isPerfStatEnabled();
        ArmePerformanceStats.PSTimer psTimer = null;
        if (perfStatEnabled) {
            psTimer = ps.new PSTimer(ps);
        }

        for(AdviceEntry advice : advices) {
            List<AttributeAssignment<? extends DataType>> assigns = advice.getAttributeAssignments();
            processAttributeAssignments(advice.getName(), session, context, evalState, result, assigns, FOR_ADVICE, name, objectType);
        }

        // collect performance statistics.
        if (perfStatEnabled && psTimer != null) {
            psTimer.endPSTimer();
        }
        ArmePerformanceStats.addFuncStat(ps);
    }

    /**
     * Records one entry per assignment with its computed value, category and issuer. When there
     * are no assignments, one entry with null assignment fields is recorded, so the obligation or
     * advice itself still appears in evalState.
     */
    private void processAttributeAssignments(String name, EvalSession session, ExtendedContext context, EvaluationState evalState,
                                             EvaluationState.EvaluationResult result, 
                                             List<AttributeAssignment<? extends DataType>> assigns, int forObject, String objectName, int objectType)
        throws BadParameterException, NotReadyException, CredvarException, EvalFuncInnerException, ParserException,
               ArmeRuntimeException, ArmeBoolEvalInternalException
    {
        // Covers both a null and an empty assignment list.
        if(null == assigns || assigns.size() < 1) {
            // no assignment .. record result
            if(forObject == FOR_OBLIGATION) {
                evalState.putEvalObligation(name, null, null, null, null, result, objectName, objectType);
            }
            else {
                evalState.putEvalAdvice(name, null, null, null, null, result, objectName, objectType);
            }
            return;
        }

        // Each assignment's value is computed before it is recorded, so a CredvarException from
        // getAssignmentValue leaves earlier assignments recorded and later ones not.
        for(AttributeAssignment<? extends DataType> as : assigns) {
            String assigmentName = as.getName();
            Object value = getAssignmentValue(as, session, context);
          String category = as.getCategory();
            String issuer = as.getIssuer();
            if(forObject == FOR_OBLIGATION) {
                evalState.putEvalObligation(name, assigmentName, value, category, issuer, result,
                                            objectName, objectType);
            }
            else {
                evalState.putEvalAdvice(name, assigmentName, value, category, issuer, result,
                                        objectName, objectType);
            }
        }
    }

    /**
     * Finds an assignment's value in order of precedence. A literal value comes first and is
     * converted to a plain Java value. An expression comes next and returns the evaluated holder.
     * Otherwise the named session attribute is returned as a list of strings. If none of these
     * exists, CredvarException with reason "cred var not available" is thrown.
     */
    private Object getAssignmentValue(AttributeAssignment<?> as, EvalSession session, ExtendedContext context)
        throws BadParameterException, NotReadyException, CredvarException, EvalFuncInnerException, ParserException,
               ArmeRuntimeException, ArmeBoolEvalInternalException
    {
        final String methodName = "getAssignmentValue";
        String name;
        // The attribute entry's name wins over the assignment's own name when both are present.
        // The name is used only for the session lookup at the end.
        if (as.getAttribute() != null) {
            name = as.getAttribute().getName();
        } else {
            name = as.getName();
        }

        Expression expr = as.getExpression();
        DataType dataValue = as.getValue();
        // A literal value takes precedence over an expression on the same assignment.
        if (dataValue != null) {
            return convertOpssDataType(dataValue);
        }

        // The expression result is returned as the ValueHolder itself and is not converted through
        // convertOpssDataType.
        if (expr != null) {
            FunctionEvaluationResult res = evaluateExpression(session, expr, context);
            return res.getResult();
        }
        // The session attribute is read only when the assignment has neither a literal nor an
        // expression.
        AttributeElement attrValue = session.getAttribute(name, true);
        if (attrValue != null) {
            String[] values = AttributeElementFactory.getASIValue(attrValue);
            if (values != null) {
                // Arrays.asList gives a fixed-size list backed by the values array.
                Object value = Arrays.asList(values);
                return value;
            } else {
                String message = "Named Attribute" + name + " not available";
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, BoolEvaluator.class.getName(), methodName, message);
                }
                throw new CredvarException(message, "cred var not available", name);
            }
        } else {

            String message = "Named Attribute" + name + " not available";
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, BoolEvaluator.class.getName(), methodName, message);
            }

            throw new CredvarException(message, "cred var not available", name);
        }
    }

    /**
     * Converts a policy literal to a plain Java value. Booleans become Boolean, integers become
     * their int value boxed, strings become String, dates become the value of getDate, and times
     * become a TimeHolder. Null stays null and any other type becomes its toString. Example: an
     * OpssDouble is returned as its string form.
     */
    private Object convertOpssDataType(DataType dataType)
    {
        if (dataType instanceof OpssBoolean) {
            return ((OpssBoolean)dataType).booleanValue();
        }

        if (dataType instanceof OpssInteger) {
            return ((OpssInteger)dataType).intValue();
        }
        if (dataType instanceof OpssString) {
            return ((OpssString)dataType).getValue();
        }
        if (dataType instanceof OpssDate) {
            return ((OpssDate)dataType).getDate();
        }
        if (dataType instanceof OpssTime) {
            OpssTime opssTime = ((OpssTime)dataType);
            TimeHolder timeHolder = TimeHolder.valueOf(opssTime);
            return timeHolder;
        }
        // instanceof is false for null, so a null value reaches this check and returns null rather
        // than failing on toString.
        if (dataType == null) {
            return null;
        }
        // The remaining types, such as doubles, IP addresses or durations, are returned as text.
        return dataType.toString();
    }

    // evaluation for obligation/advice would throw an exception in cases where 
    // the attribute is not available or there are other exceptions
    // in evaluation policy 
    public boolean computeObligation(EvalSession session, ExtendedContext context, 
                                     ObligationEntry obligation)
        throws BadParameterException, NotReadyException, CredvarException, EvalFuncInnerException,
               ArmeRuntimeException, ArmeBoolEvalInternalException
    {
        // Obligations are checked through the custom function registered as report_obligation (or
        // its decoded name). It gets the obligation's name as its only argument. A null obligation
        // counts as satisfied.
        final String methodName = "computeObligation";
        final String funcName = "report_obligation";
        
        // A null obligation returns true before any statistics are collected.
        if(null == obligation)
            return true;
        
        boolean result = false;
        
        // collect performance statistics.
        ArmePerformanceStats ps = new ArmePerformanceStats(funcName);
        boolean perfStatEnabled = isPerfStatEnabled();
        ArmePerformanceStats.PSTimer psTimer = null;
        if (perfStatEnabled) {
            psTimer = ps.new PSTimer(ps);
        }

        // The encoded-name check uses the constant name, so the obligation function can be
        // installed under an encoded alias.
        String newName = funcName;

        // evaluate the new name

        if (myCustomEvaluationFunction.isEncodedEvalFunction(funcName)) {
            newName = myCustomEvaluationFunction.getFunctionName(funcName);

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                            funcName + " is an encoded evaulation function, real name: " + newName);
            }

        }

        try {
            // A missing obligation function raises CredvarException with reason "custom eval func
            // not found". boolEvalRecursive then wraps it in ArmeBoolEvalInternalException.
            if (myCustomEvaluationFunction.isFunctionExist(newName)) {
                String[] argv = new String[1];

                // for now only obligation name is passed ..
                argv[0] = obligation.getName();

                // Each assignment that names an attribute is resolved first. The returned holder
                // is not kept; the call is there so that every referenced attribute is computed in
                // the session, or a CredvarException is thrown when one is unavailable, before the
                // function runs.
                List<AttributeAssignment<? extends DataType>> attributeAssignments =
                    obligation.getAttributeAssignments();
                if (attributeAssignments != null && attributeAssignments.size() > 0) {
                    for (AttributeAssignment<? extends DataType> as : attributeAssignments) {
                        AttributeEntry attr = as.getAttribute();
                        if (attr != null) {
                        getValueFromAttribute(attr, false, session, context);
                        }
                    }
                }

                DataType eval = myCustomEvaluationFunction.evaluate(newName, session, argv, 
                                                                    context.subject,
                                                                    context.roles, context.resource, 
                                                                    context.contextHandler);
                // The obligation function must return an OpssBoolean. Any other result type raises
                // CredvarException with reason "custom eval func not found".
                if(!(eval instanceof OpssBoolean)) {
                    String message = "Wrong type of result from obligation function "+eval;
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message);
                    }

                    throw new CredvarException(message, "custom eval func not found");
                }

                // Only a result equal to true satisfies the obligation.
                result = eval.equals(TRUE_BOOLEAN);
            } else {
                String message = "custom evaluation function '" + newName + "' not available";
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLASS_NAME, methodName, message);
                }

                throw new CredvarException(message, "custom eval func not found");
            }
        } catch (MissingAttributeException me) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                            "catched MissingAttributeException: " + me.getMessage() + me.getAttributeName());
            }
            CredvarException ce =
                new CredvarException(me.getMessage(), "cred var not available", me.getAttributeName());
            ce.initCause(me);
            throw ce;
        }

        // collect performance statistics.
        if (perfStatEnabled && psTimer != null) {
            psTimer.endPSTimer();
        }
        ArmePerformanceStats.addFuncStat(ps);

        return result;
    }

    /**
     * Maps a function name to the name its custom function is registered under. "VALID_UNTIL_TIME"
     * in any case becomes "valid_until_timeofday". Other names starting with upper-case
     * "VALID_FOR" or "VALID_UNTIL" become lower case. Everything else is unchanged. Example:
     * "VALID_UNTIL_DATE" becomes "valid_until_date".
     */
    private String getSSFactMappedName(String funcName)
    {
        String ret = funcName;
        // This case is checked first, because the general VALID_UNTIL prefix rule would give
        // "valid_until_time" instead.
        if ("VALID_UNTIL_TIME".equalsIgnoreCase(funcName)) {
            ret = "valid_until_timeofday";
        } else if (funcName.startsWith("VALID_FOR") || funcName.startsWith("VALID_UNTIL")) {
            ret = funcName.toLowerCase();
        } else {
            ret = funcName;
        }
        return ret;
    }

    /**
     * Makes sure the named attribute is present in the session, computing it with the
     * built-in or custom attribute retrievers if needed.
     * 
     * @param name
     * @param session
     * @param context
     * @return True if the variable is successfully computed, false otherwise
     * @throws ArmeRuntimeException
     * @throws BadParameterException
     * @throws CredvarException
     * @throws NotReadyException
     */
    public boolean getOrComputeVariable(String name, EvalSession session, ExtendedContext context)
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException
    {
        // Answers from the session when the attribute is already there. Otherwise it asks the
        // built-in retriever registered for the name, or the custom retriever registry if there is
        // none. A retriever that reports failure, or a lookup that raises BadParameterException,
        // ends in CredvarException. It returns false only when a retriever reported success but
        // the final session read still finds nothing.
        boolean result = false;

        // collect performance statistics.
        ArmePerformanceStats ps = new ArmePerformanceStats(name);
        boolean perfStatEnabled = isPerfStatEnabled();
        ArmePerformanceStats.PSTimer psTimer = null;
        if (perfStatEnabled) {
            psTimer = ps.new PSTimer(ps);
        }

        // This first read uses false as its second argument and the final read below uses true.
        // Whatever that flag selects, both reads go to the same session store.
        AttributeValue av = session.getAttributeInternal(name, false);

        if (av != null) {
            result = true;
        } else {
            boolean attrSet = false;
            try {
                // Built-in retrievers take precedence over the custom registry for any name both
                // could serve.
                BuiltInAttributeRetriever attrRetriever = findBuiltInAttrRetr(name);
                if (attrRetriever != null) {
                    attrSet = attrRetriever.getAttributeValue(session, name);
                    // A built-in retriever that cannot produce the value is treated as an error of
                    // the retriever, with reason "cred var func error". The catch below handles
                    // only BadParameterException, so this exception escapes unchanged.
                    if (!attrSet) {
                        String message = "failed to compute credential variable '" + name + "'";
                        LOGGER.log(Level.SEVERE, "JPS-03180", message);
                        throw new CredvarException(message, "cred var func error", name);
                    }
                } else {
                    // Names without a built-in retriever go to the custom registry, which also
                    // receives the extended context.
                    attrSet = myCustomAttributeRetriever.getAttributeValue(name, session, context);
                }
            } catch (BadParameterException e) {
                // A BadParameterException is logged and swallowed. attrSet stays false, so the
                // check below still throws CredvarException with reason "cred var not available".
                LOGGER.log(Level.SEVERE, "JPS-03215", name);
            }

            // Reached with attrSet false only from the custom path or after a swallowed
            // BadParameterException. The built-in failure has already thrown above.
            if (!attrSet) {
                String message = "failed to compute credential variable '" + name + "'";
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                throw new CredvarException(message, "cred var not available", name);
            }
        }

        // Reads the session again after computation and reports success if the attribute was there
        // before or is there now.
        AttributeValue newAttr = session.getAttributeInternal(name, true);
        result = result || newAttr != null;

        // collect performance statistics.
        if (perfStatEnabled && psTimer != null) {
            psTimer.endPSTimer();
        }
        // Attribute computations go into the attribute statistics, not the function statistics
        // used by the evaluation methods.
        ArmePerformanceStats.addAttrStat(ps);

        return result;
    }

    /**
     * Resolves a function name to its category through the built-in functions handler and returns
     * the registered function object. Unknown names (InvalidArgumentException) and categories
     * without an entry both give null.
     */
    BuiltInEvaluationFunction findBuiltInEvalFunc(String name)
    {
        try {
            // The lookup goes by category, so all function names in one category share a single
            // function object.
            RuleExpressionEntry.FunctionCategory cat = BuiltInFunctionsHandler.getFunctionCategory(name);
            return myBuiltInEvalFuncTable.get(cat);
        } catch (InvalidArgumentException ex) {

        }
        return null;
    }

    /**
     * Looks up a built-in retriever by exact attribute name after renaming the CURRENT_GMT_TIME
     * built-in to its registration key. Returns null when no retriever handles the name.
     */
    BuiltInAttributeRetriever findBuiltInAttrRetr(String name)
    {
        // The enum constant's name is compared, so only that exact spelling is renamed.
        if (oracle.security.jps.az.common.info.RuleExpressionEntry.BuiltInAttributes.CURRENT_GMT_TIME.name().equals(name)) {
            name = CVAR_TIME_OF_DAY_GMT;
        }
        return (BuiltInAttributeRetriever)myBuiltInAttrRetrTable.get(name);
    }

    /**
     * Shuts down both custom registries and clears the shared instance, so the next getInstance
     * builds and initialises a new evaluator. References already held to this instance keep its
     * tables.
     */
    public void shutdown()
    {
        myCustomAttributeRetriever.shutdown();
        myCustomEvaluationFunction.shutdown();
        // Clearing the singleton after shutting down the registries means a later getInstance call
        // also reruns init and reads the ARME properties again.
        _boolEval = null;
    }

    /**
     * Whitelist of the system attribute names loadSystemAttribute may load. Membership is an
     * exact, case-sensitive HashSet lookup. Each name still needs a built-in retriever registered
     * under it to load anything.
     */
    private void initSystemAttributes()
    {
        systemAttributes = new HashSet();
        systemAttributes.add("SYS_OBJ");
        systemAttributes.add("SYS_OBJ_TYPE");
        systemAttributes.add("SYS_OBJ_Q");
        systemAttributes.add("SYS_OBJ_REL");
        systemAttributes.add("SYS_APP");
        systemAttributes.add("SYS_APP_Q");
        systemAttributes.add("userid");
        systemAttributes.add("SYS_USER");
        systemAttributes.add("SYS_USER_Q");
        systemAttributes.add("SYS_DIR");
        systemAttributes.add("SYS_DIR_Q");
        systemAttributes.add("SYS_PRIV");
        systemAttributes.add("SYS_PRIV_Q");
        systemAttributes.add("SYS_IN_SUBJECTGROUPS");
        systemAttributes.add("SYS_IN_SUBJECTGROUPS_Q");
        systemAttributes.add("SYS_SUBJECTGROUPS");
        systemAttributes.add("SYS_SUBJECTGROUPS_Q");
        systemAttributes.add("SYS_ASI_SUBJECTGROUPS");
        systemAttributes.add("SYS_ASI_SUBJECTGROUPS_Q");
        systemAttributes.add("SYS_SUBJECTROLES");
        systemAttributes.add("SYS_RULE_PRIV");
        systemAttributes.add("SYS_RULE_PRIV_Q");
        systemAttributes.add("SYS_RULE_OBJ");
        systemAttributes.add("SYS_RULE_OBJ_Q");
        systemAttributes.add("SYS_RULE_SUBJ");
        systemAttributes.add("SYS_RULE_SUBJ_Q");
        systemAttributes.add("sys_scope");
        systemAttributes.add("sys_granted_roles");
    }

    // function for loading the system variables on demand
    // and storing them to Context.
    public boolean loadSystemAttribute(EvalSession session, String attr)
    {
        // Loads a whitelisted system attribute into the session through its built-in retriever. It
        // returns false for names outside the whitelist, names without a retriever, a retriever
        // reporting failure, or any exception, which is logged only at FINE level.
        boolean bRet = false;
        final String methodName = "loadSystemAttribute";
        // The whitelist check comes before the retriever lookup, so a name that has a retriever
        // but is not whitelisted is never loaded here.
        if (systemAttributes.contains(attr)) {
            BuiltInAttributeRetriever attrRetriever = findBuiltInAttrRetr(attr);
            if (attrRetriever != null) {
                try {
                    // Every exception from the retriever is caught, so a failed load returns false
                    // instead of propagating.
                    bRet = attrRetriever.getAttributeValue(session, attr);
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                                    "caught exception while load system attribute: " + attr);
                        LOGGER.logp(Level.FINE, CLASS_NAME, methodName, "Exception: " + e.getClass().getName(), e);
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Parses a date string through OpssDate.valueOf and returns its Java Date, or null when
     * valueOf raises IllegalArgumentException.
     */
    public static Date parseDate(String dateString, Locale locale, Logger logger)
    {
        Date res = null;
        try {
            // The date text must be in the form OpssDate.valueOf accepts; anything it rejects
            // gives a null result.
            OpssDate oDate = OpssDate.valueOf(dateString);
            res = oDate.getDate();
        } catch (IllegalArgumentException ex) {
            //do nothing
        }

        if (logger.isLoggable(Level.FINE)) {
            LOGGER.fine("Parsing string: " + dateString + " to Java Date: " + res);
        }

        return res;
    }

    /**
     * Replaces both custom registries with the given objects and installs the system custom
     * functions into the new function registry. Unlike the constructor, it does not substitute
     * anything for null arguments. Functions installed earlier into the old registry are not
     * copied over.
     */
    public void reInitMasterFuncs(MasterAttributeRetriever attrRetriever, MasterEvaluationFunction evalFunc)
        throws BadParameterException
    {

        // The new registries are assigned before initCustomFunctions runs, so the system functions
        // go into the new function registry and the refresh acts on the new retriever registry.
        myCustomAttributeRetriever = attrRetriever;
        myCustomEvaluationFunction = evalFunc;
        // Reinit custom functions
        initCustomFunctions();
    }

    /**
     * Wraps a literal so that it reports a literal value type to validateParams and evaluateMatch.
     */
    private ValueHolder getValueFromLiteral(DataType dtVal)
    {
        ValueHolder retVal = new ValueHolder();
        retVal.setValue(dtVal);
        return retVal;
    }

    /**
     * Wraps a literal list as a collection holder, which validateParams checks against bag and set
     * parameters.
     */
    private ValueHolder getValueFromList(ValueCollection vc)
    {
        ValueHolder retVal = new ValueHolder();
        retVal.setCollection(vc);
        return retVal;
    }

    /**
     * Ensures the named attribute is computed, then builds a holder from the session's value. With
     * fetchValue false the holder carries the attribute name. Otherwise a single value becomes a
     * typed DataType and a list becomes a ValueCollection of typed values. The runtime attribute,
     * when present, is attached in every case.
     */
    private ValueHolder getValueFromAttribute(AttributeEntry namedAttribute, 
                                              boolean fetchValue, EvalSession session,
                                              ExtendedContext context)
        throws CredvarException, ArmeBoolEvalInternalException, ArmeRuntimeException, BadParameterException,
               NotReadyException
    {
    final String methodName = "getValueFromAttribute";
    ValueHolder contextValueHolder = new ValueHolder();
        
    String namedAttrName = namedAttribute.getName();
    // getOrComputeVariable throws CredvarException when the attribute cannot be produced, so the
    // read below normally finds a value.
    getOrComputeVariable(namedAttrName, session, context);
    AttributeValue attrValFromContext = session.getAttributeInternal(namedAttrName, true);
      
    // An absent or undefined session value raises CredvarException with reason "cred var not
    // available". getArgumentFromComponent and evaluateAttributeValueAssertion treat that as a
    // missing attribute.
    if(attrValFromContext != null && !attrValFromContext.isUndefined()) {
        // translate data type to OpssDataType
            RuntimeAttribute rav = attrValFromContext.getXacmlAttrValue();
        DataType.TYPE attrTypeFromContext;
        // When the session holds a runtime attribute, its first value's type decides the data
        // type, and the runtime attribute is attached to the holder for the later category, issuer
        // and type checks.
        if(rav != null) {
              attrTypeFromContext = map2OpssDataType(rav.getAttributeValues()[0].getDataType());
        contextValueHolder.setXacmlAttribute(rav);
    }
        else {
          // Without a runtime attribute, the type comes from the named attribute's declared class.
          // If it declares none, the session's declaration is used through getAttributeDataType.
          Class classAttr = namedAttribute.getAttributeType();
        // getAttributeDataType raises CredvarException when the session has no declaration and
        // returns null when the declaration has no type; the null case is caught just below.
        if(classAttr == null)
            attrTypeFromContext = getAttributeDataType(session, namedAttrName);
          else
            attrTypeFromContext = DataType.getTypeFromClass(classAttr.getCanonicalName());
          
        // The type must be known so the string values can be parsed into typed values.
        if (attrTypeFromContext == null) {
            String message = "Data type for '" + namedAttrName + "' not found";
            LOGGER.log(Level.SEVERE, "JPS-03180", message);
            throw new ArmeBoolEvalInternalException(message, "attribute value type error");
        }            
      }
            
        
        if(LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CLASS_NAME, methodName,
                        "Argument: " + namedAttrName + " to data type: " + attrTypeFromContext);
        }
        // For custom functions only the name is set, and the value itself is not parsed. A runtime
        // attribute set above stays attached.
        if(!fetchValue) {
            contextValueHolder.setAttrName(namedAttrName);
        }
        else if(attrValFromContext.isSingle()) {
            // The session keeps values as strings, and this one is parsed below into the resolved
            // data type.
            String value = attrValFromContext.getValue();
            if(LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLASS_NAME, methodName, 
                            "Argument: " + namedAttrName + " single value: " + value);
            }
                // Example: type INTEGER and the string "42" give an integer DataType holding 42.
                DataType dtVal =
                            DataType.getDataTypeObjectFromString(attrTypeFromContext, value);
            contextValueHolder.setValue(dtVal);
            }
            else if(attrValFromContext.isList()) {
                // Each element of a list value is parsed into the resolved type by
                // attributeValueToList.
                ValueCollection vc = new ValueCollection();
                List<? extends DataType> list = attributeValueToList(attrTypeFromContext, attrValFromContext);
                vc.setValues(list);
                
                contextValueHolder.setCollection(vc);
            } else{
        // A value that is neither single nor a list cannot be represented, so it is an internal
        // error and not a missing attribute.
        String message =
          "Required attribute '" + namedAttrName + "' value type (single, list) undefined";
        LOGGER.log(Level.SEVERE, "JPS-03180", message);
        throw new ArmeBoolEvalInternalException(message, "attribute value type error");
            
      }
    } else{
        // Undefined and absent values share this message and reason, so callers cannot tell them
        // apart.
        String message = "Named Attribute" + namedAttrName + " not available";
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, BoolEvaluator.class.getName(), methodName, message);
        
        throw new CredvarException(message, "cred var not available", namedAttrName);
    }
    return contextValueHolder;
    }
    
    /**
     * Finds an attribute's data type from the session's declaration for that name. No declaration
     * raises CredvarException with reason "cred var undefined". A declaration without a type gives
     * null.
     */
    @Deprecated
    private DataType.TYPE getAttributeDataType(EvalSession session, String attrname)
    throws CredvarException, BadParameterException, ArmeRuntimeException{
    DataType.TYPE ret = null;
    // The declaration must be a CredDeclaration, because the cast below assumes it.
    Declaration decl = session.getDeclaration(attrname);
    if(decl != null) {
        // The class's canonical name is translated to a DataType.TYPE through
        // DataType.getTypeFromClass.
        Class cl = ((CredDeclaration)decl).getAttributeType();
      if(cl != null)
        ret = DataType.getTypeFromClass(cl.getCanonicalName());
    } else{
        throw new CredvarException(attrname, "cred var undefined");
    }
    return ret;
    }
    
    /**
     * Parses every string element of a list attribute with the valueOf of the given type and keeps
     * the results in order. Null parse results are left out, except for base64 values. A type
     * without a case raises ArmeRuntimeException. Example: INTEGER with elements "1" and "2" gives
     * two OpssInteger values.
     */
    private List<? extends DataType> attributeValueToList(DataType.TYPE dtype, AttributeValue attrval)
    throws ArmeRuntimeException{
    // size and elementAtOperator are used together, so elements are read by index from 0 to size
    // minus 1.
    int size = attrval.size();
    
    switch(dtype) {
    case BOOLEAN: {
        List<OpssBoolean> list = new ArrayList<OpssBoolean>();
            for(int i = 0; i < size; i++) {
                // Each element is read as a string and converted with that type's valueOf.
                String val = attrval.elementAtOperator(i);
            OpssBoolean dtVal = OpssBoolean.valueOf(val);
            if(dtVal != null)
                list.add(dtVal);
            }
            
          return list;
    }
    case INTEGER: {
          List<OpssInteger> ilist = new ArrayList<OpssInteger>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
            OpssInteger dtVal = OpssInteger.valueOf(val);
            if(dtVal != null)
                ilist.add(dtVal);
            }
            
        return ilist;
    }
    case STRING: {
        List<OpssString> slist = new ArrayList<OpssString>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
            OpssString dtVal = OpssString.valueOf(val);
            if(dtVal != null)
                slist.add(dtVal);
            }
            
          return slist;
    }
    case TIME: {
        List<OpssTime> tlist = new ArrayList<OpssTime>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssTime dtVal = OpssTime.valueOf(val);
            if(dtVal != null)
                tlist.add(dtVal);
            }
            
          return tlist;
    }
    case DATE: {
        List<OpssDate> dlist = new ArrayList<OpssDate>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssDate dtVal = OpssDate.valueOf(val);
            if(dtVal != null)
                dlist.add(dtVal);
            }
            
          return dlist;
    }
    case DOUBLE: {
        List<OpssDouble> dblist = new ArrayList<OpssDouble>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssDouble dtVal = OpssDouble.valueOf(val);
            if(dtVal != null)
                dblist.add(dtVal);
            }
            
          return dblist;
    }
    case IP_ADDRESS: {
        List<OpssIPAddress> iplist = new ArrayList<OpssIPAddress>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssIPAddress dtVal = OpssIPAddress.valueOf(val);
            if(dtVal != null)
                iplist.add(dtVal);
            }
            
          return iplist;
    }
    case HEX_BINARY: {
        List<OpssHexBinary> hblist = new ArrayList<OpssHexBinary>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssHexBinary dtVal = OpssHexBinary.valueOf(val);
            if(dtVal != null)
                hblist.add(dtVal);
            }
            
          return hblist;
    }
    case RFC822_NAME: {
        List<OpssRFC822Name> rflist = new ArrayList<OpssRFC822Name>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssRFC822Name dtVal = OpssRFC822Name.valueOf(val);
            if(dtVal != null)
                rflist.add(dtVal);
            }
            
          return rflist;
    }
   case ANY_URI: {
        List<OpssAnyURI> ulist = new ArrayList<OpssAnyURI>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssAnyURI dtVal = OpssAnyURI.valueOf(val);
            if(dtVal != null)
                ulist.add(dtVal);
            }
            
          return ulist;
    }

   case DNS_NAME: {
        List<OpssDNSName> dnlist = new ArrayList<OpssDNSName>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssDNSName dtVal = OpssDNSName.valueOf(val);
            if(dtVal != null)
                dnlist.add(dtVal);
            }
            
          return dnlist;
    }

   case X500_NAME: {
        List<OpssX500Name> xlist = new ArrayList<OpssX500Name>();
            for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssX500Name dtVal = OpssX500Name.valueOf(val);
            if(dtVal != null)
                xlist.add(dtVal);
            }
            
          return xlist;
    }

    case DATE_TIME: {
        List<OpssDateTime> dtlist = new ArrayList<OpssDateTime>();
        for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
            OpssDateTime dtVal = OpssDateTime.valueOf(val);
            if(dtVal != null) 
                dtlist.add(dtVal);
        }
        return dtlist;
    }

    case YEARMONTH_DURATION: {
        List<OpssYearMonthDuration> ymlist = new ArrayList<OpssYearMonthDuration>();
        for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
                OpssYearMonthDuration dtVal = OpssYearMonthDuration.valueOf(val);
            if(dtVal != null)
                ymlist.add(dtVal);
        }
        return ymlist;
    }

    case DAYTIME_DURATION: {
        List<OpssDayTimeDuration> dtdlist = new ArrayList<OpssDayTimeDuration>();
        for(int i = 0; i < size; i++) {
                String val = attrval.elementAtOperator(i);
            OpssDayTimeDuration dtVal = OpssDayTimeDuration.valueOf(val);
            if(dtVal != null)
                dtdlist.add(dtVal);
            }
            
        return dtdlist;
    }
            // This case adds every parsed value without a null check, so the list holds exactly
            // size entries.
            case BASE64_BINARY: {
                List<OpssBase64Binary> base64list = new ArrayList<OpssBase64Binary>(size);
                for(int i = 0; i < size; i++) {
                    String val = attrval.elementAtOperator(i);
                    OpssBase64Binary base64Val = OpssBase64Binary.valueOf(val);
                base64list.add(base64Val);
                }
                return base64list;
            }
    // Types without a case here cannot be used as list attributes and abort the evaluation.
    default:
        throw new ArmeRuntimeException("The data type, " + dtype + ", is unknown.");
    }
    }
    
    /**
     * Lists the built-in function names that evaluateExpression sends to the custom-function path.
     * The comparison ignores case. getSSFactMappedName then maps these names; for example
     * VALID_UNTIL_TIME is looked up as valid_until_timeofday.
     */
    private boolean isBuiltInFuncWithCustomEval(String funcName){
    return ("ATTRIBUTE_HAS_VALUE".equalsIgnoreCase(funcName)) || 
            ("VALID_FOR_MSECONDS".equalsIgnoreCase(funcName)) ||
            ("VALID_FOR_SECONDS".equalsIgnoreCase(funcName)) ||
            ("VALID_FOR_MINUTES".equalsIgnoreCase(funcName)) ||
            ("VALID_FOR_HOURS".equalsIgnoreCase(funcName)) ||
            ("VALID_UNTIL_TIME".equalsIgnoreCase(funcName)) ||
        ("VALID_UNTIL_DATE".equalsIgnoreCase(funcName));
    }
    
    private static boolean isPerfStatEnabled(){
    return ArmePerformanceStats.isEnabled();
    }
    
    /**
     * Exact, case-sensitive category comparison. Callers check that attrCategory is non-null, and
     * a null request category compares as not equal.
     */
    private static boolean compareCategory(String attrCategory, String reqCategory) {
        if (attrCategory.equals(reqCategory)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Maps each runtime attribute data type to the DataType.TYPE constant of the same meaning. A
     * constant without a case here raises IllegalStateException.
     */
    private static DataType.TYPE map2OpssDataType(RuntimeAttributeValue.DataType dt){
    switch(dt) {
    case BOOLEAN:
        return DataType.TYPE.BOOLEAN;
    case INTEGER:
        return DataType.TYPE.INTEGER;
    case STRING:
        return DataType.TYPE.STRING;
    case TIME:
        return DataType.TYPE.TIME;
    case DATE:
        return DataType.TYPE.DATE;
    case DOUBLE:
        return DataType.TYPE.DOUBLE;
    case IP_ADDRESS:
        return DataType.TYPE.IP_ADDRESS;
    case HEX_BINARY:
        return DataType.TYPE.HEX_BINARY;
    case BASE64_BINARY:
      return DataType.TYPE.BASE64_BINARY;
    case RFC822_NAME:
        return DataType.TYPE.RFC822_NAME;
   case ANY_URI:
        return DataType.TYPE.ANY_URI;

   case DNS_NAME:
        return DataType.TYPE.DNS_NAME;   

   case X500_NAME:
        return DataType.TYPE.X500_NAME;

    case DATE_TIME:
        return DataType.TYPE.DATE_TIME;
    case YEARMONTH_DURATION:
        return DataType.TYPE.YEARMONTH_DURATION;
    case DAYTIME_DURATION:
        return DataType.TYPE.DAYTIME_DURATION;
    }
    // Reached only by a constant that no case handles, because every case returns.
    throw new IllegalStateException("" + dt);
    }
    
    /**
     * Tells whether a runtime data type matches an attribute's declared class by comparing
     * canonical class names. Example: STRING against OpssString.class is true, and against
     * OpssInteger.class it is false.
     */
    private static boolean compare_Data_types(RuntimeAttributeValue.DataType contextDataType,
                                       Class namedDataType) {
        
        // Each case compares the canonical name of the data-type class that corresponds to the
        // runtime type with the declared class's canonical name.
        switch(contextDataType) {
        case BOOLEAN:
            return OpssBoolean.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case INTEGER:
            return OpssInteger.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case STRING:
            return OpssString.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case TIME:
            return OpssTime.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case DATE:
            return OpssDate.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case DOUBLE:
            return OpssDouble.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case IP_ADDRESS:
            return OpssIPAddress.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case HEX_BINARY:
            return OpssHexBinary.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case BASE64_BINARY:
        return OpssBase64Binary.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case RFC822_NAME:
            return OpssRFC822Name.class.getCanonicalName().equals(namedDataType.getCanonicalName());
    case ANY_URI:
            return OpssAnyURI.class.getCanonicalName().equals(namedDataType.getCanonicalName());
    case DNS_NAME:
        return OpssDNSName.class.getCanonicalName().equals(namedDataType.getCanonicalName());

    case X500_NAME:
        return OpssX500Name.class.getCanonicalName().equals(namedDataType.getCanonicalName());

        case DATE_TIME:
            return OpssDateTime.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case YEARMONTH_DURATION:
            return OpssYearMonthDuration.class.getCanonicalName().equals(namedDataType.getCanonicalName());
        case DAYTIME_DURATION:
        return OpssDayTimeDuration.class.getCanonicalName().equals(namedDataType.getCanonicalName());
    }
    // A runtime type with no case raises IllegalStateException; when called from
    // evaluateAttributeValueAssertion it ends up as an indeterminate result.
    throw new IllegalStateException("" + contextDataType);
    }
    
    /**
     * Evaluates a conjunction of attribute-value assertions. A FALSE assertion ends evaluation
     * with FALSE. Otherwise an indeterminate assertion makes the whole result indeterminate (the
     * last one seen wins). Only when every assertion is TRUE are they all appended to matchedAvas
     * and TRUE returned. Example: [TRUE, INDETERMINATE(e), TRUE] gives INDETERMINATE(e), and
     * [INDETERMINATE, FALSE] gives FALSE.
     */
    @Override 
    public MatchEvaluation evaluateConstraint(PDPEvaluationContext pdpEvalContext, List<AttributeValueAssertion> avas, 
                                              List<AttributeValueAssertion> matchedAvas) {
        if(LOGGER.isLoggable(Level.FINE))
            LOGGER.entering(CLASS_NAME, "evaluateConstraint");

        // The PDP context must carry an EvalSession and an ExtendedContext, since both are cast
        // directly.
        EvalSession session = (EvalSession)pdpEvalContext.getEvalSession();
        ExtendedContext context = (ExtendedContext)pdpEvalContext.getExtendedContextObject();

        MatchEvaluation ret = null;
        // A null or empty list counts as matched, and nothing is added to matchedAvas.
        if(avas == null || avas.size() == 0) {
            // no ava means TRUE ..
            ret = MatchEvaluation.TRUE;
        }
        else {
        // Assertions after the first FALSE are not evaluated.
        boolean hasFalse = false;
          // Keeps only the last indeterminate result, so its exception is the one the caller sees.
          MatchEvaluation indeterminateMatch = null;
        for(AttributeValueAssertion ava : avas) {
          MatchEvaluation match = evaluateAttributeValueAssertion(ava, session, context);
          if(MatchEvaluation.Result.FALSE.equals(match.getResult())) {
                hasFalse = true;
            break;
        }
          else if(MatchEvaluation.Result.INDETERMINATE.equals(match.getResult()))
              indeterminateMatch = match;
        }
        
        // FALSE takes precedence over indeterminate, so a definite mismatch overrides an
        // evaluation error in another assertion.
        if(hasFalse)
          ret = MatchEvaluation.FALSE;
        else if(indeterminateMatch != null)
          ret = indeterminateMatch;
        else {
          // record matched avs
            if(matchedAvas != null)
          matchedAvas.addAll(avas);
          // Every assertion matched; they were appended to matchedAvas just above when that list
          // is non-null.
          ret = MatchEvaluation.TRUE;
          }
        }
        
        
        if(LOGGER.isLoggable(Level.FINE))
            LOGGER.exiting(CLASS_NAME, "evaluateConstraint");

        return ret;
    }

    /**
     * Resolves the assertion's attribute from the session, checks category, issuer, null status
     * and data type, and then runs the match function. A missing or mismatched attribute gives an
     * indeterminate result when the assertion marks it must-be-present, and FALSE otherwise. Other
     * exceptions become an indeterminate result carrying the exception.
     */
    private MatchEvaluation evaluateAttributeValueAssertion(AttributeValueAssertion avaFromPolicy, EvalSession session,
                                                  ExtendedContext context)
    {
        if(LOGGER.isLoggable(Level.FINE))
            LOGGER.entering(CLASS_NAME, "evaluateAttributeValueAssertion");

        MatchEvaluation ret = null;
        boolean isMissingAttribute = false;
        // The attribute entry comes straight from the assertion and is not looked up again in the
        // runtime extensions manager, unlike getArgumentFromComponent.
        AttributeEntry namedAttribute = avaFromPolicy.getAttribute();
        DataType valueToMatch = avaFromPolicy.getValue();
        // Decides below whether a missing attribute gives FALSE or an indeterminate result.
        boolean mustBePresent = avaFromPolicy.isMustBePresent();
        String funcName = avaFromPolicy.getFunctionName();
      ValueHolder contextValue = null;
    try {
        // fetchValue true makes the holder carry typed values that evaluateMatch can pass to the
        // match function.
        contextValue = getValueFromAttribute(namedAttribute, true, session, context);

    if(contextValue == null)
          isMissingAttribute = true;
      else {
        RuntimeAttribute contextAttribute = contextValue.getXacmlAttribute();

        //check category
      String str = namedAttribute.getCategory();
      // The same category rule as validateContextAttributeValueAgainstNamedAttribute: a named
      // category must equal the context's, and no named category requires none in the context.
      if(str != null) {
        if(contextAttribute != null) {
            if(!compareCategory(str, contextAttribute.getCategory()))
            isMissingAttribute = true;
        }

      }
      else if(contextAttribute != null)
        isMissingAttribute = (contextAttribute.getCategory() != null);

      // now check issuer
      if(!isMissingAttribute) {
          // The issuer comes from the assertion, not from the named attribute. A required issuer
          // also needs a runtime attribute on the value.
          str = avaFromPolicy.getAttributeIssuer();
        if(str != null) {
            if(contextAttribute != null) {
              if(!str.equals(contextAttribute.getIssuer())) 
                isMissingAttribute = true;
            }
            else
              isMissingAttribute = true;
        }
      }

      // now check status
      if(!isMissingAttribute)
        isMissingAttribute = ValueHolder.isNullValue(contextValue);

      // now check data type
      if(!isMissingAttribute) {
          // Only the first runtime value's type is compared with the attribute's declared class.
          if(contextAttribute != null) {
            RuntimeAttributeValue.DataType contextDataType = contextAttribute.getAttributeValues()[0].getDataType();
            Class<? extends DataType> namedDataType = namedAttribute.getAttributeType();

            if(!compare_Data_types(contextDataType, namedDataType))
            isMissingAttribute = true;
        }
      }
      else
          isMissingAttribute = true;
      }
    }
    catch(CredvarException ex) {
      // An attribute that cannot be produced counts as missing, so mustBePresent decides the
      // outcome below.
      isMissingAttribute = true;
    }
    catch(Exception ex) {
      // Any other failure, such as an unmapped data type, is reported as an indeterminate match
      // carrying the exception.
      ret = new MatchEvaluation(ex);
    }

    // A missing attribute with mustBePresent produces an indeterminate result carrying a
    // PolicyStoreRuntimeException instead of FALSE.
    if(isMissingAttribute) {
      if(mustBePresent) {
        PolicyStoreRuntimeException e =
          new PolicyStoreRuntimeException("mustBePresent is true, but attribute " + namedAttribute + " is missing");

        ret = new MatchEvaluation(e);
      }
      else
        ret = MatchEvaluation.FALSE;
      }
    
      // The match function runs only when no earlier step set a result, that is when the attribute
      // was found and passed every check.
      if(ret == null)
      ret = evaluateMatch(funcName, valueToMatch, contextValue, session, context);
        
      
      if(LOGGER.isLoggable(Level.FINE))
          LOGGER.exiting(CLASS_NAME, "evaluateAttributeValueAssertion");
      return ret;
    }

  /**
   * Applies the match function to a single value, or to each element of a list until one matches.
   * An empty list gives FALSE. A list with no TRUE gives the last indeterminate result, or FALSE
   * if there was none. Example: context values [a, b, c] against policy value b stop after b with
   * TRUE. Any other holder type raises PolicyStoreRuntimeException.
   */
  private MatchEvaluation evaluateMatch(String funcName, DataType valueToMatch, 
                                        ValueHolder val, EvalSession session, ExtendedContext context) {
    
    if(LOGGER.isLoggable(Level.FINE))
        LOGGER.entering(CLASS_NAME, "evaluateMatch");

    MatchEvaluation ret = null;
      // getValueFromAttribute with fetchValue true sets a value for single attributes and a
      // collection for lists, which are the two cases handled here.
      ValueHolder.ValueType valType = val.getValueType();
      if (valType == ValueHolder.ValueType.LITERAL) {

        ret = computeByMatchFuncs(session, funcName, valueToMatch, val, context);
        
      } else if (valType == ValueHolder.ValueType.LITERAL_LIST) {

        ValueCollection valueC = val.getCollection();
      // An empty collection has nothing to match and gives FALSE directly.
      if(valueC.getValue().size() == 0)
        ret = MatchEvaluation.FALSE;
      else {

      // Each element is wrapped as its own single-value holder so the match function always sees
      // one value.
      boolean hasMatch = false;
      MatchEvaluation indeterminateMatch = null;
      List<? extends DataType> values = valueC.getValue();
      for(DataType valu : values) {
        ValueHolder singleValue = new ValueHolder();
          singleValue.setValue(valu);

        MatchEvaluation resSingle = computeByMatchFuncs(session, funcName, valueToMatch, singleValue, context);
        if(MatchEvaluation.Result.TRUE.equals(resSingle.getResult())) {
            hasMatch = true;
          break;
        }
        else if(MatchEvaluation.Result.INDETERMINATE.equals(resSingle.getResult()))
            indeterminateMatch = resSingle;
      }

      // TRUE wins over indeterminate, so one matching element is enough even if another element
      // raised an error.
      if(hasMatch)
        ret = MatchEvaluation.TRUE;
      else if(indeterminateMatch != null)
        ret = indeterminateMatch;
      else
        ret = MatchEvaluation.FALSE;
      }


      }
      else {
        // This exception is thrown out of evaluateMatch and is not converted into a
        // MatchEvaluation.
        LOGGER.severe("ValueHolder which holds the evaluated attribute is of type ValueHolder.ValueType.ATTRIBUTE. " +
                      "ValueHolder is " + val);
        
        throw new PolicyStoreRuntimeException("type of the ValueHolder of evaluated attribute can not be attribute");
        }
    
    if(LOGGER.isLoggable(Level.FINE))
        LOGGER.exiting(CLASS_NAME, "evaluateMatch");

    return ret;
    
  }
  
    /**
     * Runs a match function on the policy value and one context value and turns its result into a
     * MatchEvaluation. A literal boolean result gives TRUE or FALSE. Any other result type, and
     * any exception, gives an indeterminate result carrying the cause.
     */
    private MatchEvaluation computeByMatchFuncs(EvalSession session, String funcName, DataType valueToMatch,
                                                ValueHolder value, ExtendedContext context) {

      if(LOGGER.isLoggable(Level.FINE))
          LOGGER.entering(CLASS_NAME, "computeByMatchFuncs");
        
        ValueHolder valueToMatchHolder = new ValueHolder();
      valueToMatchHolder.setValue(valueToMatch);
        // The policy's value is always the first argument and the context value the second, so
        // order-sensitive functions see them in that order.
        ValueHolder[] args = {valueToMatchHolder, value};
        
      MatchEvaluation ret = null;

        try {
            // Built-in names go to the built-in table. Other names go to the custom registry,
            // where the arguments are passed as strings.
            ValueHolder result = null;

            // match functions should built-in functions for now .. If not see
            // if they need special handling
            if(BuiltInFunctionsHandler.isBuiltInFunction(funcName)) {
                result = computeByBuiltInEvalFuncs(session, funcName, args, context);
            }
            else {
                FunctionEvaluationResult rtval = computeByCustomEvalFuncs(session, context, funcName, args);
                result = rtval.getResult();
            }

            // The result must be a literal OpssBoolean; a collection or a non-boolean literal
            // gives an indeterminate result.
            if (result.getValueType() == ValueHolder.ValueType.LITERAL && result.getValue() instanceof OpssBoolean) {
                if (((OpssBoolean)result.getValue()).booleanValue()) {
                    ret = MatchEvaluation.TRUE;
                } else {
                    ret = MatchEvaluation.FALSE;
                }
            } else {
                PolicyStoreRuntimeException e = 
                        new PolicyStoreRuntimeException("Match function returns value other than boolean type.");
                ret = new MatchEvaluation(e);
            }
        } catch (Exception e) {
          // Catching every exception here keeps evaluation errors inside the MatchEvaluation, so
          // evaluateMatch and evaluateConstraint can weigh them against other results.
          ret = new MatchEvaluation(e);
        }
        
      if(LOGGER.isLoggable(Level.FINE))
          LOGGER.exiting(CLASS_NAME, "computeByMatchFuncs");
        
      return ret;
    }
}

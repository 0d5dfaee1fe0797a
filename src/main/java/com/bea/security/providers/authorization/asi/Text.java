/*
 * String constants for the ASI authorization provider: resource qualifier prefixes, request and
 * statistics attribute names, configuration keys and option values, and the pieces of the local
 * ARME server address. SubjectCredentialsMap reads several of them during setup: the configuration
 * scope, the attribute preloader option values, the address pieces and port key, the default
 * domain, and the fixed directory name. The class holds only static fields and no methods.
 */
package com.bea.security.providers.authorization.asi;

/**
 * Fields without final can be reassigned at runtime. The derived prefixes are computed once, at
 * class initialization, from the values above them. Reassigning ASI_QUALIFIER_PREFIX or
 * ASI_APP_PREFIX later does not change prefixes already built from them.
 */
public class Text {
  // ASI resource qualifier prefixes
  public static String ASI_QUALIFIER_PREFIX = "//";

  /**
   * Built from ASI_QUALIFIER_PREFIX, so the result is "//priv/". The prefixes below follow the
   * same pattern, for example "//sgrp/" for groups.
   */
  public static String ASI_PRIV_PREFIX = ASI_QUALIFIER_PREFIX + "priv/";

  /**
   * Yields "//user/". removeUserCredentials compares against names of the form
   * "//user/<directory>/<username>/", which it builds from string literals rather than from this
   * field.
   */
  public static String ASI_USER_PREFIX = ASI_QUALIFIER_PREFIX + "user/";

  public static String ASI_DIR_PREFIX = ASI_QUALIFIER_PREFIX + "dir/";

  public static String ASI_ARME_PREFIX = ASI_QUALIFIER_PREFIX + "bind/";

  public static String ASI_LN_PREFIX = ASI_QUALIFIER_PREFIX + "ln/";

  public static String ASI_DYN_ROLE_PREFIX = ASI_QUALIFIER_PREFIX + "role/";

  public static String ASI_GROUP_PREFIX = ASI_QUALIFIER_PREFIX + "sgrp/";

  public static String ASI_PRIV_GROUP_PREFIX = ASI_QUALIFIER_PREFIX + "grp/";

  public static String ASI_APP_PREFIX = ASI_QUALIFIER_PREFIX + "app/";
  
  /**
   * Chained from ASI_APP_PREFIX, giving "//app/policy/". The NOTERM variant below gives
   * "//app/policy", with no trailing delimiter.
   */
  public static String ASI_POLICY_PREFIX = ASI_APP_PREFIX + "policy/";
  
  public static String ASI_POLICY_PREFIX_NOTERM = ASI_APP_PREFIX + "policy";
  
  public static String ASI_PRIV_ANY = "any";

  public static String ASI_EVAL_FUNC_PREFIX = "__evalcallback__";

  public static String ASI_DEFAULT_PRIVILEGE = "access";

  public static String ASI_OBJ_DELIM = "/";

  public static String ASI_USER_DELIM = "/";

  /**
   * ASIinit passes this value as both scope arguments when it creates the Config that the ASI
   * layer is initialized with.
   */
  public static String ASI_CONFIG_SCOPE = "ASI";

  public static String ASI_CONFIG_SCOPE_DELIM = ".";

  public static String ASI_MULTI_ACTION_DELIM = "_";

  public static String ASI_SUBJECTGROUPS = "asi_subjectgroups";

  // queryPermission query attributes
  public static String ASI_QUERY_DIRECTION_ATTR_NAME = "sys_direction";

  public static String ASI_QUERY_DIRECTION_ATTR_ONCE = "once";

  public static String ASI_QUERY_DIRECTION_ATTR_PRIOR = "prior";

  public static String ASI_QUERY_DIRECTION_ATTR_POST = "post";

  public static String ASI_QUERY_PRIVILEGE_ATTR_NAME = "SYS_PRIVILEGE";

  public static String ASI_QUERY_RESOURCE_TYPE_ATTR_NAME = "sys_resource_type";

  // authorization model
  public static String ASI_QUALIFIED_QUERY_RESOURCES = "com.bea.security.authorization.queryResources";

  public static String ASI_UNQUALIFIED_QUERY_RESOURCES = "queryResources";

  public static String ASI_QUALIFIED_QUERY_ACTIONS = "com.bea.security.authorization.queryActions";

  public static String ASI_UNQUALIFIED_QUERY_ACTIONS = "queryActions";

  public static String ASI_QUALIFIED_QUERY_RESOURCEACTIONS = "com.bea.security.authorization.queryResourceActions";

  public static String ASI_UNQUALIFIED_QUERY_RESOURCEACTIONS = "queryResourceActions";

  public static String ASI_QUALIFIED_QUERY_PERMISSIONS = "com.bea.security.authorization.queryPermissions";

  public static String ASI_QUALIFIED_MISSING_ATTRIBUTE = "com.bea.security.Authorization.missingAttribute";
  
  public static String ASI_QUALIFIED_EVALUATION_INNER_EXCEPTION = "com.bea.security.Authorization.evalinnerexception";

  public static String ASI_UNQUALIFIED_MISSING_ATTRIBUTE = "missingAttribute";

  // XACML 3.0 options
  public static final String ASI_XACML30_DECISION = "oracle.security.jps.pdp.xacml3.decision";

  public static final String ASI_XACML30_STATUS_CODE = "oracle.security.jps.pdp.xacml3.status.code";

  public static final String ASI_XACML30_STATUS_DETAIL = "oracle.security.jps.pdp.xacml3.status.detail";

  public static final String ASI_XACML30_STATUS_MESSAGE = "oracle.security.jps.pdp.xacml3.status.message";
  
  public static String ASI_DECISION_CACHE_DISABLED_APP = "oracle.security.jps.az.app.decision.cache.disabled";
  
  public static String ASI_DECISION_CACHE_ENABLED_APP =  "oracle.security.jps.az.app.decision.cache.enabled";
  
  public static String ASI_GET_DECISION_CACHE_DISABLED_APPS = "oracle.security.jps.az.get.app.decision.cache.disabled";
  
  
  public static String ASI_QUALIFIED_CODESOURCE = "com.bea.security.authorization.codesource";

  // cache statistics options
  public static final String FLUSH_ATZ_CACHE_STATISTICS_OPT = "com.bea.security.authorization.flushAtzCache";

  public static String ASI_QUALIFIED_QUERY_CACHE = "com.bea.security.authorization.queryAtzCache";

  public static String ASI_QUALIFIED_CACHE_HITS = "com.bea.security.authorization.atzCacheHits";

  public static String ASI_QUALIFIED_CACHE_ENTRIES = "com.bea.security.authorization.atzCacheEntries";

  public static String ASI_QUALIFIED_CACHE_QUERIES = "com.bea.security.authorization.atzCacheQueries";

  public static final String ASI_QUALIFIED_QUERY_DECISION_PARAMETERS = "com.bea.security.authorization.attrQueryDecisionParameters";

  public static final String ASI_QUALIFIED_DECISION_TTL = "com.bea.security.authorization.attrDecisionTTL";

  public static final String ASI_QUALIFIED_DECISION_USED_ATTRIBUTES = "com.bea.security.authorization.attrDecisionUsedAttributes";

  public static final String ASI_QUALIFIED_QUERY_PERMISSIONS_RESULT = "com.bea.security.authorization.attrQueryPermissionsResult";
  
  public static final String ASI_QUALIFIED_QUERY_CACHE_FLUSH_TIMESTAMP = "com.bea.security.authorization.queryCacheFlushTimeStamp";
  
  public static final String ASI_QUALIFIED_CACHE_FLUSH_TIMESTAMP = "com.bea.security.authorization.cacheFlushTimeStamp";
  
  public static final String ATTR_CACHE_HITS_KEY = "com.bea.security.authorization.attrCacheHits";

  public static final String ATTR_CACHE_ENTRIES_KEY = "com.bea.security.authorization.attrCacheEntries";

  public static final String ATTR_CACHE_QUERIES_KEY = "com.bea.security.authorization.attrCacheQueries";
  
  public static final String QUERY_ATTR_CACHE_STATISTICS_OPT = "com.bea.security.authorization.queryAttrCache";

  public static final String FLUSH_ATTR_CACHE_STATISTICS_OPT = "com.bea.security.authorization.flushAttrCache";
  
  // Config related
  public static String ASI_QUALIFIED_QUERY_CACHE_CONFIG = "com.bea.security.authorization.queryCacheConfig";

  public static String ASI_QUALIFIED_CACHE_SESSION_EVICTION_CAPACITY = "com.bea.security.authorization.sessionEvictionCapacity";

  public static String ASI_QUALIFIED_CACHE_SESSION_EVICTION_PERCENTAGE = "com.bea.security.authorization.sessionEvictionPercentage";

  public static String ASI_QUALIFIED_CACHE_DECISION_CACHE_SIZE = "com.bea.security.authorization.decisionCacheSize";

  public static String ASI_QUALIFIED_CACHE_ATZ_CACHE_ENABLED = "com.bea.security.authorization.atzCacheEnabled";

  public static String ASI_QUALIFIED_CACHE_ROLE_CACHE_ENABLED = "com.bea.security.authorization.roleCacheSize";

  /**
   * Has the same value as ASI_DYN_ROLE_PREFIX followed by "Everyone", but it is written out
   * literally.
   */
  public static String ASI_ROLE_EVERYONE = "//role/Everyone";

  public static String ASI_GROUP_ALLUSERS = "allusers";

  // config attribute preloading options
  public static String ASI_CONFIG_PRELOAD_ATTRS_NONE = "none";

  public static String ASI_CONFIG_PRELOAD_ATTRS_ENGINE = "engine";

  public static String ASI_CONFIG_PRELOAD_ATTRS_ALL = "all";

  // MBean -> engine configuration server attribute preloading options
  public static String WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_PRIVATE = "adaptive-private";

  /**
   * ASIinit compares the mbean's preload setting with equals, which is case-sensitive.
   * "adaptive-private" maps to "private", "adaptive-shared" maps to "shared", and any other string
   * maps to the "none" value at 620. A null setting would throw from equals before any mapping
   * happens.
   */
  public static String WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_PRIVATE_ASI = "private";

  public static String WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_SHARED = "adaptive-shared";

  public static String WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_SHARED_ASI = "shared";

  public static String WLES_CONFIG_ADAPTIVE_ATTRIBUTE_PRELOADER_NONE_ASI = "none";

  public static String ASI_CONFIG_INCLUDE = "include";

  // local ARME config
  public static String SERVER_ADDRESS_PREFIX = "https://";

  public static String LOCAL_SERVER_ADDRESS = "127.0.0.1";

  public static String PORT_PREFIX = ":";

  /**
   * ASIinit looks up this key in the mbean Properties. If the key is absent, no ARME address map
   * is set at all.
   */
  public static String WLES_CONFIG_ARME_PORT = "wles.arme.port";

  /**
   * Serves as the key of the one-entry address map passed to ASI.setARMEAddresses. A HashMap
   * accepts a single null key. The domain and location arguments that SubjectCredentialsMap passes
   * to its factories are also null, though it writes them as literals.
   */
  public static String ASI_DOMAIN_DEFAULT = null;

  public static String ASI_LOCATION_DEFAULT = null;

  // Description strings
  public static String ASI_ATZ_PROVIDER_DESCRIPTION = "BEA ALES authorization provider";

  public static String ASI_ROLE_PROVIDER_DESCRIPTION = "BEA ALES role provider";

  public static String ASI_DYN_ROLE_DESCRIPTION_PREFIX = "BEA ALES dynamic role: ";

  public static String ASI_SUBJ_CREDS_MAP_KEY_DELIM = "\n";
  
  /**
   * getARMEUser always uses this value as the directory of every ARMESubject it builds, whatever
   * directory principal the Subject carries. The directory found by getDirectoryFromSubject is
   * used only when matching names in removeUserCredentials.
   */
  public static String HARD_CODE_DIRECTORY = "dir";	
}

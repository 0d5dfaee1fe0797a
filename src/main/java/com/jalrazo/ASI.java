package com.jalrazo;

import com.jalrazo.util.Config;

import java.util.Map;

/**
 * The process-wide configuration of the API layer. init(Config) reads it from the keywords that
 * addConfigKeywords(Config) registers.
 */
public class ASI
{
  private static boolean _allowAccessAllowedCaching;
  private static boolean _allowFAFAuthorizationCaching;
  private static int _authorizationCacheDynamicAttributeLimit;
  private static boolean _allowQueryRolesCaching;
  private static int _authorizationCacheLimit;
  private static boolean _allowExternalAttributeNamesCaching;
  private static boolean _authorizationCacheEnabled;
  // "shared", "private" or "none"; never null
  private static String _useAdaptiveAttributeTracker = "none";
  private static int _adaptiveAttributeTrackerLimit;
  private static int _adaptiveAttributeTrackerEvictPercentage;
  private static boolean _autoRelocateEnabled;
  private static AutoRelocater _autoRelocater = new AutoRelocater();
  private static boolean _lazyActivationEnabled;
  // at least 1
  private static int _relocateRetries = 3;
  // milliseconds
  private static long _relocateInterval = 500;
  private static int _ARMEsPerCredMgr = 1;
  private static int _maxRetries;
  // domain name (null for the default domain) -> Collection of engine addresses
  private static Map _ARMEAddresses;

  public static void addConfigKeywords(Config config)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public static void init(Config config)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public static void shutdown()
  {
    throw new UnsupportedOperationException("unwritten");
  }

  public static boolean getAllowAccessAllowedCaching()
  {
    return _allowAccessAllowedCaching;
  }

  public static void setAllowAccessAllowedCaching(boolean allow)
  {
    _allowAccessAllowedCaching = allow;
  }

  public static boolean getAllowFAFAuthorizationCaching()
  {
    return _allowFAFAuthorizationCaching;
  }

  public static void setAllowFAFAuthorizationCaching(boolean allow)
  {
    _allowFAFAuthorizationCaching = allow;
  }

  public static int getAuthorizationCacheDynamicAttributeLimit()
  {
    return _authorizationCacheDynamicAttributeLimit;
  }

  public static boolean getAllowQueryRolesCaching()
  {
    return _allowQueryRolesCaching;
  }

  public static int getAuthorizationCacheLimit()
  {
    return _authorizationCacheLimit;
  }

  public static boolean getAllowExternalAttributeNamesCaching()
  {
    return _allowExternalAttributeNamesCaching;
  }

  public static boolean getAuthorizationCacheEnabled()
  {
    return _authorizationCacheEnabled;
  }

  public static String getUseAdaptiveAttributeTracker()
  {
    return _useAdaptiveAttributeTracker;
  }

  public static void setUseAdaptiveAttributeTracker(String tracker)
  {
    _useAdaptiveAttributeTracker = tracker;
  }

  public static int getAdaptiveAttributeTrackerLimit()
  {
    return _adaptiveAttributeTrackerLimit;
  }

  public static int getAdaptiveAttributeTrackerEvictPercentage()
  {
    return _adaptiveAttributeTrackerEvictPercentage;
  }

  public static boolean getAutoRelocateEnabled()
  {
    return _autoRelocateEnabled;
  }

  public static AutoRelocater getAutoRelocater()
  {
    return _autoRelocater;
  }

  public static boolean getLazyActivationEnabled()
  {
    return _lazyActivationEnabled;
  }

  public static int getRelocateRetries()
  {
    return _relocateRetries;
  }

  public static long getRelocateInterval()
  {
    return _relocateInterval;
  }

  public static int getARMEsPerCredMgr()
  {
    return _ARMEsPerCredMgr;
  }

  public static int getMaxRetries()
  {
    return _maxRetries;
  }

  public static void setARMEAddresses(Map addresses)
  {
    _ARMEAddresses = addresses;
  }
}

/*
 * Holds the API layer's settings in static fields shared by the whole process. A Config gets its
 * keywords and defaults from addConfigKeywords, then init copies the values into the fields,
 * casting each to the type registered for it. Before init runs, most fields keep Java defaults,
 * not the registered ones. shutdown resets only the addresses and the relocater and leaves every
 * setting as it was.
 */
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
  /**
   * Keeps 0 until init, although the registered default is 2.
   */
  private static int _maxRetries;
  // domain name (null for the default domain) -> Collection of engine addresses
  private static Map _ARMEAddresses;

  /**
   * Registers the settings read from the configuration, with their defaults. The caching
   * switches, the attribute tracker and the engine addresses are not among them: the provider
   * sets those through their setters.
   */
  public static void addConfigKeywords(Config config)
  {
    config.addKeyword("AuthorizationCacheEnabled", Boolean.TRUE);
    config.addKeyword("AuthorizationCacheLimit", Integer.valueOf(5000));
    config.addKeyword("AuthorizationCacheDynamicAttributeLimit", Integer.valueOf(10));
    config.addKeyword("AllowQueryRolesCaching", Boolean.TRUE);
    config.addKeyword("AllowExternalAttributeNamesCaching", Boolean.TRUE);
    config.addKeyword("AdaptiveAttributeTrackerLimit", Integer.valueOf(1000));
    config.addKeyword("AdaptiveAttributeTrackerEvictPercentage", Integer.valueOf(10));
    config.addKeyword("AutoRelocateEnabled", Boolean.FALSE);
    config.addKeyword("LazyActivationEnabled", Boolean.FALSE);
    config.addKeyword("RelocateRetries", Integer.valueOf(3));
    config.addKeyword("RelocateInterval", Long.valueOf(500));
    config.addKeyword("ARMEsPerCredMgr", Integer.valueOf(1));
    config.addKeyword("MaxRetries", Integer.valueOf(2));
  }

  /**
   * Takes the settings from a checked configuration.
   */
  public static void init(Config config) throws BadParameterException
  {
    // Every cast relies on the registered type: RelocateInterval was registered as a Long, so an
    // Integer stored under that key would throw ClassCastException here.
    _relocateRetries = ((Integer) config.getValue("RelocateRetries")).intValue();
    _authorizationCacheEnabled = ((Boolean) config.getValue("AuthorizationCacheEnabled")).booleanValue();
    _authorizationCacheLimit = ((Integer) config.getValue("AuthorizationCacheLimit")).intValue();
    _authorizationCacheDynamicAttributeLimit
      = ((Integer) config.getValue("AuthorizationCacheDynamicAttributeLimit")).intValue();
    _allowQueryRolesCaching = ((Boolean) config.getValue("AllowQueryRolesCaching")).booleanValue();
    _allowExternalAttributeNamesCaching
      = ((Boolean) config.getValue("AllowExternalAttributeNamesCaching")).booleanValue();
    _adaptiveAttributeTrackerLimit = ((Integer) config.getValue("AdaptiveAttributeTrackerLimit")).intValue();
    _adaptiveAttributeTrackerEvictPercentage
      = ((Integer) config.getValue("AdaptiveAttributeTrackerEvictPercentage")).intValue();
    _autoRelocateEnabled = ((Boolean) config.getValue("AutoRelocateEnabled")).booleanValue();
    _lazyActivationEnabled = ((Boolean) config.getValue("LazyActivationEnabled")).booleanValue();
    _relocateInterval = ((Long) config.getValue("RelocateInterval")).longValue();
    _ARMEsPerCredMgr = ((Integer) config.getValue("ARMEsPerCredMgr")).intValue();
    _maxRetries = ((Integer) config.getValue("MaxRetries")).intValue();
  }

  /**
   * Forgets the engine addresses and the objects registered for relocation.
   */
  public static void shutdown()
  {
    _ARMEAddresses = null;
    // Replaced rather than cleared: an AutoRelocater fetched before shutdown still holds its
    // registrations, while getAutoRelocater returns the new, empty one.
    _autoRelocater = new AutoRelocater();
  }

  /**
   * Set only by the setter; init never reads it, so it stays false until
   * setAllowAccessAllowedCaching is called.
   */
  public static boolean getAllowAccessAllowedCaching()
  {
    return _allowAccessAllowedCaching;
  }

  public static void setAllowAccessAllowedCaching(boolean allow)
  {
    _allowAccessAllowedCaching = allow;
  }

  /**
   * Like the access-allowed switch, false until its setter runs.
   */
  public static boolean getAllowFAFAuthorizationCaching()
  {
    return _allowFAFAuthorizationCaching;
  }

  public static void setAllowFAFAuthorizationCaching(boolean allow)
  {
    _allowFAFAuthorizationCaching = allow;
  }

  /**
   * 0 before init; the registered default is 10.
   */
  public static int getAuthorizationCacheDynamicAttributeLimit()
  {
    return _authorizationCacheDynamicAttributeLimit;
  }

  /**
   * false before init, though AllowQueryRolesCaching is registered with TRUE.
   */
  public static boolean getAllowQueryRolesCaching()
  {
    return _allowQueryRolesCaching;
  }

  /**
   * 0 before init; the registered default is 5000.
   */
  public static int getAuthorizationCacheLimit()
  {
    return _authorizationCacheLimit;
  }

  public static boolean getAllowExternalAttributeNamesCaching()
  {
    return _allowExternalAttributeNamesCaching;
  }

  /**
   * false before init even though the registered default is TRUE, so caching looks off until init
   * runs.
   */
  public static boolean getAuthorizationCacheEnabled()
  {
    return _authorizationCacheEnabled;
  }

  /**
   * "none" until setUseAdaptiveAttributeTracker is called, since init does not set it.
   */
  public static String getUseAdaptiveAttributeTracker()
  {
    return _useAdaptiveAttributeTracker;
  }

  public static void setUseAdaptiveAttributeTracker(String tracker)
  {
    _useAdaptiveAttributeTracker = tracker;
  }

  /**
   * 0 before init; the registered default is 1000.
   */
  public static int getAdaptiveAttributeTrackerLimit()
  {
    return _adaptiveAttributeTrackerLimit;
  }

  /**
   * A percentage; 0 before init, 10 by the registered default.
   */
  public static int getAdaptiveAttributeTrackerEvictPercentage()
  {
    return _adaptiveAttributeTrackerEvictPercentage;
  }

  public static boolean getAutoRelocateEnabled()
  {
    return _autoRelocateEnabled;
  }

  /**
   * Returns the instance current at call time; shutdown swaps in a new one.
   */
  public static AutoRelocater getAutoRelocater()
  {
    return _autoRelocater;
  }

  public static boolean getLazyActivationEnabled()
  {
    return _lazyActivationEnabled;
  }

  /**
   * Starts at 3, matching the registered default, so it reads the same before and after an init
   * with the default value.
   */
  public static int getRelocateRetries()
  {
    return _relocateRetries;
  }

  public static long getRelocateInterval()
  {
    return _relocateInterval;
  }

  /**
   * Starts at 1, the same as the registered default.
   */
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
    // Replaces the whole domain map; passing null clears it as shutdown does.
    _ARMEAddresses = addresses;
  }
}

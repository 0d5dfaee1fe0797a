/*
 * Collects named latency samples for attribute lookups and evaluation functions in two shared
 * static lists, gated by a static enabled flag. A caller creates an instance, times it with the
 * inner PSTimer, and passes it to addAttrStat or addFuncStat. getAttrPerfStats and
 * getFuncPerfStats drain the matching list under statLock. While disabled, adds are dropped and
 * both getters return null.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeConfig;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

public class ArmePerformanceStats {
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER,
      ArmePerformanceStats.class);

  private static ArrayList attrPerfStats = new ArrayList();

  private static ArrayList funcPerfStats = new ArrayList();

  /**
   * Starts false, so nothing is collected until enablePerfStats(true) runs.
   */
  private static boolean enabled = false;

  private static Object statLock = new Object();

  private String name;

  // latency in us
  private int latency;

  public ArmePerformanceStats(String name, int latency) {
    this.name = name;
    this.latency = latency;
  }

  public ArmePerformanceStats(String name) {
    this.name = name;
    this.latency = 0;
  }

  public ArmePerformanceStats() {
    this.latency = 0;
    this.name = null;
  }

  /**
   * A config value of "false" (any case) for enable_attribute_evalfunc_stats overrides a request
   * to enable. A missing or other value, or a failed config read, leaves the requested value in
   * force.
   */
  public static void enablePerfStats(boolean enable) {
    synchronized (statLock) {
      LOGGER.fine("Initializing ARME performance statistics lock");
      String enablePerfStats = null;
      try {
        enablePerfStats = ArmeConfig.getInstance().getArmeProperties()
            .getProperty("enable_attribute_evalfunc_stats");
      } catch (ArmeRuntimeException are) {
        LOGGER.log(Level.SEVERE, "JPS-03198");
      }
      if (enablePerfStats != null && enablePerfStats.equalsIgnoreCase("false")
          && enable) {
        LOGGER.fine("disable performance statistic");
        enabled = false;
      } else {
        enabled = enable;
      }
    }
  }

  public static void addAttrStat(ArmePerformanceStats attrStat) {
    // The flag is checked before statLock is taken; only the list write is locked.
    if (ArmePerformanceStats.isEnabled()) {
      synchronized (statLock) {
        ArmePerformanceStats.attrPerfStats.add(attrStat);
      }
    }
  }

  public static void addFuncStat(ArmePerformanceStats funcStat) {
    if (ArmePerformanceStats.isEnabled()) {
      synchronized (statLock) {
        ArmePerformanceStats.funcPerfStats.add(funcStat);
      }
    }
  }

  public static ArrayList getFuncPerfStats() {
    if (ArmePerformanceStats.isEnabled()) {
      ArrayList result = null;
      // Copying and clearing in one locked block means no stat added concurrently is lost between
      // the two steps or returned by two calls.
      synchronized (statLock) {
        result = new ArrayList();
        result.addAll(ArmePerformanceStats.funcPerfStats);
        ArmePerformanceStats.funcPerfStats.clear();
      }
      return result;
    }
    return null;
  }

  public static ArrayList getAttrPerfStats() {
    if (ArmePerformanceStats.isEnabled()) {
      ArrayList result = null;
      synchronized (statLock) {
        result = new ArrayList();
        result.addAll(ArmePerformanceStats.attrPerfStats);
        ArmePerformanceStats.attrPerfStats.clear();
      }
      return result;
    }
    return null;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public String getName() {
    return this.name;
  }

  public int getLatency() {
    return this.latency;
  }

  public void setLatency(int latency) {
    this.latency = latency;
  }

  /**
   * Non-static inner class, so it needs an enclosing instance, e.g. stats.new PSTimer(stats). The
   * clock starts in the constructor, and a repeated endPSTimer call overwrites the latency with
   * the longer span.
   */
  public class PSTimer {
    private ArmePerformanceStats m_ps;

    private long startTime;

    private long endTime;

    public PSTimer(ArmePerformanceStats ps) {
      m_ps = ps;
      this.startTime = System.currentTimeMillis();
    }

    public void endPSTimer() {
      this.endTime = System.currentTimeMillis();
      // the latency is in micro second.
      int latency = (int) (this.endTime - this.startTime) * 1000;
      this.m_ps.setLatency(latency);
    }
  }
}

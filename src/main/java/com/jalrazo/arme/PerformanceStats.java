/*
 * Switches the engine's statistics collection on or off and copies results out, both through the
 * atzServerInstance of the ARME singleton; the constructor applies the initial switch at once.
 */
package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.engine.PerfData;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;

import java.util.ArrayList;

/**
 * Gives the provider the engine's performance statistics.
 */
public class PerformanceStats
{
  /**
   * The statistics collected since the last call: one entry per attribute and per function.
   */
  public static class ASIStatistics
  {
    public PerfData[] m_attrData;
    public PerfData[] m_funcData;
  }

  /**
   * @param enabled whether statistics are collected from the start
   */
  public PerformanceStats(boolean enabled)
  {
    enablePerfStatistics(enabled);
  }

  /**
   * Switches the engine's collection of attribute and function timings on or off.
   */
  public void enablePerfStatistics(boolean enabled)
  {
    // The engine takes an int switch: true becomes 1, false 0.
    ARME.getInstance().atzServerInstance.enablePerfStatistics(enabled ? 1 : 0);
  }

  /**
   * @return the statistics, or null when none are available
   */
  public ASIStatistics getPerfStatistics()
  {
    ArrayList attrData = new ArrayList();
    ArrayList funcData = new ArrayList();
    try
    {
      // The lists go in empty and are read back afterwards, so whatever the engine adds becomes
      // the result.
      ARME.getInstance().atzServerInstance.queryPerfStatistics(attrData, funcData);
    }
    catch (ArmeRuntimeException e)
    {
      // The engine failure is dropped and reported as null, so callers check for null instead of
      // catching.
      return null;
    }
    ASIStatistics stats = new ASIStatistics();
    // An empty list gives a zero-length array, not null.
    stats.m_attrData = (PerfData[]) attrData.toArray(new PerfData[attrData.size()]);
    stats.m_funcData = (PerfData[]) funcData.toArray(new PerfData[funcData.size()]);
    return stats;
  }
}

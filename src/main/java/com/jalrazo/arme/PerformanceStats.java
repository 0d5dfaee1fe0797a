package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ARME.engine.PerfData;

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
    throw new UnsupportedOperationException("unwritten");
  }

  public void enablePerfStatistics(boolean enabled)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @return the statistics, or null when none are available
   */
  public ASIStatistics getPerfStatistics()
  {
    throw new UnsupportedOperationException("unwritten");
  }
}

package com.bea.security.providers.authorization.asi.ARME.engine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Merges stats by name into the list passed in, which is changed in place. It keeps one entry per
 * name, in first-seen order.
 */
public class PerfDataReducer {
  private ArrayList perfData;

  private HashMap nameMap;

  public PerfDataReducer(ArrayList perfData) {
    this.perfData = perfData;
    this.nameMap = new HashMap();
  }

  // merges the stat into the entry of the same name, adding a new entry if none exists
  public void bracketOperator(ArmePerformanceStats perfStat) {
    String name = perfStat.getName();
    boolean hasContent = this.nameMap.containsKey(name);
    PerfData data = new PerfData(perfStat);
    // Null is a valid HashMap key, so all unnamed stats merge into one entry.
    if (false == hasContent) {
      this.perfData.add(data);
      this.nameMap.put(name, data);
    } else {
      PerfData perfData = (PerfData) this.nameMap.get(name);
      perfData.update(perfStat);
    }
  }
}

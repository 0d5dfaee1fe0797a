package com.jalrazo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache that loads missing entries from its Source and, when it holds more than its limit,
 * evicts a percentage of its entries through the Source.
 */
public class EvictableCache
{
  /**
   * Loads values on a miss and is told of every value removed from the cache.
   */
  public interface Source
  {
    Object load(Object key);

    void evict(Object value);
  }

  private String _name;
  private int _limit;
  private int _evictPercentage;
  private Source _source;
  private Map _map;

  public EvictableCache(String name, int limit, int evictPercentage, Source source)
  {
    this(name, limit, evictPercentage, source, new HashMap());
  }

  /**
   * @param map the map holding the entries, under the keys as given
   */
  public EvictableCache(String name, int limit, int evictPercentage, Source source, Map map)
  {
    _name = name;
    _limit = limit;
    _evictPercentage = evictPercentage;
    _source = source;
    _map = map;
  }

  /**
   * @return the cached value, loaded through the Source on a miss
   */
  public Object get(Object key)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * @param callEvict whether the Source is told of the removed value
   * @return the removed value, or null
   */
  public Object remove(Object key, boolean callEvict)
  {
    throw new UnsupportedOperationException("unwritten");
  }

  /**
   * Removes every entry, telling the Source of each.
   */
  public void evictAll()
  {
    throw new UnsupportedOperationException("unwritten");
  }
}

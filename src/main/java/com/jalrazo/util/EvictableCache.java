/*
 * Caches values loaded on demand through a Source and keeps their recency order in a separate
 * access-ordered map. When a load pushes the entry count over the limit, a share of the least
 * recently used entries is removed, and each removed value is passed to Source.evict. Every public
 * method locks the cache, so Source calls run under that lock.
 */
package com.jalrazo.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

  private int _limit;
  private int _evictPercentage;
  private Source _source;
  private Map _map;
  // the keys in least-recently-used first order; the values are unused
  private LinkedHashMap _usage = new LinkedHashMap(16, 0.75f, true);

  public EvictableCache(String name, int limit, int evictPercentage, Source source)
  {
    this(name, limit, evictPercentage, source, new HashMap());
  }

  /**
   * @param map the map holding the entries, under the keys as given
   */
  public EvictableCache(String name, int limit, int evictPercentage, Source source, Map map)
  {
    _limit = limit;
    _evictPercentage = evictPercentage;
    _source = source;
    _map = map;
  }

  /**
   * @return the cached value, loaded through the Source on a miss
   */
  public synchronized Object get(Object key)
  {
    Object value = _map.get(key);
    // A stored null cannot be told from a miss, and a load returning null caches nothing, so that
    // key is loaded again on the next get.
    if (value == null)
    {
      value = _source.load(key);
      if (value == null)
        return null;
      _map.put(key, value);
      // Eviction runs before the new key enters _usage, so the entry just loaded is never among
      // those evicted.
      if (_map.size() > _limit)
        evictLeastRecentlyUsed();
    }
    _usage.put(key, Boolean.TRUE);
    return value;
  }

  /**
   * Evicts the given percentage of the entries (at least one), least recently used first.
   */
  private void evictLeastRecentlyUsed()
  {
    // Example: with limit 100 and percentage 10, the 101st entry gives 101 * 10 / 100 = 10
    // evictions; a percentage of 0 still evicts one.
    int count = Math.max(1, _map.size() * _evictPercentage / 100);
    Iterator it = _usage.keySet().iterator();
    while (count-- > 0 && it.hasNext())
    {
      Object key = it.next();
      it.remove();
      Object value = _map.remove(key);
      if (value != null)
        _source.evict(value);
    }
  }

  /**
   * @param callEvict whether the Source is told of the removed value
   * @return the removed value, or null
   */
  public synchronized Object remove(Object key, boolean callEvict)
  {
    _usage.remove(key);
    Object value = _map.remove(key);
    if (value != null && callEvict)
      _source.evict(value);
    return value;
  }

  /**
   * Removes every entry, telling the Source of each.
   */
  public synchronized void evictAll()
  {
    // Keys are copied first because remove changes _map while the loop runs.
    Object[] keys = _map.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
      remove(keys[i], true);
  }
}

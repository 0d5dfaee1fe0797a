/*
 * Checks that EvictableCache, with capacity 4 and eviction percentage 50, evicts the least
 * recently used entries when a fifth arrives, and that evictAll hands every held value to the
 * Source.
 */
package com.jalrazo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EvictableCacheTest
{
    @Test
    void overCapacityEvictsThePercentageLeastRecentlyUsedAndEvictAllTheRest()
    {
        List<Object> loaded = new ArrayList<Object>();
        List<Object> evicted = new ArrayList<Object>();
        // The Source records each loaded key and each evicted value, so the lists show exactly
        // when the cache went to it.
        EvictableCache cache = new EvictableCache("test", 4, 50, new EvictableCache.Source()
        {
            public Object load(Object key)
            {
                loaded.add(key);
                return "value of " + key;
            }

            public void evict(Object value)
            {
                evicted.add(value);
            }
        });

        for (String key : new String[] { "a", "b", "c", "d" })
            cache.get(key);
        assertEquals("value of a", cache.get("a")); // a hit, and a is now the most recently used
        assertEquals(4, loaded.size());

        cache.get("e"); // the fifth entry: half of the five go, least recently used first
        // Half of five entries rounds down to two; a was just touched, so b and c are the oldest.
        assertEquals(List.of("value of b", "value of c"), evicted);

        cache.get("b"); // evicted, so loaded again
        assertEquals(6, loaded.size());

        cache.evictAll();
        // Four values were held (d, a, e and the reloaded b), so evictAll adds four to the earlier
        // two.
        assertEquals(6, evicted.size());
    }
}

/*
 * Presents an array of maps as one map whose entries are recomputed from the array on every
 * entrySet call; AbstractMap answers get, size and containsKey through entrySet, so each such call
 * copies all entries.
 */
package com.bea.security.utils.collections;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that is the combined view of several maps.
 */
public class CombinedMap extends AbstractMap
{
    private Map[] maps;

    public CombinedMap(Map[] maps)
    {
        this.maps = maps;
    }

    /**
     * The maps this map combines.
     */
    public Map[] getIndividualMaps()
    {
        return maps;
    }

    public Set entrySet()
    {
        // a key of an earlier map hides the same key of a later one
        Map combined = new LinkedHashMap();
        for (int i = 0; i < maps.length; i++)
        {
            // Null slots in the array are skipped.
            if (maps[i] != null)
            {
                for (Iterator entries = maps[i].entrySet().iterator(); entries.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) entries.next();
                    // For example, {a=1} then {a=2, b=3} combine to {a=1, b=3}.
                    if (!combined.containsKey(entry.getKey()))
                        combined.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The set belongs to the fresh copy, so removing from it leaves the underlying maps
        // unchanged.
        return combined.entrySet();
    }
}

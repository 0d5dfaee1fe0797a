package com.bea.security.utils.collections;

import java.util.AbstractMap;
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
        throw new UnsupportedOperationException("unwritten");
    }
}

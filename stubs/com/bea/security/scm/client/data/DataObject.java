// Stand-in for the configuration server client's DataObject (outside code that cannot be had here).
package com.bea.security.scm.client.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration object read from the configuration server: a name, properties under their stored
 * ("config_...") names, and the objects below it.
 */
public class DataObject
{
    private String name;
    private Map<String, String> properties = new LinkedHashMap<String, String>();
    private List<DataObject> children = new ArrayList<DataObject>();

    public DataObject(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public List<DataObject> getChildren()
    {
        return children;
    }
}

// Stand-in for the host security framework's ObligationsHolder (outside code that cannot be had here).
package com.bea.security.service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the obligations and advices of one request. Each one has a name and holds its named
 * assignments as a map from assignment name to value; a null assignment name records the name
 * alone. The category and issuer of the 5-argument forms are not kept.
 */
public class ObligationsHolder
{
    private Map obligations = new HashMap();
    private Map advices = new HashMap();

    public ObligationsHolder()
    {
    }

    public void addObligation(String name, String assignmentName, Object value)
    {
        add(obligations, name, assignmentName, value);
    }

    public void addObligation(String name, String assignmentName, Object value, String category,
            String issuer)
    {
        add(obligations, name, assignmentName, value);
    }

    public void addAdvice(String name, String assignmentName, Object value, String category,
            String issuer)
    {
        add(advices, name, assignmentName, value);
    }

    private static void add(Map container, String name, String assignmentName, Object value)
    {
        Map assignments = (Map) container.get(name);
        if (assignments == null)
        {
            assignments = new LinkedHashMap();
            container.put(name, assignments);
        }
        if (assignmentName != null)
        {
            assignments.put(assignmentName, value);
        }
    }

    /**
     * The whole obligations container; never null.
     */
    public Map getObligations()
    {
        return obligations;
    }

    /**
     * The whole advices container; never null.
     */
    public Map getAdvices()
    {
        return advices;
    }
}

// Stand-in for the host security framework's ObligationsHolder (outside code that cannot be had here).
package com.bea.security.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the obligations and advices of one request. Each one has a name and holds named
 * assignments (values); the 5-argument forms also carry a category and an issuer.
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
        throw new UnsupportedOperationException("unwritten");
    }

    public void addObligation(String name, String assignmentName, Object value, String category,
            String issuer)
    {
        throw new UnsupportedOperationException("unwritten");
    }

    public void addAdvice(String name, String assignmentName, Object value, String category,
            String issuer)
    {
        throw new UnsupportedOperationException("unwritten");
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

// Stand-in for the policy platform's run-time entities (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import oracle.security.jps.az.common.info.AdviceEntry;
import oracle.security.jps.az.common.info.AttributeValueAssertion;
import oracle.security.jps.az.common.info.ObligationEntry;
import oracle.security.jps.az.common.info.ObligationsAdvicesHolder;

/**
 * What rules, policies and policy sets have in common: a name, a target (principals, resource
 * type, resources, actions and attribute assertions; an empty part matches anything) and the
 * obligations and advices for a permit and a deny outcome.
 */
public abstract class RuntimeEntityImpl implements ObligationsAdvicesHolder
{
    private final String name;
    private final List<Principal> principals = new ArrayList<Principal>();
    private String resourceType;
    private final List<String> resources = new ArrayList<String>();
    private final List<String> actions = new ArrayList<String>();
    private final List<AttributeValueAssertion> assertions = new ArrayList<AttributeValueAssertion>();
    private final List<ObligationEntry> grantObligations = new ArrayList<ObligationEntry>();
    private final List<ObligationEntry> denyObligations = new ArrayList<ObligationEntry>();
    private final List<AdviceEntry> grantAdvices = new ArrayList<AdviceEntry>();
    private final List<AdviceEntry> denyAdvices = new ArrayList<AdviceEntry>();

    protected RuntimeEntityImpl(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Adds a user or group principal or an application role; the target matches a caller that
     * holds any one of them.
     */
    public void addPrincipal(Principal principal)
    {
        principals.add(principal);
    }

    public List<Principal> getPrincipals()
    {
        return principals;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void addResource(String resourceName)
    {
        resources.add(resourceName);
    }

    public List<String> getResources()
    {
        return resources;
    }

    public void addAction(String action)
    {
        actions.add(action);
    }

    public List<String> getActions()
    {
        return actions;
    }

    public List<AttributeValueAssertion> getAttributeValueAssertions()
    {
        return assertions;
    }

    public void addGrantObligation(ObligationEntry obligation)
    {
        grantObligations.add(obligation);
    }

    public void addGrantAdvice(AdviceEntry advice)
    {
        grantAdvices.add(advice);
    }

    public void addDenyAdvice(AdviceEntry advice)
    {
        denyAdvices.add(advice);
    }

    public List<ObligationEntry> getGrantObligations()
    {
        return grantObligations;
    }

    public List<ObligationEntry> getDenyObligations()
    {
        return denyObligations;
    }

    public List<AdviceEntry> getGrantAdvices()
    {
        return grantAdvices;
    }

    public List<AdviceEntry> getDenyAdvices()
    {
        return denyAdvices;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}

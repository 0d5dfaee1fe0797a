// Stand-in for the policy platform's obligation and advice entries (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.ArrayList;
import java.util.List;

import oracle.security.jps.az.common.info.AdviceEntry;
import oracle.security.jps.az.common.info.AttributeAssignment;
import oracle.security.jps.az.common.info.ObligationEntry;
import oracle.security.jps.service.policystore.info.DataType;

/**
 * An obligation or an advice: a name and its attribute assignments.
 */
public class ObligationEntryImpl implements ObligationEntry, AdviceEntry
{
    private final String name;
    private final List<AttributeAssignment<? extends DataType>> assignments =
        new ArrayList<AttributeAssignment<? extends DataType>>();

    public ObligationEntryImpl(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void addAttributeAssignment(AttributeAssignment<? extends DataType> assignment)
    {
        assignments.add(assignment);
    }

    public List<AttributeAssignment<? extends DataType>> getAttributeAssignments()
    {
        return assignments;
    }

    public String toString()
    {
        return name + assignments;
    }
}

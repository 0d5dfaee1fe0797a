// Stand-in for the policy platform's ObligationEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.List;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * An obligation declared on a rule, policy or set.
 */
public interface ObligationEntry
{
    String getName();

    List<AttributeAssignment<? extends DataType>> getAttributeAssignments();
}

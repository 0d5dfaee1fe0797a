// Stand-in for the policy platform's RuntimeRule (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.List;

import oracle.security.jps.service.policystore.info.OpssBoolean;

/**
 * A rule of an application policy as seen at run time: effect, optional condition and
 * obligations. The name is unique within an application; the unique name is a debug key.
 */
public interface RuntimeRule extends ObligationsAdvicesHolder
{
    /**
     * The effect a rule has when its target matches and its condition holds.
     */
    enum EffectType
    {
        GRANT,
        DENY
    }

    String getName();

    String getUniqueName();

    EffectType getEffect();

    /**
     * The condition, or null when the rule has none.
     */
    RuleExpressionEntry<OpssBoolean> getCondition();

    List<ObligationEntry> getObligations();
}

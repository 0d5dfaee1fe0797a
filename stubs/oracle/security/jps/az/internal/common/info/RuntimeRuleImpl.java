// Stand-in for the policy platform's run-time rule (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import java.util.List;

import oracle.security.jps.az.common.info.ObligationEntry;
import oracle.security.jps.az.common.info.RuleExpressionEntry;
import oracle.security.jps.az.common.info.RuntimeRule;
import oracle.security.jps.service.policystore.info.OpssBoolean;

/**
 * A rule: its effect and an optional condition. Its name is unique within the application.
 */
public class RuntimeRuleImpl extends RuntimeEntityImpl implements RuntimeRule
{
    private final EffectType effect;
    private RuleExpressionEntry<OpssBoolean> condition;

    public RuntimeRuleImpl(String name, EffectType effect)
    {
        super(name);
        this.effect = effect;
    }

    public String getUniqueName()
    {
        return getName();
    }

    public EffectType getEffect()
    {
        return effect;
    }

    /**
     * The condition, for example an ExpressionImpl; null for none.
     */
    public void setCondition(RuleExpressionEntry<OpssBoolean> condition)
    {
        this.condition = condition;
    }

    public RuleExpressionEntry<OpssBoolean> getCondition()
    {
        return condition;
    }

    /**
     * The obligations for the rule's own effect.
     */
    public List<ObligationEntry> getObligations()
    {
        return effect == EffectType.DENY ? getDenyObligations() : getGrantObligations();
    }
}

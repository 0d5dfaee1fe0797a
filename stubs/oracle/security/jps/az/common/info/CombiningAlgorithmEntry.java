// Stand-in for the policy platform's CombiningAlgorithmEntry (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

/**
 * A combining algorithm for rules (within a policy) or members (within a policy set).
 */
public interface CombiningAlgorithmEntry
{
    /**
     * When the combiner runs: after every member, which allows an early stop, or once after all.
     */
    enum FREQUENCY
    {
        AFTER_EVERY_EVALUATION,
        AFTER_ALL_EVALUATIONS
    }

    /**
     * Where an algorithm may be used.
     */
    enum USAGE
    {
        RULE_AND_POLICY_COMBINING,
        POLICY_COMBINING
    }

    /**
     * The algorithms the platform provides. getName() is the string that policies and sets give
     * as their combining algorithm.
     */
    enum BuiltInCombiner
    {
        DENY_OVERRIDES("deny-overrides", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING),
        PERMIT_OVERRIDES("permit-overrides", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING),
        FIRST_APPLICABLE("first-applicable", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING),
        ONLY_ONE_APPLICABLE("only-one-applicable", FREQUENCY.AFTER_ALL_EVALUATIONS, USAGE.POLICY_COMBINING),
        ORDERED_DENY_OVERRIDES("ordered-deny-overrides", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING),
        ORDERED_PERMIT_OVERRIDES("ordered-permit-overrides", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING),
        DENY_UNLESS_PERMIT("deny-unless-permit", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING),
        PERMIT_UNLESS_DENY("permit-unless-deny", FREQUENCY.AFTER_EVERY_EVALUATION, USAGE.RULE_AND_POLICY_COMBINING);

        private final String name;
        private final FREQUENCY executionFrequency;
        private final USAGE algorithmUsage;

        BuiltInCombiner(String name, FREQUENCY executionFrequency, USAGE algorithmUsage)
        {
            this.name = name;
            this.executionFrequency = executionFrequency;
            this.algorithmUsage = algorithmUsage;
        }

        public String getName()
        {
            return name;
        }

        public FREQUENCY getExecutionFrequency()
        {
            return executionFrequency;
        }

        public USAGE getAlgorithmUsage()
        {
            return algorithmUsage;
        }
    }

    FREQUENCY getExecutionFrequency();
}

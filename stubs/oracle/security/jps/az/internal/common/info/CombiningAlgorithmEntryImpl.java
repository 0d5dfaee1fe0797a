// Stand-in for the policy platform's CombiningAlgorithmEntryImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.CombiningAlgorithmEntry;

/**
 * A registered combining algorithm.
 */
public class CombiningAlgorithmEntryImpl implements CombiningAlgorithmEntry
{
    private final FREQUENCY executionFrequency;

    public CombiningAlgorithmEntryImpl(String name, String displayName, String description,
                                       String executorClassName, FREQUENCY executionFrequency,
                                       USAGE algorithmUsage)
    {
        this.executionFrequency = executionFrequency;
    }

    public FREQUENCY getExecutionFrequency()
    {
        return executionFrequency;
    }
}

// Stand-in for the policy platform's CombiningAlgorithmEntryImpl (outside code that cannot be had here).
package oracle.security.jps.az.internal.common.info;

import oracle.security.jps.az.common.info.CombiningAlgorithmEntry;

/**
 * A registered combining algorithm.
 */
public class CombiningAlgorithmEntryImpl implements CombiningAlgorithmEntry
{
    private final String name;
    private final String displayName;
    private final String description;
    private final String executorClassName;
    private final FREQUENCY executionFrequency;
    private final USAGE algorithmUsage;

    public CombiningAlgorithmEntryImpl(String name, String displayName, String description,
                                       String executorClassName, FREQUENCY executionFrequency,
                                       USAGE algorithmUsage)
    {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.executorClassName = executorClassName;
        this.executionFrequency = executionFrequency;
        this.algorithmUsage = algorithmUsage;
    }

    public FREQUENCY getExecutionFrequency()
    {
        return executionFrequency;
    }
}

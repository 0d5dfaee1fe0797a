// Stand-in for the policy platform's MatchEvaluation (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

/**
 * The outcome of evaluating a target constraint: true, false, or indeterminate.
 */
public class MatchEvaluation
{
    /**
     * The three outcomes.
     */
    public enum Result
    {
        TRUE,
        FALSE,
        INDETERMINATE
    }

    public static final MatchEvaluation TRUE = new MatchEvaluation(Result.TRUE);
    public static final MatchEvaluation FALSE = new MatchEvaluation(Result.FALSE);

    private final Result result;

    private MatchEvaluation(Result result)
    {
        this.result = result;
    }

    /**
     * An indeterminate outcome caused by the given exception.
     */
    public MatchEvaluation(Exception exception)
    {
        this.result = Result.INDETERMINATE;
    }

    public Result getResult()
    {
        return result;
    }
}

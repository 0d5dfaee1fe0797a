// Stand-in for the policy platform's ObligationsAdvicesHolder (outside code that cannot be had here).
package oracle.security.jps.az.common.info;

import java.util.List;

/**
 * An entity (policy set, policy or rule) that carries obligations and advice, separately for a
 * permit and a deny outcome. Each list may be null.
 */
public interface ObligationsAdvicesHolder
{
    List<ObligationEntry> getGrantObligations();

    List<ObligationEntry> getDenyObligations();

    List<AdviceEntry> getGrantAdvices();

    List<AdviceEntry> getDenyAdvices();
}

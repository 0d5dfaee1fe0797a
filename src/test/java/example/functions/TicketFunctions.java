/*
 * Three evaluation functions with the signature the provider calls them with: a membership test, a
 * conversion that returns an OpssString, and one that always throws IllegalStateException.
 */
package example.functions;

import java.util.Arrays;
import java.util.Map;

import javax.security.auth.Subject;

import com.bea.security.providers.authorization.asi.ARME.evaluator.RequestHandle;

import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssString;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Evaluation functions a user installs through the provider's EvaluationFunctions setting.
 */
public class TicketFunctions
{
    /** True when the first argument is one of the others. */
    public boolean is_listed(RequestHandle handle, Object[] args, Subject subject, Map roles, Resource resource,
            ContextHandler contextHandler)
    {
        // args[0] is compared by equals with each later argument: ("b", "a", "b") gives true, and
        // a single argument gives an empty sublist and false.
        return Arrays.asList(args).subList(1, args.length).contains(args[0]);
    }

    /** The first argument in capitals. */
    public DataType capitals(RequestHandle handle, Object[] args, Subject subject, Map roles, Resource resource,
            ContextHandler contextHandler)
    {
        // The result is wrapped as an OpssString data type rather than a plain String;
        // upper-casing follows the default locale.
        return new OpssString(args[0].toString().toUpperCase());
    }

    /** Always fails. */
    public boolean out_of_order(RequestHandle handle, Object[] args, Subject subject, Map roles, Resource resource,
            ContextHandler contextHandler)
    {
        throw new IllegalStateException("ticket service out of order");
    }
}

/*
 * A policy function that is true when the string form of its first argument has an even length; it
 * uses args[0] only.
 */
package example.functions;

import java.util.Map;

import javax.security.auth.Subject;

import com.bea.security.providers.authorization.asi.ARME.evaluator.RequestHandle;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * A function an application's policy declares by class name.
 */
public class EvenLength
{
    /** True when the argument has an even number of characters. */
    public boolean even_length(RequestHandle handle, Object[] args, Subject subject, Map roles, Resource resource,
            ContextHandler contextHandler)
    {
        // "ab" gives true and "abc" false; an empty args array throws
        // ArrayIndexOutOfBoundsException.
        return args[0].toString().length() % 2 == 0;
    }
}

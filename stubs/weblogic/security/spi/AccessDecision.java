// Stand-in for the host security framework's AccessDecision (outside code that cannot be had here).
package weblogic.security.spi;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;

/**
 * Decides whether a subject may access a resource.
 */
public interface AccessDecision
{
    Result isAccessAllowed(Subject subject, Map roles, Resource resource, ContextHandler handler,
            Direction direction) throws InvalidPrincipalException;

    boolean isProtectedResource(Subject subject, Resource resource) throws InvalidPrincipalException;
}

package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.Text;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function permit_node_manage: whether managing the node args[0] reaches the requested
 * resource, that is, the resource is that node or lies below it. The node is named as in
 * resource_is_child.
 */
public class PermitNodeManageEvaluationFunction
{
    public boolean permit_node_manage(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
    {
        EvalSession session = (EvalSession) handle;
        return args[0].equals(session.getExtendedContext().getAccessElement().getResource())
            || args[0].equals(session.getResourceName())
            || ResourceIsChildEF.isBelow(session, args[0] + Text.ASI_OBJ_DELIM);
    }
}

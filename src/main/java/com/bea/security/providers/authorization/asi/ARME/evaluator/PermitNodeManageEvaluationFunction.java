/*
 * Grants management of a node when either of two checks passes: SubjectAttributeEqualsEF.isValue
 * compares args[0] against the SYS_OBJ_REL and SYS_OBJ_Q attributes, or ResourceIsChildEF.isBelow
 * finds the requested resource under args[0]. Only args[0] and the handle are read, and the handle
 * must be an EvalSession.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.Text;
import com.jalrazo.BadParameterException;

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
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        // The || short-circuits, so isBelow is skipped when the attribute check already holds. The
        // node name gets Text.ASI_OBJ_DELIM appended before isBelow sees it.
        return SubjectAttributeEqualsEF.isValue(handle, args[0], "SYS_OBJ_REL", "SYS_OBJ_Q")
            || ResourceIsChildEF.isBelow((EvalSession) handle, args[0] + Text.ASI_OBJ_DELIM);
    }
}

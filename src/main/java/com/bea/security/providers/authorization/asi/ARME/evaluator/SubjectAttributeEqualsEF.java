package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.MissingAttributeException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;

import java.util.Arrays;
import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Custom function subject_attribute_equals: whether the attribute named by args[0] has the value
 * args[1] (one of its values, for a list). An attribute the request handle cannot resolve is a
 * missing attribute.
 */
public class SubjectAttributeEqualsEF
{
    public boolean subject_attribute_equals(RequestHandle handle, Object[] args, Subject subject,
                                  Map roles, Resource resource, ContextHandler contextHandler)
        throws ArmeRuntimeException, BadParameterException, NotReadyException, MissingAttributeException
    {
        String name = args[0].toString();
        AttributeElement attribute = null;
        try
        {
            attribute = handle.getAttribute(name, true);
        }
        catch (CredvarException e)
        {
            // reported below as the missing attribute
        }
        if (attribute == null)
        {
            throw new MissingAttributeException("Attribute " + name + " not available", name);
        }
        String[] values = AttributeElementFactory.getASIValue(attribute);
        return values != null && Arrays.asList(values).contains(args[1]);
    }
}

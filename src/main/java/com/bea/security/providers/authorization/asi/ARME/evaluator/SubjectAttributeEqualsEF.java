/*
 * Answers attribute-value membership questions for the subject custom functions. values resolves
 * an attribute through the request handle, without type checking, into a list of its string values
 * or null. subject_attribute_equals treats that null as a missing attribute. isValue, shared by
 * the subject_in_directory, subject_in_group, subject_is_group and subject_is_user functions,
 * treats it as no match.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.MissingAttributeException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.AttributeElementFactory;

import java.util.Arrays;
import java.util.List;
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
        List values = values(handle, name);
        if (values == null)
        {
            throw new MissingAttributeException("Attribute " + name + " not available", name);
        }
        // List.contains uses equals, so args[1] must be an equal String to match one of the
        // values.
        return values.contains(args[1]);
    }

    /**
     * The values of the attribute as the request handle resolves it, or null when it resolves
     * none.
     */
    static List values(RequestHandle handle, String name)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        try
        {
            AttributeElement attribute = handle.getAttribute(name, false);
            String[] values = (attribute == null) ? null : AttributeElementFactory.getASIValue(attribute);
            return (values == null) ? null : Arrays.asList(values);
        }
        catch (CredvarException e)
        {
            // A CredvarException from the lookup is folded into null, the same answer as an
            // unresolved attribute.
            return null;
        }
    }

    /**
     * Whether the value is one of the values of any of the named attributes.
     */
    static boolean isValue(RequestHandle handle, Object value, String... names)
        throws ArmeRuntimeException, BadParameterException, NotReadyException
    {
        for (String name : names)
        {
            List values = values(handle, name);
            // Names are tried in order and the first match ends the search. A name that cannot be
            // resolved is skipped rather than raised as an error.
            if (values != null && values.contains(value))
            {
                return true;
            }
        }
        // The answer is also false when no names are given.
        return false;
    }
}

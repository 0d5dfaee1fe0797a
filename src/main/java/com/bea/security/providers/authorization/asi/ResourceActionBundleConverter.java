/*
 * Parses the bundle's toString text by key into an AccessElement. Only application and resource
 * are required; the action falls back to a default and the resource type to null.
 */
package com.bea.security.providers.authorization.asi;

import com.jalrazo.arme.AccessElement;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Converts a framework resource and its request context into the engine's AccessElement.
 *
 * The resource is a bundle of one application resource and one action. Its type is
 * RESOURCE_TYPE and its full name (toString) lists its parts as "key=value" pairs separated by
 * ", ", e.g. "application=shop, resourceType=document, resource=report, action=read". The
 * resource type may be left out; an absent action means Text.ASI_DEFAULT_PRIVILEGE.
 */
public class ResourceActionBundleConverter {

    /**
     * The framework resource type this converter handles.
     */
    public static final String RESOURCE_TYPE = "ResourceActionBundle";

    /**
     * Keys are matched as written, case-sensitively, with "=" appended.
     */
    public static final String APPLICATION = "application";
    public static final String RESOURCE_TYPE_KEY = "resourceType";
    public static final String RESOURCE = "resource";
    public static final String ACTION = "action";

    public ResourceActionBundleConverter() {
    }

    /**
     * The AccessElement holds the privilege (action), resource, resource type, application
     * (policy) name, in-attributes and the find-all-facts flag. The request attributes stay in
     * the context handler, where the evaluation looks them up by name, so the in-attributes
     * start empty (null).
     */
    public AccessElement convertResource(Resource resource, ContextHandler contextHandler)
            throws ResourceConversionException {
        // Parsing depends on toString giving ", "-separated pairs; a text in any other form lacks
        // the required parts and ends in ResourceConversionException.
        String fullName = resource.toString();
        String application = getPart(fullName, APPLICATION);
        String name = getPart(fullName, RESOURCE);
        // An empty value counts as missing, because getPart returns null for it.
        if (application == null || name == null) {
            throw new ResourceConversionException("no application or resource in " + fullName);
        }
        String action = getPart(fullName, ACTION);
        if (action == null) {
            action = Text.ASI_DEFAULT_PRIVILEGE;
        }
        // An absent resource type stays null, which drops its segment from the fully qualified
        // name built by MasterResourceConverter.
        return new AccessElement(application, action, name, getPart(fullName, RESOURCE_TYPE_KEY), null, false);
    }

    /**
     * The value of the "key=value" pair of the full name, or null when it has none.
     */
    private static String getPart(String fullName, String key) {
        // A value that itself contains ", " is cut there: "resource=a, b" yields "a", and " b"
        // becomes a pair of its own.
        String[] pairs = fullName.split(", ");
        for (int i = 0; i < pairs.length; i++) {
            // The first matching pair wins, and a key matches only at the start of a pair with "="
            // right after it, so "resourceType=x" never matches the key resource.
            if (pairs[i].startsWith(key + "=")) {
                String value = pairs[i].substring(key.length() + 1);
                return (value.length() == 0) ? null : value;
            }
        }
        return null;
    }
}

/*
 * Carries one authorization request through the evaluation. The constructor takes the host's view
 * of the request; the access element, application policy, top evaluation state and caching
 * credentials are set afterwards by the caller. The category views read the access element's
 * in-attributes and group the RuntimeAttribute ones by XACML category, while named request
 * attributes are looked up in the context handler instead. The used-attribute list and expiration
 * time record what a decision depended on.
 */
package com.bea.security.providers.authorization.asi;

import com.jalrazo.arme.AccessElement;
import com.jalrazo.arme.CachingCredentialsImpl;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.DebugStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.oes.RuntimeAttribute;
import oracle.security.jps.service.policystore.EvaluationState;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Direction;
import weblogic.security.spi.Resource;

/**
 * Per-request context: the host request (context handler, subject, roles, resource, direction),
 * the access element, and what the evaluation caches or records for the request.
 */
public class ExtendedContext {

    /**
     * May be null, in which case getAttributeFromContext finds nothing.
     */
    public ContextHandler contextHandler;

    public Subject subject;

    public Map roles;

    public Resource resource;

    public Direction direction;

    public ResourceActionBundleConverter resourceConverter;

    /**
     * Public and never set in this class; callers fill it.
     */
    public String privilege;

    /**
     * Null until setAccessElement is called; all four category views return empty maps until then.
     */
    private AccessElement accessElement;

    // absolute time in ms
    private long expirationTime;

    /**
     * Replaced, never mutated, by addUsedAttributesIntoContext.
     */
    private List usedAttributeList;

    private ApplicationPolicy applicationPolicy;

    private EvaluationState topEvaluationState;

    private CachingCredentialsImpl cachingCredentials;

    public ExtendedContext(ContextHandler contextHandler, Subject subject, Map roles, Resource resource,
            ResourceActionBundleConverter resourceConverter, Direction direction) {
        this.contextHandler = contextHandler;
        this.subject = subject;
        this.roles = roles;
        this.resource = resource;
        this.resourceConverter = resourceConverter;
        this.direction = direction;
    }

    public AccessElement getAccessElement() {
        return accessElement;
    }

    public void setAccessElement(AccessElement accessElement) {
        this.accessElement = accessElement;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Stored as given; it stays 0 until set.
     */
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * The attributes (AttributeElement) the evaluation used; may be null.
     */
    public List getUsedAttributeList() {
        return usedAttributeList;
    }

    public void setUsedAttributeList(List usedAttributeList) {
        this.usedAttributeList = usedAttributeList;
    }

    /**
     * Adds to a copy of the list: a list installed from a cached decision is never changed.
     */
    public void addUsedAttributesIntoContext(AttributeElement attribute) {
        // Each add copies the whole list, so adding n attributes one by one copies 0+1+...+(n-1)
        // entries; a list shared elsewhere keeps its original size.
        List list = (usedAttributeList == null) ? new ArrayList() : new ArrayList(usedAttributeList);
        list.add(attribute);
        // Readers holding the old list keep seeing it unchanged.
        usedAttributeList = list;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public void setApplicationPolicy(ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    public EvaluationState getTopEvaluationState() {
        return topEvaluationState;
    }

    public void setTopEvaluationState(EvaluationState topEvaluationState) {
        this.topEvaluationState = topEvaluationState;
    }

    public CachingCredentialsImpl getCachingCredentials() {
        return cachingCredentials;
    }

    public void setCachingCredentials(CachingCredentialsImpl cachingCredentials) {
        this.cachingCredentials = cachingCredentials;
    }

    /**
     * Looks up a request context attribute; null when absent.
     */
    public Object getAttributeFromContext(String name) {
        // An absent name and a null handler both give null, so callers cannot tell the two apart.
        return (contextHandler == null) ? null : contextHandler.getValue(name);
    }

    /**
     * The request's debug store, or null.
     */
    public DebugStore getDebugStore() {
        // The store is looked up under its class name; any other type stored there raises
        // ClassCastException.
        return (DebugStore) getAttributeFromContext(DebugStore.class.getName());
    }

    public Map getSubjectAttributes() {
        // Each view builds a new map on every call, so changes to the returned map do not reach
        // the access element.
        return getCategoryAttributes("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");
    }

    public Map getResourceAttributes() {
        return getCategoryAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:resource");
    }

    public Map getActionAttributes() {
        return getCategoryAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:action");
    }

    public Map getEnvironmentAttributes() {
        return getCategoryAttributes("urn:oasis:names:tc:xacml:3.0:attribute-category:environment");
    }

    /**
     * The request's typed in-attributes (RuntimeAttribute values) of the XACML category, by name.
     */
    private Map getCategoryAttributes(String category) {
        // Holds only matching attributes; an empty map, never null, means none matched.
        Map attributes = new HashMap();
        // Guards against a missing access element and a null in-attribute collection.
        if (accessElement != null && accessElement.getAllInAttributes() != null) {
            for (Object in : accessElement.getAllInAttributes()) {
                // Every in-attribute must be an AttributeElement, or this cast fails.
                AttributeElement attribute = (AttributeElement) in;
                // Only RuntimeAttribute values carry a category, so plain values are skipped. For
                // example, a value of the resource category appears in getResourceAttributes but
                // not in getSubjectAttributes.
                if (attribute.getValue() instanceof RuntimeAttribute
                        && category.equals(((RuntimeAttribute) attribute.getValue()).getCategory())) {
                    // Keyed by attribute name, so a later in-attribute with the same name in the
                    // same category replaces the earlier one.
                    attributes.put(attribute.getName(), attribute.getValue());
                }
            }
        }
        return attributes;
    }
}

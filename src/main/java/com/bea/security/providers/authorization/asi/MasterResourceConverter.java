/*
 * Decides whether a framework resource can be handled, and builds the engine object name from a
 * converted AccessElement using the engine's deployment parent.
 */
package com.bea.security.providers.authorization.asi;

import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.jalrazo.arme.AccessElement;

import weblogic.security.spi.Resource;

/**
 * The provider's registry of resource converters, one per framework resource type. The only
 * converter is the ResourceActionBundleConverter.
 */
public class MasterResourceConverter {

    /**
     * False means no converter exists for the resource's type.
     */
    public boolean isHandledResourceType(Resource resource) {
        // Compares only the type, exactly and case-sensitively; a null type gives false.
        return ResourceActionBundleConverter.RESOURCE_TYPE.equals(resource.getType());
    }

    /**
     * The fully-qualified resource name used as the engine object:
     * "<parent>/<application>[/<resource type>]/<resource>", where the parent is the deployment
     * parent, or "//app/policy" when none is set. The engine object also keys the decision cache,
     * so it names the application and the resource type. The callers pass false as flag; it
     * does not change the name.
     */
    public String getFQResourceName(AccessElement accessElement, boolean flag) throws ResourceConversionException {
        String parent = getAppDeploymentParent();
        StringBuffer name = new StringBuffer((parent == null) ? Text.ASI_POLICY_PREFIX_NOTERM : parent);
        name.append(Text.ASI_OBJ_DELIM).append(accessElement.getApplication());
        // Without a resource type the segment and its delimiter are skipped, so a resource with
        // and without a type gets different names.
        if (accessElement.getResourceType() != null) {
            name.append(Text.ASI_OBJ_DELIM).append(accessElement.getResourceType());
        }
        // Parts are appended as they are; StringBuffer appends a null application or resource as
        // the text "null".
        return name.append(Text.ASI_OBJ_DELIM).append(accessElement.getResource()).toString();
    }

    /**
     * The normalized deployment parent, "//app/policy/<x>", the same value the engine uses.
     */
    public String getAppDeploymentParent() {
        // The parent is asked of the engine on every call, so a change in the engine shows up at
        // once.
        return ARME.getInstance().getDeploymentParent();
    }
}

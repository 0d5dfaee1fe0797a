/*
 * Supplies values for six built-in attributes that describe the rule currently being evaluated:
 * its privilege, object and subject, each in a short and a qualified form. getAttributeValue reads
 * the current rule from the session and picks the name the attribute asks for. It shortens that
 * name where needed, strips the scope read by getScope, and stores the result in the session's set
 * attributes. getHandledAttributeNames lists exactly the names that getAttributeValue matches.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.common.ConfigDefiniens;
import com.bea.security.providers.authorization.asi.ARME.engine.Policy;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.AttributeElement;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

/**
 * This class retrieves rule attributes. Namely:
 * SYS_RULE_PRIV
 * SYS_RULE_PRIV_Q
 * SYS_RULE_OBJ,
 * SYS_RULE_OBJ_Q
 * SYS_RULE_SUBJ
 * SYS_RULE_SUBJ_Q
 *
 */

public class RuleAttributeRetrieverImpl implements BuiltInAttributeRetriever, ConfigDefiniens {
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER,
            RuleAttributeRetrieverImpl.class);

    /**
     * Gets the attribute names handled by this attribute retriever.
     *
     * @return String array containing attribute names.
     */
    @Override
    public String[] getHandledAttributeNames() {
        // These strings must equal, case-sensitively, the names tested in getAttributeValue; a
        // name added here without a matching branch there makes it return false.
        String[] attrName = new String[6];

        attrName[0] = "SYS_RULE_PRIV";
        attrName[1] = "SYS_RULE_PRIV_Q";
        attrName[2] = "SYS_RULE_OBJ";
        attrName[3] = "SYS_RULE_OBJ_Q";
        attrName[4] = "SYS_RULE_SUBJ";
        attrName[5] = "SYS_RULE_SUBJ_Q";

        return attrName;
    }

    /**
     * Method is called by SessionAttribute. It is responsible for getting the
     * session attribute by calling the retriever which handles that attribute
     *
     * @param session  - Evaluation session
     * @param attributeName - Attribute name to retrieve
     * @return True if the retrieval was successfull
     */
    @Override
    public boolean getAttributeValue(EvalSession session, String attributeName) throws BadParameterException, ArmeRuntimeException {

        // A null name returns false before the session is touched.
        if (attributeName == null) return false;

        // The value is built before the branch is chosen but is only stored when a branch below
        // matches.
        AttributeValue attrVal = new AttributeValue(false);
        AttributeSet as = session.getSetAttributes();

        if (attributeName.equals("SYS_RULE_PRIV")) {
            String priv = session.getCurrentRule().action();

            // Keeps the last '/'-separated segment, so action "a/b/read" gives "read"; an action
            // without '/' is kept whole.
            String[] val = priv.split(String.valueOf('/'));
            // Here the scope is stripped from the last segment only, whereas SYS_RULE_PRIV_Q
            // strips it from the full action string.
            String scope = getScope(session);
            String privName = val[val.length - 1];
            if (scope != null) {
                privName = ArmeUtility.getScopeFreePrivName(scope, privName);
            }
            attrVal.setValue(privName);
        } else if (attributeName.equals("SYS_RULE_PRIV_Q")) {
            String privName = new String(session.getCurrentRule().action());
            String scope = getScope(session);
            if (scope != null) {
                privName = ArmeUtility.getScopeFreePrivName(scope, privName);
            }
            attrVal.setValue(privName);
        } else if (attributeName.equals("SYS_RULE_OBJ")) {
            String resource = session.getCurrentRule().resource();
            // The leaf name comes from the active policy's naming model rather than a '/' split,
            // and no scope is removed in this branch.
            Policy active = getPolicy(session);
            String val = active.objects().namingModel().getLeafName(resource);
            attrVal.setValue(new String(val));
        } else if (attributeName.equals("SYS_RULE_OBJ_Q")) {
            // The full resource name is kept, with only the scope prefix removed when a scope is
            // set.
            String resName = new String(session.getCurrentRule().resource());
            String scope = getScope(session);
            if (scope != null) {
                resName = ArmeUtility.getScopeFreeResourceName(scope, resName);
            }
            attrVal.setValue(resName);
        } else if (attributeName.equals("SYS_RULE_SUBJ")) {
            String subjName = new String(session.getCurrentRule().subject());
            // Uses the same last-segment rule as SYS_RULE_PRIV, so subject "x/y/alice" gives
            // "alice" before scope stripping.
            String[] val = subjName.split(String.valueOf('/'));
            subjName = val[val.length - 1];
            if (subjName == null && val.length > 1) {
                subjName = val[val.length - 2];
            }

            String scope = getScope(session);
            if (scope != null) {
                // Removes scope + "!" where it starts the name, as the other branches do. For
                // example, scope "app" turns "app!alice" into "alice".
                subjName = ArmeUtility.getScopeFreeQualifiedSubjectName(scope, subjName);
            }

            attrVal.setValue(subjName);
        } else if (attributeName.equals("SYS_RULE_SUBJ_Q")) {
            // The full subject string is kept, unlike SYS_RULE_SUBJ, and only the scope is
            // removed.
            String subjName = new String(session.getCurrentRule().subject());
            String scope = getScope(session);
            if (scope != null) {
                subjName = ArmeUtility.getScopeFreeQualifiedSubjectName(scope, subjName);
            }
            attrVal.setValue(subjName);
        } else {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("attribute name is not supported: " + attributeName);
            }
            // Unsupported names leave the session's attribute set unchanged.
            return false;
        }
        // Stored under the requested name, replacing any earlier value of that name in this
        // session's attribute set.
        as.setAttributeValue(attributeName, attrVal);
        if (LOGGER.isLoggable(Level.FINE)) {
            // getValue may throw ArmeRuntimeException; it is caught so that FINE logging alone can
            // never make a successful retrieval fail.
            try {
                LOGGER.fine("got attribute value: " + attributeName + " " + attrVal.getValue());
            }
            catch (ArmeRuntimeException e) {
                LOGGER.fine("got attribute value: " + attributeName + " not single value");
            }
        }
        return true;
    }

    private String getScope(EvalSession session) throws ArmeRuntimeException {
        String scope = null;
        try {
            // A null value or the string "-1" means no scope and yields null, so callers skip
            // stripping; for example "-1" gives null and "app" gives "app".
            AttributeElement ae = session.getAttribute("sys_scope", false);
            Object obj = ae.getValue();

            if (obj != null &&  !obj.toString().equals(("-1"))) {
                scope = obj.toString();
            }
            return scope;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to retrieve scope information.", ex);
            throw new ArmeRuntimeException("Failed to retrieve scope information.");
        }
    }

     /**
     * Returns the active policy from eval session
     */
    public Policy getPolicy(EvalSession session) throws ArmeRuntimeException {

        // A missing policy throws instead of returning null, so callers such as the SYS_RULE_OBJ
        // branch can dereference the result directly.
        Policy policy = session.getPolicy();
        if (policy == null) {
            throw new ArmeRuntimeException("Policy object cannot be null.");
        }
        return policy;
    }

}

/*
 * Holds one configured PIP: its raw configuration map, the attribute objects built from it, and
 * fail-over state for its servers. addOOTBAttributes calls the subclass's createAttribute for each
 * attribute and files the result under every name it lists, and subclasses supply the server list
 * through getConnectionRefList. setLatestFailure records a failure time; isPrimaryConnectionActive
 * then reports the primary as inactive until the retry interval passes, while
 * activeConnectionIndex records which server callers moved to.
 */
package com.bea.security.providers.authorization.asi.ARME.ootbretrievers;

import com.bea.security.providers.authorization.asi.ARME.evaluator.RetrieverConfiguration;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RetrieverAttribute;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One configured PIP: its PIP-level configuration and its attributes, keyed by single attribute
 * name, with the fail-over state of its servers.
 */
public abstract class BaseAttributeRetriever {

    // PIP-level properties, plus "pip.attributes"
    protected Map config;

    // attribute name to RetrieverAttribute
    protected HashMap ootbAttributes = new HashMap();

    // the server last used while the primary is inactive
    private volatile int activeConnectionIndex;

    // the latest failure of the primary server, or null
    private volatile Date latestFailure;

    public BaseAttributeRetriever(Map config) {
        this.config = config;
    }

    /**
     * Converts each attribute's property map into an attribute object of this retriever's kind,
     * stored under each of the comma-separated names it gives.
     */
    public void addOOTBAttributes(Map attributes) {
        // A null map adds nothing.
        if (attributes == null) {
            return;
        }
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Map props = (Map) entry.getValue();
            // The attribute-name property wins over the map key.
            String name = props.get(RetrieverConfiguration.PIP_ATTRIBUTE_NAME) != null
                    ? (String) props.get(RetrieverConfiguration.PIP_ATTRIBUTE_NAME) : (String) entry.getKey();
            String ttl = (String) props.get(RetrieverConfiguration.PIP_ATTRIBUTE_CACHE_TTL);
            // A missing ttl becomes 0, and a non-numeric one throws NumberFormatException;
            // Boolean.parseBoolean makes the cached flag true only for the text true, in any
            // letter case.
            RetrieverAttribute attribute = createAttribute(name, (String) props.get(RetrieverConfiguration.PIP_ATTRIBUTE_QUERY),
                    Boolean.parseBoolean((String) props.get(RetrieverConfiguration.PIP_ATTRIBUTE_CACHED)),
                    ttl == null ? 0 : Integer.parseInt(ttl.trim()));
            // E.g. the name "a, b" stores one attribute object under both a and b, and a name that
            // is already present is overwritten by the later attribute.
            for (String single : name.split(",")) {
                ootbAttributes.put(single.trim(), attribute);
            }
        }
    }

    protected abstract RetrieverAttribute createAttribute(String name, String query, boolean cached, int ttl);

    /**
     * The PIP's name: "pip.name" of the PIP, or else of its attributes.
     */
    public String getRetrieverName() {
        Object name = config.get(RetrieverConfiguration.PIP_NAME);
        Map attributes = (Map) config.get(RetrieverConfiguration.PIP_ATTRIBUTES);
        if (name == null && attributes != null && !attributes.isEmpty()) {
            // Falls back to the pip.name of the first attribute map in iteration order.
            name = ((Map) attributes.values().iterator().next()).get(RetrieverConfiguration.PIP_NAME);
        }
        return (String) name;
    }

    public HashMap getOOTBAttributes() {
        return ootbAttributes;
    }

    protected String getProperty(String name) {
        return (String) config.get(name);
    }

    /**
     * The server references, the primary first, from a list separated by white space.
     */
    public String[] getConnectionRefs() {
        String refs = getConnectionRefList();
        // Trimming first keeps split from producing an empty first element; e.g. " u1  u2" gives
        // [u1, u2], and no list gives an empty array.
        return refs == null ? new String[0] : refs.trim().split("\\s+");
    }

    protected String getConnectionRefList() {
        return null;
    }

    public String getConnectionRef(int index) {
        return getConnectionRefs()[index];
    }

    /**
     * True if no failure is recorded or the retry interval (seconds) has passed since the last one.
     */
    public boolean isPrimaryConnectionActive() {
        // The volatile field is read once so that the null check and the time test use the same
        // snapshot.
        Date failure = latestFailure;
        String interval = getProperty(RetrieverConfiguration.PIP_RETRY_INTERVAL);
        long retrySec = interval == null ? 0 : Long.parseLong(interval.trim());
        // A missing retry interval means 0, so a failure never blocks; e.g. an interval of 30 and
        // a failure 10 s ago give 10000 < 30000, so the primary is inactive.
        if (failure != null && System.currentTimeMillis() - failure.getTime() < retrySec * 1000) {
            return false;
        }
        // Once the interval has passed the failure is cleared, so later calls skip the time test
        // until the next setLatestFailure.
        latestFailure = null;
        return true;
    }

    /**
     * Records a failure now.
     */
    public void setLatestFailure() {
        latestFailure = new Date();
    }

    public int getActiveConnectionIndex() {
        return activeConnectionIndex;
    }

    public void setActiveConnectionIndex(int index) {
        activeConnectionIndex = index;
    }
}

/*
 * One evaluation record. Setters fill the rule id, privilege, object and truth, and appendData or
 * appendDataReference add TaggedDataI entries in call order. getAllData exposes the live list, and
 * clear empties only that list.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.evaluator.TruthValue;

import java.util.ArrayList;

/**
 * One evaluation record: rule id, privilege, object, truth and tagged data (TaggedDataI).
 */
public class EvalResultI {

    /**
     * This field and the three below stay null until their setter runs.
     */
    private String ruleID;

    private String privilege;

    private String object;

    private TruthValue truth;

    private ArrayList data = new ArrayList();

    public EvalResultI() {
    }

    /**
     * Stores a copy of the value.
     */
    public void appendData(String tag, AttributeValue value) {
        data.add(new TaggedDataI(tag, value));
    }

    /**
     * Stores the value itself, shared.
     */
    public void appendDataReference(String tag, AttributeValue value) {
        data.add(new TaggedDataI(tag, value, true));
    }

    public ArrayList getAllData() {
        // The live list: entries a caller adds show up in size, and clear empties it for the
        // caller too.
        return data;
    }

    public int size() {
        return data.size();
    }

    public void clear() {
        // Rule id, privilege, object and truth keep their values; only the tagged data is dropped
        // and size becomes 0.
        data.clear();
    }

    public String getRuleID() {
        return ruleID;
    }

    public void setRuleID(String ruleID) {
        this.ruleID = ruleID;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public TruthValue getTruth() {
        return truth;
    }

    public void setTruth(TruthValue truth) {
        this.truth = truth;
    }
}

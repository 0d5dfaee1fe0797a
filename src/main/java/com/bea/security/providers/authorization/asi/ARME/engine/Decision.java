/*
 * The mutable result of one query: an effect starting as "indeterminate", a cache timeout of 0, a
 * list of EvalResultI records and an ObligationsHolder, all filled by whoever evaluates the query.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.service.ObligationsHolder;

import java.util.ArrayList;

/**
 * Result carrier of one query.
 */
public class Decision {

    // "permit", "deny", "notapplicable" or "indeterminate"
    public String effect = "indeterminate";

    // ms the decision may be cached; 0 means not cacheable
    public long timeOut = 0;

    // EvalResultI records
    public ArrayList evaluationList = new ArrayList();

    private ObligationsHolder obligationsHolder = new ObligationsHolder();

    public Decision() {
    }

    /**
     * Returns the live list, the same object as the public field.
     */
    public ArrayList getEvaluationList() {
        return evaluationList;
    }

    /**
     * Created with the Decision and never replaced, so it is never null.
     */
    public ObligationsHolder getObligationsHolder() {
        return obligationsHolder;
    }
}

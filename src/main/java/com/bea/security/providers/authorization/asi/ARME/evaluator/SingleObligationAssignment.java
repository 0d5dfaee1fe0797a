/*
 * Immutable holder of one obligation assignment; all three fields are set once in the constructor
 * and only read afterwards.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

/**
 * One obligation assignment recorded during evaluation: obligation name, assignment name, value.
 */
public class SingleObligationAssignment {

    private final String obligationName;
    private final String assignmentName;
    /**
     * Held exactly as passed in, with no copy or conversion, so a mutable value such as a List can
     * still change under this holder.
     */
    private final Object value;

    public SingleObligationAssignment(String obligationName, String assignmentName, Object value) {
        this.obligationName = obligationName;
        this.assignmentName = assignmentName;
        this.value = value;
    }

    public String getObligationName() {
        return obligationName;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public Object getValue() {
        return value;
    }
}

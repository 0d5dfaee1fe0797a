/*
 * A lookup from name to integer id. find gives a name's id, or -1 when it has none;
 * SubjectVector.computeIndex calls it once per subject.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

import java.util.HashMap;

/**
 * Maps the policy names (roles, subjects, actions, resources) to integer ids.
 */
public class Index {

    // returned by find for a name that has no id
    private static final int NOT_FOUND = -1;

    private HashMap ids = new HashMap();

    public Index() {
    }

    public int find(String name) {
        Integer id = (Integer) ids.get(name);
        // A name with no entry, null included, misses and gives NOT_FOUND.
        return (id == null) ? NOT_FOUND : id.intValue();
    }
}

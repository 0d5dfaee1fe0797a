package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.Index;

import java.util.ArrayList;

/**
 * The request subject: the user first, then its groups, each with a directory.
 */
public class SubjectVector {

    private ArrayList subjects = new ArrayList();

    public SubjectVector() {
    }

    public void addSubject(Subject subject) {
        subjects.add(subject);
    }

    public void addSubject(String name, String directory) {
        throw new UnsupportedOperationException("unwritten");
    }

    public int length() {
        return subjects.size();
    }

    /**
     * The name of subject i.
     */
    public String elementAtOperartor(int i) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The user of this subject.
     */
    public String user() {
        throw new UnsupportedOperationException("unwritten");
    }

    public String userid(int i) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * The directory of the user.
     */
    public String userdir() {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Resolves each subject's id in the policy index.
     */
    public void computeIndex(Index index) {
        throw new UnsupportedOperationException("unwritten");
    }
}

/*
 * Keeps Subjects in insertion order. The string addSubject marks only the first as a user, while
 * the Subject overload keeps each given flag, so several users are possible. user and userid find
 * users by counting isUser subjects, and computeIndex takes a snapshot of ids for the subjects
 * present when it runs.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.Index;

import java.util.ArrayList;

/**
 * The request subject: the user first, then its groups, each with a directory.
 */
public class SubjectVector {

    private ArrayList subjects = new ArrayList();

    // the policy index id of each subject, set by computeIndex
    private int[] indexes;

    public SubjectVector() {
    }

    public void addSubject(Subject subject) {
        subjects.add(subject);
    }

    /**
     * The first subject added is the user; the later ones are its groups.
     */
    public void addSubject(String name, String directory) {
        // isEmpty is true only on the first add, so ("u1","d") then ("g1","d") give a user
        // followed by a group.
        subjects.add(new Subject(name, directory, subjects.isEmpty()));
    }

    public int length() {
        return subjects.size();
    }

    /**
     * The name of subject i.
     */
    public String elementAtOperator(int i) {
        // An out-of-range i throws IndexOutOfBoundsException from the ArrayList.
        return ((Subject) subjects.get(i)).name;
    }

    /**
     * The user of this subject.
     */
    public String user() {
        // Null for an empty vector or for one with no user subject.
        return userid(0);
    }

    /**
     * The name of the i-th user subject, or null when there are fewer users.
     */
    public String userid(int i) {
        Subject user = nthUser(i);
        return (user == null) ? null : user.name;
    }

    /**
     * The directory of the user.
     */
    public String userdir() {
        Subject user = nthUser(0);
        return (user == null) ? null : user.directory;
    }

    /**
     * Resolves each subject's id in the policy index.
     */
    public void computeIndex(Index index) {
        indexes = new int[subjects.size()];
        for (int i = 0; i < indexes.length; i++) {
            // A name with no id gets -1; subjects added later have no entry until computeIndex
            // runs again.
            indexes[i] = index.find(elementAtOperator(i));
        }
    }

    private Subject nthUser(int n) {
        for (int i = 0; i < subjects.size(); i++) {
            Subject subject = (Subject) subjects.get(i);
            // n counts down only on users, so groups are skipped: with users at positions 0 and 3,
            // nthUser(1) returns position 3.
            if (subject.isUser && n-- == 0) {
                return subject;
            }
        }
        return null;
    }
}

/*
 * An immutable principal record. The one-argument constructor reads the static default directory
 * when it runs, so setDefaultDirectory affects only Subjects created afterwards.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

/**
 * One principal of a SubjectVector: a name in a directory, a user or a group.
 */
public class Subject {

    /**
     * Shared by all Subjects and null until setDefaultDirectory runs.
     */
    private static String defaultDirectory;

    /**
     * Package-private final fields, read directly by SubjectVector.
     */
    final String name;

    final String directory;

    // false for a group
    final boolean isUser;

    /**
     * A user in the default directory.
     */
    public Subject(String name) {
        this(name, defaultDirectory, true);
    }

    public Subject(String name, String directory, boolean isUser) {
        this.name = name;
        this.directory = directory;
        this.isUser = isUser;
    }

    public static void setDefaultDirectory(String directory) {
        defaultDirectory = directory;
    }
}

/*
 * Holds the rule's fields as strings and, after setIndex, as integer ids looked up in the active
 * policy's Index. write serialises the string fields as one space-separated line. Only the
 * four-argument constructor sets any fields; the integer accessors return null until setIndex has
 * run.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.Index;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * One rule of the older rule model, as indexed by Policy.hashRules. Action, resource and subject
 * are '/'-separated qualified names; setIndex resolves them to the integer ids.
 */
public class PolicyRule {

    private long id;
    private String effect;
    private String action;
    private String actionType;
    private String resource;
    private String subject;
    private String subjectType;
    private Integer actionInteger;
    private Integer resourceInteger;
    private Integer subjectInteger;

    public PolicyRule() {
    }

    /**
     * id stays 0, while actionType and subjectType stay null.
     */
    public PolicyRule(String effect, String action, String resource, String subject) {
        this.effect = effect;
        this.action = action;
        this.resource = resource;
        this.subject = subject;
    }

    public long id() {
        return id;
    }

    /**
     * "grant", "deny" or "delegate".
     */
    public String effect() {
        return effect;
    }

    public String action() {
        return action;
    }

    /**
     * "role" or "privilege".
     */
    public String actionType() {
        return actionType;
    }

    public String resource() {
        return resource;
    }

    public String subject() {
        return subject;
    }

    /**
     * "rolesubject" for a role subject.
     */
    public String subjectType() {
        return subjectType;
    }

    public Integer actionInteger() {
        return actionInteger;
    }

    public Integer resourceInteger() {
        return resourceInteger;
    }

    public Integer subjectInteger() {
        return subjectInteger;
    }

    /**
     * Resolves the action, resource and subject names to the integer ids.
     */
    public void setIndex()
        throws BadParameterException, ArmeRuntimeException
    {
        // The ids come from the policy that ARME currently holds as active, so calling this
        // against another loaded policy can give different ids. Each find result is boxed with
        // Integer.valueOf.
        Index index = ARME.getInstance().getActivePolicy().index();
        actionInteger = Integer.valueOf(index.find(action));
        resourceInteger = Integer.valueOf(index.find(resource));
        subjectInteger = Integer.valueOf(index.find(subject));
    }

    /**
     * Writes this rule in the local rules.data layout.
     */
    public void write(OutputStreamWriter writer)
        throws IOException
    {
        // The field order is id, effect, actionType, action, resource, subjectType, subject,
        // ending with a newline. String concatenation writes "null" for an unset field, so a rule
        // made with the four-argument constructor begins "0 grant null ".
        writer.write(id + " " + effect + " " + actionType + " " + action + " " + resource + " " + subjectType + " "
            + subject + "\n");
    }
}

/*
 * Builds the group built-in attributes from the session's subject vector. Every element after the
 * first becomes one list entry, either plain or qualified with the user's directory. The list is
 * then stored on the session.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.engine.SubjectVector;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.Text;
import com.jalrazo.BadParameterException;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the groups of the request's subject, plain and qualified.
 */
public class SubjectGroupAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    public String[] getHandledAttributeNames() {
        return new String[] {
            "SYS_IN_SUBJECTGROUPS",
            "SYS_IN_SUBJECTGROUPS_Q",
            "SYS_SUBJECTGROUPS",
            "SYS_SUBJECTGROUPS_Q",
            "SYS_ASI_SUBJECTGROUPS",
            "SYS_ASI_SUBJECTGROUPS_Q"
        };
    }

    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        // the subject vector holds the user first, then its groups
        SubjectVector subjects = session.getSubjectVector();
        String directory = subjects.userdir();
        // Only the _Q suffix matters, so the IN_, plain and ASI_ variants all get the same list.
        // Each _Q name gets the qualified form.
        boolean qualified = attributeName.endsWith("_Q");
        List groups = new ArrayList();
        // Starting at index 1 skips the user, so a subject with no groups stores an empty list.
        for (int i = 1; i < subjects.length(); i++) {
            String group = subjects.elementAtOperator(i);
            // Qualified entries place the group between ASI_GROUP_PREFIX plus the directory and a
            // trailing ASI_USER_DELIM.
            groups.add(qualified ? Text.ASI_GROUP_PREFIX + directory + Text.ASI_USER_DELIM + group + Text.ASI_USER_DELIM : group);
        }
        return BuiltInAttributeRetriever.store(session, attributeName, groups);
    }
}

package com.bea.security.providers.authorization.asi.ARME.engine;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;

class AuthorizationSessionTest
{
    /**
     * A session whose user attributes could not be loaded says so at once, before and after it has
     * been marked loaded, instead of waiting out the session interval or handing out an empty set.
     */
    @Test
    void aKnownLoadFailureIsReportedAtOnce()
    {
        SubjectVector subjects = new SubjectVector();
        subjects.addSubject(new Subject("alice"));
        AuthorizationSession session = new AuthorizationSession(subjects, "alice");
        session.setCanNotBeLoaded(true);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(NotReadyException.class, session::getAttributeSet));

        session.setDataLoaded(true);
        assertThrows(NotReadyException.class, session::getAttributeSet);
    }
}

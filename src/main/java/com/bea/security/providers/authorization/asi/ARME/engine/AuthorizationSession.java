package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

public class AuthorizationSession {
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER,
      AuthorizationSession.class);

  // interval in MS
  public static long EXPIRATION_INTERVAL = 60000;

  private AttributeSet attributeSet;

  private SubjectVector subjectVector;

  private int referenceCount;

  private long timeStamp;

  private long policyId;

  private boolean isLoaded, canNotBeLoaded;

  private String stringMarker;

  public Object mutex = new Object();

  public AuthorizationSession() {
  }

  public AuthorizationSession(SubjectVector subject, String marker) {
    this.stringMarker = marker;

    this.subjectVector = subject;

    attributeSet = new AttributeSet();
    isLoaded = false;
    canNotBeLoaded = false;
    this.referenceCount = 0;

    this.timeStamp = System.currentTimeMillis();
    // Sentinel policy id, so the first updateSubjectVectorIndex call builds the index unless the
    // active policy's id equals it.
    this.policyId = -10000;
  }

  // returns the user string for this session
  public String uid() {
    return subjectVector.user();
  }

  public String marker() {
    return this.stringMarker;
  }

  // remaining lifetime in MS, or -1 once expired
  public long timeToLiveMs() {
    long left = -1;
    long intervalMS = (System.currentTimeMillis() - this.timeStamp);

    // At exactly the interval, left would be 0. It is raised to 1 so that only -1 means expired,
    // matching the strict comparison in isExpired. For example, with an interval of 60000 and
    // 59000 ms elapsed, this returns 1000.
    if (intervalMS <= EXPIRATION_INTERVAL) {
      left = EXPIRATION_INTERVAL - intervalMS;
      if (left < 1)
        left = 1;
    }

    return left;
  }

  public boolean isExpired() {
    synchronized (mutex) {
      // The session counts as expired only once strictly more than the interval has passed since
      // the timestamp.
      if ((System.currentTimeMillis() - EXPIRATION_INTERVAL) > (this.timeStamp)) {
        return true;
      } else {
        return false;
      }
    }
  }

  public boolean isExpired(long currentTime) {
    if ((currentTime - EXPIRATION_INTERVAL) > (this.timeStamp)) {
      return true;
    }
    return false;
  }

  public void updateSubjectVectorIndex() throws ArmeRuntimeException,
      BadParameterException, BaseException {
    // This codesnippet is protected with the mutex so that on 2 threads, the
    // same session is used, we don't want to generate the index twice.

    synchronized (mutex) {
      Policy policy = ARME.getInstance().getActivePolicy();
      if (policy == null) {
        // policy is not available yet!
        return;
      }

      // Rebuild the index only when the active policy changed since this session was last indexed.
      if (this.policyId != policy.getPolicyId()) {
        this.subjectVector.computeIndex(policy.index());
        this.policyId = policy.getPolicyId();
      }
    }
  }

  public SubjectVector getSubjectVector() {
    return this.subjectVector;
  }

  /**
   * Waits on this object's monitor, not on mutex. Some thread must notify this session after
   * setting the load state, or the caller blocks for the full interval. canNotBeLoaded is checked
   * first, so a known load failure is reported at once rather than as a timeout.
   */
  public synchronized AttributeSet getAttributeSet() throws NotReadyException {
    if (!isLoaded) {
      try {
        logDebug("Begin to wait attribute");
        if (!canNotBeLoaded)
          wait(EXPIRATION_INTERVAL);
      } catch (InterruptedException e) {
        logDebug("Interrupted waiting for user attributes");
        throw new NotReadyException("Interrupted waiting for user attributes");
      }

      if (canNotBeLoaded) {
        logDebug("User attributes could not be loaded");
        throw new NotReadyException("User attributes could not be loaded");
      }

      if (!isLoaded) {
        logDebug("Timed out waiting for user attributes");
        throw new NotReadyException("Timed out waiting for user attributes");
      }
    }
    logDebug("User attribute is loaded");

    return this.attributeSet;
  }

  public AttributeSet getAttributeSetUnlocked() {
    return this.attributeSet;
  }

  public void setDataLoaded(boolean isOK) {
    this.isLoaded = isOK;
  }

  public synchronized boolean isDataLoaded() {
    return this.isLoaded;
  }

  public void resetTime() {
    synchronized (this.mutex) {
      // A zero timestamp expires the session at once: isExpired returns true and timeToLiveMs
      // returns -1.
      this.timeStamp = 0;
    }
  }

  public long timeStamp() {
    synchronized (this.mutex) {
      return this.timeStamp;
    }
  }

  public void setCanNotBeLoaded(boolean isOK) {
    synchronized (mutex) {
      this.canNotBeLoaded = isOK;
    }
  }

  public static void setExpirationInterval(long seconds) {
    // Takes seconds and stores milliseconds for every session, so 60 becomes 60000.
    EXPIRATION_INTERVAL = seconds * 1000;
  }

  private static void logDebug(String message) {
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.fine(message);
  }
}

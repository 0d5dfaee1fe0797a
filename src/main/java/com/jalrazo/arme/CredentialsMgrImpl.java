package com.jalrazo.arme;

import com.jalrazo.ASI;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.EvictableCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the CredentialsMgr interface.
 */
class CredentialsMgrImpl implements CredentialsMgr {

    //////////////////////////////////////////////////////////////////////
    // Inner class : AdaptiveAttributeListSource.
    //
    // This class implements the EvictableCache.Source interface.
    // It is used to load/evict information
    // to/from an EvictableCache that tracks external attributes
    // at this CredentialsMgr.
    // The values stored in the cache are just empty structures.
    //////////////////////////////////////////////////////////////////////

    /**
     * @exclude
     */
    private static class AdaptiveAttributeListSource
        implements EvictableCache.Source {
    
	public AdaptiveAttributeListSource() {
	}

	/**
	 * Returns an empty list.
	 */
	public Object load(Object key) {
	    // A fresh list per key, so no two keys share one value object.
	    return new ArrayList();
	}

	/**
	 * There's nothing to evict.
	 */
	public void evict(Object value) {
	}
    }
    //////////////////////////////////////////////////////////////////////
    // end inner class.
    //////////////////////////////////////////////////////////////////////

    private static final String CLASSNAME = CredentialsMgrImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CredentialsMgrImpl.class.getName());
    private String _domain;
    private String _location;
    private String _application;

    /**
     * Every access locks on the map itself; any new access must do the same.
     */
    private Map _creds;  // maps user + groups to credential

    private CredentialsMgr_ca _cm;

    // --- BEGIN code to support adaptive attribute list ---------------
    // If the adaptive attribute tracker is set to "shared", then there
    // will be a shared adaptive list:
    //     _sharedAdaptiveAttributeList
    // Its size is controlled by this value:
    //     _adaptiveAttributeLimit
    // In addition, this structure is used to load/evict information
    // to/from the adaptive attribute list for this CredentialsMgr.
    //     _sharedAdaptiveAttributeListSource
    // If the tracker is set to "private", no shared list is created.


    // A boolean indicating whether this CredentialsMgr is using
    // an adaptive attribute list.
    private boolean _useAdaptiveAttributeList = false;
    // _adaptiveAttributeLimit defines the size limit for the shared
    // adaptive list of each CredentialsMgr instance
    private int _adaptiveAttributeLimit;
    // _adaptiveAttributeEvictPercentage defines the percentage
    // by which the shared adaptive lists will be evicted when they
    // exceed _adaptiveAttributeLimit in size.
    private int _adaptiveAttributeEvictPercentage;

    // _sharedAdaptiveAttributeList is a single shared adaptive
    // attribute list.
    private EvictableCache _sharedAdaptiveAttributeList;

    // _sharedAdaptiveAttributeListSource determines how information is
    // loaded/evicted to/from the shared adaptive attribute list.
    private AdaptiveAttributeListSource _sharedAdaptiveAttributeListSource;

    // --- END code to support adaptive attribute list -----------------

    //////////////////////////////////////////////////////////////////////
    // Protected methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * Construct a CredentialsMgrImpl instance.
     * <br>The supplied parameters specify the logical ARME to which
     * this object will relocate.
     * <p>If <code>ASI.getLazyActivationEnabled()</code> is true
     * then ARME relocation is postponed until the first call to a method
     * that accesses an ARME.
     * Otherwise, the ARME will be located immediately and an exception
     * thrown if none can be found.
     * @param domain - the WebLogic domain name that this
     * CredentialsMgr instance must be in, or null if it may be in any.
     * @param location - the location name to constrain the location
     * containing any ARMEs to which this instance being constructed may
     * relocate.
     * A null location name means any location.
     * @param application - the application name; this must be null.
     * @throws BadParameterException if the application parameter is
     * nonnull
     * @see com.jalrazo.ASI#getLazyActivationEnabled()
     * @see com.jalrazo.ASI#getARMEsPerCredMgr()
     */
    CredentialsMgrImpl(String domain, String location, String application)
	throws BadParameterException {
        this._domain = domain;
	this._location = location;
	// The check runs before _cm is built, so a rejected call never creates a CredentialsMgr_ca,
	// never registers with the AutoRelocater and never tries to locate an ARME.
	if (application != null) {
	    throw new BadParameterException("application must be null");
	}
	// _application is always null from here on, so clone() passes this check again.
	this._application = application;
	_creds = new HashMap();
        // With lazy activation off, this may locate an ARME right away and throw if none is found.
        _cm = new CredentialsMgr_ca(domain, location, application);

        // -- BEGIN ----- ADAPTIVE LIST CREATION CODE ----------------
        String useAdaptiveList = ASI.getUseAdaptiveAttributeTracker();
        boolean sharedList = false;
        // The tracker setting must be non-null. Any value other than "shared" or "private" leaves
        // the adaptive list off.
        if (useAdaptiveList.equals("shared")) {
            _useAdaptiveAttributeList = true;
            sharedList = true;
        } else if (useAdaptiveList.equals("private")) {
            _useAdaptiveAttributeList = true;
            sharedList = false;
        } 
        // Limit, percentage and source are read in both modes, but only "shared" builds a cache.
        // In "private" mode _sharedAdaptiveAttributeList stays null.
        if (_useAdaptiveAttributeList) {
            _adaptiveAttributeLimit 
                = ASI.getAdaptiveAttributeTrackerLimit();
            _adaptiveAttributeEvictPercentage 
                = ASI.getAdaptiveAttributeTrackerEvictPercentage();
            _sharedAdaptiveAttributeListSource 
                = new AdaptiveAttributeListSource();
            if (sharedList) {
                _sharedAdaptiveAttributeList 
                    = new EvictableCache("shared adaptive attribute list",
                                         _adaptiveAttributeLimit, 
                                         _adaptiveAttributeEvictPercentage,
                                         _sharedAdaptiveAttributeListSource);
            }
        }
        // -- END ----- ADAPTIVE LIST CREATION CODE ----------------
    }


    //////////////////////////////////////////////////////////////////////
    // Public methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * Destroy the CredentialsMgr,
     * freeing all Credentials created by its
     * {@link #getCredentials(ARMESubject)} method.
     */
    public void finalize() {
        // Clears the tracked map when the collector finalizes this instance; no call is made on
        // _cm.
        releaseAllCredentials();
    }



    /**
     * Reconnect to a matching ARME.
     */
    public void relocate() {
        _cm.relocate();
    }


    /**
     * Clone the CredentialsMgr. The clone is a new instance
     * constructed with the same domain, location and application
     * names as this instance.
     * @return a clone of this CredentialsMgr, or null if it
     * cannot be constructed
     */
    public Object clone() { 
	try {
	    // The clone gets its own _cm, an empty credentials map and its own adaptive list; nothing
	    // tracked here carries over.
	    return new CredentialsMgrImpl(_domain, _location, _application);
	} catch (BadParameterException e) { 
	    // Callers must check for null instead of catching.
	    return null;
	}
    }

    /**
     * Get the WebLogic domain configured for this CredentialsMgr.
     * @return the WebLogic domain associated with this CredentialsMgr.
     * This is the name supplied when the CredentialsMgr was constructed.
     * @see #clone()
     */
    public String getDomainName() { 
        return _domain;
    }


    /**
     * Get the location configured for this CredentialsMgr.
     * @return the location. Null or non-null.
     * This is the name supplied when the CredentialsMgr was constructed.
     * @see #clone()
     */
    public String getLocationName() {
        return _location;
    }


    /**
     * Get the application name configured for this CredentialsMgr.
     * @return null; the application name must be null when
     * the CredentialsMgr is constructed.
     * @see #clone()
     */
    public String getApplicationName() {
        return _application;
    }




    /**
     * Create a {@link Credentials} object.
     * Use this call if you don't want the CredentialsMgr to track the
     * credentials. Each invocation of this method will create a new
     * {@link Credentials} for the supplied subject.
     * If the authorization cache is enabled, caching credentials
     * are created.
     * @param subject the subject for which credentials are to be
     * created.
     * @return a Credentials object representing the specified user.
     * @throws com.jalrazo.BadParameterException if the credentials
     * cannot be created for the supplied subject.
     * @see com.jalrazo.arme.Credentials
     * @see com.jalrazo.ASI#getAuthorizationCacheEnabled()
     */
    public Credentials createCredentials(ARMESubject subject)
	throws BadParameterException {
	Credentials creds;
	// Read on every call, so a change to the setting affects only credentials created afterwards.
	// No null check here; only getCredentials rejects a null subject.
	if (ASI.getAuthorizationCacheEnabled()) {
	    if (LOGGER.isLoggable(Level.FINE)) { 
		LOGGER.fine("creating caching credentials for "
			     + subject.getUsername());
	    }
	    creds = new CachingCredentialsImpl(_cm, subject);
	} else {
	    creds = new CredentialsImpl(_cm, subject);
	}
	return creds;
    }



    /**
     * Get a {@link Credentials} object.
     * Use this call to cause the CredentialsMgr to cache
     * credentials for reuse, and to track user credentials
     * so that all credentials can be released in the
     * CredentialsMgr's {@link #finalize()} method.
     * <br>
     * Each invocation of this method will either
     * return an existing {@link Credentials}
     * for the supplied subject or it will create a new {@link Credentials}
     * for the supplied subject. On subsequent calls to this method with
     * the same subject, this CredentialsMgr instance will return the
     * previously-created object.
     * <br>
     * When the caller believes that the subject won't be used any more,
     * it should call {@link #releaseCredentials}.
     * @param subject the subject for which credentials are to be
     * created.
     * @throws com.jalrazo.BadParameterException when the subject is null.
     * @return a Credentials object representing the specified user.
     * @see com.jalrazo.arme.Credentials
     * @see #finalize()
     */
    public Credentials getCredentials(ARMESubject subject)
	throws BadParameterException {
	if (subject == null) {
	    throw new BadParameterException("subject is null",
                                             1);
	}

	// A null user name stays null in the key.
	String userId = subject.getUsername();
	Collection subjectgroups = subject.getSubjectGroups();

	// Construct a unique key
	Object key = null;
	if (subjectgroups != null) {
	    // The key is the list of the user name and the list of the groups, e.g. user "u1" with
	    // groups [g1, g2] gives [u1, [g1, g2]]. The same groups iterated in another order give a
	    // different key.
	    key = Arrays.asList(userId, new ArrayList(subjectgroups));
	} else {
	    key = userId;
	}

	// The following code is designed to make this method
	// thread-safe. Look the Credentials up in the Hash first.

	synchronized (_creds) {
	    if (_creds.containsKey(key)) {
		return (Credentials) _creds.get(key);
	    }
	}

	// The lookup above and the insert below lock separately, and createCredentials runs unlocked.
	// Two threads missing on the same key may each create credentials, and the later put replaces
	// the earlier.
	Credentials creds = createCredentials(subject);

	// We add the credential to our Map. What if there's already
	// an entry? 
	synchronized (_creds) {
	    // We get rid of the old creds in favor of the new.
	    _creds.put(key, creds);
	}

	return creds;
    }

    /**
     * Release the {@link Credentials} belonging to
     * the specified subject.
     * @param subject the subject whose credentials are to be
     * released.
     * @throws BadParameterException when the subject is null or
     * this CredentialsMgr holds no credentials for the specified
     * subject.
     * @see #getCredentials(ARMESubject)
     * @see #releaseAllCredentials()
     */
    public void releaseCredentials(ARMESubject subject)
	throws BadParameterException {

	if (subject == null) {
	    throw new BadParameterException("subject cannot be null",
                                             1);
	}

	String userId = subject.getUsername();
	Collection subjectgroups = subject.getSubjectGroups();

	// Construct a unique key
	Object key = null;
	if (subjectgroups != null) {
	    // Must build the key exactly as getCredentials does, or entries cannot be released by
	    // subject.
	    key = Arrays.asList(userId, new ArrayList(subjectgroups));
	} else {
	    key = userId;
	}

	// The following will throw an exception if there's not
	// a credential for the user
	synchronized (_creds) {
	    // Removal happens under the lock. On a miss the exception is built after the lock is
	    // released.
	    if (_creds.containsKey(key)) {
		_creds.remove(key);
		return;
	    } 
	}
	// The message includes the groups only when the subject has them.
	if (subjectgroups != null) {
	    throw new BadParameterException("userid " + userId
					    + " with subjectgroups "
					    + subjectgroups 
					    + " is unknown",
                                             1);
	} else {
	    throw new BadParameterException("userid " + userId
					     + " is unknown",
                                             1);
	}
    }

    /**
     * Release the specified {@link Credentials} object
     * created by
     * {@link #getCredentials(ARMESubject)}.
     * This call looks up the supplied object and removes it from
     * the set of tracked credentials.
     * A null argument is ignored.
     * @param creds the Credentials created by another call to
     * {@link #getCredentials(ARMESubject)}.
     * @throws com.jalrazo.BadParameterException
     * when the supplied credentials object is not tracked
     * by this CredentialsMgr.
     * @see #getCredentials(ARMESubject)
     * @see #releaseAllCredentials()
     */
    public void releaseCredentials(Credentials creds)
	throws BadParameterException {
	if (creds == null) {
	    // A null argument returns without error, unlike releaseCredentials(ARMESubject).
	    return;
	}
	synchronized (_creds) {
	    // _creds.values.contains(credential) uses "equals",
	    // so here, we iterate and explicitly compare objects
	    for (Iterator i = _creds.entrySet().iterator(); i.hasNext(); ) {
		Map.Entry me = (Map.Entry) i.next();
		// Matches by reference. Only the first entry holding this very object is removed.
		if (me.getValue() == creds) {
		    i.remove();
		    return;
		}
	    }
	}
	// Also reached for credentials from createCredentials, which are never tracked.
	throw new BadParameterException("Supplied Credentials object was not created by this CredemtialsMgr");
    }

    /**
     * Release all {@link Credentials} objects tracked by
     * the {@link #getCredentials(ARMESubject)} method.
     * This is a no-op if there are no current Credentials.
     * @see #getCredentials(ARMESubject)
     * @see #releaseCredentials(ARMESubject)
     */
    public void releaseAllCredentials() {
        synchronized (_creds) {
            // Only the map entries are removed; no method is called on the Credentials objects.
            _creds.clear();
        }
    }


    /**
     * Get the names of configured external attributes
     * for the application of this CredentialsMgr.
     * @return the Collection of String names of external attributes
     * @see #getExternalAttributeNames(String)
     */
    public Collection getExternalAttributeNames()  {
	return _cm.getExternalAttributeNames();
    }

    /**
     * Get the names of the external attributes used in an application.
     * For the application of this CredentialsMgr, use
     * {@link #getExternalAttributeNames()}
     * @param application the name of the application
     * @return the Collection of String names of external attributes
     * @see #getExternalAttributeNames()
     */
    public Collection getExternalAttributeNames(String application)  {
	return _cm.getExternalAttributeNames(application);
    }


    /**
     * Get the policy id associated with the ARME to which this CredentialsMgr
     * has been relocated.
     *
     * @return the policy id associated with the ARME to which this CredentialsMgr
     * has been relocated.
     */
    public int getPolicyId() {
            return _cm.getPolicyId();
    }

}

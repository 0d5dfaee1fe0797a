/*
 * A lazily built singleton that reads the domain, location and local-name keywords from ArmeConfig
 * once and forwards rollback and shutdown to the UpdateManager singleton. getPolicyNumber prefers
 * the ARME engine's active policy id over the UpdateManager's. A one-permit Semaphore serves as
 * the received-initial-policy lock: acquire or tryAcquire take it, and
 * releaseReceivedInitialPolicyLock frees it. shutdown clears the singleton, so the next
 * getInstance builds it anew.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeConfig;
import com.bea.security.providers.authorization.asi.ARME.common.ConfigDefiniens;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ResourceUndefinedException;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

/**
 * This singleton class holds the domain, location and local name read from
 * the ARME configuration and delegates policy rollback to the UpdateManager.
 */
public class AppGuardInstance implements ConfigDefiniens {
	private static Logger LOGGER =
		OESLogger.getLogger(OESLogger.ATZ_PROVIDER_PD, AppGuardInstance.class);
		
    /**
     * Set by getInstance under the class lock and cleared by shutdown.
     */
    private static AppGuardInstance agInstance = null;
    /**
     * Starts with one permit, so the first acquire succeeds at once and later ones wait for a
     * release.
     */
    private Semaphore receivedInitialPolicyLock = new Semaphore(1);
    /**
     * Set false at the start of prepareToCommit and true once its try block runs; read through the
     * protected getter.
     */
    private boolean isPrepareToCommitSuccessful = true;

    private String myDomain;
    private String myLocation;
    private String myAppGuardLocalName;
    
    /**
     * Package-private. Taken from UpdateManager.getInstance at construction and used by rollback,
     * getPolicyNumber and shutdown.
     */
    UpdateManager updateManagerInstance;
    /*
     * hide the constructor for singleton implementation,
     * getInstance() returns the only instance of this class 
     */
    private AppGuardInstance()
            throws BaseException, BadParameterException, ArmeRuntimeException {
        super();

        // These are read once at construction from ArmeConfig, so ArmeConfig must be initialized
        // first; an unset keyword stays null.
        myDomain = getKeyword("domain");
        myLocation = getKeyword("location");
        // Properties keys are case-sensitive, so this keyword must appear exactly as "LocalName",
        // unlike the lower-case domain and location.
        myAppGuardLocalName = getKeyword("LocalName");

        updateManagerInstance = UpdateManager.getInstance();    
    }

    /**
     * By calling this method the single instance of this class
     * once constructed is returned.
     * 
     * @return AppGuardInstance - the single instance
     */
    public static synchronized AppGuardInstance getInstance() throws BadParameterException, BaseException, ArmeRuntimeException {
        // A constructor exception leaves the field null, so the next call tries again.
        if (agInstance == null) {
        	try {
        		agInstance = new AppGuardInstance();
        	} catch (BadParameterException be) {
        		throw be;
        	} catch (BaseException be) {
        		throw be;
    		} 
        }
        // Later calls return this same instance until shutdown clears the field.
        return agInstance;
    }

    public String getDomainName() {
        return myDomain;
    }

    public String getLocationName() {
        return myLocation;
    }

    public String getAppGuardName() {
        return myAppGuardLocalName;
    }

    public void prepareToCommit() throws Exception {

        // Cleared first, so a failure inside the try leaves the flag false for later readers.
        setIsPrepareToCommitSuccessful(false);
        // Rollback runs only when an exception escapes this block, and that exception is rethrown
        // afterwards.
        try {
            setIsPrepareToCommitSuccessful(true);
            return;
        } catch (Exception e) {
            // If rollback itself throws, that exception propagates from here instead of the
            // original one.
            rollback();
            throw e;
        }
    }

    public void commit() {

    }

    public void rollback() throws ArmeRuntimeException, InterruptedException, BadParameterException, IOException, BaseException, ResourceUndefinedException {
    	// Drops the pending update policy on the engine before the UpdateManager rolls back.
    	ARME.getInstance().updatePolicy = null;
        updateManagerInstance.rollback();
    }

    /**
     * A new, empty map on every call, so a caller's changes are never seen by later calls.
     */
    public Map getApplicationVersions() {
        final Map result = new HashMap();
        return result;
    }

    /**
     * The active policy's id wins. Until one is set, the UpdateManager's id is returned, which
     * checkActivation compares against -10000.
     */
    public long getPolicyNumber() {
    	// Reads the ARME singleton's activePolicy field directly.
    	if(ARME.getInstance().activePolicy!=null){
    		return ARME.getInstance().activePolicy.getPolicyId();
    	} else {
        	return updateManagerInstance.getPolicyId();
        }
    }

    /**
     * Does nothing.
     * 
     * @param reqKeyword required keywords
     * @param optKeyword optional keywords
     */
    public void addConfigKeywords(ArrayList reqKeyword, ArrayList optKeyword) {
    	
    }

    /**
     * No characters are considered invalid.
     * 
     * @param strValue the string to be checked
     * @return always true
     */
    public boolean checkForInvalidCharacters(String strValue) {
        return true;
    }

    /**
     * Acquires the received-initial-policy lock.
     * 
     * @throws InterruptedException
     */
    public void acquireReceivedInitialPolicyLock() throws InterruptedException {
        // Blocks until the permit is free. An interrupt while waiting throws InterruptedException
        // and takes no permit.
        receivedInitialPolicyLock.acquire();
    }
    
    /**
     * Tries to acquire the received-initial-policy lock within a given wait time.
     * 
     * @param waitTime in seconds
     * @throws InterruptedException
     */
    public boolean tryAcquireReceivedInitialPolicyLock(long waitTime) throws InterruptedException {
        // Returns false if no permit frees up within waitTime seconds.
        return receivedInitialPolicyLock.tryAcquire(waitTime, TimeUnit.SECONDS);
    }
    /**
     * Releases the received-initial-policy lock.
     */
    public void releaseReceivedInitialPolicyLock() {
        // Leaves exactly one permit whether or not the lock was held. If a permit is free,
        // tryAcquire takes it and release returns it; if not, release adds the single missing
        // permit. Repeated releases never raise the count above one.
        receivedInitialPolicyLock.tryAcquire();
        receivedInitialPolicyLock.release();
    }
    
    
    
    /**
     * Gets a specific keyword property from the arme configuration.
     * Returns null if the keyword is not set.
     * 
     * @throws ArmeRuntimeException if the arme configuration cannot be obtained.
     */
    private String getKeyword(String strKeywordName) throws ArmeRuntimeException { 
        // Properties.getProperty also consults the properties' defaults, so a keyword set only
        // there is found too.
        String stringValue = ArmeConfig.getInstance().getArmeProperties().getProperty(strKeywordName);
        return stringValue;
    }

    
    ////////////////////////////////////////////////////////////////////////////////
    // get/set
    ////////////////////////////////////////////////////////////////////////////////
    protected boolean getIsPrepareToCommitSuccessful() {
        
        // Protected, so subclasses and classes of this package can read or set the flag.
        return isPrepareToCommitSuccessful;
    }

    protected void setIsPrepareToCommitSuccessful(boolean flag) {
         isPrepareToCommitSuccessful = flag;
     }
    

    /**
     * Function to shut down AppGuardInstance
     */
    void shutdown() {
        // Stops the UpdateManager before the singleton is dropped; the next getInstance asks
        // UpdateManager.getInstance again.
        updateManagerInstance.shutdown();
        // Clearing the field makes the next getInstance build a new instance and reread the
        // keywords.
        agInstance = null;
    }
}

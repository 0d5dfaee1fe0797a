package com.jalrazo.arme;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.engine.AuthorizationServer;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.ASI;
import com.jalrazo.AutoRelocater;
import com.jalrazo.BadParameterException;
import com.jalrazo.PolicyIdSource;
import com.jalrazo.Relocatable;
import com.jalrazo.ServiceNotFoundException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.oes.holders.BooleanHolder;
import oracle.security.oes.holders.LongHolder;
import oracle.security.oes.holders.StringHolder;

/**
 * This class implements the base-level Credentials Manager behavior.
 */
class CredentialsMgr_ca implements Cloneable, Relocatable,
                                   PolicyIdSource {

    private static final String CLASSNAME = CredentialsMgr_ca.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CredentialsMgr_ca.CLASSNAME);
    private String _domain;
    private String _location;
    private String _application;
    private int _nextCM = 0;

    // The located ARME; null until relocation succeeds.
    private ARME arme; 


    //////////////////////////////////////////////////////////////////////
    // Protected methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * Construct a CredentialsMgr_ca instance.
     * <br>The supplied parameters specify the logical ARME to which
     * this object will relocate.
     * <p>If <code>ASI.getLazyActivationEnabled()</code> is true
     * then ARME relocation is postponed until the first call to a method
     * that accesses an ARME.
     * Otherwise, the ARME will be located immediately and an exception
     * thrown if none can be found.
     * If auto-relocation is enabled, this instance registers itself
     * with the AutoRelocater.
     * @param domain - the WebLogic domain name that this
     * CredentialsMgr_ca instance must be in, or null if it may be in any.
     * @param location - the location name
     * to constrain the location containing any ARMEs to which this
     * instance being constructed may relocate.
     * A null location name means any location.
     * @param application - the application name containing any
     * ARMEs to which this instance being constructed may relocate.
     * A null application name means any application.
     * @throws BadParameterException 
     * @see com.jalrazo.ASI#getLazyActivationEnabled()
     * @see com.jalrazo.ASI#getARMEsPerCredMgr()
     */
    public CredentialsMgr_ca(String domain, String location, 
                              String application)
	throws BadParameterException {
	this._domain = domain;
	this._location = location;
	this._application = application;
        // Registration happens before any locate, so the instance stays registered even when the
        // eager relocate below throws.
        if (ASI.getAutoRelocateEnabled()) {
            AutoRelocater ar = ASI.getAutoRelocater();
            ar.registerAsAutoRelocatable(this);
        }
        arme = null;
        // relocate() declares no exceptions, so its ServiceNotFoundException is unchecked and
        // propagates out of the constructor.
        if (! ASI.getLazyActivationEnabled()) {
            relocate();
        }
    }



    //////////////////////////////////////////////////////////////////////
    // Public methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * Does nothing.
     */
    public void finalize() {
    }

    /**
     * Verify the located ARME. No validation is performed:
     * any ARME instance is accepted.
     * This method is called by {@code locate}.
     * @return always true.
     * @see #locate(int)
     */
    boolean verifyCorrectServer() {

        if (LOGGER.isLoggable(Level.FINE)) { 
	    LOGGER.fine("user constructed a CM for any application, no validation is possible or needed");
        }
        return true;
    }

    /**
     *
     * This routine locates and sets the ARME. It is called by the relocate() routine
     * below in a loop based on ASI.getRelocateInterval() and ASI.getRelocateRetries().
     *
     *@param n the number of ARMES per CredentialsMgr; not used
     *
     *@see #relocate()
     *
     *@see com.jalrazo.AutoRelocater
     *
         */
    void locate(int n) {

        // n is ignored. Domain, location and application are only logged and do not select the
        // ARME.
        if (LOGGER.isLoggable(Level.FINE)) { 
                LOGGER.fine("finding CMs");
                LOGGER.fine("get ARME domain: Domain: " + _domain + " Location: " + _location + " Application: " + _application);
        }
        // verifyCorrectServer always returns true, so arme ends up null only if getInstance
        // returns null.
        arme = ARME.getInstance();
        if (! verifyCorrectServer()) {
             arme = null;
        }
    }
    
    /**
     *
     * Locate an ARME, retrying up to ASI.getRelocateRetries() times
     * and sleeping ASI.getRelocateInterval() between attempts.
     * Throws a ServiceNotFoundException if no ARME can be located.
         *
     *
     */
    public void relocate() {
        ServiceNotFoundException error = null;
        int tries = ASI.getRelocateRetries();
            // Attempts run from 1 to tries, and a sleep follows each failed attempt except the
            // last. For example, 3 retries at an interval of 500 give at most two sleeps, 1000 ms
            // in all, since Thread.sleep takes milliseconds.
            for (int i=1; i <= tries; i++) {
                if (i > 1) {
                    if (LOGGER.isLoggable(Level.FINE)) { 
	                LOGGER.fine("CredentialsMgr relocation attempt " + i + " of " + tries);
                    }
                } else {
                    if (LOGGER.isLoggable(Level.FINE)) {
		        LOGGER.fine("locating CredentialsMgr");
                    }
                }
                locate(ASI.getARMEsPerCredMgr());
                // Success returns at once; the error is built only on the last attempt.
                if (arme != null) {
                    return;
                } else {
                    // If we're on the last try
                    if (i == ASI.getRelocateRetries() &&
                          error == null) {
                        // The message names only the application, which may be null.
                        String error_str = "No CredentialsMgr can be reached for ["+ _application +"].\n"
                                    + "ARME may be unreachable or the policy guarding this application has not yet been distributed to the ARME engine.\n"
                                    + "Wait until the policy is deployed and try again.\n";
                        error = new ServiceNotFoundException(error_str,
                                                ServiceNotFoundException.CredentialsMgr,
                                                ServiceNotFoundException.ServiceUnavailable);
                    } else {
                        // If interrupted, the flag is restored and the loop goes on. Later sleeps
                        // then throw at once, so the remaining attempts run back to back.
                        try {
                            Thread.sleep(ASI.getRelocateInterval());
                        } catch (InterruptedException e) {
                            // restore the interrupt status
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
            // If we got this far, no CM was found
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(ASI.getRelocateRetries() + " CredentialsMgr relocation attempts failed");
            }
            throw error;
    }


    /**
     *
     * Called when using the ARME failed. Drops the located ARME so that
     * the next access relocates.
     *
     * Parameters supplied are discarded.
         *
         *
         */
    void deadMgrs(List credNmgrs) {
	if (LOGGER.isLoggable(Level.FINE)) { 
		LOGGER.fine("failed while using " + "ARMEs" + ", removing");
        }
	// Only clears arme; the next getExternalAttributeNames or getPolicyId call relocates before
	// use.
	arme = null;
    }


    /**
     * Get the names of the external attributes used in policies
     * for the application of this CredentialsMgr_ca.
     * @return the List of String names of external attributes
     * @see #getExternalAttributeNames(String)
         * 
     */
    public List getExternalAttributeNames()  {
	return getExternalAttributeNames(_application);
    }

    /**
     * Get the names of the external attributes used in an application.
     * Relocates first if no ARME has been located yet.
     * @param application the application name for which the external
     * attribute names are to be retrieved.
         * @return the List of String names of external attributes;
         * an empty List if none are returned or the ARME query fails.
         */
    public List getExternalAttributeNames(String application)  {
        List result;
        result = new LinkedList();

        // A failed relocate throws out of this method. Only an ArmeRuntimeException from the query
        // becomes an empty list.
        if (arme == null ) {
            relocate();
        }

        try {
            AuthorizationServer as = arme.atzServerInstance;
            AttributeValue attr = as.queryExternalAttributes(application);
            if (attr != null) {
               // Copies the attribute values into a new list in index order.
               result = new ArrayList(attr.size());
               for (int i = 0; i < attr.size(); i++) {
                   result.add(attr.elementAtOperator(i));
               }
            } else {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("CredentialsMgr_ca: queryExternalAttributes: No Attributes returned. Return empty List");
                }
                result = new ArrayList();
            }
        } catch (ArmeRuntimeException e) {
             if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("queryExternalAttributes: catch ArmeRuntimeException. Return empty List");
             }
             result = new ArrayList();
        }
        return result;
    }


    /**
     * Get the policy id associated with the ARME to which this CredentialsMgr_ca
     * has been relocated, as reported by the ARME's deployment query.
     * Relocates first if no ARME has been located yet.
     *
     * @return the policy id associated with the ARME to which this CredentialsMgr_ca
     * has been relocated.
	 */
    public int getPolicyId() {
    	long policyid = -10000;

        // A relocation failure throws. An ArmeRuntimeException from the query is not caught here,
        // unlike in getExternalAttributeNames.
        if (arme == null ) {
        relocate();
        }

            AuthorizationServer as = arme.atzServerInstance;

            LongHolder policyIDHolder = new LongHolder();
            StringHolder domain = new StringHolder();
            StringHolder location = new StringHolder();
            StringHolder localname = new StringHolder();
            StringHolder directory = new StringHolder();
            BooleanHolder isActive = new BooleanHolder();
            // queryDeployment fills its holders as out-parameters; only the policy id is read.
            as.queryDeployment(policyIDHolder, domain, location, localname, directory, isActive);
            // policyIDHolder is created above and is never null, so the result is always the
            // holder's value.
            if (policyIDHolder != null) {
                policyid = policyIDHolder.value;
            }
            // Narrowing the long keeps its low 32 bits, e.g. 4294967297 becomes 1.
            return (int)policyid;
    }

    
    /**
     * Get the application name configured for this CredentialsMgr_ca.
     * @return the name supplied when the CredentialsMgr_ca was constructed.
     */
    public String getApplicationName() { 
        return _application;
    }



    /**
     * Get the WebLogic domain configured for this CredentialsMgr_ca.
     * @return the name supplied when the CredentialsMgr_ca was constructed.
     */
    public String getDomainName() { 
            return _domain;
    }

    /**
     * Get the location configured for this CredentialsMgr_ca.
     * @return the name supplied when the CredentialsMgr_ca was constructed.
     */
    public String getLocationName() {
        return _location;
    }



}

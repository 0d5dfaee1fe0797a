package com.jalrazo.arme;

import com.jalrazo.BadParameterException;
import com.jalrazo.PolicyIdSource;
import com.jalrazo.Relocatable;

import java.util.Collection;

/**
 * Creates the Credentials of subjects for the engine it is bound to.
 *
 * @see com.jalrazo.arme.ARMEFactory#createCredentialsMgr(String, String, String)
 */
public interface CredentialsMgr extends PolicyIdSource, Relocatable, Cloneable
{
  /**
   * Destroy the CredentialsMgr, freeing all Credentials created by its getCredentials method.
   */
  void finalize();

  /**
   * @return a new CredentialsMgr with the same domain, location and application names, or null
   *         if it cannot be constructed
   */
  Object clone();

  String getDomainName();

  String getLocationName();

  String getApplicationName();

  /**
   * Create untracked Credentials for the subject.
   */
  Credentials createCredentials(ARMESubject subject) throws BadParameterException;

  /**
   * Get tracked Credentials for the subject, creating them on the first call.
   */
  Credentials getCredentials(ARMESubject subject) throws BadParameterException;

  void releaseCredentials(ARMESubject subject) throws BadParameterException;

  void releaseCredentials(Credentials creds) throws BadParameterException;

  void releaseAllCredentials();

  /**
   * @return the names (String) of the external attributes of this manager's application
   */
  Collection getExternalAttributeNames();

  /**
   * @return the names (String) of the external attributes of the application
   */
  Collection getExternalAttributeNames(String application);
}

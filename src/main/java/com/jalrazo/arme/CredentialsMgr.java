package com.jalrazo.arme;

import com.jalrazo.BadParameterException;
import com.jalrazo.PolicyIdSource;
import com.jalrazo.Relocatable;

/**
 * Creates the Credentials of subjects for the engine it is bound to.
 *
 * @see com.jalrazo.arme.ARMEFactory#createCredentialsMgr(String, String, String)
 */
public interface CredentialsMgr extends PolicyIdSource, Relocatable, Cloneable
{
  /**
   * Create untracked Credentials for the subject.
   */
  Credentials createCredentials(ARMESubject subject) throws BadParameterException;
}

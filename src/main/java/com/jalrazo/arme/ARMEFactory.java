/*
 * Builds a CredentialsMgr by passing domain, location and application straight to the
 * CredentialsMgrImpl constructor.
 */
package com.jalrazo.arme;

import com.jalrazo.BadParameterException;

/**
 * The way to a CredentialsMgr.
 */
public class ARMEFactory
{
  /**
   * @param domain the domain name, or null for any
   * @param location the location name, or null for any
   * @param application the application name; must be null
   * @throws BadParameterException if application is not null
   */
  public static CredentialsMgr createCredentialsMgr(String domain, String location,
      String application) throws BadParameterException
  {
    // Each call makes a new manager; no instance is shared.
    return new CredentialsMgrImpl(domain, location, application);
  }
}

/*
 * Unchecked error for an unreachable engine service, with int constants for the kind of service
 * and the reason.
 */
package com.jalrazo;

/**
 * Thrown when no engine service can be reached for a credentials manager or for credentials.
 */
public class ServiceNotFoundException extends BaseError
{
  // kinds of service
  public static final int CredentialsMgr = 1;
  /**
   * Kinds and reasons both number from 1, so a code means something only within its own group.
   */
  public static final int Credentials = 2;

  // reasons
  public static final int ServiceUnavailable = 1;
  public static final int ServiceUnknown = 2;
  public static final int ComFailure = 3;


  /**
   * @param message the detail message
   * @param service the kind of service: CredentialsMgr or Credentials
   * @param reason ServiceUnavailable, ServiceUnknown or ComFailure
   */
  public ServiceNotFoundException(String message, int service, int reason)
  {
    super(message);
  }
}

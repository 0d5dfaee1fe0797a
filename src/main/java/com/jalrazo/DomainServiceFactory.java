/*
 * Makes a fresh anonymous DomainService per call whose one behavior is a toString naming the
 * captured domain and location.
 */
package com.jalrazo;

/**
 * Creates DomainService objects.
 */
public class DomainServiceFactory
{
  /**
   * @param domain the domain name, or null for the default domain
   * @param location the location name, or null for the default location
   */
  public static DomainService createDomainService(final String domain, final String location)
  {
    return new DomainService()
    {
      public String toString()
      {
        // Nulls print as null, for example DomainService[domain=null, location=null].
        return "DomainService[domain=" + domain + ", location=" + location + "]";
      }
    };
  }
}

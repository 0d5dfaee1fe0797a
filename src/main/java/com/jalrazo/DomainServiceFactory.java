package com.jalrazo;

/**
 * Creates DomainService objects.
 */
public class DomainServiceFactory
{
  public static DomainService createDomainService(String domain, String location)
  {
    throw new UnsupportedOperationException("unwritten");
  }
}

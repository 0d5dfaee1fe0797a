package com.jalrazo;

/**
 * The services of a domain at a location.
 */
public interface DomainService
{
}

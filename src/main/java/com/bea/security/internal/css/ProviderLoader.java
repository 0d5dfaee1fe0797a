package com.bea.security.internal.css;

/**
 * Loads the provider classes of a configuration.
 */
public class ProviderLoader
{
}

package com.bea.security.internal.css;

/**
 * The base of the configurations that the security framework creates from properties, one per
 * realm.
 */
public abstract class BaseConfiguration
{
}

/*
 * A checked exception that carries only a message, with no cause attached.
 */
package com.bea.security.management;

/**
 * Raised when a configuration cannot be created from the given properties.
 */
public class ConfigurationException extends Exception
{
    public ConfigurationException(String message)
    {
        super(message);
    }
}

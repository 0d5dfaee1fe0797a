/*
 * Loads the bundle once when the class initializes and serves its texts by key.
 */
package com.bea.security.providers.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of the providers, read from the bundle
 * com/bea/security/providers/utils/messages.properties.
 */
public class Messages
{
    /**
     * If the bundle is missing, class initialization fails and every later use of Messages fails
     * with it.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.bea.security.providers.utils.messages");

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!login.failed!", so
            // the gap shows in the output instead of throwing.
            return '!' + key + '!';
        }
    }
}

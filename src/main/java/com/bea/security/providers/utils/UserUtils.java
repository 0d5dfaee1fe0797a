/*
 * A single shared instance, configured by Initialize and then reached through GetInstance. The
 * directory field is volatile, so a value set on one thread is seen by the others.
 */
package com.bea.security.providers.utils;

import com.bea.security.providers.authorization.asi.ASIAuthorizerMBean;

/**
 * Turns short user names into qualified ones, "//user/<directory>/<name>/".
 */
public class UserUtils
{
    private static final UserUtils INSTANCE = new UserUtils();

    private static final String USER_PREFIX = "//user/";

    // the directory of short names, from the provider's bean
    private volatile String _directory;

    private UserUtils()
    {
    }

    public static UserUtils GetInstance()
    {
        return INSTANCE;
    }

    /**
     * Configures the instance from the provider's bean (its directory).
     */
    public static void Initialize(ASIAuthorizerMBean mbean)
    {
        INSTANCE._directory = mbean.getDirectory();
    }

    /**
     * Adds the directory prefix if the name has none.
     */
    public String makeLongUserName(String userName)
    {
        // A name that already carries the prefix is returned unchanged; a null name throws
        // NullPointerException.
        if (userName.startsWith(USER_PREFIX))
            return userName;
        // For example, directory corp and name alice give "//user/corp/alice/"; before Initialize
        // the directory is null and the text "null" is used in its place.
        return USER_PREFIX + _directory + "/" + userName + "/";
    }
}

package com.bea.security.providers.utils;

import com.bea.security.providers.authorization.asi.ASIAuthorizerMBean;

/**
 * Turns short user names into qualified ones, "//user/<directory>/<name>/".
 */
public class UserUtils
{
    private static final UserUtils INSTANCE = new UserUtils();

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
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Adds the directory prefix if the name has none.
     */
    public String makeLongUserName(String userName)
    {
        throw new UnsupportedOperationException("unwritten");
    }
}

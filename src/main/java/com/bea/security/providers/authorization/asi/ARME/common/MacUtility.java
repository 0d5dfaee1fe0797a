package com.bea.security.providers.authorization.asi.ARME.common;

import java.io.IOException;

import javax.crypto.Mac;

/**
 * MAC over the policy files of a directory.
 */
public class MacUtility {

    public static void writeMac(Mac mac, String checkFile, String dir) throws IOException {
        throw new UnsupportedOperationException("unwritten");
    }
}

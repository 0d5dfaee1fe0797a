package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.Index;

import java.io.IOException;

import javax.crypto.Cipher;

/**
 * The policy's resource tree.
 */
public class ObjectTree {

    private NamingModel namingModel = new NamingModel();

    public ObjectTree() {
    }

    /**
     * Gives the nodes their ids from the policy index.
     */
    public void setIndexForObjects(Index index) {
        throw new UnsupportedOperationException("unwritten");
    }

    /**
     * Writes the tree to the file, encrypted with the cipher; closes its own stream.
     */
    public void storeState(String filePath, Cipher cipher) throws IOException {
        throw new UnsupportedOperationException("unwritten");
    }

    public NamingModel namingModel() {
        return namingModel;
    }

    /**
     * How resource names are split into path elements.
     */
    public static class NamingModel {

        /**
         * The last element of the resource name.
         */
        public String getLeafName(String resourceName) {
            String name = resourceName;
            while (name.endsWith("/") && name.length() > 1) {
                name = name.substring(0, name.length() - 1);
            }
            return name.substring(name.lastIndexOf('/') + 1);
        }
    }
}

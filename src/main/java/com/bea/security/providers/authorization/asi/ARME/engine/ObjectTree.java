/*
 * Pairs a NamingModel, which splits resource names into path elements, with storeState, which
 * writes the tree file through a caller-supplied Cipher. The cipher must already be initialized
 * for encryption, and the file holds the cipher's output for UTF-8 text.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.Index;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * The policy's resource tree.
 */
public class ObjectTree {

    /**
     * Created once per tree; namingModel returns this same instance to every caller.
     */
    private NamingModel namingModel = new NamingModel();

    public ObjectTree() {
    }

    /**
     * Gives the nodes their ids from the policy index.
     */
    public void setIndexForObjects(Index index) {
        // the tree keeps no nodes of its own, so there is no node to give an id
    }

    /**
     * Writes the tree to the file, encrypted with the cipher; closes its own stream.
     */
    public void storeState(String filePath, Cipher cipher) throws IOException {
        // the node count, as the other policy files start, and no node lines
        try (Writer writer = new OutputStreamWriter(new CipherOutputStream(new FileOutputStream(filePath), cipher), "UTF-8")) {
            // FileOutputStream replaces any existing file. Closing the writer closes the
            // CipherOutputStream, which finishes the cipher, so the file is complete only when the
            // try exits.
            writer.write("0 \n");
        }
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
            // Trailing slashes are dropped, but a lone "/" is kept: "/a/b/" becomes "/a/b", while
            // "/" stays "/".
            while (name.endsWith("/") && name.length() > 1) {
                name = name.substring(0, name.length() - 1);
            }
            // lastIndexOf gives -1 when there is no slash, so "abc" is returned whole. "/a/b"
            // gives "b", and "/" gives "". A null name throws NullPointerException.
            return name.substring(name.lastIndexOf('/') + 1);
        }
    }
}

/*
 * Computes a MAC over the regular files of one directory and writes the raw result bytes to a
 * check file.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.crypto.Mac;

/**
 * MAC over the policy files of a directory.
 */
public class MacUtility {

    public static void writeMac(Mac mac, String checkFile, String dir) throws IOException {
        // the MAC of the directory's files, in name order, goes into the check file
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is not a directory or cannot be read.
        if (files == null) {
            throw new IOException("not a directory: " + dir);
        }
        // Sorting by path makes the MAC independent of listing order, so the same files always
        // give the same bytes.
        Arrays.sort(files);
        for (File file : files) {
            // Subdirectories are skipped, not descended into.
            if (file.isFile()) {
                mac.update(Files.readAllBytes(file.toPath()));
            }
        }
        // The Mac must already be initialized by the caller. doFinal also resets it for reuse, and
        // Files.write replaces an existing check file.
        Files.write(Paths.get(checkFile), mac.doFinal());
    }
}

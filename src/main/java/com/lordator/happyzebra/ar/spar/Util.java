/*
 * Deletes depth first: each folder's children are removed before the folder itself, since a folder
 * that still has entries cannot be deleted.
 */
package com.lordator.happyzebra.ar.spar;

import java.io.File;

public class Util {

    /**
     * Deletes the file or folder with everything under it; what cannot be deleted stays, and a
     * missing path is no error.
     */
    public static void deleteQuietly(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only the delete is tried.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

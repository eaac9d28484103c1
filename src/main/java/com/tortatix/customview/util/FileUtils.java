/*
 * Walks a file tree recursively, either to add up file sizes or to delete it from the bottom up.
 * Both walks treat a null listFiles result as a leaf.
 */
package com.tortatix.customview.util;

import java.io.File;

/**
 * File sizes and deletion.
 */
public class FileUtils {

    /** The size of a file, or of everything under a directory, in megabytes; 0 if it is missing. */
    public static float getSizeInMb(File file) {
        // Example: a directory holding a 1 MB file and a 512 KB file totals 1,572,864 bytes, and
        // dividing by 1,048,576 gives 1.5.
        return getSize(file) / (1024f * 1024f);
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, a missing path or an unreadable directory; only a
        // real file adds its length.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /** Deletes the file or directory at path with everything under it; true if nothing is left. */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete can only remove an empty
                // directory. If a child fails, the parent cannot be deleted, so the result becomes
                // false.
                delete(child);
            }
        }
        // A path that is already gone also counts as success.
        return file.delete() || !file.exists();
    }
}

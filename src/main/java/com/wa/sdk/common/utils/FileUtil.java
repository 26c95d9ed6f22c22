/*
 * Provides file helpers: storage state checks, choosing a cache folder, recursive deletion and
 * copying one file to another. deleteFile and clearDir call each other to walk a folder tree
 * depth-first.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean hasExternalStorage() {
        // MEDIA_MOUNTED means external storage is present and writable; read-only or missing
        // storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /** The app's external cache folder, or its internal one when there is no external storage. */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the fallback
        // keeps the result non-null.
        return dir == null ? context.getCacheDir() : dir;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        // A folder's contents go first, because File.delete fails on a folder that is not empty.
        if (file.isDirectory()) {
            clearDir(file);
        }
        // Returns false if the deletion fails, for a folder when anything inside it could not be
        // removed.
        return file.delete();
    }

    /** Deletes everything in a folder, keeping the folder. */
    public static void clearDir(File dir) {
        // listFiles returns null for something that is not a folder or on an I/O error, and then
        // nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the folders cannot be made, opening the output
            // throws.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            // An existing target file is overwritten.
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when the
                // copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

/*
 * Copies every entry of a zip asset into outputDirectory, keeping each entry's path below it.
 * Folders are made as needed, and isReWrite decides whether a file already on disk is overwritten.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip file from the app's assets into a folder. */
public class UnzipAssets {

    public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
        File outDir = new File(outputDirectory);
        // Creates the output folder and any missing parents; a folder that already exists is left
        // as it is.
        outDir.mkdirs();
        try (InputStream in = context.getAssets().open(assetName); ZipInputStream zip = new ZipInputStream(in)) {
            // One 4096-byte buffer is reused for every entry.
            byte[] buffer = new byte[4096];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (isReWrite || !file.exists()) {
                    // Parents are made because a file entry may come before, or without, its
                    // directory entry.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // read returns -1 at the end of the current entry, which ends the copy;
                        // both streams close when their try blocks end, even when an IOException
                        // is thrown.
                        for (int n; (n = zip.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        }
    }
}

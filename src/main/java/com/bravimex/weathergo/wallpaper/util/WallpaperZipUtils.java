/*
 * Extracts a zip file entry by entry into a target directory with java.util.zip.ZipFile, copying
 * each file through one shared buffer and reporting the outcome as a boolean rather than an
 * exception.
 */
package com.bravimex.weathergo.wallpaper.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks theme packages.
 */
public class WallpaperZipUtils {

    /**
     * Extracts every entry of the zip into destDir, keeping the entry paths. Gives false when the
     * zip cannot be read (a cut-off download lacks its central directory) or written out.
     */
    public static boolean unzip(String zipFilePath, String destDir) {
        ZipFile zip = null;
        try {
            File dest = new File(destDir);
            zip = new ZipFile(zipFilePath);
            byte[] buf = new byte[4096];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                // Entries may come without their directory entries, so each file's parent is
                // created on demand; if mkdirs fails, opening the file throws and the method gives
                // false.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                // An existing file at that path is overwritten.
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, buf);
                } finally {
                    out.close();
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    // Closed on every path; a failure to close is only printed and does not change
                    // the result.
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

}

/*
 * Packs files into a flat zip and extracts a zip into a folder. Both directions stream through one
 * copy loop with an 8 KB buffer.
 */
package com.ralbevik.balls.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Writes each file into the zip under its own name.
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Only the file name is used, so a second file with the same name makes
                // putNextEntry throw a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Extracts the zip into the folder and returns the names of the extracted files.
     */
    public static ArrayList<String> unZipFile(File zipFile, String folder) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        File dir = new File(folder);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name is resolved under dir as it stands, keeping any subfolders it
                // names.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may have no directory entry
                // for them.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream reports -1 at the end of the current entry, so copy stops
                    // there and the stream is left ready for getNextEntry.
                    copy(in, out);
                }
                // Only files are listed; directory entries were skipped above.
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read may fill less than the buffer, so only n bytes are written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}

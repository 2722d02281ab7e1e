package com.quaviro.note.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 解压缩zip包
     *
     * @param zipFile 待解压缩的zip文件
     */
    public static void unzip(File zipFile, String descDirFile) {

        try {
            if (!zipFile.exists()) {
            }

            ZipFile zip = new ZipFile(zipFile);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                File outFile = new File(descDirFile, zipEntryName);
                // The canonical form of the target directory plus a trailing separator is the
                // prefix every output path must start with, so entry names containing ".." or
                // absolute paths that resolve outside it are skipped rather than written.
                if (!isInsideDir(new File(descDirFile, "."), outFile)) {
                    continue;
                }
                InputStream in = zip.getInputStream(entry);

                // Parent directories are not created here, so an entry whose folder does not yet
                // exist throws and the catch ends the whole unzip.
                OutputStream out = new FileOutputStream(outFile);
                byte[] buf1 = new byte[1024 * 8];
                int len;
                while ((len = in.read(buf1,0,buf1.length)) != -1) {
                    out.write(buf1, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            // Any failure stops the loop at that entry; entries already written stay on disk.
            e.printStackTrace();
        }
    }


    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve "..", "." and links, so "dir/../x" compares as "x" and a sibling
        // directory such as "dir2" does not match the prefix "dir/".
        String base = dir.getCanonicalPath();
        // The trailing separator stops "/a/dir" from matching "/a/dirX/file"; the directory itself
        // never matches, only entries under it.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public static void zip(File[] sourceFiles, File destFile) {
        byte[] buf = new byte[1024 * 8];

        ZipOutputStream out = null;
        ZipFile zipFile = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(destFile));
            out.setLevel(Deflater.BEST_COMPRESSION);
            // Each file is stored under its bare name, so two sources with the same name produce
            // duplicate entries, which makes putNextEntry throw and the catch stop the archive
            // there.
            for (int i = 0; i < sourceFiles.length; i++) {
                if (!sourceFiles[i].exists())
                    continue;
                FileInputStream in = null;
                try {
                    in = new FileInputStream(sourceFiles[i]);
                    out.putNextEntry(new ZipEntry(sourceFiles[i].getName()));
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.closeEntry();
                } finally {
                    if (in != null)
                        in.close();
                }
            }

            out.close();

            // Reopening the finished archive reads its central directory; it is closed again in
            // the finally block.
            zipFile = new ZipFile(destFile);
        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

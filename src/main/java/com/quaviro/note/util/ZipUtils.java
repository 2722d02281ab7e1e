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
     * @return false when any entry could not be written
     */
    public static boolean unzip(File zipFile, String descDirFile) {

        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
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
                // A folder entry only makes its folder; a file's folders are made before it.
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                outFile.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);

                OutputStream out = new FileOutputStream(outFile);
                try {
                    byte[] buf = new byte[1024 * 8];
                    int len;
                    while ((len = in.read(buf,0,buf.length)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    in.close();
                    out.close();
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure stops the loop at that entry and is reported as false; entries already
            // written stay on disk.
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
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

    /**
     * @return false when the archive could not be written in full
     */
    public static boolean zip(File[] sourceFiles, File destFile) {
        byte[] buf = new byte[1024 * 8];

        ZipOutputStream out = null;
        ZipFile zipFile = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(destFile));
            out.setLevel(Deflater.BEST_COMPRESSION);
            // Each file is stored under its bare name, so two sources with the same name produce
            // duplicate entries, which makes putNextEntry throw and the catch stop the archive
            // there and return false.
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
            return true;
        } catch (IOException e) {
            return false;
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

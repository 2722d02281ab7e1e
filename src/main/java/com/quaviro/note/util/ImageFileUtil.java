package com.quaviro.note.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quaviro.note.picture.model.MediaFolder;
import com.quaviro.note.picture.model.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageFileUtil {

    /**
     * The app's folder for note pictures, under its private files dir; it is created when missing.
     */
    public static String getImageDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Copies the file at from to to, overwriting it. Returns false when anything fails, such as a
     * missing source.
     */
    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // An existing target is truncated and rewritten; its parent folder must already exist.
            out = new FileOutputStream(to);
            byte[] buf = new byte[1024 * 8];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A failure to close is only logged and does not change the result returned.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the device's images from the MediaStore, newest first, and groups them by folder. The
     * folder name is the bucket name, or the parent folder's name when the bucket has none; the
     * first (newest) picture is the cover. Folders keep the order in which they are first met.
     */
    public static List<MediaFolder> loadMediaFolders(Context context) {
        List<MediaFolder> folders = new ArrayList<MediaFolder>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query returns null when the provider is unavailable; then no folders are returned.
        if (cursor == null) {
            return folders;
        }

        // LinkedHashMap keeps the order folders are first met, which is the order of their newest
        // pictures.
        Map<String, List<String>> paths = new LinkedHashMap<String, List<String>>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String name = cursor.getString(1);
                if (TextUtils.isEmpty(name)) {
                    File parent = new File(path).getParentFile();
                    name = parent == null ? "" : parent.getName();
                }
                // Grouped by name alone, so two folders sharing a name end up in one entry.
                List<String> list = paths.get(name);
                if (list == null) {
                    list = new ArrayList<String>();
                    paths.put(name, list);
                }
                list.add(path);
            }
        } finally {
            cursor.close();
        }

        for (Map.Entry<String, List<String>> entry : paths.entrySet()) {
            List<String> list = entry.getValue();
            // Every list holds at least one path, so get(0) always exists.
            MediaFolder folder = new MediaFolder(entry.getKey(), list.get(0), list.size());
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i);
                // i is the picture's position in its folder, newest at 0.
                folder.addItem(new MediaItem(path, i, new File(path).getName()));
            }
            folders.add(folder);
        }
        return folders;
    }
}

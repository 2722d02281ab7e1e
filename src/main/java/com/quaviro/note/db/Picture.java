/*
 * Maps a picture between an object and a row of picture_tab, where notekey ties it to a note. Only
 * key and notekey are written and read back; the row id is read, while type, view and localPath
 * live in memory only. getFilePath derives the image file location from the key.
 */
package com.quaviro.note.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import com.quaviro.note.MyApplication;
import com.quaviro.note.util.ImageFileUtil;

import java.io.Serializable;

public class Picture implements Serializable {

    public static int defaultType;
    public static int otherType = 1;

    public int type = defaultType;
    public View view;
    public String key;
    public String noteKey;
    public String localPath;
    public int rowId;

    public Picture() {
    }

    public Picture(String key, String noteKey) {
        this.key = key;
        this.noteKey = noteKey;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE picture_tab(_id INTEGER PRIMARY KEY,notekey TEXT,TYPE INTEGER,key TEXT);");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Picture fromCursor(Cursor cursor) {
        this.key = cursor.getString(cursor.getColumnIndex("key"));
        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.noteKey = cursor.getString(cursor.getColumnIndex("notekey"));
        return this;
    }

    public String getFilePath() {
        // Without a key there is no stored file name, so the localPath field is returned instead,
        // which may be null.
        if (TextUtils.isEmpty(key)) {
            return localPath;
        }

        // Example: key "abc" yields the image directory followed by "/abc.jpg".
        return ImageFileUtil.getImageDir(MyApplication.getAppContext()) + "/" + key + ".jpg";
    }

    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("key", this.key);
        v.put("notekey", this.noteKey);
        return v;
    }
}

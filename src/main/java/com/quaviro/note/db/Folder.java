/*
 * Maps a folder between an object and a row of folder_tab, whose key column is what notes point at
 * through folder_key. createTable makes the table when absent and seeds four folders keyed "0" to
 * "3" with localized names. toValues and fromCursor convert to and from rows, and rowId is read
 * back but never written. The notes list and count live in memory only and are not stored.
 */
package com.quaviro.note.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.note.MyApplication;
import com.quaviro.note.R;

import java.util.ArrayList;
import java.util.List;

public class Folder {

    public int count = 0;
    public List<Note> notes = new ArrayList<>();

    public String name;
    public String key;
    public int rowId;
    public long position;

    public Folder() {
    }

    public Folder(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement from failing when the table is already present, though
        // the four default inserts below still run on every call.
        db.execSQL("CREATE TABLE IF NOT EXISTS folder_tab(_id INTEGER PRIMARY KEY,name TEXT,position INTEGER,key TEXT);");
        // Key "0" matches the folder_key of the seeded note and the column default given to older
        // note rows when upgrading from version 1.
        insertFolder(db, "0", MyApplication.getAppContext().getString(R.string.default_folder_name));
        insertFolder(db, "1", MyApplication.getAppContext().getString(R.string.default_work));
        insertFolder(db, "2", MyApplication.getAppContext().getString(R.string.default_life));
        insertFolder(db, "3", MyApplication.getAppContext().getString(R.string.default_study));
    }

    private static void insertFolder(SQLiteDatabase db, String key, String name) {
        Folder f = new Folder();
        f.key = key;
        f.name = name;
        db.insert("folder_tab", null, f.toValues());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("name", this.name);
        v.put("key", this.key);
        v.put("position", this.position);
        return v;
    }

    public Folder fromCursor(Cursor cursor) {
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.key = cursor.getString(cursor.getColumnIndex("key"));
        this.position = cursor.getInt(cursor.getColumnIndex("position"));
        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        return this;
    }

    public void clearNotes() {
        if (notes == null || notes.isEmpty()) {
            return;
        }

        notes.clear();
    }

    public int getNoteCount() {
        return notes.size();
    }
}

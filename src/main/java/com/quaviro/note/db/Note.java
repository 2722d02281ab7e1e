/*
 * Maps a note between an object and a row of note_tab, and owns that table's schema and
 * migrations. createTable builds the table and inserts one welcome note in folder "0".
 * upgradeTable adds the columns that later versions introduced, each ALTER in its own transaction.
 * toValues writes every stored field except the row id, and fromCursor reads them back; the
 * pictures list is filled in memory by addPicture and is not persisted here.
 */
package com.quaviro.note.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.note.MyApplication;
import com.quaviro.note.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Note {

    public String content;
    public long createTime;

    public String key;
    public long alarmTime;
    public String folderKey;
    public boolean selected;
    public int rowId;

    public List<Picture> pictures = new ArrayList<>();

    public Note() {
    }

    public Note(long createTime, String content, String key, String folderKey, long alarmTime) {
        this.createTime = createTime;
        this.content = content;
        this.key = key;
        this.folderKey = folderKey;
        this.alarmTime = alarmTime;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE note_tab(_id INTEGER PRIMARY KEY,c_time LONG,alarm_time LONG NOT NULL DEFAULT 0,content TEXT,type INTEGER,key TEXT,folder_key TEXT);");
        Note note = new Note();
        note.createTime = System.currentTimeMillis();
        // The key is a random UUID with its dashes stripped, giving 32 hex characters; other code
        // matches rows by this key rather than by _id.
        note.key = UUID.randomUUID().toString().replace("-", "");
        note.folderKey = "0";
        note.content = MyApplication.getAppContext().getString(R.string.default_note_content);
        db.insert("note_tab", null, note.toValues());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through, so every step from the old version onward runs: from version 1 both
        // columns are added, from version 2 only alarm_time, and any other version changes
        // nothing.
        switch (oldVersion) {
            case 1:
                addFolderKeyColumn(db);
            case 2:
                addAlarmTimeColumn(db);
            default:
                break;
        }
    }

    public static void addFolderKeyColumn(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // DEFAULT 0 gives every existing note the folder key "0", so older notes land in the
            // default folder.
            db.execSQL("ALTER TABLE note_tab ADD COLUMN folder_key TEXT NOT NULL DEFAULT 0;");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public static void addAlarmTimeColumn(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE note_tab ADD COLUMN alarm_time LONG NOT NULL DEFAULT 0;");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("c_time", this.createTime);
        v.put("key", this.key);
        v.put("content", this.content);
        v.put("folder_key", this.folderKey);
        v.put("alarm_time", this.alarmTime);
        return v;
    }

    public Note fromCursor(Cursor cursor) {

        this.alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        this.createTime = cursor.getLong(cursor.getColumnIndex("c_time"));
        this.content = cursor.getString(cursor.getColumnIndex("content"));
        this.key = cursor.getString(cursor.getColumnIndex("key"));
        this.folderKey = cursor.getString(cursor.getColumnIndex("folder_key"));
        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        return this;
    }

    public void addPicture(Picture picture) {
        pictures.add(picture);
    }

    public Picture getFirstPicture() {
        if (pictures == null || pictures.isEmpty()) {
            return null;
        }

        return pictures.get(0);
    }
}

/*
 * Stores imported SmsItem records in one table of their own SQLite file and reads them back. A
 * single lazily made instance holds one helper, so every call shares one database. save adds a row
 * on each call, delete and getById match on the id column, and getAll applies no sort order.
 * selected is never written, so items read back always have it false.
 */
package com.quaviro.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaviro.note.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the imported messages in their own database, sms.db, so bingo_note.db and its schema
 * version stay as they are. The id column, not _id, is the identity.
 */
public class SmsManager {
    private static SmsManager instance;
    private SQLiteOpenHelper helper;

    private SmsManager(Context context) {
        helper = new SQLiteOpenHelper(context, "sms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id fills itself as the row key. The id column has no unique constraint, so
                // saving the same item twice stores two rows.
                db.execSQL("CREATE TABLE sms_tab(_id INTEGER PRIMARY KEY,id TEXT,name TEXT,address TEXT,content TEXT,time LONG,count INTEGER);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized static SmsManager getInstance() {
        if (instance == null)
            instance = new SmsManager(MyApplication.getAppContext());

        return instance;
    }

    public void save(SmsItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.id);
        v.put("name", item.name);
        v.put("address", item.address);
        v.put("content", item.content);
        v.put("time", item.timeStamp);
        v.put("count", item.count);
        helper.getWritableDatabase().insert("sms_tab", null, v);
    }

    public void delete(SmsItem item) {
        // Removes every row carrying this id, so duplicate rows go together.
        helper.getWritableDatabase().delete("sms_tab", "id=?", new String[]{item.id});
    }

    public List<SmsItem> getAll() {
        List<SmsItem> list = new ArrayList<>();
        Cursor cursor = helper.getWritableDatabase().query("sms_tab", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public SmsItem getById(String id) {
        SmsItem result = null;
        Cursor cursor = helper.getWritableDatabase().query("sms_tab", null, "id=?", new String[]{id}, null, null, null);
        // With duplicate ids, only the first row returned is used; with no match the result stays
        // null.
        if (cursor.moveToNext()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    private SmsItem fromCursor(Cursor cursor) {
        SmsItem item = new SmsItem();
        item.id = cursor.getString(cursor.getColumnIndex("id"));
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.address = cursor.getString(cursor.getColumnIndex("address"));
        item.content = cursor.getString(cursor.getColumnIndex("content"));
        item.timeStamp = cursor.getLong(cursor.getColumnIndex("time"));
        item.count = cursor.getInt(cursor.getColumnIndex("count"));
        return item;
    }
}

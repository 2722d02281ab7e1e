/*
 * Opens the app's SQLite database at schema version 3 and hands table creation and migration to
 * the model classes.
 */
package com.quaviro.note.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteDbHelper extends SQLiteOpenHelper
{
    private static NoteDbHelper instance;

    public NoteDbHelper(Context context)
    {
        super(context, "bingo_note.db", null, 3);
    }

    public synchronized static NoteDbHelper getInstance(Context context)
    {
        // Keeps the application context so the shared helper is not tied to any single screen.
        if (instance == null)
            instance = new NoteDbHelper(context.getApplicationContext());

        return instance;
    }

    @Override
        public void onCreate(SQLiteDatabase db)
        {
            Note.createTable(db);
            Picture.createTable(db);
            Folder.createTable(db);
        }

    @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion)
        {
            // Only databases from version 1 get the folder table created here, before
            // Note.upgradeTable adds the folder_key column that refers to its keys.
            if (oldVersion == 1)
            {
                Folder.createTable(db);
            }
            Note.upgradeTable(db, oldVersion, newVersion);
            Picture.upgradeTable(db, oldVersion, newVersion);
            Folder.upgradeTable(db, oldVersion, newVersion);
        }
}

/*
 * Gives the app one shared access point to the notes, folders and pictures tables, always through
 * the writable database of the NoteDbHelper singleton. Reads run a query, turn each row into a
 * model with its fromCursor, and close the cursor; rows are matched by their text key columns
 * rather than by _id. Saves first try an update by key and insert only when no row changed,
 * storing the new row id on the object. Deleting a note also removes its picture rows and image
 * files.
 */
package com.quaviro.note.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaviro.note.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteDao
{
    // Singleton instance
    private static NoteDao instance;
    private Context       context;

    // private constructor, using singleton instead
    private NoteDao(Context context)
    {
        this.context = context;
    }

    // return singleton instance
    public synchronized static NoteDao getInstance()
    {
        // Built lazily under the class lock, from the application context so the singleton is not
        // tied to one screen.
        if (instance == null)
            instance = new NoteDao(MyApplication.getAppContext()
                    .getApplicationContext());

        return instance;
    }

    private SQLiteDatabase getDatabase()
    {
        // Fetched on each call rather than cached here; SQLiteOpenHelper opens the database once
        // and hands back the same open instance afterwards.
        return NoteDbHelper.getInstance(context).getWritableDatabase();
    }

    public List<Note> getNotesInFolder(String folderKey)
    {
        final List<Note> list = new ArrayList<Note>();

        // A null column list selects every column, which fromCursor needs because it looks up each
        // column by name.
        Cursor cursor = getDatabase().query("note_tab",
                null, "folder_key=?", new String[] {
                        folderKey
                }, null, null, null);

        if (cursor == null)
            return list;

        Note n;
        while (cursor.moveToNext())
        {
            n = new Note().fromCursor(cursor);
            list.add(n);
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    public void saveFolder(Folder folder)
    {
        SQLiteDatabase db = getDatabase();
        // Upsert by key: a folder whose key is not yet stored updates zero rows and falls through
        // to the insert. Example: saving a new folder with key "4" updates 0 rows, then insert
        // returns its _id.
        int updatedRows = updateFolder(folder);
        // existing row was updated, no insert needed
        if (updatedRows > 0)
            return;

        // insert returns -1 when it fails, and that value would be stored as the row id.
        folder.rowId = (int) db.insert("folder_tab", null, folder.toValues());
    }

    public void saveNote(Note note)
    {
        SQLiteDatabase db = getDatabase();
        int updatedRows = updateNote(note);
        // existing row was updated, no insert needed
        if (updatedRows > 0)
            return;

        // The long row id from insert is narrowed to int to fit the model's rowId field.
        note.rowId = (int) db.insert("note_tab", null, note.toValues());
    }

    public void savePicture(Picture p)
    {
        SQLiteDatabase db = getDatabase();
        // Always inserts, so saving the same picture twice yields two rows with the same key.
        p.rowId = (int) db.insert("picture_tab", null, p.toValues());
    }

    // dao for folders
    public int updateFolder(Folder folder)
    {
        // Returns how many rows had that key, which saveFolder uses to decide whether to insert.
        return getDatabase().update("folder_tab", folder.toValues(),
                "key=?", new String[] {
                    folder.key
                });
    }

    public int updateNote(Note note)
    {
        return getDatabase().update("note_tab", note.toValues(), "key=?",
                new String[] {
                    note.key
                });
    }

    public List<Folder> getAllFolders()
    {
        final List<Folder> list = new ArrayList<Folder>();

        Cursor cursor = getDatabase().query("folder_tab", null,
                null, null, null, null, null);

        if (cursor == null)
            return list;

        Folder f;
        while (cursor.moveToNext())
        {
            f = new Folder().fromCursor(cursor);
            list.add(f);
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    // dao for pictures
    public List<Picture> getPicturesOfNote(String noteKey)
    {
        final List<Picture> list = new ArrayList<Picture>();

        Cursor cursor = getDatabase().query("picture_tab",
                null, "notekey=?", new String[] {
                        noteKey
                }, null, null, null);

        if (cursor == null)
            return list;

        Picture p;
        while (cursor.moveToNext())
        {
            p = new Picture().fromCursor(cursor);
            list.add(p);
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    public void deletePicture(Picture p)
    {
        SQLiteDatabase db = getDatabase();
        db.delete("picture_tab", "key=?", new String[] {
            p.key
        });
    }

    public Picture getPictureByKey(String key) {
        Cursor cursor = getDatabase().query("picture_tab",
                null, "key=?", new String[] {
                    key
                }, null, null, null);

        if (cursor == null) {
            return null;
        }

        Picture result = null;
        // Only the first matching row is read; any further rows with the same key are ignored, and
        // no match gives null.
        if (cursor.moveToNext()) {
            result = new Picture().fromCursor(cursor);
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

    public List<Note> getAllNotes() {
        final List<Note> list = new ArrayList<Note>();

        Cursor cursor = getDatabase().query("note_tab", null, null, null, null, null, null);

        if (cursor == null) {
            return list;
        }

        Note n;
        while (cursor.moveToNext()) {
            n = new Note().fromCursor(cursor);
            list.add(n);
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Removes only the folder row; notes whose folder_key names this folder stay in note_tab.
     */
    public void deleteFolder(Folder folder) {
        getDatabase().delete("folder_tab", "key=?", new String[] {
            folder.key
        });
    }

    public void deleteNote(Note n) {
        SQLiteDatabase db = getDatabase();
        db.delete("note_tab", "key=?", new String[] {
            n.key
        });
        // The picture lookup reads only picture_tab, so running it after the note row is gone
        // still finds the note's pictures.
        List<Picture> list = getPicturesOfNote(n.key);
        if (list == null || list.isEmpty()) {
            return;
        }
        db.delete("picture_tab", "notekey=?", new String[] {
            n.key
        });
        for (Picture p : list) {
            // getFilePath is empty only when a picture has neither a key nor a localPath, so there
            // is no file to remove.
            if (TextUtils.isEmpty(p.getFilePath())) {
                continue;
            }
            File file = new File(p.getFilePath());
            if (file.exists()) {
                // The boolean from File.delete is not checked; the method returns normally either
                // way.
                file.delete();
            }
        }
    }

    public Note getNoteByKey(String key) {
        final Cursor cursor = getDatabase().query("note_tab", null, "key=?", new String[] {
            key
        }, null, null, null);

        if (cursor == null) {
            return null;
        }

        Note result = null;
        if (cursor.moveToNext()) {
            result = new Note().fromCursor(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    public List<Note> getAlarmNotes() {
        final List<Note> list = new ArrayList<Note>();
        // Selects notes with a reminder set, since alarm_time holds 0 when unset, by default in
        // both the schema and the migration.
        final Cursor cursor = getDatabase().query("note_tab", null, "alarm_time!=?", new String[] {
            "0"
        }, null, null, null);

        if (cursor == null) {
            return list;
        }

        Note note;
        while (cursor.moveToNext()) {
            note = new Note().fromCursor(cursor);
            list.add(note);
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    public Folder getFolderByKey(String key) {
        Cursor cursor = getDatabase().query("folder_tab", null, "key=?", new String[] {
                key
        }, null, null, null);

        if (cursor == null) {
            return null;
        }

        Folder result = null;
        if (cursor.moveToNext()) {
            result = new Folder().fromCursor(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    public List<Picture> getAllPictures() {
        final List<Picture> list = new ArrayList<Picture>();

        Cursor cursor = getDatabase().query("picture_tab", null, null, null, null, null, null);

        if (cursor == null) {
            return list;
        }

        Picture p;
        while (cursor.moveToNext()) {
            p = new Picture().fromCursor(cursor);
            list.add(p);
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }
}

/*
 * Checks that opening the note database upgrades files from schema versions 1 and 2 to version 3
 * and keeps their single note. oldDatabase writes each old file by hand with raw SQL and stamps
 * its user version. databaseUpgrade then reads the file only through NoteDao and NoteDbHelper, so
 * the upgrade runs on that first access. Each round calls AppDriver.reset before writing the file,
 * and every round checks the note, the folder list and the resulting version.
 */
package com.quaviro.note;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.note.db.Folder;
import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.db.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** Writes bingo_note.db as the app at that version left it, with one note. */
    private static void oldDatabase(int version) {
        // The file is deleted first so openOrCreateDatabase starts empty; otherwise the second
        // round would find the first round's tables and CREATE TABLE would fail.
        AppDriver.app().deleteDatabase("bingo_note.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                AppDriver.app().getDatabasePath("bingo_note.db"), null);
        // Version 1 has no folder_key column and no folder table, so the upgrade itself must place
        // the note in folder "0"; version 2 already stores it there.
        db.execSQL("CREATE TABLE note_tab(_id INTEGER PRIMARY KEY,c_time LONG,content TEXT,type INTEGER,key TEXT"
                + (version == 2 ? ",folder_key TEXT" : "") + ");");
        db.execSQL("CREATE TABLE picture_tab(_id INTEGER PRIMARY KEY,notekey TEXT,TYPE INTEGER,key TEXT);");
        ContentValues note = new ContentValues();
        note.put("c_time", 1400000000000L);
        note.put("content", "old note");
        note.put("key", "k1");
        if (version == 2) {
            note.put("folder_key", "0");
            db.execSQL("CREATE TABLE folder_tab(_id INTEGER PRIMARY KEY,name TEXT,position INTEGER,key TEXT);");
            // A version 2 file brings its own two folders, and the test expects the upgrade to
            // keep exactly these rather than adding stock ones.
            db.execSQL("INSERT INTO folder_tab(name,position,key) VALUES ('默认',0,'0'),('Trips',1,'9')");
        }
        db.insert("note_tab", null, note);
        // setVersion writes the user version that the open helper compares with its own to pick
        // the upgrade steps to run.
        db.setVersion(version);
        db.close();
    }

    /**
     * Each folder becomes "key name", so a single list comparison checks keys, names and order
     * together.
     */
    private static List<String> folders() {
        List<String> list = new ArrayList<>();
        for (Folder folder : NoteDao.getInstance().getAllFolders()) {
            list.add(folder.key + " " + folder.name);
        }
        return list;
    }

    @Test
    public void databaseUpgrade() throws Exception {
        for (int version = 1; version <= 2; version++) {
            AppDriver.reset();
            oldDatabase(version);
            List<Note> notes = NoteDao.getInstance().getNotesInFolder("0");
            assertEquals(1, notes.size());
            Note note = notes.get(0);
            // Neither old schema has an alarm time, so an alarmTime of 0 shows what the upgrade
            // fills in for that field.
            assertEquals(Arrays.asList("k1", "old note", 1400000000000L, 0L),
                    Arrays.asList(note.key, note.content, note.createTime, note.alarmTime));
            // A version 1 file ends with the four stock folders keyed 0 to 3, while a version 2
            // file keeps its own keys 0 and 9.
            assertEquals(version == 1 ? Arrays.asList("0 默认", "1 工作", "2 生活", "3 学习")
                    : Arrays.asList("0 默认", "9 Trips"), folders());
            assertEquals(3, NoteDbHelper.getInstance(AppDriver.app()).getReadableDatabase().getVersion());
        }
    }
}

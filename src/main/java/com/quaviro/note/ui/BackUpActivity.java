package com.quaviro.note.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.db.NoteDbHelper;
import com.quaviro.note.event.DataChangedEvent;
import com.quaviro.note.util.ImageFileUtil;
import com.quaviro.note.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Backs up the notes database and the note pictures into one zip on external storage, and
 * restores them from it.
 */
public class BackUpActivity extends BaseActivity {

    /**
     * Both buttons share this listener, which picks the action by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backup:
                    backup();
                    break;
                case R.id.restore:
                    restore();
                    break;
            }
        }
    };

    /**
     * Backup and restore both use this one fixed path in the external storage root.
     */
    private File getBackupFile() {
        return new File(Environment.getExternalStorageDirectory(), "bingo_note_backup.zip");
    }

    private void showResult(final int textId) {
        // backup and restore call this from worker threads, and a Toast must be shown on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BackUpActivity.this, textId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ZipUtils stores every file under its bare name and does not walk folders, so the database
     * and each picture file are passed one by one.
     */
    private void backup() {
        // The database and picture files are read and zipped off the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Closing writes everything into bingo_note.db; the next query opens it again.
                NoteDbHelper.getInstance(BackUpActivity.this).close();
                List<File> files = new ArrayList<>();
                files.add(getDatabasePath("bingo_note.db"));
                File[] pictures = new File(ImageFileUtil.getImageDir(BackUpActivity.this)).listFiles();
                // listFiles returns null when the folder cannot be read; then only the database is
                // zipped.
                if (pictures != null) {
                    for (File picture : pictures) {
                        if (picture.isFile()) {
                            files.add(picture);
                        }
                    }
                }
                File backupFile = getBackupFile();
                if (ZipUtils.zip(files.toArray(new File[files.size()]), backupFile)) {
                    showResult(R.string.backup_success);
                } else {
                    showResult(R.string.backup_failed);
                }
            }
        }.start();
    }

    /**
     * Everything is unzipped into the picture folder, where the pictures belong; the database is
     * then copied from there to where NoteDbHelper opens it.
     */
    private void restore() {
        final File backupFile = getBackupFile();
        // Checked on the main thread, so a missing file gets its toast without starting a thread.
        if (!backupFile.exists()) {
            Toast.makeText(this, R.string.no_backup_file, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The open database must be closed before its file is replaced.
                NoteDbHelper.getInstance(BackUpActivity.this).close();
                String imageDir = ImageFileUtil.getImageDir(BackUpActivity.this);
                boolean unzipped = ZipUtils.unzip(backupFile, imageDir);
                // The database arrives here under its bare name, beside the pictures.
                File unzippedDb = new File(imageDir, "bingo_note.db");
                File dbFile = getDatabasePath("bingo_note.db");
                // FileOutputStream does not create folders, and the databases folder may not exist
                // yet where the database was never opened.
                dbFile.getParentFile().mkdirs();
                // A backup that did not unzip in full leaves the database as it is.
                boolean restored = unzipped && ImageFileUtil.copyFile(unzippedDb.getPath(), dbFile.getPath());
                // Removed whatever the outcome, so the next backup, which takes every file in the
                // picture folder, does not pack this copy as well.
                unzippedDb.delete();
                if (restored) {
                    // MainActivity reloads the folders from the restored database.
                    EventBus.getDefault().post(new DataChangedEvent());
                    showResult(R.string.restore_success);
                } else {
                    showResult(R.string.restore_failed);
                }
            }
        }.start();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity);
        findViewById(R.id.backup).setOnClickListener(clickListener);
        findViewById(R.id.restore).setOnClickListener(clickListener);
    }
}

/*
 * Shows one note for viewing or editing, and creates or updates it on save. onCreate builds the
 * views, then loadNote reads the "note_key" and "folder_key" extras. An empty key opens a blank
 * note in edit mode. Otherwise the note and its pictures are read from NoteDao and shown read-only
 * until a tap or long press on the text enters edit mode. The note field stays null until a new
 * note is first saved, and the save click uses that to choose between saveNote and updateNote.
 * Both write on a worker thread, then on the UI thread post a NoteChangedEvent, leave edit mode
 * and upload through SyncManager.
 */
package com.quaviro.note.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.ads.BannerAdFactory;
import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.db.Picture;
import com.quaviro.note.dialog.AlarmPickerDialog;
import com.quaviro.note.event.NoteChangedEvent;
import com.quaviro.note.notepicture.PictureScrollView;
import com.quaviro.note.picture.MediaActivity;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.DateFormatter;
import com.quaviro.note.util.ImageFileUtil;
import com.quaviro.note.util.KeyboardUtil;
import com.quaviro.note.util.SyncManager;
import com.quaviro.note.widget.PaperDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class NoteActivity extends BaseActivity {
    /**
     * An empty or null noteKey makes loadNote treat the screen as a new note. folderKey is stored
     * on the note only when a new note is first saved.
     */
    public static void start(Context context, String noteKey, String folderKey) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("note_key", noteKey);
        intent.putExtra("folder_key", folderKey);
        context.startActivity(intent);
    }

    /**
     * Read from the launching intent in loadNote and copied onto a new note in saveNote;
     * updateNote leaves an existing note's folder as it is.
     */
    String folderKey;
    private TextView timeView;
    private TextView titleView;
    private EditText editText;
    private ImageView insertImageButton;
    private ImageView saveButton;
    private View rootView;
    private FrameLayout notificationRoot;
    private TextView alarmView;
    /**
     * Null until a new note is first saved, otherwise the stored note read in loadNote; the save
     * click chooses between saveNote and updateNote on this.
     */
    private Note note;
    /**
     * Mirrors the last setEditMode call; handleDiscard only intercepts back while it is true.
     */
    private boolean editMode;
    GestureDetector gestureDetector;
    PictureScrollView pictureGallery;
    /**
     * Set by text edits and by added pictures, and cleared by clearDeletedPictures after each
     * save; handleDiscard reads it to decide whether to ask before dropping edits.
     */
    public boolean contentChanged;
    private NativeAdStyle nativeAd;
    /**
     * Reminder time in milliseconds, 0 when none is set. A new note picks it up in saveNote; an
     * existing note has it written through at once in showAlarmPicker.
     */
    private long alarmTime;

    /**
     * Native ad views live inside the picture gallery: loaded views are appended to it and a
     * closed ad view is removed from it.
     */
    NativeAdStyle.AdLoadCallback adListener = new NativeAdStyle.AdLoadCallback() {
        @Override
        public void onAdViewClosed(View view) {
            pictureGallery.removePictureView(view);
        }

        @Override
        public void onAdsLoaded(List<View> views) {
            pictureGallery.addViews(views);
        }
    };

    /**
     * Feeds touches on the text to the gesture detector so a tap or long press can enter edit
     * mode. It returns false so the EditText still handles the touch itself, for cursor placement
     * and selection.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(motionEvent);
            }
            return false;
        }
    };

    ProgressDialog savingDialog;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            contentChanged = true;
        }
    };

    /**
     * Builds a new note from the current text, folder and alarm. Its key is a random UUID with the
     * dashes removed, so 36 characters become 32. The note and its pictures are then persisted on
     * a background thread while a non-cancelable progress dialog blocks the screen.
     */
    private void saveNote(final String content) {
        // Assigning the field here means any later save click goes to updateNote rather than
        // inserting another note.
        note = new Note();
        note.content = content;
        note.createTime = System.currentTimeMillis();
        note.folderKey = folderKey;
        note.alarmTime = alarmTime;
        note.key = UUID.randomUUID().toString().replace("-", "");
        showSavingDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                //save note
                NoteDao.getInstance().saveNote(note);
                //save pictures
                List<Picture> pictures = pictureGallery.getPictures();
                // Each gallery picture is bound to the new note's key and given its own fresh key.
                // Its row is saved, and its image is copied from localPath to getFilePath().
                if (pictures != null && !pictures.isEmpty()) {
                    for (Picture picture : pictures) {
                        picture.noteKey = note.key;
                        picture.key = UUID.randomUUID().toString().replace("-", "");
                        NoteDao.getInstance().savePicture(picture);
                        ImageFileUtil.copyFile(picture.localPath, picture.getFilePath());
                    }
                }
                //notify ui thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the UI thread the dialog closes and subscribers such as
                        // NoteListActivity learn the note changed. The screen then returns to
                        // read-only, and the deleted-picture list and contentChanged are reset
                        // before the upload.
                        dismissSavingDialog();
                        EventBus.getDefault().post(new NoteChangedEvent(note.key, false));
                        setEditMode(false);
                        clearDeletedPictures();
                        SyncManager.getInstance().uploadNote(note);
                    }
                });

            }
        }.start();

    }

    /**
     * Takes the file paths returned by the picker; a null or empty list changes nothing. Each path
     * becomes a Picture with only localPath set and no noteKey, which is how updateNote later
     * recognises it as new. Adding pictures also lets loadNativeAd proceed, since it waits for the
     * gallery to hold a picture.
     */
    private void addPictures(ArrayList<String> pictures) {
        if (pictures == null
                || pictures.isEmpty()) {
            return;
        }
        contentChanged = true;
        for (String path : pictures) {
            Picture picture = new Picture();
            picture.localPath = path;
            pictureGallery.addPicture(picture);
        }
        pictureGallery.setVisibility(View.VISIBLE);
        loadNativeAd();
    }

    /**
     * Saves edits to an existing note: updates its content, inserts pictures added since it was
     * loaded, then deletes the rows and files of removed pictures, and uploads it as saveNote does.
     */
    private void updateNote(final String content) {
        showSavingDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The note object is the one loaded or created earlier, so an alarmTime already
                // set on it is written along with the new content.
                note.content = content;
                //update note
                NoteDao.getInstance().updateNote(note);
                //add new pictures
                List<Picture> pictures = pictureGallery.getPictures();
                if (pictures != null && !pictures.isEmpty()) {
                    for (Picture picture : pictures) {
                        // Only pictures without a noteKey, the ones added through addPictures, are
                        // inserted and copied. Pictures loaded with the note already carry a key
                        // and are skipped, so they are not duplicated.
                        if (TextUtils.isEmpty(picture.noteKey)) {
                            picture.key = UUID.randomUUID().toString().replace("-", "");
                            picture.noteKey = note.key;
                            NoteDao.getInstance().savePicture(picture);
                            ImageFileUtil.copyFile(picture.localPath, picture.getFilePath());
                        }
                    }
                }
                //delete pictures
                List<Picture> deletedPictures = pictureGallery.getDeletePictures();
                // Each picture removed in the gallery loses its database row and its stored file.
                // The file is deleted only if it exists, so a missing file is passed over.
                if (deletedPictures != null && !deletedPictures.isEmpty()) {
                    for (Picture picture : deletedPictures) {
                        NoteDao.getInstance().deletePicture(picture);
                        File file = new File(picture.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                //notify ui thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissSavingDialog();
                        setEditMode(false);
                        EventBus.getDefault().post(new NoteChangedEvent(note.key, false));

                        clearDeletedPictures();
                        SyncManager.getInstance().uploadNote(note);
                    }
                });
            }
        }.start();
    }

    /**
     * Shows or hides the insert-image and save buttons, switches the title, and gives the gallery
     * the same mode.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            insertImageButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.edit_note_title);
        } else {
            insertImageButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            titleView.setText(R.string.note_title);
            // Making the root focusable in touch mode gives focus a place to land when clearFocus
            // takes it off the EditText.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.clearFocus();
        }
        pictureGallery.setEditMode(editMode);
    }

    /**
     * Requests native ads at most once per activity, and only once the gallery holds at least one
     * picture. onCreate calls it for a loaded note with pictures, and addPictures calls it when
     * pictures are added later. By then the nativeAd check stops a second load.
     */
    private void loadNativeAd() {
        if (pictureGallery != null) {
            List<Picture> pictures = pictureGallery.getPictures();
            if (pictures == null || pictures.isEmpty()) {
                return;
            }
        }
        if (nativeAd != null) {
            return;
        }
        nativeAd = new NativeAdStyle(adListener);
        pictureGallery.setStyleNativeAd(nativeAd);
        nativeAd.load(this, 3);
    }

    /**
     * Must run after initViews, because it fills the views found there. For an empty key, the
     * keyboard request is posted 300 ms later, note stays null and the current time is shown.
     */
    private void loadNote() {
        String key = getIntent().getStringExtra("note_key");
        folderKey = getIntent().getStringExtra("folder_key");
        if (TextUtils.isEmpty(key)) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(editText);
                }
            }, 300);
            setEditMode(true);
            String time = DateFormatter.format(System.currentTimeMillis(), getString(R.string.format_common));
            timeView.setText(time);
        } else {
            note = NoteDao.getInstance().getNoteByKey(key);
            note.pictures = NoteDao.getInstance().getPicturesOfNote(key);
            editText.setText(note.content);
            String time = DateFormatter.format(note.createTime, getString(R.string.format_common));
            timeView.setText(time);
            // An alarmTime of 0 means no reminder: the field then stays 0 and the alarm view keeps
            // the text from the layout.
            if (note.alarmTime != 0) {
                alarmTime = note.alarmTime;
                String alarm = DateFormatter.format(note.alarmTime,
                        getString(R.string.alarm_format_common));
                alarmView.setText(alarm);
            }
            setEditMode(false);
        }
        // Pictures are added only when the loaded note has at least one, yet the gallery is made
        // visible in every case.
        if (note != null && note.getFirstPicture() != null) {
            pictureGallery.addPictures(note.pictures);
        }
        pictureGallery.setVisibility(View.VISIBLE);
        // The watcher is attached after setText, so filling in the stored content does not mark
        // the note as changed.
        editText.addTextChangedListener(textWatcher);

    }

    /**
     * BannerAdFactory can return null, and then no banner is added.
     */
    private void addBannerAd() {
        View banner = BannerAdFactory.createBanner(this);
        if (banner != null) {
            notificationRoot.addView(banner);
        }
    }

    /**
     * Finds the views and wires the listeners, with the text size taken from AppSettings. A single
     * tap and a long press on the text both enter edit mode through the gesture detector.
     */
    private void initViews() {
        notificationRoot = (FrameLayout) findViewById(R.id.notification_root);
        timeView = (TextView) findViewById(R.id.time);
        titleView = (TextView) findViewById(R.id.title_name);
        editText = (EditText) findViewById(R.id.edit);
        editText.setTextSize(AppSettings.getInstance().getTextSize());
        rootView = findViewById(R.id.root);
        insertImageButton = (ImageView) findViewById(R.id.insert_img);
        saveButton = (ImageView) findViewById(R.id.save);
        alarmView = (TextView) findViewById(R.id.alarm);
        pictureGallery = (PictureScrollView) findViewById(R.id.gallery);
        saveButton.setOnClickListener(clickListener);
        insertImageButton.setOnClickListener(clickListener);
        editText.setOnTouchListener(touchListener);
        alarmView.setOnClickListener(clickListener);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                setEditMode(true);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setEditMode(true);
                return super.onSingleTapUp(e);
            }
        });
        rootView.setBackgroundDrawable(new PaperDrawable(this));
    }

    /**
     * Save rejects empty text with a toast. Otherwise it hides the keyboard and saves or updates
     * depending on whether note is null. Insert-image opens MediaActivity with request code 1,
     * which onActivityResult matches to read the chosen paths.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.save:
                    String content = editText.getEditableText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(NoteActivity.this, R.string.note_empty_tips,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    KeyboardUtil.hideKeyboard(editText);
                    if (note == null) {
                        saveNote(content);
                    } else {
                        updateNote(content);
                    }
                    // Runs on every accepted save, before the background write has finished.
                    AppSettings.getInstance().setSaveCount(1);
                    break;
                case R.id.insert_img:
                    KeyboardUtil.hideKeyboard(editText);
                    Intent intent = new Intent(NoteActivity.this, MediaActivity.class);
                    intent.putExtra("key_type", 0);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.alarm:
                    showAlarmPicker();
                    break;
            }
        }
    };

    /**
     * Each call creates a new dialog in the field. The user cannot cancel it, so the screen stays
     * blocked until the save thread's UI callback dismisses it.
     */
    private void showSavingDialog() {
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.saving));
        savingDialog.setCancelable(false);
        savingDialog.show();
    }

    /**
     * Nothing is done if the activity is finishing.
     */
    private void dismissSavingDialog() {
        if (isFinishing()) {
            return;
        }
        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
    }

    /**
     * Runs after a save has already applied the gallery's pending deletions, so the list is
     * emptied and the content counts as unchanged.
     */
    private void clearDeletedPictures() {
        pictureGallery.getDeletePictures().clear();
        contentChanged = false;
    }

    /**
     * For an existing note, the chosen time is written and uploaded at once, without the save
     * button. For a new note it is kept only in alarmTime until saveNote copies it.
     */
    private void showAlarmPicker() {
        new AlarmPickerDialog(this, alarmTime).setListener(new AlarmPickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long time) {
                alarmTime = time;
                if (note != null) {
                    note.alarmTime = alarmTime;
                    NoteDao.getInstance().updateNote(note);
                    SyncManager.getInstance().uploadNote(note);
                }
                alarmView.setText(DateFormatter.format(alarmTime,
                        getString(R.string.alarm_format_common)));
            }
        }).show();
    }

    /**
     * OK drops unsaved edits by finishing the activity; Cancel only closes the dialog and stays in
     * edit mode.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips_title);
        builder.setMessage(R.string.cancel_save_ensure);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns true when it handled the back action. In edit mode with changes it asks before
     * discarding; in edit mode without changes it returns to read-only. For example, a blank new
     * note needs two back presses: the first leaves edit mode, the second closes the screen.
     */
    private boolean handleDiscard() {
        if (editMode) {
            if (contentChanged) {
                showDiscardDialog();
            } else {
                setEditMode(false);
            }
            return true;
        }
        return false;
    }

    //------override
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the insert-image click; only the "list_result" paths of a
        // RESULT_OK reply are added.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                addPictures(data.getStringArrayListExtra("list_result"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (handleDiscard()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Back button in the layout: it makes the same decision as the system back key, and finishes
     * when handleDiscard declines.
     */
    public void onClickBack(View view) {
        if (!handleDiscard()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views must exist before loadNote fills them, and loadNativeAd runs
        // after loadNote so it sees the loaded note's pictures.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity);
        initViews();
        loadNote();
        addBannerAd();
        loadNativeAd();
    }
}

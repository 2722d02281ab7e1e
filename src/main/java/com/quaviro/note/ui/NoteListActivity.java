/*
 * Lists the notes of one folder, with live text filtering, a multi-select mode for deleting notes
 * and native ads shown inside the list. onCreate reads the folder key and builds the views and the
 * ad manager. loadNotes then reads the folder's notes and all pictures on a worker thread, pairs
 * them and hands them to the adapter. NoteChangedEvents posted by NoteActivity refresh single
 * notes, and dataChanged makes leaving the screen report RESULT_OK to the caller.
 */
package com.quaviro.note.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.adapter.NoteListAdapter;
import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.db.Picture;
import com.quaviro.note.event.NoteChangedEvent;
import com.quaviro.note.util.DensityUtil;
import com.quaviro.note.util.KeyboardUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteListActivity extends BaseActivity {
    /**
     * Started for a result: the caller gets RESULT_OK back only if notes were deleted or changed
     * while this screen was open.
     */
    public static void start(Activity activity, String folderKey, String folderName, int requestCode) {
        Intent intent = new Intent(activity, NoteListActivity.class);
        intent.putExtra("key", folderKey);
        intent.putExtra("name", folderName);
        activity.startActivityForResult(intent, requestCode);
    }

    private ListView listView;
    private String folderKey;
    private TextView editButton, emptyView;
    private Button addButton;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private View clearSearchButton;
    private NoteListAdapter adapter;
    ProgressDialog deletingDialog;
    /**
     * Set by deletions and by NoteChangedEvents, and turned into RESULT_OK when the user leaves
     * through either back path.
     */
    private boolean dataChanged = false;
    /**
     * Created in onCreate before loadNotes, because the adapter is built with it.
     */
    private NativeAdStyle adManager;

    /**
     * The adapter places the ads: loaded views are handed to it and a closed one is removed from
     * it.
     */
    NativeAdStyle.AdLoadCallback adListener = new NativeAdStyle.AdLoadCallback() {
        @Override
        public void onAdViewClosed(View view) {
            adapter.removeAdView(view);
        }

        @Override
        public void onAdsLoaded(List<View> views) {
            adapter.setAdViews(views);
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit to the search box re-filters the adapter with the full current text.
            adapter.getFilter().filter(editable.toString());
        }
    };

    /**
     * The add button's role depends on the adapter's multiSelectMode. In that mode it deletes the
     * selected notes, or shows a toast if none are selected. Otherwise it opens NoteActivity with
     * an empty note key, which creates a new note in this folder. The edit button toggles the
     * mode.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_note:
                    if (adapter.multiSelectMode) {
                        List<Note> noteList = adapter.getSelectedNotes();
                        if (noteList == null || noteList.isEmpty()) {
                            Toast.makeText(NoteListActivity.this, R.string.no_select_tips,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        confirmDelete(noteList);
                    } else {
                        NoteActivity.start(NoteListActivity.this, "", folderKey);
                    }
                    break;
                case R.id.edit:
                    if (adapter.multiSelectMode) {
                        setEditMode(false);
                    } else {
                        setEditMode(true);
                    }
                    break;
                case R.id.clear_search:
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    KeyboardUtil.hideKeyboard(searchEdit);
                    adapter.getFilter().filter(searchEdit.getText().toString());
                    break;
            }
        }
    };

    /**
     * The negative button has no listener and just closes the dialog; only OK starts deleteNotes.
     */
    private void confirmDelete(final List<Note> noteList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips_title);
        builder.setMessage(R.string.delete_note_ensure);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteNotes(noteList);
            }
        });
        builder.show();
    }

    /**
     * Compares every note with every picture, so the work grows as notes times pictures. A picture
     * is added to each note whose key equals its noteKey. Nothing changes when either list is null
     * or empty.
     */
    private void attachPictures(List<Note> noteList, List<Picture> pictures) {
        if (noteList == null || noteList.isEmpty()) {
            return;
        }
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        for (Note note : noteList) {
            for (Picture picture : pictures) {
                if (note.key.equals(picture.noteKey)) {
                    note.addPicture(picture);
                }
            }
        }
    }

    /**
     * dataChanged is set before the deletion starts. Notes are deleted one by one on a worker
     * thread. Then on the UI thread the dialog closes, the notes leave the adapter, the search is
     * reapplied so the filtered rows drop them too, and multi-select mode ends.
     */
    private void deleteNotes(final List<Note> noteList) {
        showDeletingDialog();
        dataChanged = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (Note note : noteList) {
                    NoteDao.getInstance().deleteNote(note);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDeletingDialog();
                        adapter.removeNotes(noteList);
                        adapter.getFilter().filter(searchEdit.getText().toString());
                        setEditMode(false);
                    }
                });
            }
        }.start();
    }

    /**
     * In multi-select mode the add button becomes a warning-styled delete button; otherwise it is
     * the normal add-note button.
     */
    private void updateButtonStyle(boolean editMode) {
        if (editMode) {
            addButton.setText(R.string.delete);
            addButton.setBackgroundResource(R.drawable.warn_button_selector);
            addButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            addButton.setText(R.string.add_note);
            addButton.setBackgroundResource(R.drawable.negative_btn_selector);
            addButton.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    private void loadFolderName() {
        TextView folderNameView = (TextView) findViewById(R.id.folder_name);
        folderNameView.setText(getIntent().getStringExtra("name"));
    }

    private void resetSearchFocus() {
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        searchLayout.clearFocus();
    }

    /**
     * The adapter is recreated and the list is hidden until the background read finishes. Notes
     * and all pictures are read off the UI thread and joined by attachPictures, then the current
     * search text is applied. With 4 or more notes, ads are requested and the "note_max" analytics
     * event is sent. Otherwise "note_min" is sent, so for example 3 notes load no ads.
     */
    private void loadNotes() {
        listView.setVisibility(View.GONE);
        adapter = new NoteListAdapter(this, adManager);
        listView.setAdapter(adapter);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<Note> notes = NoteDao.getInstance().getNotesInFolder(folderKey);
                final List<Picture> pictureList = NoteDao.getInstance().getAllPictures();
                attachPictures(notes, pictureList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.VISIBLE);
                        adapter.setNotes(notes);
                        adapter.getFilter().filter(searchEdit.getText().toString());
                        if (adapter.getNoteCount() >= 4) {
                            showNativeAd();
                            MobclickAgent.onEvent(NoteListActivity.this, "note_max");
                        } else {
                            MobclickAgent.onEvent(NoteListActivity.this, "note_min");
                        }
                    }
                });
            }
        }.start();
    }

    private void showNativeAd() {
        // Results arrive through adListener, which passes the views to the adapter.
        adManager.load(NoteListActivity.this, 2);
    }

    /**
     * Adds an empty 8 dp header and footer around the rows. onCreate calls it before loadNotes
     * sets the adapter, which older ListView versions require for header views.
     */
    private void addListPadding() {
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(this, 8.0F)));
        listView.addHeaderView(header);
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(this, 8.0F)));
        listView.addFooterView(footer);
    }

    private void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        clearSearchButton = findViewById(R.id.clear_search);
        editButton = (TextView) findViewById(R.id.edit);
        searchEdit = (EditText) findViewById(R.id.search);
        addButton = (Button) findViewById(R.id.add_note);
        listView = (ListView) findViewById(R.id.spring_list_view);
        emptyView = (TextView) findViewById(R.id.empty);
        // The ListView shows emptyView whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        searchEdit.addTextChangedListener(searchWatcher);
        addButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        findViewById(R.id.clear_search).setOnClickListener(clickListener);
    }

    private void showDeletingDialog() {
        deletingDialog = new ProgressDialog(this);
        deletingDialog.setMessage(getString(R.string.deleting));
        deletingDialog.setCancelable(false);
        deletingDialog.show();
    }

    private void dismissDeletingDialog() {
        if (isFinishing()) {
            return;
        }
        if (deletingDialog != null && deletingDialog.isShowing()) {
            deletingDialog.dismiss();
        }
    }

    /**
     * Entering multi-select disables the search box and its clear button, so the filter cannot
     * change while selecting. Leaving it clears the selection, re-enables search and takes focus
     * off the search box. notifyDataSetChanged redraws the rows in the new mode.
     */
    public void setEditMode(boolean editMode) {
        updateButtonStyle(editMode);
        adapter.multiSelectMode = editMode;
        if (!editMode) {
            adapter.clearSelection();
        }
        if (editMode) {
            editButton.setText(R.string.edit_cancel);
            updateEditState();
            searchEdit.setEnabled(false);
            clearSearchButton.setEnabled(false);
        } else {
            editButton.setText(R.string.edit);
            searchEdit.setEnabled(true);
            clearSearchButton.setEnabled(true);
            searchLayout.setFocusable(true);
            searchLayout.setFocusableInTouchMode(true);
            searchLayout.clearFocus();
        }
        adapter.notifyDataSetChanged();
    }

    public void updateEditState() {
    }

    //--------override
    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Layout back button: in multi-select mode it only leaves that mode; otherwise it reports
     * changes and finishes, as onBackPressed does.
     */
    public void onClickBack(View view) {
        if (adapter.multiSelectMode) {
            setEditMode(false);
        } else {
            if (dataChanged) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // folderKey is read before loadNotes uses it. The ad manager is created before loadNotes
        // passes it to the adapter. The EventBus registration pairs with the unregister in
        // onDestroy.
        folderKey = getIntent().getStringExtra("key");
        setContentView(R.layout.note_list_activity);
        initViews();
        if (adManager == null) {
            adManager = new NativeAdStyle(adListener);
        }
        addListPadding();
        loadNotes();
        resetSearchFocus();
        EventBus.getDefault().register(this);
        loadFolderName();
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery, then releases through the ad manager each ad view the adapter
        // still holds.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null && adapter.adCoinViews != null && !adapter.adCoinViews.isEmpty()) {
            for (View view : adapter.adCoinViews) {
                adManager.destroyView(view);
            }
        }
    }

    /**
     * Receives posted events on the main thread and acts only on NoteChangedEvent. The note and
     * its pictures are re-read by key, the adapter replaces that note and the current search is
     * reapplied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof NoteChangedEvent) {
            dataChanged = true;
            Note note = NoteDao.getInstance().getNoteByKey(((NoteChangedEvent) event).noteKey);
            note.pictures = NoteDao.getInstance().getPicturesOfNote(((NoteChangedEvent) event).noteKey);
            adapter.updateNote(note);
            adapter.getFilter().filter(searchEdit.getText().toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pressed in edit mode only leaves edit mode and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.multiSelectMode) {
            setEditMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

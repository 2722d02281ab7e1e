/*
 * Shows saved SMS items with a live text filter and an edit mode for multi-select deletion.
 * Loading and deleting run on worker threads, with results applied on the UI thread. Each of them
 * reapplies the current search text so the visible rows match the query. dataChanged is set by a
 * delete or an SmsChangedEvent and turns into RESULT_OK when leaving. Edit mode is toggled by the
 * edit button and left through the back key or back action; it turns the add button into a delete
 * button and disables search.
 */
package com.quaviro.note.ui;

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

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.adapter.SmsListAdapter;
import com.quaviro.note.data.SmsItem;
import com.quaviro.note.data.SmsManager;
import com.quaviro.note.event.SmsChangedEvent;
import com.quaviro.note.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmsListActivity extends BaseActivity {

    private ListView listView;
    private SmsListAdapter adapter;
    private TextView editButton;
    private Button addButton;
    private EditText searchEdit;
    private View clearSearchButton;
    private RelativeLayout searchLayout;
    ProgressDialog progressDialog;
    private TextView emptyView;
    /**
     * Becomes true after a delete or an SmsChangedEvent and never resets, so leaving by back or
     * onClickBack then returns RESULT_OK.
     */
    private boolean dataChanged = false;

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit refilters with the whole current text, not just the changed span.
            adapter.getFilter().filter(s.toString());
        }
    };

    private void confirmDelete(final List<SmsItem> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips_title);
        builder.setMessage(R.string.delete_note_ensure);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before deleteItems shows its own progress dialog.
                deleteItems(items);
            }
        });
        builder.show();
    }

    private void deleteItems(final List<SmsItem> items) {
        // The progress dialog is not cancelable, so the screen stays blocked until the worker
        // thread finishes all deletions.
        showDeleteProgress();
        dataChanged = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (SmsItem item : items) {
                    SmsManager.getInstance().delete(item);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDeleteProgress();
                        // Items leave the adapter's data first; refiltering with the current query
                        // then makes the filtered rows match. Leaving edit mode also clears the
                        // selection.
                        adapter.removeItems(items);
                        adapter.getFilter().filter(searchEdit.getText().toString());
                        setEditMode(false);
                    }
                });
            }
        }.start();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit:
                    // The edit button toggles on the adapter's current multiSelectMode, so a
                    // second tap cancels edit mode.
                    if (adapter.multiSelectMode) {
                        SmsListActivity.this.setEditMode(false);
                    } else {
                        SmsListActivity.this.setEditMode(true);
                    }
                    break;
                case R.id.add_sms:
                    // In edit mode this button deletes the selection, otherwise it opens the import screen
                    if (adapter.multiSelectMode) {
                        List<SmsItem> items = adapter.getSelectedItems();
                        if (items == null || items.isEmpty()) {
                            Toast.makeText(SmsListActivity.this, R.string.no_select_tips, Toast.LENGTH_SHORT).show();
                        } else {
                            confirmDelete(items);
                        }
                    } else {
                        SmsListActivity.this.startActivity(new Intent(SmsListActivity.this, SmsImportActivity.class));
                    }
                    break;
                case R.id.clear_search:
                    // setText("") already fires the watcher's afterTextChanged, so the explicit
                    // filter call repeats it with the same empty query.
                    searchEdit.setText("");
                    adapter.getFilter().filter(searchEdit.getText().toString());
                    break;
            }
        }
    };

    private void updateAddButton(boolean edit) {
        if (edit) {
            addButton.setText(R.string.delete);
            addButton.setBackgroundResource(R.drawable.warn_button_selector);
            addButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            addButton.setText(R.string.add_sms);
            addButton.setBackgroundResource(R.drawable.negative_btn_selector);
            addButton.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    private void clearSearchFocus() {
        // Making the container focusable in touch mode gives focus somewhere to land other than
        // the search field when it is cleared.
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        searchLayout.clearFocus();
    }

    private void loadItems() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<SmsItem> items = SmsManager.getInstance().getAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is hidden in onCreate and made visible only when the first load
                        // arrives; later loads keep it visible and just refilter.
                        listView.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.getFilter().filter(searchEdit.getText().toString());
                    }
                });
            }
        }.start();
    }

    /**
     * Adds 8dp spacer views above and below the rows. onCreate calls this before setAdapter, which
     * older ListView versions require for header views.
     */
    private void addListPadding() {
        View headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(this, 8f)));
        listView.addHeaderView(headerView);

        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(this, 8f)));
        listView.addFooterView(footerView);
    }

    private void bindViews() {
        this.searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        this.clearSearchButton = findViewById(R.id.clear_search);
        this.editButton = (TextView) findViewById(R.id.edit);
        this.searchEdit = (EditText) findViewById(R.id.search);
        this.addButton = (Button) findViewById(R.id.add_sms);
        this.listView = (ListView) findViewById(R.id.spring_list_view);
        this.emptyView = (TextView) findViewById(R.id.empty);
        this.listView.setEmptyView(this.emptyView);
        this.searchEdit.addTextChangedListener(searchWatcher);
        this.addButton.setOnClickListener(clickListener);
        this.editButton.setOnClickListener(clickListener);
        findViewById(R.id.clear_search).setOnClickListener(clickListener);
    }

    private void showDeleteProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deleting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideDeleteProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The button, flag and selection are updated before notifyDataSetChanged, so the rows are
     * rebound under the new mode. Leaving edit mode always clears the selection and returns the
     * search box to usable state.
     */
    public void setEditMode(boolean editMode) {
        updateAddButton(editMode);
        this.adapter.multiSelectMode = editMode;
        if (!editMode) {
            this.adapter.clearSelection();
        }
        if (editMode) {
            this.editButton.setText(R.string.edit_cancel);
            updateSelectionState();
            this.searchEdit.setEnabled(false);
            this.clearSearchButton.setEnabled(false);
        } else {
            this.editButton.setText(R.string.edit);
            this.searchEdit.setEnabled(true);
            this.clearSearchButton.setEnabled(true);
            // Repeats clearSearchFocus so re-enabling the search field does not leave it focused.
            searchLayout.setFocusable(true);
            searchLayout.setFocusableInTouchMode(true);
            searchLayout.clearFocus();
        }
        this.adapter.notifyDataSetChanged();
    }

    public void updateSelectionState() {
    }

    @Override
    public void onBackPressed() {
        // In edit mode onKeyDown consumes the back key and leaves edit mode first, so this runs
        // only outside edit mode.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    public void onClickBack(View view) {
        // A back tap in edit mode only leaves edit mode; a second tap finishes the screen.
        if (this.adapter.multiSelectMode) {
            setEditMode(false);
            return;
        }
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_list_activity);
        bindViews();
        addListPadding();
        // Hidden until loadItems delivers the first data.
        listView.setVisibility(View.GONE);
        this.adapter = new SmsListAdapter(this);
        this.listView.setAdapter(this.adapter);
        loadItems();
        clearSearchFocus();
        // Registered after the adapter exists, because an incoming SmsChangedEvent reloads into
        // it; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(this, "sms_list");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof SmsChangedEvent) {
            dataChanged = true;
            loadItems();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The adapter null check keeps back working if a key arrives before onCreate has created
        // the adapter.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.multiSelectMode) {
            setEditMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

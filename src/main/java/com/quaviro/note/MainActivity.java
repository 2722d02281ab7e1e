/*
 * Shows the list of note folders with search, a settings drawer, ad rows and drag-to-reorder, and
 * gates the screen behind a password screen. onCreate starts the password screen with request code
 * 2, builds the adapter and loads folders and notes on a worker thread; the password result either
 * finishes the activity or starts ad loading, whose callbacks push views into the adapter. Every
 * change to folders, ads, theme or search text ends by running the adapter filter again with the
 * current search text, so the shown rows follow the data. A long click starts a drag through
 * DragCallback, which swaps rows in place and saves the new order when the drag ends. EventBus
 * events posted elsewhere trigger a menu refresh, a theme refresh or a full reload.
 */
package com.quaviro.note;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.adapter.NoteRecyclerAdapter;
import com.quaviro.note.db.Folder;
import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.event.DataChangedEvent;
import com.quaviro.note.event.MenuRefreshEvent;
import com.quaviro.note.event.ThemeChangedEvent;
import com.quaviro.note.holder.BannerViewHolder;
import com.quaviro.note.holder.BaseViewHolder;
import com.quaviro.note.holder.DefaultViewHolder;
import com.quaviro.note.holder.PanelItem;
import com.quaviro.note.panel.PanelController;
import com.quaviro.note.settings.SettingMenuView;
import com.quaviro.note.ui.NoteListActivity;
import com.quaviro.note.ui.PasswordActivity;
import com.quaviro.note.ui.SmsListActivity;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.DensityUtil;
import com.quaviro.note.util.KeyboardUtil;
import com.quaviro.note.util.PermissionUtils;
import com.quaviro.note.widget.PaperDrawable;
import com.quaviro.note.widget.ThemeRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Starts at 0, so the first back press always shows the exit hint; it is updated only when
     * that hint is shown.
     */
    long lastBackTime;
    Vibrator vibrator;
    private RecyclerView folderList;
    private DrawerLayout drawerLayout;
    private EditText searchEdit;
    private RelativeLayout rootLayout;
    private ThemeRelativeLayout titleLayout;
    private View searchLayout;
    private SettingMenuView settingMenu;

    private NoteRecyclerAdapter folderAdapter;

    /**
     * Holds the most recently shown folder popup, so its Delete and Rename buttons can dismiss it
     * before opening a dialog.
     */
    PopupWindow popupWindow;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Stays null until showAd runs after the password result, so getAdProvider can return null
     * before then.
     */
    private NativeAdStyle adLoader;

    NativeAdStyle.AdLoadCallback adListener = new NativeAdStyle.AdLoadCallback() {
        @Override
        public void onAdsLoaded(List<View> adStyleList) {
            // The adapter receives the loaded views first; the filter is then run again with the
            // current query so the new rows appear in the shown list.
            folderAdapter.setCoinViews(adStyleList);
            folderAdapter.getFilter().filter(searchEdit.getText().toString());
        }

        @Override
        public void onAdViewClosed(View view) {
            // The view is removed from the adapter before the loader destroys it, so the list
            // never keeps a destroyed view, and the filter then rebuilds the shown rows.
            folderAdapter.removeCoinView(view);
            adLoader.destroyView(view);
            folderAdapter.getFilter().filter(searchEdit.getText().toString());
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Filtering runs once per edit, after the text has changed, with the whole current query.
        @Override
        public void afterTextChanged(Editable s) {
            folderAdapter.getFilter().filter(s.toString());
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_btn:
                    setSearchVisible(true);
                    break;
                case R.id.clear_search:
                    setSearchVisible(false);
                    break;
                case R.id.add_folder:
                    showCreateFolderDialog();
                    break;
                case R.id.menu:
                    // The settings menu is the drawer child, so the drawer opens that view
                    // directly.
                    drawerLayout.openDrawer(settingMenu);
                    break;
            }
        }
    };

    BaseViewHolder.ItemActionListener folderCallback = new BaseViewHolder.ItemActionListener() {
        @Override
        public void onItemClick(Folder folder) {
            // Opens the folder's notes, passing its key and name; the 1 is the same value that
            // onActivityResult checks before re-reading notes.
            NoteListActivity.start(MainActivity.this, folder.key, folder.name, 1);
        }

        @Override
        public void onItemMenuClick(View view, View anchorView, Folder folder) {
            showFolderPopup(view, anchorView, folder);
        }

        @Override
        public void onSmsClick() {
            startActivity(new Intent(MainActivity.this, SmsListActivity.class));
        }

        @Override
        public void onBannerClick(int type) {
            // Drops every banner row of the clicked type, then filters again so the shown list
            // loses them too.
            folderAdapter.removeCoinItemOfType(type);
            folderAdapter.getFilter().filter(searchEdit.getText().toString());
        }

        @Override
        public NativeAdStyle getAdProvider() {
            return adLoader;
        }

        @Override
        public void onItemLongClick(View itemView, Folder folder, RecyclerView.ViewHolder viewHolder) {
            // Long-press dragging is turned off in DragCallback, so this callback is the only
            // place a drag begins.
            startDrag(viewHolder);
        }
    };

    private void showFolderPopup(View view, final View anchorView, final Folder folder) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.folder_edit_layout, null);
        // The space left below the anchor row decides where the popup goes. For example, with a
        // 1200 px list, an anchor bottom at 1000 px and 3 px per dp, 200 px is less than the 300
        // px threshold, so the popup opens above.
        int bottomSpace = folderList.getHeight() - anchorView.getBottom();
        // 0 shows the popup below the button, -1 shows it above
        int yOffset;
        if (bottomSpace > DensityUtil.dpToPx(this, 100.0F)) {
            yOffset = 0;
            contentView.setBackgroundResource(R.drawable.file_path_popup_bg);
        } else {
            yOffset = -1;
            contentView.setBackgroundResource(R.drawable.file_path_popup_f_bg);
        }

        TextView delete = (TextView) contentView.findViewById(R.id.delete);
        TextView rename = (TextView) contentView.findViewById(R.id.rename);

        // The delete option is hidden when the adapter reports one row or fewer.
        delete.setVisibility(folderAdapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Only a folder without notes reaches the confirmation dialog; a folder that still
                // holds notes gets a toast instead.
                if (folder.getNoteCount() > 0) {
                    Toast.makeText(MainActivity.this, R.string.not_delete_folder, Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(folder);
                }
            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRenameDialog(folder);
            }
        });
        // The popup needs its size before it is shown, so the content is measured without limits
        // and that size is used for the window.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();

        popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), popupHeight, true);
        // A non-null background lets touches outside the focusable popup dismiss it on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset lines up the popup's right edge with the button's: a 300 px popup on a 60
        // px button shifts by -240. In the above case, the y offset lifts the popup by its own
        // height plus the button's height, so its bottom edge meets the button's top edge.
        popupWindow.showAsDropDown(view, -contentView.getMeasuredWidth() + view.getWidth(), yOffset == 0 ? 0 : -contentView.getMeasuredHeight() - view.getHeight());
    }

    private void showRenameDialog(final Folder folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rename_folder);
        View contentView = LayoutInflater.from(this).inflate(R.layout.folder_name_layout, null);
        final EditText nameEdit = (EditText) contentView.findViewById(R.id.name_edit);
        nameEdit.setText(folder.name);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty names and names already used by a folder are rejected with a toast before
                // anything is written.
                String folderName = nameEdit.getEditableText().toString();
                if (TextUtils.isEmpty(folderName)) {
                    Toast.makeText(MainActivity.this, R.string.folder_name_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (folderNameExists(folderName)) {
                    Toast.makeText(MainActivity.this, R.string.folder_name_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();

                // The folder object the adapter holds is changed in place, so after the database
                // update a new filter run is enough to show the new name.
                folder.name = folderName;
                NoteDao.getInstance().updateFolder(folder);
                folderAdapter.getFilter().filter(searchEdit.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Rebuilds each folder's note list from scratch. Each folder is compared with every note by
     * key, so 3 folders and 10 notes take 30 comparisons. A note whose folderKey matches no folder
     * is not attached anywhere.
     */
    private void attachNotesToFolders(List<Folder> folders, List<Note> notes) {
        // With null or no folders nothing is cleared; with null or empty notes every folder ends
        // up with an empty list.
        if (folders == null || folders.isEmpty()) {
            return;
        }

        for (Folder f : folders) {
            f.clearNotes();
        }

        if (notes != null && !notes.isEmpty()) {
            for (Folder folder : folders) {
                for (Note n : notes) {
                    if (folder.key.equals(n.folderKey)) {
                        folder.notes.add(n);
                    }
                }
            }
        }
    }

    /**
     * The check is an exact, case-sensitive equals against every folder the adapter returns; an
     * empty list always gives false.
     */
    private boolean folderNameExists(String folderName) {
        List<Folder> allFolders = folderAdapter.getFolders();
        for (Folder f : allFolders) {
            if (folderName.equals(f.name)) {
                return true;
            }
        }
        return false;
    }

    private void showDeleteDialog(final Folder folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ensure_delete_folder, folder.name));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The row is deleted from the database first, then removed from the adapter, then
                // the shown rows are rebuilt by filtering.
                NoteDao.getInstance().deleteFolder(folder);
                folderAdapter.removeFolder(folder);
                folderAdapter.getFilter().filter(searchEdit.getText().toString());
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Both lists are read and joined on the worker thread. The folder objects are new and not yet
     * held by the adapter, so attaching notes there touches nothing on screen; only the hand-off
     * to the adapter runs on the UI thread.
     */
    private void loadFolders(boolean initial) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<Folder> folders = NoteDao.getInstance().getAllFolders();
                final List<Note> notes = NoteDao.getInstance().getAllNotes();
                attachNotesToFolders(folders, notes);
                //更新界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter takes the new folder list before filtering, so the filter
                        // runs on the fresh data.
                        folderAdapter.setFolders(folders);
                        folderAdapter.getFilter().filter(searchEdit.getText().toString());

                        // Analytics bucket: five or more folders report "folder_max", fewer
                        // report "folder_min".
                        MobclickAgent.onEvent(MainActivity.this, folderAdapter.countFolders() >= 5 ? "folder_max" : "folder_min");
                    }
                });
            }
        }.start();
    }

    private void setSearchVisible(boolean visible) {
        searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            searchEdit.requestFocus();
            // While the search bar is shown, the drawer is locked closed, so a swipe cannot open
            // the settings menu over the search.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            KeyboardUtil.showKeyboard(searchEdit);
        } else {
            // Clearing the text fires searchWatcher, which filters with the empty string; the
            // explicit filter call below runs the same empty query again.
            searchEdit.setText("");
            searchEdit.clearFocus();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            KeyboardUtil.hideKeyboard(searchEdit);
            folderAdapter.getFilter().filter(searchEdit.getText().toString());
        }
    }

    /**
     * Position is the index in the full item list, non-folder rows included, so saved positions
     * can have gaps. For example, with the header, banner and SMS rows at 0 to 2, the first folder
     * gets position 3.
     */
    private void saveFolderOrder() {
        // Positions come from the full item list, so they stay the same whatever the search filter
        // shows.
        List<PanelController> items = folderAdapter.getAllItems();
        for (int i = 0; i < items.size(); i++) {
            PanelController item = items.get(i);
            // mode 3 marks a folder entry
            if (item.mode == 3 && item.folder != null) {
                // Every folder row is written on each call, even if it did not move: 4 folders
                // mean 4 updateFolder calls per drop, made on the calling thread.
                item.folder.position = i;
                NoteDao.getInstance().updateFolder(item.folder);
            }
        }
    }

    /**
     * requestPermissions exists only from API 23; onCreate calls this method only behind the same
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        // The request is made only when at least one of the two location permissions is still
        // missing.
        if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION})) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION}, 1024);
        }
    }

    private void showAd() {
        if (adLoader == null) {
            // The loader is created once and kept, so each later showAd call reuses it and
            // adListener keeps getting its callbacks.
            adLoader = new NativeAdStyle(adListener);
        }
        adLoader.load(this, 0);
    }

    /**
     * Only notes are read again, off the UI thread; on the UI thread they are attached to the
     * folder objects the adapter already holds, and the list is then filtered again.
     */
    private void reloadFolderNotes() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<Note> notes = NoteDao.getInstance().getAllNotes();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Notes are attached on the UI thread because these folder objects are the
                        // ones the adapter is showing.
                        attachNotesToFolders(folderAdapter.getFolders(), notes);
                        folderAdapter.getFilter().filter(searchEdit.getText().toString());
                    }
                });
            }
        }.start();
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        settingMenu = (SettingMenuView) findViewById(R.id.setting_menu_view);
    }

    private void initViews() {
        titleLayout = (ThemeRelativeLayout) findViewById(R.id.title);
        folderList = (RecyclerView) findViewById(R.id.spring_list_view);
        findViewById(R.id.menu).setOnClickListener(clickListener);
        findViewById(R.id.add_folder).setOnClickListener(clickListener);
        findViewById(R.id.search_btn).setOnClickListener(clickListener);
        findViewById(R.id.clear_search).setOnClickListener(clickListener);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchWatcher);

        searchLayout = findViewById(R.id.search_layout);
    }

    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.folder_create);
        View contentView = LayoutInflater.from(this).inflate(R.layout.folder_name_layout, null);
        final EditText nameEdit = (EditText) contentView.findViewById(R.id.name_edit);
        builder.setView(contentView);
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = nameEdit.getEditableText().toString();
                if (TextUtils.isEmpty(folderName)) {
                    Toast.makeText(MainActivity.this, R.string.folder_name_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (folderNameExists(folderName)) {
                    Toast.makeText(MainActivity.this, R.string.folder_name_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();

                Folder newFolder = new Folder();
                newFolder.name = folderName;
                newFolder.key = UUID.randomUUID().toString().replace("-", "");
                NoteDao.getInstance().saveFolder(newFolder);
                folderAdapter.addFolder(newFolder);
                folderAdapter.getFilter().filter(searchEdit.getText().toString());

                MobclickAgent.onEvent(MainActivity.this, "create_folder");
            }
        });
        builder.show();
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // No drag starts while the search bar is shown and the list may be filtered.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // The drag starts before the vibration, so a vibration failure cannot stop it.
        itemTouchHelper.startDrag(viewHolder);
        try {
            // The vibrator service is looked up once through the application context and cached in
            // the field.
            if (vibrator == null) {
                vibrator = (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(50);
        } catch (Throwable t) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 re-reads only notes, not the folder list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            reloadFolderNotes();
        } else if (requestCode == 2) {
            // password screen: -100 means it was left without unlocking
            if (resultCode == -100) {
                finish();
            } else {
                // Ads start loading only after the password screen returns without the -100
                // result.
                showAd();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The password screen is launched before the layout is set, so it covers the list from the
        // start; its result comes back with request code 2.
        startActivityForResult(new Intent(this, PasswordActivity.class), 2);
        setContentView(R.layout.activity_main);
        initViews();
        initDrawer();

        folderAdapter = new NoteRecyclerAdapter(this, folderCallback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        folderList.setLayoutManager(layoutManager);
        folderList.setAdapter(folderAdapter);
        // DragCallback is attached to the folder list here, so startDrag works only after
        // onCreate.
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(folderList);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        loadFolders(true);

        // Registering the activity for events is paired with unregistering in onDestroy.
        EventBus.getDefault().register(this);
        rootLayout.setBackgroundDrawable(new PaperDrawable(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppSettings.getInstance().needLocationPermission()) {
                // The permission request is posted 300 ms later on the list view, after onCreate
                // has returned.
                folderList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestLocationPermission();
                    }
                }, 300);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (folderAdapter != null) {
            List<PanelItem> adViewList = folderAdapter.getCoinViews();
            // With no coin views there is nothing to destroy, so the method returns early.
            if (adViewList == null || adViewList.isEmpty()) {
                return;
            }

            for (PanelItem coin : adViewList) {
                // type 1 marks an ad view
                if (coin.type == 1) {
                    adLoader.destroyView(coin.view);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof MenuRefreshEvent) {
            settingMenu.refreshAdapter();
        } else if (event instanceof ThemeChangedEvent) {
            titleLayout.refreshTheme();
            settingMenu.refreshAll();
            // A new PaperDrawable is built so the background follows the new theme, and the list
            // is filtered and its coin rows refreshed so rows redraw with it.
            rootLayout.setBackgroundDrawable(new PaperDrawable(this));
            folderAdapter.getFilter().filter(searchEdit.getText().toString());
            folderAdapter.refreshCoins();
        } else if (event instanceof DataChangedEvent) {
            // DataChangedEvent reloads folders and notes completely on a worker thread.
            loadFolders(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the first key-down of a back press is handled here; auto-repeated events go
            // straight to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {

                // Back first closes the search bar, then the drawer, and only then counts toward
                // leaving.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    setSearchVisible(false);
                    return true;
                }

                if (drawerLayout.isDrawerOpen(settingMenu)) {
                    drawerLayout.closeDrawer(settingMenu);
                    return true;
                }
                // Leaving needs two presses within 2000 ms. A press at time t shows the hint and
                // records t; a press at t+1500 is not more than 2000 ms later, so it falls through
                // to the default handling; a press at t+2500 would show the hint again.
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scrolling of the coin holder stops while the activity is paused and starts again in
        // onResume; with no holder both steps are skipped.
        if (folderAdapter!=null){
            if (folderAdapter.getCoinHolder()==null)
                return;
            folderAdapter.getCoinHolder().stopAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (folderAdapter!=null){
            if (folderAdapter.getCoinHolder()==null)
                return;
            folderAdapter.getCoinHolder().startAutoScroll();
        }
    }

    /**
     * Lets rows be dragged vertically to reorder them and saves the folder order when a drag ends;
     * swiping is turned off.
     */
    class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press dragging off, ItemTouchHelper starts a drag only through startDrag.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // banner and default rows are not reordered
            if (target instanceof BannerViewHolder) {
                // The move is reported as handled, but no list is changed and no row is moved.
                return true;
            } else if (target instanceof DefaultViewHolder) {
                return true;
            }
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // The moved row goes one step at a time through adjacent swaps. For example, moving
            // from 2 to 5 swaps (2,3), (3,4) and (4,5), so the row lands at 5 and rows 3 to 5 each
            // move up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(folderAdapter.getVisibleItems(), i, i + 1);
                    // The full list gets the same swaps at the same indices, and saveFolderOrder
                    // later reads positions from that list.
                    Collections.swap(folderAdapter.getAllItems(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(folderAdapter.getVisibleItems(), i, i - 1);
                    Collections.swap(folderAdapter.getAllItems(), i, i - 1);
                }
            }
            // The adapter is told only about the net move from the start to the end index, which
            // matches the result of the swaps.
            folderAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // The dragged row is dimmed to 0.8 alpha for any non-idle state; clearView sets it
                // back to 1.0.
                viewHolder.itemView.setAlpha(0.8f);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
            // clearView runs when the drag interaction ends, so the order is written once per drag
            // rather than on every step.
            saveFolderOrder();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // The swipe flags are 0, so onSwiped is never triggered and its empty body is never
            // reached.
            int swipeFlag = 0;
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlag, swipeFlag);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }
    }
}

/*
 * Lets the user pick pictures in two stages on one screen: a grid of media folders, then a grid of
 * the chosen folder's items, switched by view visibility. Tapping a folder hides the folder grid,
 * shows the picture grid and the OK button, and loads that folder's items into one shared picture
 * adapter. Back first returns from the pictures to the folders and only then leaves the activity.
 * OK returns the selected paths under "list_result" with RESULT_OK, or shows a tip and stays open
 * when nothing is selected.
 */
package com.quaviro.note.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.picture.model.MediaFolder;
import com.quaviro.note.util.ImageFileUtil;

public class MediaActivity extends BaseActivity {

    GridView listView;
    GridView gridView;
    TextView okButton;
    TextView titleView;

    MediaFolderAdapter folderAdapter;
    PictureGridAdapter pictureAdapter;
    private int type;

    private void initData() {

        // Folders are loaded and the title set only for type 0, which is also the value when the
        // extra is missing; any other type leaves the folder grid empty.
        type = getIntent().getIntExtra("key_type", 0);

        folderAdapter = new MediaFolderAdapter(this);
        if (type == 0) {
            folderAdapter.setFolders(ImageFileUtil.loadMediaFolders(this));
            titleView.setText(R.string.add_picture);
        }

        listView.setAdapter(folderAdapter);

        pictureAdapter = new PictureGridAdapter(this);
        gridView.setAdapter(pictureAdapter);
    }

    MediaFolderAdapter.FolderClickListener folderClickListener = new MediaFolderAdapter.FolderClickListener() {
        @Override
        public void onFolderClick(MediaFolder folder) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            // The one picture adapter gets the tapped folder's items each time, replacing what an
            // earlier folder put there.
            pictureAdapter.setItems(folder.items);
            pictureAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onBackPressed() {

        // While the picture grid is showing, back only goes back to the folder grid and does not
        // close the screen.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return;
        }

        super.onBackPressed();
    }

    public void onClickBack(View v) {
        finish();
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    // A null or empty selection keeps the picker open with a tip instead of
                    // returning an empty result.
                    if (pictureAdapter.selectedPaths == null || pictureAdapter.selectedPaths.isEmpty()) {
                        Toast.makeText(MediaActivity.this, R.string.no_select_tips, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent data = new Intent();
                    data.putStringArrayListExtra("list_result", pictureAdapter.selectedPaths);
                    setResult(RESULT_OK, data);

                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_activity);
        listView = (GridView) findViewById(R.id.list_view);
        gridView = (GridView) findViewById(R.id.grid_view);
        okButton = (TextView) findViewById(R.id.ok);
        titleView = ((TextView) findViewById(R.id.title_name));
        // initData must run after the views are looked up, because it sets the adapters and the
        // title on them; the folder listener is attached afterwards because folderAdapter is only
        // created inside initData.
        initData();

        okButton.setOnClickListener(okClickListener);
        folderAdapter.setListener(folderClickListener);
    }


}

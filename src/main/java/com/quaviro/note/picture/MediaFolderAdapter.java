/*
 * Feeds the picker's folder grid. Each cell shows a folder's name with its item count and the
 * first item's image as a thumbnail, and a tap on the cell passes that folder to the listener.
 * setFolders replaces the list without notifying, so the grid shows the new folders only the next
 * time it reads the adapter, as when the adapter is attached after the call.
 */
package com.quaviro.note.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaviro.note.R;
import com.quaviro.note.picture.model.MediaFolder;

import java.util.ArrayList;
import java.util.List;

public class MediaFolderAdapter extends BaseAdapter {

    public interface FolderClickListener {
        void onFolderClick(MediaFolder folder);
    }

    private Context context;

    public MediaFolderAdapter(Context context) {
        this.context = context;
    }

    private FolderClickListener listener;

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    List<MediaFolder> folders = new ArrayList<>();

    public void setFolders(List<MediaFolder> folders) {
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled cell when one is given; a new cell is inflated without a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_folder_grid_item, null);
        }


        final MediaFolder folder = (MediaFolder) getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView nameView = ((TextView) convertView.findViewById(R.id.name));
        // The format string gets the folder name and its item count; a folder with 12 items passes
        // 12.
        nameView.setText(context.getString(R.string.media_folder_name, folder.name, folder.items.size()));

        // In an empty folder get(0) throws; the catch logs it, so the cell keeps its name text but
        // loads no new thumbnail.
        try {
            Glide.with(context).load(folder.items.get(0).path).into(icon);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The listener is set again on every getView, so a reused cell reports the folder it shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderClick(folder);
            }
        });

        return convertView;
    }


}

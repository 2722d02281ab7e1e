/*
 * Shows media thumbnails in a grid and tracks which ones the user has picked by storing their file
 * paths in selectedPaths. Each cell loads its item's path into an image with Glide. Tapping the
 * cell's top view flips both the checkbox overlay and the path's membership in the list. getView
 * reads selectedPaths again on every bind, so recycled cells show the right state, and setItems
 * clears the selection so it never carries over to a new list.
 */
package com.quaviro.note.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaviro.note.R;
import com.quaviro.note.picture.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Selection is kept by path, not by position, so two items with the same path are selected and
     * unselected together.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    private Context context;
    public PictureGridAdapter(Context context) {
        this.context = context;
    }
    public void setItems(List<MediaItem> items) {
        this.items = items;
        // Clearing here keeps paths from a previous list from showing as checked in the new one.
        selectedPaths.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_grid_item,null);
        }
        final MediaItem item = (MediaItem) this.getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final FrameLayout checkBox = (FrameLayout) convertView.findViewById(R.id.checkbox);
        // A load failure is caught and printed so one bad image does not stop the row from being
        // built.
        try {
            Glide.with(context).load(item.path).into(icon);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Both states are set explicitly because a recycled view may still show the last item's
        // checkbox.
        checkBox.setVisibility(selectedPaths.contains(item.path) ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so the closure refers to this position's item and
        // checkbox, not those of the cell's earlier item.
        convertView.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedPaths.contains(item.path)) {
                    checkBox.setVisibility(View.GONE);
                    selectedPaths.remove(item.path);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    selectedPaths.add(item.path);
                }


            }
        });
        return convertView;
    }
}

/*
 * A horizontal RecyclerView strip that keeps a note's pictures and extra views together in one
 * list of Picture items. Each item's type is also its RecyclerView view type: defaultType items
 * get an image holder with tap and delete handling, and every other type gets a frame holder that
 * hosts the item's view. Each method that changes the list then calls notifyDataSetChanged, so the
 * whole strip rebinds. Deleting through the image listener removes the item, records it in
 * deletePictures when it has a key, and marks the hosting NoteActivity as changed.
 */
package com.quaviro.note.notepicture;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.R;
import com.quaviro.note.db.Picture;
import com.quaviro.note.picture.PictureViewActivity;
import com.quaviro.note.ui.NoteActivity;

import java.util.ArrayList;
import java.util.List;

public class PictureScrollView extends RecyclerView {


    public PictureScrollView(Context context) {
        this(context, null);
    }

    public PictureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private PictureScrollAdapter adapter;
    private List<Picture> pictures = new ArrayList<>();

    private void initView(Context context) {
        adapter = new PictureScrollAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(HORIZONTAL);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public boolean editMode;


    public void addPicture(Picture picture) {
        pictures.add(picture);
        adapter.notifyDataSetChanged();
    }

    public void addViews(List<View> views) {
        // Every view is inserted at the same index, so the views end up in reverse order: [a,b,c]
        // plus v1 and v2 gives [a,b,v2,v1,c]. With fewer than two items the index is the list
        // size, so insertion starts at the end.
        int position = pictures.size() > 2 ? 2 : pictures.size();
        for (View view : views) {
            Picture picture = new Picture();
            picture.view = view;
            picture.type = Picture.otherType;
            pictures.add(position, picture);
        }
        adapter.notifyDataSetChanged();
    }

    public void addPictures(List<Picture> pictures) {

        for (Picture p : pictures)
            this.pictures.add(p);

        adapter.notifyDataSetChanged();
    }

    /**
     * Matches the view by reference and stops at the first match, so iteration never continues
     * over the list it has just changed.
     */
    public void removePictureView(View view) {
        for (Picture picture : pictures) {
            if (picture.view == view) {
                pictures.remove(picture);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private List<Picture> deletePictures = new ArrayList<>();

    /**
     * Returns the field itself, not a copy, so a caller sees later deletions and can change the
     * list.
     */
    public List<Picture> getDeletePictures() {
        return deletePictures;
    }

    /**
     * Builds a new list of only defaultType items, which leaves out the views added by addViews;
     * the picture viewer is given this list and indexes into it.
     */
    public List<Picture> getPictures() {

        List<Picture> list = new ArrayList<>();
        for (Picture picture : pictures) {
            if (picture.type == Picture.defaultType) {
                list.add(picture);
            }
        }

        return list;
    }


    /**
     * A full rebind is needed because each image holder reads editMode only in bind to show or
     * hide its delete button.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.notifyDataSetChanged();

    }

    public class PictureScrollAdapter extends RecyclerView.Adapter {

        private Context context;

        public PictureScrollAdapter(Context context) {
            this.context = context;
        }

        /**
         * Any viewType other than defaultType gets the frame holder.
         */
        public PictureBaseViewHolder createHolder(ViewGroup parent, int viewType) {

            if (viewType == Picture.defaultType) {
                return new ImagePictureViewHolder(LayoutInflater.from(context).inflate(R.layout.gallery_item_layout, parent, false)).setListener(actionListener);
            }

            return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.money_picture_holder, parent, false));
        }

        /**
         * editMode and styleAd are read at bind time, so a new style from setStyleNativeAd reaches
         * only holders bound after it is set.
         */
        public void bindHolder(PictureBaseViewHolder holder, int position) {
            holder.bind(pictures.get(position), editMode, styleAd);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PictureBaseViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }

        @Override
        public int getItemViewType(int position) {

            return pictures.get(position).type;
        }


    }


    ImagePictureViewHolder.PictureActionListener actionListener = new ImagePictureViewHolder.PictureActionListener() {
        @Override
        public void onPictureClick(Picture picture) {
            // The index comes from the filtered list, so extra views don't shift the viewer's
            // start: in [p0,p1,view,p2], tapping p2 (strip position 3) opens the viewer at 2.
            List<Picture> pictures = getPictures();
            PictureViewActivity.start(getContext(), pictures, pictures.indexOf(picture));
        }

        @Override
        public void onDeleteClick(Picture picture) {

            pictures.remove(picture);
            adapter.notifyDataSetChanged();

            // Only pictures with a non-empty key are recorded for deletion; keyless ones just
            // leave the strip. Next, the context is cast to NoteActivity and flagged as changed,
            // so the strip must live in a NoteActivity.
            if (!TextUtils.isEmpty(picture.key))
                deletePictures.add(picture);

            ((NoteActivity) getContext()).contentChanged = true;
        }
    };

    private NativeAdStyle styleAd;

    public void setStyleNativeAd(NativeAdStyle styleAd) {
        this.styleAd = styleAd;
    }
}

/*
 * Base holder for the picture strip; bind does nothing here, so each holder type overrides it to
 * fill its own views.
 */
package com.quaviro.note.notepicture;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.db.Picture;

public  class PictureBaseViewHolder extends RecyclerView.ViewHolder {
    public PictureBaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Picture value, boolean editMode, NativeAdStyle styleAd) {

    }
}

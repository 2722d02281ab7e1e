package com.quaviro.note.notepicture;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.R;
import com.quaviro.note.db.Picture;

public class FrameViewHolder extends PictureBaseViewHolder {

    public FrameViewHolder(View itemView) {
        super(itemView);
        contentRoot = (FrameLayout) itemView.findViewById(R.id.content_root);
    }

    private FrameLayout contentRoot;

    public void bind(Picture value, boolean editMode, NativeAdStyle styleAd) {
        super.bind(value, editMode, styleAd);

        // Clearing first drops the previously bound view; value.view is taken out of another
        // holder's container first, since addView throws for a view that has a parent.
        contentRoot.removeAllViews();
        if (value.view.getParent() != null) {
            ((ViewGroup) value.view.getParent()).removeView(value.view);
        }
        contentRoot.addView(value.view);

        if (styleAd != null)
            styleAd.renderView(value.view);
    }
}

package com.quaviro.note.notepicture;

import android.view.View;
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

        // Clearing first drops the previously bound view; value.view must have no other parent or
        // addView throws.
        contentRoot.removeAllViews();
        contentRoot.addView(value.view);

        if (styleAd != null)
            styleAd.renderView(value.view);
    }
}

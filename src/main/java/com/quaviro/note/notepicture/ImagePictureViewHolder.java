/*
 * Shows one stored picture in the horizontal picture strip. bind loads the picture's file path
 * into the image with Glide, shows the delete button only in edit mode, and sends taps on the
 * image or the delete button to the listener given through setListener. The listener is read when
 * a tap happens rather than at bind time, so it may be set before or after binding; with none set,
 * taps do nothing.
 */
package com.quaviro.note.notepicture;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.R;
import com.quaviro.note.db.Picture;

public class ImagePictureViewHolder extends PictureBaseViewHolder {
    ImageView image;
    ImageView deleteButton;

    public ImagePictureViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.img);
        deleteButton = (ImageView) itemView.findViewById(R.id.delete);
    }

    private PictureActionListener listener;

    /**
     * Returns this so that creating a holder and setting its listener fit in one expression, as
     * the strip's adapter does.
     */
    public ImagePictureViewHolder setListener(PictureActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void bind(final Picture picture, boolean editMode, NativeAdStyle styleAd) {
        super.bind(picture, editMode,styleAd);

        // GONE rather than INVISIBLE, so outside edit mode the button takes no room in the cell.
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);

        Glide.with(image.getContext()).load(picture.getFilePath()).into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.onPictureClick(picture);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDeleteClick(picture);
            }
        });
    }


    public interface PictureActionListener {
        void onPictureClick(Picture picture);

        void onDeleteClick(Picture picture);

    }
}

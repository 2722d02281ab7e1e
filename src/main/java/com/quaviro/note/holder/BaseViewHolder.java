/*
 * Base holder for the panel rows. bind does nothing by default, and subclasses override it to fill
 * their views. The listener field is shared with subclasses and set through the chainable
 * setListener. ItemActionListener gathers the SMS, banner, folder click, long-click and menu
 * callbacks, plus the ad provider that the banner uses.
 */
package com.quaviro.note.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.db.Folder;
import com.quaviro.note.panel.PanelController;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    ItemActionListener listener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder setListener(ItemActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void bind(PanelController panel) {

    }

    public interface ItemActionListener {

        void onSmsClick();

        void onBannerClick(int type);

        void onItemMenuClick(View menuView, View anchor, Folder folder);

        void onItemLongClick(View view, Folder folder, RecyclerView.ViewHolder vh);

        void onItemClick(Folder folder);

        NativeAdStyle getAdProvider();
    }
}

/*
 * Shows one folder row with its name and note count, and routes clicks, long clicks and menu taps
 * to the listener inherited from BaseViewHolder.
 */
package com.quaviro.note.holder;

import android.view.View;
import android.widget.TextView;

import com.quaviro.note.MyApplication;
import com.quaviro.note.R;
import com.quaviro.note.panel.PanelController;
import com.quaviro.note.widget.ThemeImageView;
import com.umeng.analytics.MobclickAgent;

public class FolderViewHolder extends BaseViewHolder{

    private TextView nameView;
    private TextView countView;
    private ThemeImageView menuView;

    public FolderViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        countView = (TextView) itemView.findViewById(R.id.num);
        menuView = (ThemeImageView) itemView.findViewById(R.id.menu);
    }

    @Override
    public void bind(PanelController panel) {
        super.bind(panel);
        // Holders are recycled, so the theme, texts and all three listeners are set again on every
        // bind, each listener capturing the panel now bound.
        menuView.refreshTheme();
        nameView.setText(panel.folder.name);
        countView.setText(MyApplication.appContext.getString(R.string.folder_file_num, panel.folder.getNoteCount()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(panel.folder);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(view, panel.folder, FolderViewHolder.this);
                MobclickAgent.onEvent(itemView.getContext(), "drag_folder");
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the menu icon and the whole row, which the listener receives as its
                // anchor.
                listener.onItemMenuClick(view, itemView, panel.folder);
            }
        });
    }
}

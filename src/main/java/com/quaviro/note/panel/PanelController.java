/*
 * Holds the ordered items shown in a panel, along with the folder and mode the panel was built
 * for. Views are put in front as image items of type 1. A default item of type 0 or an optional
 * item of type 2 is added only when the list is empty and AppSettings allows that type. Each
 * remove method drops only the first match.
 */
package com.quaviro.note.panel;

import android.view.View;

import com.quaviro.note.db.Folder;
import com.quaviro.note.holder.PanelItem;
import com.quaviro.note.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class PanelController {

    public Folder folder;
    public List<PanelItem> items = new ArrayList<PanelItem>();
    public int mode;

    public PanelController(int mode) {
        this.mode = mode;
    }

    public long getFolderPosition() {
        if (folder == null) {
            // With no folder, the position reads as 0.
            return 0;
        }

        return folder.position;
    }

    public void removeItemOfType(int type) {
        for (PanelItem item : items) {
            if (item.type == type) {
                // Returning right after remove stops the for-each over the changed list, which
                // would otherwise throw ConcurrentModificationException.
                items.remove(item);
                return;
            }
        }
    }

    public void removeItemByView(View view) {
        for (PanelItem item : items) {
            if (item.view == view) {
                items.remove(item);
                return;
            }
        }
    }

    public void addViews(List<View> views) {
        // Walking backwards while inserting at index 0 keeps the views in their given order at the
        // front. Example: views [a, b] end up as [a, b, ...old items].
        for (int i = views.size() - 1; i >= 0; i--) {
            items.add(0, new PanelItem(1, views.get(i)));
        }
    }

    public boolean isFolderPanel() {
        return mode == 3;
    }

    public boolean hasImageItem() {
        for (PanelItem item : items) {
            if (item.type == 1) {
                return true;
            }
        }

        return false;
    }

    public void addDefaultItem() {
        if (items.size() >= 1) {
            return;
        }
        if (!AppSettings.getInstance().isDefaultEnabled()) {
            return;
        }
        if (!AppSettings.getInstance().isTypeAllowed(0)) {
            return;
        }
        items.add(new PanelItem(0));
    }

    public void addOptionalItem() {
        if (items.size() >= 1) {
            return;
        }
        if (AppSettings.getInstance().isOptionalEnabled()) {
            return;
        }
        if (!AppSettings.getInstance().isTypeAllowed(2)) {
            return;
        }
        items.add(new PanelItem(2));
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }
}

/*
 * Pairs an integer type with an optional view; the one-argument constructor leaves view null.
 */
package com.quaviro.note.holder;

import android.view.View;

public class PanelItem {
    public int type;
    public View view;

    public PanelItem(int type) {
        this.type = type;
    }

    public PanelItem(int type, View view) {
        this.type = type;
        this.view = view;
    }
}

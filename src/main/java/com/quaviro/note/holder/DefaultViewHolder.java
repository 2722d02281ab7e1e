/*
 * Adds nothing to BaseViewHolder, so binding it leaves the row untouched.
 */
package com.quaviro.note.holder;

import android.view.View;

public class DefaultViewHolder extends BaseViewHolder {

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }
}

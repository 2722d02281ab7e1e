/*
 * Text view colored with the theme color, read once at construction; refreshTheme reapplies the
 * current color, and TipItemView calls it from setType.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quaviro.note.util.AppSettings;

public class ThemeTextColor extends AppCompatTextView {
    public ThemeTextColor(Context context) {
        this(context, null);
    }

    public ThemeTextColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    private void applyTheme() {
        setTextColor(AppSettings.getInstance().getThemeColor());
    }
    public void refreshTheme(){
        setTextColor(AppSettings.getInstance().getThemeColor());
    }
}

/*
 * Image view tinted with the theme color through a color filter read once at construction;
 * refreshTheme reapplies the current color, and TipItemView calls it from setType.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.quaviro.note.util.AppSettings;

public class ThemeImageView extends AppCompatImageView {
    public ThemeImageView(Context context) {
        this(context, null);
    }

    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    private void applyTheme() {
        setColorFilter(AppSettings.getInstance().getThemeColor());
    }
    public void refreshTheme(){
        setColorFilter(AppSettings.getInstance().getThemeColor());
    }
}

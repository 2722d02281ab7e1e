/*
 * Layout whose background is the theme color, read once at construction; refreshTheme sets the
 * background again from the current color.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quaviro.note.util.AppSettings;

public class ThemeRelativeLayout extends RelativeLayout {
    public ThemeRelativeLayout(Context context) {
        this(context, null);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    private void applyTheme() {
        setBackgroundColor(AppSettings.getInstance().getThemeColor());
    }
    public void refreshTheme(){
        setBackgroundColor(AppSettings.getInstance().getThemeColor());
    }
}

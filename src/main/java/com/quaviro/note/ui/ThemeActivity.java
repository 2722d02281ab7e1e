/*
 * Builds one tappable colour bar for each entry of the theme colour array. A tap stores that
 * colour in AppSettings, repaints this screen's title, then announces the change on EventBus.
 */
package com.quaviro.note.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.event.ThemeChangedEvent;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.DensityUtil;
import com.quaviro.note.widget.ThemeRelativeLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * One bar per colour of R.array.theme_colors; tapping a bar makes it the theme colour.
 */
public class ThemeActivity extends BaseActivity {

    /**
     * Set in onCreate before the bars exist, so every tap handler finds it.
     */
    private ThemeRelativeLayout titleView;

    private void addColorViews() {
        LinearLayout colorList = (LinearLayout) findViewById(R.id.color_list);
        // The typed array must be recycled once all colours are read, which happens after the
        // loop.
        TypedArray colors = getResources().obtainTypedArray(R.array.theme_colors);
        for (int i = 0; i < colors.length(); i++) {
            // Copied into a final int, so each listener keeps its own colour after the array is
            // recycled; an entry that is not a colour gives 0.
            final int color = colors.getColor(i, 0);
            View colorView = new View(this);
            // Sizes are in dp for the screen density; at density 2.0 a bar is 48 × 2 + 0.5 = 96 px
            // tall with a 16 px gap below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 48f));
            params.bottomMargin = DensityUtil.dpToPx(this, 8f);
            colorView.setLayoutParams(params);
            colorView.setBackgroundColor(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.getInstance().setThemeColor(color);
                    // This screen's own title takes the colour here; the other screens take it
                    // from the event.
                    titleView.refreshTheme();
                    EventBus.getDefault().post(new ThemeChangedEvent());
                }
            });
            colorList.addView(colorView);
        }
        colors.recycle();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);
        titleView = (ThemeRelativeLayout) findViewById(R.id.title);
        // The title must be looked up before the bars are added, since their listeners refresh it.
        addColorViews();
    }
}

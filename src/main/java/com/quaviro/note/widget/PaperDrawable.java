/*
 * Paints by overdraw: draw first fills the whole bounds with the theme paint, then covers a
 * shifted copy of the bounds with the content paint, so the theme color survives only in the strip
 * that copy leaves uncovered. setAlpha and setColorFilter do nothing, so the drawable keeps its
 * two colors.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quaviro.note.R;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.DensityUtil;

/**
 * 自定义Drawable绘制背景
 * Background with a theme-colored band across the top 50dp and the main background color
 * below. Both colors are read once, in the constructor.
 */

public class PaperDrawable extends Drawable {
    private Context context;
    private Paint contentPaint, backgroundPaint;

    public PaperDrawable(Context context) {
        this.context = context;

        contentPaint = new Paint();
        contentPaint.setStyle(Paint.Style.FILL);
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(context.getResources().getColor(R.color.main_bg_color));

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(AppSettings.getInstance().getThemeColor());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Must come first; the content rect drawn next hides all of it except the top band.
        canvas.drawRect(bounds, backgroundPaint);

        // getBounds may hand back the drawable's own Rect, so the copy keeps the 50dp shift from
        // moving the real bounds between draws.
        Rect contentRect = new Rect(getBounds());
        contentRect.top += DensityUtil.dpToPx(context, 50.0F);//顶部绘制一定高度背景
        canvas.drawRect(contentRect, contentPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

package com.quaviro.note.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to whole pixels for the context's screen density, rounding to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 11dp at density 1.5 is 16.5, plus 0.5 gives 17
        // pixels.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

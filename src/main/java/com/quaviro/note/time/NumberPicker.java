package com.quaviro.note.time;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker, taking its labels from a ValueFormatter.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface ValueFormatter {
        String format(int value);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The platform Formatter does the work; it asks the ValueFormatter for each shown value.
     */
    public void setFormatter(final ValueFormatter formatter) {
        super.setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                return formatter.format(value);
            }
        });
    }
}

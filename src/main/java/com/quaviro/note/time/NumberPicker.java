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

    private ValueFormatter formatter;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The platform's text box keeps only digits in range, so each value's label from min to max
     * is handed over as the platform's displayed values, which it shows as they are.
     */
    public void setFormatter(ValueFormatter formatter) {
        // Labels are built at once for the current range and again on every later range change.
        this.formatter = formatter;
        showLabels();
    }

    @Override
    public void setMinValue(int minValue) {
        // Cleared first, so the platform never indexes past the labels of the old range.
        setDisplayedValues(null);
        super.setMinValue(minValue);
        showLabels();
    }

    @Override
    public void setMaxValue(int maxValue) {
        setDisplayedValues(null);
        super.setMaxValue(maxValue);
        showLabels();
    }

    /**
     * Labels are indexed from the minimum: with min 1 and max 12 there are 12 labels, and value 5
     * shows labels[4].
     */
    private void showLabels() {
        // Without a formatter the platform shows plain numbers.
        if (formatter == null) {
            return;
        }
        String[] labels = new String[getMaxValue() - getMinValue() + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatter.format(getMinValue() + i);
        }
        setDisplayedValues(labels);
    }
}

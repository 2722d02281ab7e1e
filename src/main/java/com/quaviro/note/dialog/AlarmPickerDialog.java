/*
 * Shows a bottom dialog with three wheels (a day offset from today, an hour and a minute) and
 * turns the choice back into epoch milliseconds. The constructor seeds the wheels from a preset
 * time. baseCalendar is captured once at construction and trimmed to the whole minute, and it
 * anchors both the day labels and getSelectedTime. Pressing OK dismisses the dialog and passes
 * that time to the listener from setListener, so setListener must be called before OK can be
 * pressed.
 */
package com.quaviro.note.dialog;

import android.content.Context;
import android.view.View;

import com.quaviro.note.R;
import com.quaviro.note.time.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmPickerDialog extends BaseDialog {

    private NumberPicker dayPicker, hourPicker, minutePicker;
    private OnDateSelectedListener listener;
    /**
     * Either button dismisses first. Only OK then reads the wheels, which still hold their values
     * after dismissal.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            switch (view.getId()) {
                case R.id.cancel_action:
                    break;
                case R.id.ok_action:
                    listener.onDateSelected(getSelectedTime());
                    break;
            }
        }
    };
    /**
     * dateCalendar is scratch space the day formatter reuses for every label. baseCalendar is the
     * moment of construction.
     */
    private Calendar dateCalendar = Calendar.getInstance();
    private Calendar baseCalendar = Calendar.getInstance();

    public AlarmPickerDialog(Context context, long time) {
        super(context, R.style.base_dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.time_picker);
        initPickers(time);
        findViewById(R.id.cancel_action).setOnClickListener(clickListener);
        findViewById(R.id.ok_action).setOnClickListener(clickListener);
        // Zeroing happens after initPickers, which reads only hour, minute and day, so the wheels
        // are unaffected. It makes each returned time fall on a whole minute: for example,
        // 14:35:27.512 becomes 14:35:00.000.
        baseCalendar.set(Calendar.SECOND, 0);
        baseCalendar.set(Calendar.MILLISECOND, 0);
    }

    private void initPickers(long time) {
        // With time 0 the wheels default to the current hour and minute on today.
        int selectedHour = baseCalendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinute = baseCalendar.get(Calendar.MINUTE);
        int selectedDayOffset = 0;
        if (time != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            selectedHour = c.get(Calendar.HOUR_OF_DAY);
            selectedMinute = c.get(Calendar.MINUTE);
            // Calendar days ahead of today, so a preset in the past starts on today.
            selectedDayOffset = daysBetween(c, baseCalendar);
            if (selectedDayOffset < 0) {
                selectedDayOffset = 0;
            }
        }
        dayPicker = (NumberPicker) findViewById(R.id.month);
        hourPicker = (NumberPicker) findViewById(R.id.hour);
        minutePicker = (NumberPicker) findViewById(R.id.minute);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(selectedHour);
        hourPicker.setFormatter(new NumberPicker.ValueFormatter() {
            @Override
            public String format(int value) {
                return value + "时";
            }
        });

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(selectedMinute);
        minutePicker.setFormatter(new NumberPicker.ValueFormatter() {
            @Override
            public String format(int value) {
                return value + "分";
            }
        });

        dayPicker.setFormatter(new NumberPicker.ValueFormatter() {
            @Override
            public String format(int value) {
                // Each label is the base day plus the wheel value in calendar days, so 0 shows
                // today's month and day, 1 shows tomorrow's, and month ends roll over.
                dateCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
                dateCalendar.add(Calendar.DAY_OF_MONTH, value);
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
                return formatter.format(new Date(dateCalendar.getTimeInMillis()));
            }
        });
        dayPicker.setMinValue(0);
        // The 366 positions cover today through 365 days ahead. Wrapping is off, so the wheel
        // stops at both ends instead of jumping from the last day back to today.
        dayPicker.setMaxValue(365);
        dayPicker.setValue(selectedDayOffset);
        dayPicker.setWrapSelectorWheel(false);
    }

    /**
     * Counts calendar days between the two local dates, whatever the time of day; for example,
     * 20:00 today to 08:00 tomorrow gives 1, and an earlier time today gives 0.
     */
    public int daysBetween(Calendar calendar, Calendar baseCalendar) {
        return (int) (localDay(calendar) - localDay(baseCalendar));
    }

    private long localDay(Calendar c) {
        // Shifts epoch milliseconds by the zone and DST offsets to local wall time, then divides
        // by 86,400,000 ms per day to get a whole local day number.
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (24 * 3600 * 1000);
    }

    public long getSelectedTime() {
        int dayOffset = dayPicker.getValue();
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        Calendar c = Calendar.getInstance();
        // Starts from the trimmed base instant, moves dayOffset calendar days, then overwrites
        // hour and minute. For example, base 14:35:00 with offset 2 and wheels 9 and 5 gives
        // 09:05:00 two days later.
        c.setTimeInMillis(baseCalendar.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    public AlarmPickerDialog setListener(OnDateSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long timeMills);
    }
}

package net.fenrelix.tgwebview;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * ui/timepicker：可限定最早、最晚时间的时间选择框
 */
class CustomTimePicker extends TimePickerDialog {
    private int minMinutes = 0;
    private int maxMinutes = 24 * 60 - 1;

    CustomTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    void setMinTime(int hourOfDay, int minute) {
        minMinutes = hourOfDay * 60 + minute;
    }

    void setMaxTime(int hourOfDay, int minute) {
        maxMinutes = hourOfDay * 60 + minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        int m = Math.max(minMinutes, Math.min(maxMinutes, hourOfDay * 60 + minute));
        if (m != hourOfDay * 60 + minute) {
            updateTime(m / 60, m % 60);
            return;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}

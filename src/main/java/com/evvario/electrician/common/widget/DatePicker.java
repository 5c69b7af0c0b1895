/*
 * Lays out three NumberPicker wheels side by side, the day wheel twice as wide as the hour and
 * minute wheels. The day wheel holds indices 0 to dayRange-1 counted from firstDay, shown as date
 * labels, while the hour and minute wheels hold their own values. init must run before
 * getSelectCalendar, which rebuilds a date from firstDay and the three wheel values.
 */
package com.evvario.electrician.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day within a range of days, then an hour and a minute: three wheels in a row.
 */
public class DatePicker extends LinearLayout {

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private Calendar firstDay;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayPicker = addPicker(context, 2);
        hourPicker = addPicker(context, 1);
        minutePicker = addPicker(context, 1);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(new TwoDigits("时"));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(new TwoDigits("分"));
    }

    private NumberPicker addPicker(Context context, float weight) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's text field from taking focus, so the wheels
        // scroll but cannot be typed into.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /**
     * The days offered run from {@code start} plus {@code startOffsetDays} for {@code dayRange}
     * days; {@code selected} is shown first when it falls among them.
     */
    public void init(Calendar start, Calendar selected, int startOffsetDays, int dayRange) {
        firstDay = (Calendar) start.clone();
        // The offset is applied before truncating to midnight, so the first offered day starts at
        // 00:00:00.000.
        firstDay.add(Calendar.DAY_OF_MONTH, startOffsetDays);
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);

        String[] labels = new String[dayRange];
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA);
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < dayRange; i++) {
            labels[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The old labels are cleared before the range changes, so the wheel never indexes a label
        // array sized for the previous range.
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayRange - 1);
        dayPicker.setDisplayedValues(labels);
        dayPicker.setWrapSelectorWheel(false);

        Calendar selectedDay = (Calendar) selected.clone();
        selectedDay.set(Calendar.HOUR_OF_DAY, 0);
        selectedDay.set(Calendar.MINUTE, 0);
        selectedDay.set(Calendar.SECOND, 0);
        selectedDay.set(Calendar.MILLISECOND, 0);
        // Days between the two midnights, rounded so a 23- or 25-hour day from a clock change
        // still counts as one; if firstDay is a Monday and selected is Wednesday at 14:30, this
        // gives 2. Outside the range the index clamps to the first or last day, while hour and
        // minute still come from selected.
        long days = Math.round((selectedDay.getTimeInMillis() - firstDay.getTimeInMillis()) / 86400000.0);
        dayPicker.setValue((int) Math.max(0, Math.min(dayRange - 1, days)));
        hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(selected.get(Calendar.MINUTE));
    }

    public Calendar getSelectCalendar() {
        // Seconds and milliseconds are zero because firstDay was truncated; with day index 2, hour
        // 14 and minute 30, the result is two days after firstDay at 14:30:00.000.
        Calendar calendar = (Calendar) firstDay.clone();
        calendar.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        return calendar;
    }

    private static class TwoDigits implements NumberPicker.Formatter {
        private final String unit;

        TwoDigits(String unit) {
            this.unit = unit;
        }

        @Override
        public String format(int value) {
            // Locale.US keeps Western digits; 7 with the unit 时 gives 07时.
            return String.format(Locale.US, "%02d", value) + unit;
        }
    }
}

/*
 * Full-screen dialog for picking a future moment on three wheels: a day within the next seven, an
 * hour and a minute, preset to 30 minutes from now. getSelectTimestamp turns the three wheel
 * positions into epoch milliseconds. The lock button's action comes from setLockClickListener,
 * while next_time only closes the dialog. setTitleTextView swaps the title, shows the countdown
 * hint and relabels the button.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.view.WheelPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 选择未来某一时刻弹窗：日期（今天起 7 天）、小时、分钟三个滚轮，与 TimerPickDialog 共用布局。
 */
public class TimerPickByNowTimeDialog extends BasePopup {
    /**
     * Day wheel position i means i days after today; getSelectTimestamp adds that position
     * directly as a day count.
     */
    private static final int DAYS = 7;
    /**
     * Assigned in createDialogView during the super constructor, so they carry no initializers,
     * and any public method can use them right after construction.
     */
    private WheelPicker<String> timerPickDay;
    private WheelPicker<String> timerPickHour;
    private WheelPicker<String> timerPickMin;
    private TextView titleTextView;
    private View goLock;
    private View view;

    public TimerPickByNowTimeDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater mInflater) {
        view = mInflater.inflate(R.layout.dialog_timer_picker, null);
        goLock = view.findViewById(R.id.go_lock);
        // The background resource is set in code on the shared layout, so this dialog's button
        // differs from TimerPickDialog's.
        goLock.setBackgroundResource(R.drawable.count_lock_background);
        titleTextView = view.findViewById(R.id.title);

        // The date row, hidden by TimerPickDialog, is shown here.
        view.findViewById(R.id.date_select).setVisibility(View.VISIBLE);
        timerPickDay = (WheelPicker<String>) view.findViewById(R.id.date_picker);
        List<String> days = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("M月d日 E", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // The calendar also advances on the "今天" and "明天" entries, so entry i is always formatted
        // from today plus i days.
        for (int i = 0; i < DAYS; i++) {
            days.add(i == 0 ? "今天" : i == 1 ? "明天" : format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The day wheel does not wrap, so it stops at the seventh day; the hour and minute wheels
        // do, so 23 rolls on to 00.
        setupWheel(timerPickDay, days, false, 60);

        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Two-digit labels such as "07"; getSelectTimestamp parses them back with
            // Integer.parseInt.
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        timerPickHour = (WheelPicker<String>) view.findViewById(R.id.timer_picker_hour);
        setupWheel(timerPickHour, hours, true, 90);

        List<String> mins = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mins.add(i < 10 ? "0" + i : "" + i);
        }
        timerPickMin = (WheelPicker<String>) view.findViewById(R.id.timer_picker_min);
        setupWheel(timerPickMin, mins, true, 90);

        // Starts 30 minutes from now, moving to tomorrow when that passes midnight.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 30);
        // At 23:45 the start is 00:15 on the next day, so the day wheel gets position 1, hour 0
        // and minute 15. Comparing DAY_OF_YEAR also holds across a year end, since 1 differs from
        // 365.
        timerPickDay.setCurrentPosition(start.get(Calendar.DAY_OF_YEAR)
                != Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        timerPickHour.setCurrentPosition(start.get(Calendar.HOUR_OF_DAY));
        timerPickMin.setCurrentPosition(start.get(Calendar.MINUTE));

        // This only closes the dialog; nothing is reported to the caller.
        view.findViewById(R.id.next_time).setOnClickListener(v -> dismissDialog());
        return view;
    }

    private static void setupWheel(WheelPicker<String> wheel, List<String> list, boolean cyclic, int textSize) {
        wheel.setCyclic(cyclic);
        wheel.setCurtainBorderColor(Color.TRANSPARENT);
        wheel.setDataList(list);
        wheel.setSelectedItemTextColor(Color.BLACK);
        wheel.setSelectedItemTextSize(textSize);
        wheel.setItemHeightSpace(60);
        wheel.setHalfVisibleItemCount(1);
        wheel.setCurtainColor(Color.TRANSPARENT);
    }

    public void setLockClickListener(View.OnClickListener lockClickListener) {
        goLock.setOnClickListener(lockClickListener);
    }

    /**
     * Epoch milliseconds of the picked day, hour and minute, at second 0. The caller rejects a
     * moment that is already past.
     */
    public long getSelectTimestamp() {
        // Starts from now and adds the day offset, which rolls over months and years, then
        // overwrites hour and minute. Day 2, hour "08" and minute "05" give 08:05:00.000 two days
        // from today.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, timerPickDay.getCurrentPosition());
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timerPickHour.getDataList().get(timerPickHour.getCurrentPosition())));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timerPickMin.getDataList().get(timerPickMin.getCurrentPosition())));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void setTitleTextView(String title) {
        titleTextView.setText(title);
        // Turns the dialog into its timed form: the caller's title, the countdown hint row shown
        // and the lock button relabelled "定时".
        view.findViewById(R.id.count_down_hint).setVisibility(View.VISIBLE);
        ((TextView) goLock).setText("定时");
    }

    @Override
    protected void onDismissDialog() {
    }
}

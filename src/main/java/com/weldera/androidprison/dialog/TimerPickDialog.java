/*
 * Builds a full-screen duration picker from two cyclic wheels, hours and minutes, whose chosen
 * values getSetTimerByInt turns into seconds. createDialogView inflates the layout, fills both
 * wheels and caches the views, so the setters and the getter below all rely on it having run
 * first. The title setters and setAddLockTimeMode then adjust the countdown hint, the lock
 * button's label and its background to suit the caller.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间弹窗
 */
public class TimerPickDialog extends BasePopup {
    private WheelPicker<String> timerPickMin;
    private WheelPicker<String> timerPickHour;
    private TextView titleTextView;
    private View goLock;
    private View view;

    public TimerPickDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater mInflater) {
        // Kept in a field because the title setters and setAddLockTimeMode look up further views
        // in it later.
        view = mInflater.inflate(R.layout.dialog_timer_picker, null);
        view.findViewById(R.id.date_select).setVisibility(View.GONE);
        view.findViewById(R.id.go_lock).setBackgroundResource(R.drawable.count_lock_background);

        goLock = view.findViewById(R.id.go_lock);
        timerPickMin = (WheelPicker<String>) view.findViewById(R.id.timer_picker_min);
        timerPickMin.setCyclic(true);
        timerPickMin.setCurtainBorderColor(Color.TRANSPARENT);
        List<String> timerPickMinTemp = new ArrayList<>();
        // Fills "00" to "59": values under 10 get a leading zero so every item has two digits, and
        // position i holds the number i.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                timerPickMinTemp.add("0" + i);
            } else {
                timerPickMinTemp.add("" + i);
            }
        }
        timerPickMin.setDataList(timerPickMinTemp);
        timerPickMin.setSelectedItemTextColor(Color.BLACK);
        timerPickMin.setSelectedItemTextSize(90);
        timerPickMin.setItemHeightSpace(60);
        timerPickMin.setHalfVisibleItemCount(1);
        timerPickMin.setCurtainColor(Color.TRANSPARENT);

        timerPickHour = (WheelPicker<String>) view.findViewById(R.id.timer_picker_hour);
        timerPickHour.setCyclic(true);
        timerPickHour.setCurtainBorderColor(Color.TRANSPARENT);
        List<String> timerPickHourTemp = new ArrayList<>();
        // Hours run from "00" to "24", 25 items, padded the same way so index and value again
        // match.
        for (int i = 0; i < 25; i++) {
            if (i < 10) {
                timerPickHourTemp.add("0" + i);
            } else {
                timerPickHourTemp.add("" + i);
            }
        }
        timerPickHour.setDataList(timerPickHourTemp);
        timerPickHour.setSelectedItemTextColor(Color.BLACK);
        timerPickHour.setSelectedItemTextSize(90);
        timerPickHour.setItemHeightSpace(60);
        timerPickHour.setHalfVisibleItemCount(1);
        timerPickHour.setCurtainColor(Color.TRANSPARENT);

        // Only the minute wheel gets a start position here; index 30 holds "30", so a fresh dialog
        // shows 30 minutes.
        timerPickMin.setCurrentPosition(30);

        titleTextView = view.findViewById(R.id.title);

        // next_time only closes the popup; no selection is read.
        view.findViewById(R.id.next_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        return view;
    }

    /**
     * Works only after createDialogView, which assigns goLock.
     */
    public void setLockClickListener(View.OnClickListener lockClickListener) {
        goLock.setOnClickListener(lockClickListener);
    }

    /**
     * Reads each wheel's current item and converts to seconds: hour "01" and minute "30" give (1 *
     * 60 + 30) * 60 = 5400, and the top items "24" and "59" give 89940.
     */
    public int getSetTimerByInt() {
        String hour = timerPickHour.getDataList().get(timerPickHour.getCurrentPosition());
        String min = timerPickMin.getDataList().get(timerPickMin.getCurrentPosition());
        return (Integer.parseInt(hour) * 60 + Integer.parseInt(min)) * 60;
    }

    /**
     * Shows the countdown hint and sets the lock button to a fixed label; setTitleTextViewAndBtn
     * does the same with a label chosen by the caller.
     */
    public void setTitleTextView(String title) {
        titleTextView.setText(title);
        view.findViewById(R.id.count_down_hint).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.go_lock)).setText("定时");
    }

    public void setTitleTextViewAndBtn(String title, String btnTxt) {
        titleTextView.setText(title);
        view.findViewById(R.id.count_down_hint).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.go_lock)).setText(btnTxt);
    }

    /**
     * INVISIBLE rather than GONE keeps the hint's space so the layout does not shift; the
     * background is the same one createDialogView applies.
     */
    public void setAddLockTimeMode() {
        view.findViewById(R.id.count_down_hint).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.go_lock).setBackgroundResource(R.drawable.count_lock_background);
    }

    @Override
    protected void onDismissDialog() {
    }
}

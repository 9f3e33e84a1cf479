/*
 * One row of a focus history list, showing when a session started, its type and how long it
 * lasted, filled from a PomodoroTimeModel by updateInfo.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.data.PomodoroTimeModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FocusDetailItem extends FrameLayout {

    private TextView date;
    private TextView useType;
    private TextView useTime;

    public FocusDetailItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.focus_detail_item, this);
        date = view.findViewById(R.id.date);
        useType = view.findViewById(R.id.useType);
        useTime = view.findViewById(R.id.useTime);

        // Screen width minus padding_10 on both sides.
        int width = Utils.getScreenWidth(context) - (int) (getResources().getDimension(R.dimen.padding_10) * 2);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateInfo(PomodoroTimeModel pomodoroTimeModel) {
        // startTime is taken as epoch milliseconds, and a new formatter is built on each call.
        Date date = new Date(pomodoroTimeModel.startTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        this.date.setText(simpleDateFormat.format(date));
        useType.setText(pomodoroTimeModel.getFocusUseType());
        // The millisecond difference becomes whole seconds: a 25-minute session of 1,500,000 ms
        // gives 1500 before Utils.getTimeStr formats it.
        long time = (pomodoroTimeModel.endTime - pomodoroTimeModel.startTime) / 1000;
        useTime.setText(Utils.getTimeStr(time));
    }
}

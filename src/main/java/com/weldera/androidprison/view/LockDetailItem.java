/*
 * A list row describing one phone lock session from a PrisonPhoneModel: its date, its start-end
 * clock times, its duration, and an icon and colour that show whether it was interrupted. The
 * caller passes the available width, and updateInfo can be called repeatedly to rebind the same
 * row.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.data.PrisonPhoneModel;

import java.util.Formatter;
import java.util.Locale;

public class LockDetailItem extends FrameLayout {

    private TextView date;
    private TextView useTime;
    private TextView startTime;
    private ImageView image;

    private ViewGroup layout;

    /**
     * Shared by every updateInfo call; mFormatter writes into this builder, so the builder has to
     * be cleared before each format.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    public LockDetailItem(Context context, int width) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.lock_detail_item, this);
        layout = view.findViewById(R.id.layout);
        image = view.findViewById(R.id.icon_state);
        date = view.findViewById(R.id.date);
        useTime = view.findViewById(R.id.use_time);
        startTime = view.findViewById(R.id.start_end);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // The width passed in, less padding_10 on each side.
        width = width - (int) (getResources().getDimension(R.dimen.padding_10) * 2);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateInfo(PrisonPhoneModel prisonPhoneModel) {
        date.setText(Utils.getDateToStringMD(prisonPhoneModel.startTime));
        String timeArea = Utils.getDateToHM(prisonPhoneModel.startTime) + "-" + Utils.getDateToHM(prisonPhoneModel.endTime);
        startTime.setText(timeArea);
        // The duration in seconds picks one of three formats: 5400 s gives hour 1 and minute 30
        // and uses the hour form, 600 s gives the minutes-only form with 10, and 45 s has minute 0
        // and shows the raw 45 seconds.
        long time = prisonPhoneModel.getUseTime() / 1000;
        long minute = time / 60 % 60;
        long hour = time / 3600;
        // Without this reset, each format call would append to the text of the previous one.
        mFormatBuilder.setLength(0);
        if (hour > 0) {
            useTime.setText(mFormatter.format("%d时%2d分", hour, minute).toString());
        } else if (minute > 0) {
            useTime.setText(mFormatter.format("%2d分", minute).toString());
        } else {
            useTime.setText(mFormatter.format("%2d秒", time).toString());
        }
        // Only 0 counts as uninterrupted; any other value shows the failure icon and red text.
        if (prisonPhoneModel.isInterrupt == 0) {
            image.setImageResource(R.mipmap.lock_detail_success);
            useTime.setTextColor(Color.GRAY);
            startTime.setTextColor(Color.GRAY);
        } else {
            image.setImageResource(R.mipmap.lock_detail_fail);
            useTime.setTextColor(Color.RED);
            startTime.setTextColor(Color.RED);
        }
    }

}

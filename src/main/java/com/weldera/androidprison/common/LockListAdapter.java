/*
 * Shows lock-session records as rows with a start-end time, a readable duration and a success or
 * failure label. onBindViewHolder converts each record's millisecond duration into hours, minutes
 * and seconds and formats it through one Formatter shared by all binds. It picks the status string
 * from the interrupt flag.
 */
package com.weldera.androidprison.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.data.PrisonPhoneModel;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class LockListAdapter extends RecyclerView.Adapter<LockListAdapter.ViewHolder> {

    private List<PrisonPhoneModel> mDataLists;
    private Context mContext;
    /**
     * Shared buffer behind mFormatter, cleared before each bind so that output does not pile up
     * across rows.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemContent;
        TextView isComplete;

        public ViewHolder(View view) {
            super(view);
            itemContent = (TextView) view.findViewById(R.id.content);
            isComplete = (TextView)view.findViewById(R.id.lock_is_complete);
        }
    }

    public LockListAdapter(Context context,List<PrisonPhoneModel> dataLists) {
        mContext = context;
        mDataLists = dataLists;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.CHINA);
    }

    @NonNull
    @Override
    public LockListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lock_record, parent, false);
        return new LockListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LockListAdapter.ViewHolder holder, int position) {
        PrisonPhoneModel data = mDataLists.get(position);
        // Example: a useTime of 3,725,000 ms gives 3725 s, so hours is 1, minutes is (3725/60)%60
        // = 2 and seconds is 5, formatted as "1时 2分 5秒".
        int totalSeconds = (int) (data.useTime / 1000);
        int seconds = totalSeconds % 60;
        int minutes = ((totalSeconds / 60) % 60);
        int hours = totalSeconds / 3600;
        // The Formatter appends to mFormatBuilder and toString returns the whole buffer, so
        // without this reset each row would include the text of earlier rows.
        mFormatBuilder.setLength(0);
        String lockTime;
        if(hours > 0){
            // When the seconds are zero the seconds part is dropped, so 7,200,000 ms shows "2时
            // 0分钟"; %2d pads single digits with a space.
            if(seconds == 0){
                lockTime = mFormatter.format("%d时%2d分钟", hours, minutes).toString();
            } else {
                lockTime = mFormatter.format("%d时%2d分%2d秒", hours, minutes,seconds).toString();
            }
        } else if(minutes > 0){
            if(seconds == 0) {
                lockTime = mFormatter.format("%2d分钟", minutes).toString();
            } else {
                lockTime = mFormatter.format("%2d分%2d秒", minutes, seconds).toString();
            }
        } else {
            // Durations under one minute land here, including those under one second; 500 ms
            // prints " 0秒".
            lockTime = mFormatter.format("%2d秒", seconds).toString();
        }

        // The end time is derived as startTime + useTime, and both times go through
        // Utils.getDateToString.
        String itemContent = Utils.getDateToString(data.startTime)
                +"-"
                +Utils.getDateToString(data.startTime + data.useTime)+mContext.getResources().getString(R.string.lock_time)
                + lockTime;
        holder.itemContent.setText(itemContent);
        // An interrupt flag of 0 means the session ran to completion; any other value shows the
        // failed label.
        if (data.getIsInterrupt() == 0) {
            holder.isComplete.setText(mContext.getResources().getString(R.string.lock_success));
        } else {
            holder.isComplete.setText(mContext.getResources().getString(R.string.lock_failed));
        }
    }

    @Override
    public int getItemCount() {
        return mDataLists.size();
    }
}

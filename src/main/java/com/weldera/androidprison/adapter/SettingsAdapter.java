/*
 * Shows a list of strings as SettingItem rows. Each bind passes the row index, the string and a
 * click handler to updateSettingItem, and the handler forwards the string and index to the
 * ClickListener. The index lets a row vary by position as well as by its text.
 */
package com.weldera.androidprison.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldera.androidprison.view.SettingItem;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.FrameViewHolder> {

    private Context mContext;
    private List<String> mRes;
    private ClickListener clickListener;

    public SettingsAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.mRes = datas;
    }


    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        // The index captured here is the position at bind time, and the handler reads mRes at that
        // index when the row is clicked.
        holder.view.updateSettingItem(position,mRes.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setClickListener has been called are ignored.
                if(clickListener != null) {
                    clickListener.onClick(mRes.get(position),position);
                }
            }
        });
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(new SettingItem(mContext));
    }

    @Override
    public int getItemCount() {
        return mRes.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        SettingItem view;

        public FrameViewHolder(SettingItem itemView) {
            super(itemView);
            view = itemView;
        }
    }
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the clicked row's string and the index it was bound at.
     */
    public interface ClickListener {
        void onClick(String data,int position);
    }
}

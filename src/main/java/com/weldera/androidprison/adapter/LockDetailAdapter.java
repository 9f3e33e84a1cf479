/*
 * Binds PrisonPhoneModel records to LockDetailItem rows, one row per record, each bind passing the
 * model to updateInfo. Every row is built with the width given to the constructor, so all rows
 * share one width that is fixed when the adapter is created.
 */
package com.weldera.androidprison.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.view.LockDetailItem;

import java.util.List;

public class LockDetailAdapter extends RecyclerView.Adapter<LockDetailAdapter.FrameViewHolder> {

    private Context mContext;
    private List<PrisonPhoneModel> mRes;
    private int width;


    public LockDetailAdapter(Context context, List<PrisonPhoneModel> datas, int width) {
        this.mContext = context;
        this.mRes = datas;
        // Stored once and passed to every LockDetailItem built in onCreateViewHolder; changing it
        // later does not resize rows that already exist.
        this.width = width;
    }


    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        // Rows are reused, so updateInfo must reset everything a previous record may have set on
        // the row.
        holder.view.updateInfo(mRes.get(position));
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(new LockDetailItem(mContext,this.width));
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

        LockDetailItem view;

        public FrameViewHolder(LockDetailItem itemView) {
            super(itemView);
            view = itemView;
        }
    }
}

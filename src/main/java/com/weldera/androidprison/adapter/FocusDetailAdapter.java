/*
 * Binds a list of PomodoroTimeModel records to FocusDetailItem rows, one row per record in list
 * order; each bind passes the whole model to the row's updateInfo. The list is held by reference,
 * so changes to it appear only after the caller notifies the adapter.
 */
package com.weldera.androidprison.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.view.FocusDetailItem;

import java.util.List;

public class FocusDetailAdapter extends RecyclerView.Adapter<FocusDetailAdapter.FrameViewHolder> {

    private Context mContext;
    private List<PomodoroTimeModel> mRes;
    private int width;


    public FocusDetailAdapter(Context context, List<PomodoroTimeModel> datas) {
        this.mContext = context;
        this.mRes = datas;
    }


    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        holder.view.updateInfo(mRes.get(position));
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type: viewType is ignored and each holder wraps a fresh
        // FocusDetailItem.
        return new FrameViewHolder(new FocusDetailItem(mContext));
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

        FocusDetailItem view;

        public FrameViewHolder(FocusDetailItem itemView) {
            super(itemView);
            view = itemView;
        }
    }
}

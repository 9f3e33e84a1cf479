/*
 * Binds CakeValue entries to PieDataItem rows, one row per entry in list order, each bind passing
 * the entry to updateInfo. The list is held by reference, so the caller must notify the adapter
 * after changing it.
 */
package com.weldera.androidprison.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldera.androidprison.view.PieDataItem;
import com.weldera.androidprison.view.xppiechart.Bean.CakeValue;

import java.util.List;

public class PieDataAdapter extends RecyclerView.Adapter<PieDataAdapter.FrameViewHolder> {

    private Context mContext;
    private List<CakeValue> mRes;


    public PieDataAdapter(Context context, List<CakeValue> datas) {
        this.mContext = context;
        this.mRes = datas;
    }


    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        // Rows are recycled, so updateInfo has to overwrite every field a previous entry may have
        // set.
        holder.view.updateInfo(mRes.get(position));
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder wraps a fresh PieDataItem; viewType is ignored because there is only one row
        // type.
        return new FrameViewHolder(new PieDataItem(mContext));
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

        PieDataItem view;

        public FrameViewHolder(PieDataItem itemView) {
            super(itemView);
            view = itemView;
        }
    }
}

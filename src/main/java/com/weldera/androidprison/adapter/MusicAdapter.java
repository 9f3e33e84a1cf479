/*
 * Lists MusicAdapterData entries as MusicSelectItem rows and marks as selected each row whose name
 * equals selectName. setSelectName logs the new value and rebinds every row, so the mark moves at
 * once. Row clicks go to the ClickListener along with the entry and its position.
 */
package com.weldera.androidprison.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.view.MusicSelectItem;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.FrameViewHolder> {

    private Context mContext;
    private List<MusicAdapterData> mRes;
    private String selectName;
    private ClickListener clickListener;

    public MusicAdapter(Context context, List<MusicAdapterData> datas) {
        this.mContext = context;
        this.mRes = datas;
    }

    public void setSelectName(String selectName) {
        EyeLog.logi("setSelectName:" + selectName);
        this.selectName = selectName;
        // A full rebind is needed because both the newly chosen row and the previously chosen row
        // change appearance.
        notifyDataSetChanged();
    }

    public String getSelectName() {
        return selectName;
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        // Rows are compared by name: while selectName is null no row is marked, and if two entries
        // share a name both are marked.
        boolean isSelect = (mRes.get(position).name.equals(selectName));
        holder.view.updateInfo(mRes.get(position),isSelect);
        // A new listener is set on every bind, so a reused row view always reports the entry and
        // position it was last bound to.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setClickListener must be called
                // before any row can be tapped.
                clickListener.onClick(mRes.get(position),position);
            }
        });
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(new MusicSelectItem(mContext));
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

        MusicSelectItem view;

        public FrameViewHolder(MusicSelectItem itemView) {
            super(itemView);
            view = itemView;
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(MusicAdapterData data,int position);
    }
}

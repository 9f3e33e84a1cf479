/*
 * Binds a list of app usage records to RecyclerView rows showing icon, name and usage time. The
 * adapter reads the caller's list directly, and updateList swaps in a new list and redraws every
 * row. onCreateViewHolder inflates list_item_app_record for each holder, and onBindViewHolder
 * fills it by position.
 */
package com.weldera.androidprison.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.data.AppUseInfoModel;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private List<AppUseInfoModel> mDataLists;
    private Context mContext;
    private int mTypes;

    /**
     * Caches the three child views, found once per inflated row, so that binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        TextView appUseTime;
        ImageView appImage;

        public ViewHolder(View view) {
            super(view);
            appName = (TextView) view.findViewById(R.id.app_name);
            appUseTime = (TextView) view.findViewById(R.id.app_use_time);
            appImage = (ImageView)view.findViewById(R.id.app_icon);
        }
    }

    public AppListAdapter(Context context, List<AppUseInfoModel> dataLists, int types) {
        mContext = context;
        mDataLists = dataLists;
        mTypes = types;
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, since no per-item difference is computed.
     */
    public void updateList(List<AppUseInfoModel> dataLists, int types) {
        mDataLists = dataLists;
        mTypes = types;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_record, parent, false);
        return new AppListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppListAdapter.ViewHolder holder, int position) {
        AppUseInfoModel data = mDataLists.get(position);
        // The icon drawable is set as the view background, not as the image source.
        holder.appImage.setBackground(data.getAppIcon());
        holder.appName.setText(data.getAppName());
        holder.appUseTime.setText(data.getTime());
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, so an empty list shows no rows.
        return mDataLists.size();
    }

}

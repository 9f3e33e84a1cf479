/*
 * Shows local background pictures as PicLocalItem tiles and forwards tap, delete and long-press
 * events to a ClickListener, together with the item and its current position. On each bind a tile
 * gets its image path, the background path currently set for selectType, and the path marked for
 * deletion, so it can draw its selected or delete state. The list is held by reference: updateData
 * replaces its contents in place and refreshes everything. removeData removes an entry without
 * notifying, so the caller issues the change notification.
 */
package com.weldera.androidprison.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldera.androidprison.prison.LocalPicModel;
import com.weldera.androidprison.prison.PrisonLocalBackgroundManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.PicLocalItem;

import java.util.List;

public class LocalPicAdapter extends RecyclerView.Adapter<LocalPicAdapter.FrameViewHolder> {

    private final Context mContext;
    private List<LocalPicModel> mRes;
    private String currentDeletePath;

    /**
     * Passed to getmPrisonBackgroundPath to choose which stored background counts as the current
     * one when tiles are drawn.
     */
    private int selectType = 0;
    private ClickListener clickListener;
    private PrisonLocalBackgroundManager prisonLocalBackgroundManager;

    public LocalPicAdapter(Context context, List<LocalPicModel> datas,int type) {
        this.mContext = context;
        this.mRes = datas;
        // The background manager is looked up once, when the adapter is built, and reused on every
        // bind.
        prisonLocalBackgroundManager = PrisonManager.getManager(mContext).getPrisonLocalBackgroundManager();
        selectType = type;
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        // Click handlers read getAdapterPosition() at click time, not the bound position, so they
        // follow rows that move without being rebound; a row already removed (NO_POSITION) does
        // nothing.
        holder.view.setClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onClick(mRes.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.delete(mRes.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
        holder.view.setLongClickAction(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.longClick(mRes.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }

                // Returning true consumes the long press, so the tile's click handler is not also
                // triggered when the finger lifts.
                return true;
            }
        });
        holder.view.setImage(mRes.get(position).getPath());
        // currentDeletePath stays null until setCurrentDeletePath is called, so before that no
        // tile is drawn in the delete state.
        holder.view.setUpdateState(mRes.get(position),prisonLocalBackgroundManager.getmPrisonBackgroundPath(selectType),currentDeletePath);
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(new PicLocalItem(mContext));
    }

    public void updateData(List<LocalPicModel> pics) {
        mRes.clear();
        mRes.addAll(pics);
        notifyDataSetChanged();
    }

    public void setCurrentDeletePath(String currentDeletePath) {
        this.currentDeletePath = currentDeletePath;
        // A full refresh lets every visible tile re-check whether it is the one marked for
        // deletion.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRes.size();
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    public void removeData(int position) {
        mRes.remove(position);
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        PicLocalItem view;

        public FrameViewHolder(PicLocalItem itemView) {
            super(itemView);
            view = itemView;
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each callback gets the model and the adapter position read at click time.
     */
    public interface ClickListener {
        void longClick(LocalPicModel data, int position);
        void onClick(LocalPicModel data, int position);
        void delete(LocalPicModel data, int position);
    }
}

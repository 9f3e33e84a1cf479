/*
 * Renders one tile in a list of countdown durations. A tile is either the special "add" tile,
 * which shows only an icon, or a duration given in minutes, shown as a number with an hour or
 * minute unit label. A long press on a duration tile switches it to a delete look for 3 s and then
 * restores the state saved in prevState. When PrisonManager reports a running countdown, a toast
 * shows instead. States 0, 1 and 2 pick the background and text colors through setCurrentState.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.prison.PrisonManager;

import java.util.Formatter;
import java.util.Locale;

public class CountLockItemView extends LinearLayout {
    private String content;
    private TextView contentView;
    private TextView unitText;
    private FrameLayout layout;
    private ImageView itemImage;
    private boolean isDeleteState = false;
    /**
     * Tied to the main looper, so the delayed restore after delete mode runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 0 : gray background
     * 1 : normal background
     * 2 : delete
     */
    private int mState = 0;
    /**
     * State to return to when delete mode ends; it can also be set from outside, so a change made
     * during delete mode survives the restore.
     */
    private int prevState = 0;

    public CountLockItemView(Context context) {
        super(context);
        // Inflating with this as the root attaches the item layout directly inside this view.
        View root = LayoutInflater.from(context).inflate(R.layout.count_lock_time_list_item, this);
        contentView = root.findViewById(R.id.text);
        unitText = root.findViewById(R.id.unit_text);
        itemImage = root.findViewById(R.id.item_image);
        layout = root.findViewById(R.id.layout);
        // The padding sits on this outer view, while setBackgroundResource paints the inner
        // layout, so the background stays 15 px in from each edge.
        setPadding(15, 15, 15, 15);
    }

    public boolean isDeleteState() {
        return this.isDeleteState;
    }

    public boolean isAddCountDownItem() {
        // Must follow setContentAndListener, the only place content is set.
        return this.content.equals("add");
    }

    public void setContentAndListener(String content, OnClickListener listener) {
        this.content = content;
        if (isAddCountDownItem()) {
            itemImage.setImageResource(R.mipmap.count_down_add);
            contentView.setVisibility(View.INVISIBLE);
            unitText.setVisibility(View.INVISIBLE);
        } else {
            // Content must be a whole number of minutes. For example, "90" gives hour 1 and min
            // 30, shown as "1时30" with the minute label; "60" gives "1" with the hour label; "5"
            // gives "05".
            int leftTime = Integer.parseInt(content) * 60;
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            int min = (leftTime / 60) % 60;
            int hour = leftTime / 3600;
            mFormatBuilder.setLength(0);
            if (hour > 0) {
                if (min == 0) {
                    contentView.setText(mFormatter.format("%d", hour).toString());
                    unitText.setText("小时");
                } else {
                    contentView.setText(mFormatter.format("%d时%02d", hour, min).toString());
                    unitText.setText("分钟");
                }
            } else {
                contentView.setText(mFormatter.format("%02d", min).toString());
                unitText.setText("分钟");
            }
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PrisonManager.getManager(CountLockItemView.this.getContext()).isCountDowning()) {
                        Toast.makeText(CountLockItemView.this.getContext(), CountLockItemView.this.getResources().getString(R.string.lock_count_time), Toast.LENGTH_SHORT).show();
                        // Returning false leaves the long press unconsumed, so releasing the
                        // finger can still fire the normal click.
                        return false;
                    }
                    if (!isDeleteState && !isAddCountDownItem()) {
                        isDeleteState = true;
                        itemImage.setImageResource(R.mipmap.count_down_delete);
                        itemImage.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.INVISIBLE);
                        unitText.setVisibility(View.INVISIBLE);
                        // The current state is saved before switching to 2, so the restore can
                        // bring it back.
                        prevState = mState;
                        setCurrentState(2);
                        // leave delete mode again after a few seconds
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isDeleteState = false;
                                itemImage.setVisibility(View.INVISIBLE);
                                contentView.setVisibility(View.VISIBLE);
                                unitText.setVisibility(View.VISIBLE);
                                setCurrentState(prevState);
                            }
                        }, 3000);
                        return true;
                    }
                    // In delete mode the long press is still consumed, so no click follows it.
                    return true;
                }
            });
        }
        // Both kinds of tile get the click listener; only duration tiles get the long-press
        // behavior.
        setOnClickListener(listener);
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Redirects the background to the inner layout, so backgrounds set from outside also stay
        // inside the padding.
        layout.setBackgroundResource(resid);
    }

    public void setPrevState(int state) {
        this.prevState = state;
    }

    /**
     * Any value other than 0, 1 or 2 is stored but changes nothing on screen.
     */
    public void setCurrentState(int state) {
        this.mState = state;
        if (state == 0) {
            layout.setBackgroundResource(R.drawable.home_lock_background_gray);
            contentView.setTextColor(getResources().getColor(R.color.white));
            unitText.setTextColor(getResources().getColor(R.color.white));
        } else if (state == 1) {
            layout.setBackgroundResource(R.drawable.home_lock_background_normal);
            contentView.setTextColor(getResources().getColor(R.color.black));
            unitText.setTextColor(getResources().getColor(R.color.black));
        } else if (state==2){
            layout.setBackgroundResource(R.drawable.home_lock_background_tra);
            contentView.setTextColor(getResources().getColor(R.color.gray));
            unitText.setTextColor(getResources().getColor(R.color.gray));
        }
    }

}

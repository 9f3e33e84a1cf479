/*
 * Replays a fall-down layout animation on a RecyclerView. It sets the controller, rebinds all rows
 * through the adapter, then schedules the animation for the next layout pass; the view must
 * already have an adapter.
 */
package com.weldera.androidprison.common;

import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;

public class AnimUtils {


    public static void runListUpdateAnimation(RecyclerView listView){
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                listView.getContext(), R.anim.note_list_layout_animation_fall_down);

        listView.setLayoutAnimation(controller);
        listView.getAdapter().notifyDataSetChanged();
        listView.scheduleLayoutAnimation();
    }
}

/*
 * Shows a full-screen countdown of "3", "2", "1" and then "GO", one step per second, after which
 * it dismisses itself and starts the phone lock for lockTime. A main-thread handler drives each
 * step by sending a delayed empty message to itself and lowering count. showDialogAtCenter resets
 * count and clears anything still queued before starting that chain. The lock starts either by
 * launching PrisonServices with the time as an intent extra, or, when the service is already
 * running, by calling startPrison on it directly.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.PrisonServices;
import com.weldera.androidprison.prison.PrisonManager;

public class CountDownDialog extends BasePopup {

    /**
     * Number on screen during the countdown; showDialogAtCenter sets it back to 3 on every show.
     */
    private int count = 3;
    private TextView countDownText;

    private int lockTime;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace from showing: "3" at 0 s, "2" at 1 s (count 2), "1" at 2 s (count 1), "GO" at
            // 3 s in this branch, then dismiss and lock start at 4 s.
            if (count == 1) {
                //倒计时动画效果
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.count_down);
                countDownText.startAnimation(animation);
                countDownText.setText("GO");
                // Posting a Runnable instead of a message ends the chain, so handleMessage does
                // not run again after "GO".
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        startPrisonPhone(lockTime);
                    }
                }, 1000L);
            } else {
                //倒计时动画效果
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.count_down);
                countDownText.startAnimation(animation);

                countDownText.setText((count - 1) + "");
                count -= 1;
                handler.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    public CountDownDialog(Context context, int lockTime) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.lockTime = lockTime;
        setBackBtnDismissDisable();
    }

    @Override
    public void showDialogAtCenter() {
        super.showDialogAtCenter();
        count = 3;
        // Clearing queued messages and runnables first stops a repeated show from running two
        // countdowns at once or firing an earlier pending "GO" step.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 1000L);
        countDownText.setText("3");
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.count_down);
        countDownText.startAnimation(animation);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_count_down, null);
        countDownText = (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    protected void onDismissDialog() {
    }

    private void startPrisonPhone(int lockTime) {
        PrisonManager prisonManager = PrisonManager.getManager(context);
        // When the service is not yet running, the flag asks the manager to add the lock view once
        // the service starts, and the time goes in the intent extra.
        if (!prisonManager.isStartServices()) {
            prisonManager.setAddPrisonViewWhenServiceStart(true);
            Intent intent = new Intent(context, PrisonServices.class);
            intent.putExtra("com.lock.screen.time", lockTime);
            context.startService(intent);
        } else {
            prisonManager.getPrisonServices().startPrison(lockTime, false);
        }
    }
}

/*
 * Builds a simpler pomodoro lock overlay with no progress ring. It shows a center text taken from
 * the background manager and, near the bottom, a column holding a large time text, a stop button
 * and a pause button. getPomorodoView attaches the view to the WindowManager; getPomorodoView2
 * only builds it. addPauseStopBtn creates the time text, so it must run before setTimeText. A
 * pause tap only toggles the timer; the button label and stop visibility change when the owner
 * calls setPauseBtn. Stopping, directly or through the confirm dialog, saves the session if it ran
 * at least a minute and then calls actionCallback.stopLock().
 */
package com.weldera.androidprison.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.PrisonTimer;

@SuppressLint("ResourceAsColor")
public class PomorodoLockView2 extends BaseLockView {

    private TextView centerText;
    private TextView pauseBtn;
    private TextView stopBtn;
    private final Handler handler = new Handler(Looper.getMainLooper());


    public PomorodoLockView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PomorodoLockView2(Context context) {
        super(context);
        init(context);
    }

    /**
     * Places the background manager's center text above the middle of the screen. With a 1080 px
     * short side, the bottom margin is 648 + 50 = 698 px.
     */
    private void init(Context context) {
        this.context = context;
        int screenShortSide = Math.min(Utils.getScreenWidth(context), Utils.getScreenHeight(context));

        TextView textView = new TextView(context);
        textView.setText(PrisonManager.getManager(getContext()).getPrisonLocalBackgroundManager().getmPrisonCenterText());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        int padding20 = (int) getResources().getDimension(R.dimen.padding_20);
        int padding10 = (int) getResources().getDimension(R.dimen.padding_10);
        textView.setPadding(
                padding20,
                padding10,
                padding20,
                padding10);
        textView.setTextSize(20);
        LayoutParams l0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l0.gravity = Gravity.CENTER;
        l0.bottomMargin = screenShortSide * 3 / 5 + 50;
        addView(textView, l0);

    }


    /**
     * Stacks, from the top: the large time text, the stop button and the pause button. The column
     * is pinned to the bottom edge with a padding_60 + padding_15 margin. centerText only exists
     * after this runs.
     */
    public void addPauseStopBtn() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.BOTTOM;
        l.bottomMargin = (int) (getResources().getDimension(R.dimen.padding_60) + getResources().getDimension(R.dimen.padding_15));
        addView(linearLayout, l);

        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(40);
        centerText.setText(context.getResources().getString(R.string.away_phone));
        LayoutParams l1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l1.gravity = Gravity.CENTER;
        linearLayout.addView(centerText, l1);
        centerText.setPadding(
                0,
                0,
                0,
                10);

        stopBtn = new TextView(context);
        stopBtn.setTextColor(getResources().getColor(R.color.gray));
        stopBtn.setGravity(Gravity.CENTER);
        stopBtn.setText(getResources().getString(R.string.stop));
        stopBtn.setBackgroundResource(R.mipmap.focus_btn_exit);
        // INVISIBLE rather than GONE keeps the stop button's space reserved, so the pause button
        // does not shift when stop appears.
        stopBtn.setVisibility(INVISIBLE);
        LayoutParams l3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l3.topMargin = 5;
        l3.bottomMargin = 10;
        linearLayout.addView(stopBtn, l3);
        stopBtn.setPadding(50, 5, 50, 5);
        // The session is marked interrupted and its pause time stored in seconds. It is saved only
        // if at least 60000 ms have passed since startTime; stopLock() runs in every case.
        stopBtn.setOnClickListener(v -> {
            if (mPrisonTimer != null && mPrisonTimer.getPomodoroTimeModel() != null) {
                PomodoroTimeModel pomorodoInfo = mPrisonTimer.getPomorodoInfo();
                pomorodoInfo.endTime = System.currentTimeMillis();
                pomorodoInfo.useTime = pomorodoInfo.endTime - pomorodoInfo.startTime;
                pomorodoInfo.isInterrupt = 1;
                pomorodoInfo.pauseTimes = (int) (mPrisonTimer.getPauseTime() / 1000);
                if (pomorodoInfo.useTime >= 60000) {
                    AndroidPrisonApplication.getInstance().getDbService().insertPomorodo(pomorodoInfo.getDbData());
                }
            }
            actionCallback.stopLock();

        });


        // 暂停
        pauseBtn = new TextView(context);
        pauseBtn.setTextColor(getResources().getColor(R.color.white));
        pauseBtn.setGravity(Gravity.CENTER);
        pauseBtn.setText("暂停");
        LayoutParams l2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(pauseBtn, l2);
        pauseBtn.setBackgroundResource(R.mipmap.focus_btn);
        // Only toggles the timer. The label and the stop button's visibility are updated
        // separately through setPauseBtn.
        pauseBtn.setOnClickListener(v -> {
            mPrisonTimer.pauseOrStart();
        });
    }


    public static PomorodoLockView2 getPomorodoView(Context context, WindowManager.LayoutParams params) {
        PomorodoLockView2 pomorodoView = new PomorodoLockView2(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(pomorodoView, params);
        if (!TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getDialerInfo()[0])
                && !TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getSmsInfo()[0])) {
        }
        PrisonManager.getManager(context).getPrisonLocalBackgroundManager().setPrisonViewBackground(pomorodoView);
        return pomorodoView;
    }

    /**
     * Unlike getPomorodoView, this does not add the view to the WindowManager, so attaching it is
     * left to the caller.
     */
    public static PomorodoLockView2 getPomorodoView2(Context context) {
        PomorodoLockView2 pomorodoView = new PomorodoLockView2(context);
        if (!TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getDialerInfo()[0])
                && !TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getSmsInfo()[0])) {
        }
        PrisonManager.getManager(context).getPrisonLocalBackgroundManager().setPrisonViewBackground(pomorodoView);
        return pomorodoView;
    }

    @Override
    public void updateDateTime() {
    }

    @Override
    public void setmPrisonTimer(PrisonTimer pomorodoTimer) {
        super.setmPrisonTimer(pomorodoTimer);
    }

    @Override
    public void setTimeClickListener(OnClickListener clickListener) {
    }

    /**
     * The early return prevents a second overlay. The dialog's full-screen FrameLayout is added
     * last, so it covers the controls until dismissDialog removes it.
     */
    @Override
    public void showDialog(int focusUnlockChances, String hint) {
        if (isDialogShow()) {
            return;
        }
        LayoutParams l0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogFrameLayout = new FrameLayout(context);
        addView(dialogFrameLayout, l0);
        isDialogShow = true;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        LayoutParams l01 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogFrameLayout.addView(view, l01);
        view.findViewById(R.id.deny).setOnClickListener(v -> dismissDialog());
        view.findViewById(R.id.ok).setOnClickListener(
                v -> {
                    // After closing the overlay, the confirm path saves the session under the
                    // one-minute rule, ends the lock, logs the unlock and shows a toast.
                    dismissDialog();
                    if (mPrisonTimer != null && mPrisonTimer.getPomodoroTimeModel() != null) {
                        PomodoroTimeModel pomorodoInfo = mPrisonTimer.getPomorodoInfo();
                        pomorodoInfo.endTime = System.currentTimeMillis();
                        pomorodoInfo.useTime = pomorodoInfo.endTime - pomorodoInfo.startTime;
                        pomorodoInfo.isInterrupt = 1;
                        pomorodoInfo.pauseTimes = (int) (mPrisonTimer.getPauseTime() / 1000);
                        if (pomorodoInfo.useTime >= 60000) {
                            AndroidPrisonApplication.getInstance().getDbService().insertPomorodo(pomorodoInfo.getDbData());
                        }
                    }
                    actionCallback.stopLock();
                    UmengLog.logEvent(context, "FOCUS_UNLOCK");
                    Toast.makeText(context, getResources().getString(R.string.focus_unlock), Toast.LENGTH_SHORT).show();
                }
        );
        ((TextView) view.findViewById(R.id.hint)).setText("是否退出专注？");
        ((TextView) view.findViewById(androidx.loader.R.id.title)).setText(getResources().getString(R.string.lock_title));
    }

    /**
     * When paused, the label reads "continue" and stop is shown. When running, the label reads
     * "pause" and stop is hidden again but keeps its space.
     */
    public void setPauseBtn(boolean isPause) {
        if (isPause) {
            pauseBtn.setText("继续");
            stopBtn.setVisibility(VISIBLE);
        } else {
            pauseBtn.setText("暂停");
            stopBtn.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isDialogShow() {
        return isDialogShow;
    }

    @Override
    public void dismissDialog() {
        // The removal happens only while the overlay is shown, so repeated dismissals are
        // harmless.
        if (dialogFrameLayout != null && isDialogShow) {
            removeView(dialogFrameLayout);
            isDialogShow = false;
        }
    }

    @Override
    public void showFocusUnlockFailed() {
    }

    @Override
    public void setTimeText(LockTimeInfo lockTimeInfo) {
        // Shows the elapsed-time string from lockTimeInfo. This relies on addPauseStopBtn having
        // created centerText.
        centerText.setText(lockTimeInfo.getAlready());
    }

    @Override
    public void showTextHint(String text) {
    }

}

/*
 * Builds a full-screen pomodoro lock overlay and attaches it to the WindowManager. It has a
 * circular progress ring, a focus-type label, music and settings icons, and optional dialer and
 * SMS shortcuts. getPomorodoView creates the view, attaches it with the caller's window params and
 * wires the icon and shortcut clicks. The owner then calls setmPrisonTimer, which must come before
 * setTimeText, and addPauseStopBtn. Timer ticks reach setTimeText, which redraws the ring. The
 * stop button and the confirm dialog both close the session through one path: stamp the end time,
 * save the session if it ran at least a minute, then call actionCallback.stopLock().
 */
package com.weldera.androidprison.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.PrisonServices;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.PrisonTimer;

@SuppressLint({"ResourceAsColor", "ClickableViewAccessibility"})
public class PomorodoLockView extends BaseLockView {

    private CMProgressView cmProgressView;
    private ImageView focusMusic;
    private ImageView focusSetting;
    private TextView pauseBtn;
    private TextView resumeBtn;
    private TextView stopBtn;
    private TextView unlockFailed;
    private final Handler handler = new Handler(Looper.getMainLooper());


    public PomorodoLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PomorodoLockView(Context context) {
        super(context);
        init(context);
    }

    // Sizes every child from the screen's short side so the layout holds in both orientations.
    // With a short side of 1080 px, the ring is 648×648 and is lifted 216 px above center
    // (1080*3/5/3, integer division). The focus-type label sits 698 px up, which puts it above the
    // ring. The failure banner is added hidden and only appears through showFocusUnlockFailed.
    private void init(Context context) {
        this.context = context;
        int top = Utils.getStatusBarHeight(context);
        int screenShortSide = Math.min(Utils.getScreenWidth(context), Utils.getScreenHeight(context));
        cmProgressView = new CMProgressView(context);
        LayoutParams cmLP = new LayoutParams(screenShortSide * 3 / 5, screenShortSide * 3 / 5);
        cmLP.gravity = Gravity.CENTER;
        cmLP.bottomMargin = screenShortSide * 3 / 5 / 3;

        addView(cmProgressView, cmLP);

        //start 专注
        TextView focuse = new TextView(context);
        focuse.setText(FocusManager.getManager(context).getFocusUseType());
        focuse.setGravity(Gravity.CENTER);
        focuse.setTextColor(Color.WHITE);
        int padding20 = (int) getResources().getDimension(R.dimen.padding_20);
        int padding10 = (int) getResources().getDimension(R.dimen.padding_10);
        focuse.setPadding(padding20, padding10, padding20, padding10);
        focuse.setBackgroundResource(R.drawable.btn_gray_cricle);

        LayoutParams l1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l1.gravity = Gravity.CENTER;
        l1.bottomMargin = screenShortSide * 3 / 5 + 50;
        addView(focuse, l1);
        //end 专注

        unlockFailed = new TextView(context);
        unlockFailed.setTextColor(Color.WHITE);
        unlockFailed.setGravity(Gravity.CENTER);
        unlockFailed.setTextSize(20);
        unlockFailed.setText(getResources().getString(R.string.focus_unlock_failed));
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.TOP;
        l.topMargin = top * 3;
        addView(unlockFailed, l);
        unlockFailed.setVisibility(View.GONE);

        //music start
        focusMusic = new ImageView(context);
        focusMusic.setImageResource(R.mipmap.focus_music);
        l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.START | Gravity.TOP;
        l.leftMargin = (int) getResources().getDimension(R.dimen.padding_10) * 2;
        // The top margin clears twice the status bar height plus 2×padding_10; the settings icon
        // below uses the same offset so the two icons line up.
        l.topMargin = (int) getResources().getDimension(R.dimen.padding_10) * 2 + top * 2;

        addView(focusMusic, l);
        //music end

        //setting start
        focusSetting = new ImageView(context);
        focusSetting.setImageResource(R.mipmap.focus_settings);
        l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.END | Gravity.TOP;
        l.rightMargin = (int) getResources().getDimension(R.dimen.padding_10) * 2;
        l.topMargin = (int) getResources().getDimension(R.dimen.padding_10) * 2 + top * 2;

        addView(focusSetting, l);
    }

    // Adds a centered row of pause, resume and stop buttons below the ring. Only pause starts
    // visible. The click handlers use mPrisonTimer and actionCallback, so they expect
    // setmPrisonTimer to have been called before any click.
    public void addPauseStopBtn() {
        int screenShortSide = Math.min(Utils.getScreenWidth(context), Utils.getScreenHeight(context));
        LinearLayout linearLayoutHorizontal = new LinearLayout(context);
        linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal.setGravity(Gravity.CENTER);
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        l.topMargin = screenShortSide / 4 + 60;
        addView(linearLayoutHorizontal, l);

        pauseBtn = new TextView(context);
        pauseBtn.setTextColor(getResources().getColor(R.color.white));
        pauseBtn.setGravity(Gravity.CENTER);
        pauseBtn.setText(getResources().getString(R.string.tt_appdownloader_notification_download_pause));
        pauseBtn.setBackgroundResource(R.drawable.background_line_cricle);
        LayoutParams l0 = new LayoutParams((int) getResources().getDimension(R.dimen.padding_140), (int) getResources().getDimension(R.dimen.padding_40));

        linearLayoutHorizontal.addView(pauseBtn, l0);
        // Pausing shows resume and stop together, so a session can only be stopped from the paused
        // state. pauseOrStart() flips the timer between running and paused.
        pauseBtn.setOnClickListener(view -> {
            pauseBtn.setVisibility(GONE);
            resumeBtn.setVisibility(VISIBLE);
            stopBtn.setVisibility(VISIBLE);
            mPrisonTimer.pauseOrStart();
        });


        resumeBtn = new TextView(context);
        resumeBtn.setText("继续");
        resumeBtn.setTextColor(getResources().getColor(R.color.gray));
        resumeBtn.setGravity(Gravity.CENTER);
        resumeBtn.setBackgroundResource(R.drawable.btn_white);

        resumeBtn.setVisibility(View.GONE);
        LayoutParams l2 = new LayoutParams((int) getResources().getDimension(R.dimen.padding_140) / 2, (int) getResources().getDimension(R.dimen.padding_40));

        linearLayoutHorizontal.addView(resumeBtn, l2);
        // Reverses the pause handler's visibility swap, and the same pauseOrStart() call restarts
        // the timer.
        resumeBtn.setOnClickListener(view -> {
            pauseBtn.setVisibility(VISIBLE);
            resumeBtn.setVisibility(GONE);
            stopBtn.setVisibility(GONE);
            mPrisonTimer.pauseOrStart();
        });

        stopBtn = new TextView(context);
        stopBtn.setTextColor(getResources().getColor(R.color.white));
        stopBtn.setGravity(Gravity.CENTER);
        stopBtn.setText(getResources().getString(R.string.stop));
        stopBtn.setBackgroundResource(R.drawable.btn_white_tr);
        LayoutParams l3 = new LayoutParams((int) getResources().getDimension(R.dimen.padding_140) / 2, (int) getResources().getDimension(R.dimen.padding_40));
        // Fixed 100 px gap between resume and stop.
        l3.leftMargin = 100;
        linearLayoutHorizontal.addView(stopBtn, l3);
        stopBtn.setVisibility(View.GONE);
        // The session is recorded as interrupted (isInterrupt = 1), and its pause time is stored
        // in whole seconds. It is saved only when at least 60000 ms have passed since startTime; a
        // stop 45 s in gives useTime 45000 and nothing is saved. stopLock() runs even when there
        // is no timer or model.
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
    }


    private void addMusicSettingClick(View.OnClickListener musicClick, View.OnClickListener settingClick) {
        focusMusic.setOnClickListener(musicClick);
        focusSetting.setOnClickListener(settingClick);
    }

    // The view is attached to the WindowManager before the shortcuts and background are added, so
    // those changes apply to a view that is already showing. Call and SMS shortcuts are added only
    // when the first entries of both the dialer info and the SMS info are non-empty.
    public static PomorodoLockView getPomorodoView(Context context, WindowManager.LayoutParams params, View.OnClickListener musicClick, View.OnClickListener settingClick) {
        PomorodoLockView pomorodoView = new PomorodoLockView(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(pomorodoView, params);
        if (!TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getDialerInfo()[0])
                && !TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getSmsInfo()[0])) {
            pomorodoView.addMmsAndDialer();
            pomorodoView.addDialerMmsListener(
                    view -> {
                        // Taps within 10 s (10*1000 ms) of PrisonServices.lastClickTime are turned
                        // away with a "wait a moment" hint and a logged event. This handler does
                        // not update that timestamp itself.
                        if (System.currentTimeMillis() - PrisonServices.lastClickTime < 10 * 1000) {
                            pomorodoView.showTextHint("稍等一下才能再用");
                            UmengLog.logEvent(context, "WHITE_APP_WAITING");
                            return;
                        }
                        EyeLog.logi("click call---->");
                        // ACTION_DIAL with a bare "tel:" opens the dialer with no number filled
                        // in. FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be
                        // an Activity.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        UmengLog.logEvent(context, "WHITE_APP_CALL");
                    },

                    view -> {
                        if (System.currentTimeMillis() - PrisonServices.lastClickTime < 10 * 1000) {
                            pomorodoView.showTextHint("稍等一下才能再用");
                            UmengLog.logEvent(context, "WHITE_APP_WAITING");
                            return;
                        }
                        EyeLog.logi("click msg---->");
                        String[] smsInfo = AndroidPrisonApplication.getInstance().getSmsInfo();
                        Intent intent = new Intent();
                        // Launches an explicit component: smsInfo[0] is the package and smsInfo[1]
                        // the class name.
                        intent.setClassName(smsInfo[0], smsInfo[1]);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        UmengLog.logEvent(context, "WHITE_APP_MSG");
                    }
            );
        }
        pomorodoView.addMusicSettingClick(musicClick, settingClick);
        PrisonManager.getManager(context).getPrisonLocalBackgroundManager().setPrisonViewBackground(pomorodoView);

        return pomorodoView;
    }

    @Override
    public void updateDateTime() {

    }

    @Override
    public void setTimeClickListener(OnClickListener clickListener) {

    }

    @Override
    public void setmPrisonTimer(PrisonTimer pomorodoTimer) {
        super.setmPrisonTimer(pomorodoTimer);
        // Passes the session's focus type to the ring, so pomorodoTimer and its time model must be
        // non-null here.
        cmProgressView.setFocusType(pomorodoTimer.getPomodoroTimeModel().getFocusType());
    }

    // The early return keeps a second tap from stacking another overlay. The dialog is a
    // full-screen FrameLayout added as the last child, so it draws above the rest of the lock
    // screen.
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
                    // Confirming closes the overlay first. It then records and saves the session
                    // under the same one-minute rule as the stop button, ends the lock, logs the
                    // unlock and shows a toast.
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

    @Override
    public boolean isDialogShow() {
        return isDialogShow;
    }

    @Override
    public void dismissDialog() {
        // Only removes the overlay while it is shown, so repeated calls do nothing.
        if (dialogFrameLayout != null && isDialogShow) {
            removeView(dialogFrameLayout);
            isDialogShow = false;
        }
    }

    @Override
    public void showFocusUnlockFailed() {
        // Clearing the old animation and every pending callback on this handler restarts the 3000
        // ms window on each new failure. Without it, an earlier hide could cut a fresh banner
        // short.
        unlockFailed.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        unlockFailed.setVisibility(VISIBLE);
        unlockFailed.setText(getResources().getString(R.string.focus_unlock_failed));
        unlockFailed.setAnimation(shakeAnimation(4));
        handler.postDelayed(() -> {
            unlockFailed.setVisibility(GONE);
        }, 3000);
    }

    @Override
    public void setTimeText(LockTimeInfo lockTimeInfo) {
        // focusType 2: unlimited mode, 1: countdown
        if (mPrisonTimer.getPomodoroTimeModel().focusType != FocusManager.FOCUS_INFLATE) {
            cmProgressView.setProgressMax(100);
            String txt = mPrisonTimer.getPomodoroTimeModel().focusType == FocusManager.FOCUS_COUNT_DOWN ? "倒计时" : "专注中";
            cmProgressView.setProgressCurrent(lockTimeInfo.getData(), lockTimeInfo.getPercent(), txt);

        } else {
            // Unlimited mode has no end point, so the ring is drawn full at 100 and only the time
            // text changes.
            cmProgressView.setProgressCurrent(lockTimeInfo.getData(), 100, "无限模式");
        }
    }

    @Override
    public void showTextHint(String text) {

    }

}

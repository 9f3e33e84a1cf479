/*
 * Builds an alternative lock overlay in code: a locked-time label at the top left, an exit button
 * at the top right, a large centered message, a hidden hint banner and a bottom caption. Here
 * updateDateTime does nothing; setTimeText drives the screen by writing elapsed text to the label
 * and replacing the center text. The static getPrisonView factory attaches the view to the
 * WindowManager and adds dialer and SMS shortcuts when both are configured. It then applies the
 * background and center text and makes the center text the focus-unlock trigger. The hint banner
 * and confirmation dialog follow the same flow as PrisonView, but the dialog's OK path also
 * notifies a data-change callback.
 */
package com.weldera.androidprison.view;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.PrisonServices;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonLocalBackgroundManager;
import com.weldera.androidprison.prison.PrisonManager;

public class PrisonView2 extends BaseLockView {

    private TextView alreadyLockTime;
    private TextView exitLock;

    private TextView centerText;
    private TextView unlockFailed;


    /**
     * Shared by showFocusUnlockFailed and showTextHint. It is bound to the main looper, so the
     * delayed hide runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    public PrisonView2(Context context) {
        super(context);
        init(context);
    }

    public PrisonView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        // Stores the context in the field inherited from BaseLockView, which showDialog uses to
        // inflate the overlay.
        this.context = context;

        addTimeText(context);
    }

    /**
     * Left empty in this layout, so setCenterText only changes the text.
     */
    @Override
    public void updateDateTime() {
    }

    /*
     * Locked-time label at the top left, exit button at the top right
     */
    public void addTimeText(Context context) {
        int statusBarHeight = Utils.getStatusBarHeight(context);

        alreadyLockTime = new TextView(context);
        alreadyLockTime.setGravity(Gravity.CENTER);
        alreadyLockTime.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams layout1_2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout1_2.gravity = Gravity.TOP | Gravity.LEFT;
        // Both top items sit at twice the status bar height. With a value of 100 px they start 200
        // px down; the label is inset 50 px by its padding, and the button sits 20 px from the
        // right edge.
        layout1_2.topMargin = statusBarHeight * 2;
        addView(alreadyLockTime, layout1_2);
        alreadyLockTime.setPadding(50, 10, 0, 0);

        exitLock = new TextView(context);
        exitLock.setGravity(Gravity.CENTER);
        // The exit button has no listener until setTimeClickListener is called.
        exitLock.setTextColor(context.getColor(R.color.white));
        FrameLayout.LayoutParams layout1_3 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout1_3.gravity = Gravity.TOP | Gravity.RIGHT;
        layout1_3.topMargin = statusBarHeight * 2;
        layout1_3.rightMargin = 20;
        addView(exitLock, layout1_3);
        exitLock.setText("退出锁机");
        exitLock.setBackgroundResource(R.drawable.background_line_cricle_gray);
        exitLock.setPadding(40, 5, 40, 5);


        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(40);
        centerText.setText(context.getResources().getString(R.string.away_phone));
        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Centered on both axes rather than stacked by status-bar multiples; at size 40 it is the
        // largest text on screen.
        layout2.gravity = Gravity.CENTER;
        addView(centerText, layout2);
        centerText.setPadding(50, 50, 50, 50);

        unlockFailed = new TextView(context);
        unlockFailed.setTextColor(Color.WHITE);
        unlockFailed.setGravity(Gravity.CENTER);
        unlockFailed.setTextSize(20);
        unlockFailed.setText(getResources().getString(R.string.focus_unlock_failed));
        FrameLayout.LayoutParams unlockFailedParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        unlockFailedParams.gravity = Gravity.TOP;
        // With a status bar height of 100 px the banner starts 600 px down. It is added after
        // centerText, so it draws above it where they overlap.
        unlockFailedParams.topMargin = statusBarHeight * 6;
        addView(unlockFailed, unlockFailedParams);

        // Hidden until one of the hint methods shows it for 3000 ms.
        unlockFailed.setVisibility(View.GONE);

        int daoHangHeight = Utils.getDaoHangHeight(context);
        TextView tv3 = new TextView(context);
        tv3.setTextColor(Color.WHITE);
        tv3.setTextSize(12);
        tv3.setText("点击倒计时退出锁机");
        tv3.setPadding(5, 5, 20, 5);
        FrameLayout.LayoutParams layout3 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With a Utils.getDaoHangHeight value of 120 and a Utils.getStatusBarHeight value of 100 the
        // margin is 140. It becomes negative when the second value exceeds twice the first.
        layout3.bottomMargin = (daoHangHeight * 2) - statusBarHeight;
        addView(tv3, layout3);
    }

    /**
     * Because updateDateTime is empty here, this only sets the text, and the next setTimeText call
     * replaces it.
     */
    public void setCenterText(String text) {
        centerText.setText(text);
        updateDateTime();
    }


    @Override
    public void setTimeText(LockTimeInfo lockTimeInfo) {
        // setTimeText is the only writer of this label, so it stays empty until the first call.
        alreadyLockTime.setText("已锁机：" + lockTimeInfo.getAlready());

        // Overwrites whatever setCenterText placed there, including the text from the background
        // manager that the factory applies.
        centerText.setText(lockTimeInfo.getData());
    }

    @Override
    public void setTimeClickListener(OnClickListener listener) {
        // The exit button is the click target for the time listener; no other view receives it.
        exitLock.setOnClickListener(listener);
    }

    @Override
    public void showFocusUnlockFailed() {
        unlockFailed.clearAnimation();
        // Removing every pending callback cancels an earlier hide, so a repeated hint restarts the
        // full 3000 ms window instead of vanishing early.
        handler.removeCallbacksAndMessages(null);
        unlockFailed.setVisibility(View.VISIBLE);
        unlockFailed.setText(getResources().getString(R.string.focus_unlock_failed));
        unlockFailed.setAnimation(shakeAnimation(4));
        // Hides the banner after 3000 ms unless another hint call cancels this callback first.
        handler.postDelayed(() -> unlockFailed.setVisibility(View.GONE), 3000);
    }

    @Override
    public void showTextHint(String text) {
        unlockFailed.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        unlockFailed.setVisibility(View.VISIBLE);
        unlockFailed.setText(text);
        unlockFailed.setAnimation(shakeAnimation(4));
        handler.postDelayed(() -> unlockFailed.setVisibility(View.GONE), 3000);
    }

    public void setFocusUnlockClickListener(OnClickListener onClickListener) {
        // The whole center text area acts as the button, so a tap anywhere on the message reaches
        // this listener.
        centerText.setOnClickListener(onClickListener);
    }


    /**
     * Attaches the view before adding shortcuts, background and text. The onClickListener ends up
     * on the center text through setFocusUnlockClickListener.
     */
    public static PrisonView2 getPrisonView(Context context, WindowManager.LayoutParams layoutParams, OnClickListener onClickListener) {
        PrisonView2 mPrisonView = new PrisonView2(context);
        WindowManager  mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mPrisonView, layoutParams);

        // Shortcuts appear only when the first element of both the dialer entry and the SMS entry
        // is non-empty; a null or empty value skips them entirely.
        if (!TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getDialerInfo()[0])
                && !TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getSmsInfo()[0])) {
            mPrisonView.addMmsAndDialer4();
            mPrisonView.addDialerMmsListener(v -> {
                long now = System.currentTimeMillis();
                // Refuses the tap while fewer than 10000 ms have passed since
                // PrisonServices.lastClickTime. For example, a 4000 ms gap shows the wait hint and
                // logs WHITE_APP_WAITING.
                if ((now - PrisonServices.lastClickTime) < 10000L) {
                    mPrisonView.showTextHint("稍等一下才能再用");
                    UmengLog.logEvent(context, "WHITE_APP_WAITING");
                    return;
                }
                EyeLog.logi("click call---->");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK is required when the context starting the activity may
                // not be an Activity.
                context.startActivity(intent);
                UmengLog.logEvent(context, "WHITE_APP_CALL");
            }, v -> {
                long now = System.currentTimeMillis();
                if ((now - PrisonServices.lastClickTime) < 10000L) {
                    mPrisonView.showTextHint("稍等一下才能再用");
                    UmengLog.logEvent(context, "WHITE_APP_WAITING");
                    return;
                }
                EyeLog.logi("click msg---->");
                String[] sms = AndroidPrisonApplication.getInstance().getSmsInfo();
                Intent intent = new Intent();
                // sms[0] is the package and sms[1] the activity class, so getSmsInfo must return
                // at least two elements.
                intent.setClassName(sms[0], sms[1]);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                UmengLog.logEvent(context, "WHITE_APP_MSG");
            });
        }

        PrisonLocalBackgroundManager prisonLocalBackgroundManager = PrisonManager.getManager(context).getPrisonLocalBackgroundManager();
        prisonLocalBackgroundManager.setPrisonViewBackground(mPrisonView);
        // Runs after the background is applied, so the center shows the manager's text until
        // setTimeText replaces it.
        mPrisonView.setCenterText(prisonLocalBackgroundManager.getmPrisonCenterText());
        mPrisonView.setFocusUnlockClickListener(onClickListener);

        return mPrisonView;
    }

    @Override
    public boolean isDialogShow() {
        return isDialogShow;
    }

    @Override
    public void showDialog(int focusUnlockChances, String hint) {
        // A call while the overlay is showing returns at once, so its hint and chance count are
        // dropped.
        if (isDialogShow()) {
            return;
        }
        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        dialogFrameLayout = new FrameLayout(context);

        addView(dialogFrameLayout, layout2);
        // Set immediately after attaching the frame, so a second showDialog and dismissDialog both
        // see the overlay.
        isDialogShow = true;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        FrameLayout.LayoutParams contentViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        dialogFrameLayout.addView(contentView, contentViewLayoutParams);
        contentView.findViewById(R.id.deny).setOnClickListener(v -> dismissDialog());
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            dismissDialog();
            if (mPrisonTimer != null && mPrisonTimer.getPrisonInfo() != null) {
                PrisonPhoneModel info = mPrisonTimer.getPrisonInfo();
                info.endTime = System.currentTimeMillis();
                // Duration in milliseconds: a start of 1,000,000 and an end of 1,600,000 give
                // 600,000.
                info.useTime = info.endTime - info.startTime;
                info.isInterrupt = 1;
                // save the data
                AndroidPrisonApplication.getInstance().getDbService().insert(info.getDbData());
                // Notified only when a record was written, and only after the insert has been
                // issued.
                if (mPrisonManager.getDataChangeCallback() != null) {
                    mPrisonManager.getDataChangeCallback().onDataChange(false);
                }
            }

            actionCallback.stopLock();

            UmengLog.logEvent(context, "FOCUS_UNLOCK");
            mPrisonManager.setTheCurrentLockTime(0, 0);
            PrisonManager.setFocusUnlockChancesTodayReduceOne(context);
            if (mPrisonManager.getmPrisonFunCallback() != null) {
                // Passes one fewer than the count captured when the dialog opened: with 3 chances,
                // the callback receives 2.
                mPrisonManager.getmPrisonFunCallback().focusUnlock(focusUnlockChances - 1);
            }
            Toast.makeText(context, getResources().getString(R.string.focus_unlock), Toast.LENGTH_SHORT).show();
        });

        TextView hintText = contentView.findViewById(R.id.hint);
        hintText.setText(hint);
        TextView title = contentView.findViewById(androidx.loader.R.id.title);
        title.setText(getResources().getString(R.string.lock_title));
    }

    @Override
    public void dismissDialog() {
        // Both conditions must hold, so repeated calls or a call before showDialog leave the view
        // unchanged.
        if (dialogFrameLayout != null && isDialogShow) {
            removeView(dialogFrameLayout);
            isDialogShow = false;
        }
    }
}

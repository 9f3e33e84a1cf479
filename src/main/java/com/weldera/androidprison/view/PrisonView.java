/*
 * Builds a full-screen lock overlay entirely in code: a date row, a clock row, a lunar-calendar
 * row, a center message box, a hidden hint banner and a bottom caption, all stacked in the
 * FrameLayout inherited from BaseLockView. The static getPrisonView factory creates the view,
 * attaches it to the WindowManager, optionally adds dialer and SMS shortcuts, then applies the
 * background and center text from PrisonLocalBackgroundManager. Setting the center text also
 * refreshes the date and clock rows. showFocusUnlockFailed and showTextHint share one main-thread
 * Handler that hides the banner after 3 seconds. showDialog and dismissDialog toggle a
 * confirmation overlay whose OK button ends the lock and records an interrupted session.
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
import com.weldera.androidprison.common.Lunar;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonLocalBackgroundManager;
import com.weldera.androidprison.prison.PrisonManager;

import java.util.Calendar;

public class PrisonView extends BaseLockView {

    private TextView dateText;
    private TextView dateTimeText;
    private TextView lunarText;

    private TextView centerText;

    private TextView unlockFailed;

    /**
     * Built once from the calendar at construction time. The lunar row is rendered from it only in
     * addTimeText, and updateDateTime does not touch that row.
     */
    private Lunar mLunar;

    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK minus one, so the array needs seven entries
     * starting at Sunday. It is loaded after addTimeText, so updateDateTime must not run before
     * init has finished.
     */
    private String[] weeks;

    /**
     * Shared by both hint methods. It is bound to the main looper, so the delayed hide runs on the
     * UI thread that owns the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    public PrisonView(Context context) {
        super(context);
        init(context);
    }

    public PrisonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        // Stores the context in the field inherited from BaseLockView; showDialog later uses it to
        // inflate and build the overlay.
        this.context = context;

        // Must come before addTimeText, which reads mLunar to build the lunar row.
        mLunar = new Lunar(Calendar.getInstance());

        addTimeText(context);

        weeks = context.getResources().getStringArray(R.array.weeks);
    }


    /**
     * Rows are stacked by multiples of Utils.getStatusBarHeight: date 3x, time 4x, lunar 5x, hint banner
     * 6x, center text 7x. With a value of 100 px the tops are 300, 400, 500, 600 and 700, so the
     * banner fills the gap between the lunar line and the center text.
     */
    public void addTimeText(Context context) {
        int statusBarHeight = Utils.getStatusBarHeight(context);

        dateText = new TextView(context);
        dateText.setTextColor(Color.WHITE);
        dateText.setGravity(Gravity.CENTER);
        dateText.setTextSize(20);
        // Placeholder until updateDateTime writes the formatted date; the factory triggers that
        // through setCenterText.
        dateText.setText("00:00");
        FrameLayout.LayoutParams layout1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layout1.gravity = Gravity.TOP;
        layout1.topMargin = statusBarHeight * 3;
        addView(dateText, layout1);

        dateTimeText = new TextView(context);
        dateTimeText.setTextColor(Color.WHITE);
        dateTimeText.setGravity(Gravity.CENTER);
        dateTimeText.setTextSize(20);
        dateTimeText.setText("00:00");
        FrameLayout.LayoutParams layout1_2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layout1_2.gravity = Gravity.TOP;
        layout1_2.topMargin = statusBarHeight * 4;
        addView(dateTimeText, layout1_2);

        lunarText = new TextView(context);
        lunarText.setTextColor(Color.WHITE);
        lunarText.setGravity(Gravity.CENTER);
        lunarText.setTextSize(16);
        // The text is fixed here from mLunar; later refreshes change only the date and clock rows.
        String lunarStr = "农历" + mLunar.toString() + "  " + mLunar.animalsYear() + "年  " + mLunar.cyclical();
        lunarText.setText(lunarStr);
        FrameLayout.LayoutParams layout1_3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layout1_3.gravity = Gravity.TOP;
        layout1_3.topMargin = statusBarHeight * 5;
        addView(lunarText, layout1_3);


        // In a FrameLayout, later children draw on top, so the hint banner added after this box
        // sits above it wherever the two overlap.
        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(20);
        centerText.setText(context.getResources().getString(R.string.away_phone));
        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layout2.gravity = Gravity.TOP;
        layout2.topMargin = statusBarHeight * 7;
        addView(centerText, layout2);
        centerText.setPadding(50, 50, 50, 50);
        centerText.setBackgroundColor(context.getResources().getColor(R.color.prison_center_color));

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
        unlockFailedParams.topMargin = statusBarHeight * 6;
        addView(unlockFailed, unlockFailedParams);

        // Stays hidden until showFocusUnlockFailed or showTextHint makes it visible, and returns
        // to GONE 3000 ms later.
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
        // The caption is pinned to the bottom centre, and the margin below lifts it by a value
        // derived from Utils.getDaoHangHeight.
        layout3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With a Utils.getDaoHangHeight value of 120 and a Utils.getStatusBarHeight value of 100 the
        // margin is 140. It goes negative once the second value exceeds twice the first, for
        // example 40 and 100 give -20.
        layout3.bottomMargin = (daoHangHeight * 2) - statusBarHeight;
        addView(tv3, layout3);
    }

    @Override
    public void setTimeText(LockTimeInfo lockTimeInfo) {

    }

    @Override
    public void setTimeClickListener(OnClickListener listener) {

    }


    /**
     * Also calls updateDateTime, which is how the date and clock rows lose their "00:00"
     * placeholders when the factory sets the center text.
     */
    public void setCenterText(String text) {
        centerText.setText(text);
        updateDateTime();
    }

    @Override
    public void updateDateTime() {
        Calendar calendar;
        calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January arrives as 0 and is shown as 1.
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). For example, a Wednesday gives 4 and
        // reads weeks[3].
        String date = year + "年" + month + "月" + day + "日" + "  " + weeks[week - 1];
        dateText.setText(date);

        // Zero-pads both fields to two digits without String.format. Hour 9 and minute 5 give
        // "09:05"; hour 14 and minute 30 give "14:30".
        String time = "";
        if (hour < 10) {
            time += "0";
        }
        time += (hour + ":");
        if (minute < 10) {
            time += ("0" + minute);
        }
        else {
            time += minute;
        }

        dateTimeText.setText(time);
    }

    @Override
    public void showFocusUnlockFailed() {
        // Clears any running shake before restarting it, so a repeated failure shakes again from
        // the start.
        unlockFailed.clearAnimation();
        // Passing null removes every pending callback on the shared handler, including a hide
        // posted by showTextHint. As a result, a new hint always gets the full 3000 ms instead of
        // being cut short by an older callback.
        handler.removeCallbacksAndMessages(null);
        unlockFailed.setVisibility(View.VISIBLE);
        unlockFailed.setText(getResources().getString(R.string.focus_unlock_failed));
        unlockFailed.setAnimation(shakeAnimation(4));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlockFailed.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void showTextHint(String text) {
        // Same sequence as showFocusUnlockFailed, but with caller-supplied text; the shortcut
        // click handlers in getPrisonView use it for their wait message.
        unlockFailed.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        unlockFailed.setVisibility(View.VISIBLE);
        unlockFailed.setText(text);
        unlockFailed.setAnimation(shakeAnimation(4));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlockFailed.setVisibility(View.GONE);
            }
        }, 3000);
    }


    public void setFocusUnlockClickListener(OnClickListener onClickListener) {
    }


    /**
     * The context must return a WindowManager from getSystemService, and layoutParams decide how
     * the overlay window is placed. The view is attached first; shortcuts, background and text are
     * then applied to a view that is already in the window.
     */
    public static PrisonView getPrisonView(Context context, WindowManager.LayoutParams layoutParams, OnClickListener onClickListener) {
        PrisonView mPrisonView = new PrisonView(context);
        WindowManager  mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mPrisonView, layoutParams);

        // Shortcuts are added only when the first element of both the dialer entry and the SMS
        // entry is non-empty. If either is null or empty, the view gets no call or message
        // buttons.
        if (!TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getDialerInfo()[0])
                && !TextUtils.isEmpty(AndroidPrisonApplication.getInstance().getSmsInfo()[0])) {
            mPrisonView.addMmsAndDialer();
            mPrisonView.addDialerMmsListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    // Refuses the tap while fewer than 10000 ms have passed since
                    // PrisonServices.lastClickTime. For example, a 4000 ms gap shows the wait hint
                    // and logs WHITE_APP_WAITING instead of opening the dialer.
                    if ((now - PrisonServices.lastClickTime) < 10000L) {
                        mPrisonView.showTextHint("稍等一下才能再用");
                        UmengLog.logEvent(context, "WHITE_APP_WAITING");
                        return;
                    }
                    EyeLog.logi("click call---->");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // An empty tel: URI opens the dialer with no number filled in.
                    intent.setData(Uri.parse("tel:"));
                    // Needed because the context may not be an Activity, and starting an activity
                    // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    UmengLog.logEvent(context, "WHITE_APP_CALL");
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    // Same 10000 ms gate as the call button, checked against the same
                    // lastClickTime.
                    if ((now - PrisonServices.lastClickTime) < 10000L) {
                        mPrisonView.showTextHint("稍等一下才能再用");
                        UmengLog.logEvent(context, "WHITE_APP_WAITING");
                        return;
                    }
                    EyeLog.logi("click msg---->");
                    String[] sms = AndroidPrisonApplication.getInstance().getSmsInfo();
                    Intent intent = new Intent();
                    // sms[0] is used as the package and sms[1] as the activity class, so
                    // getSmsInfo must return at least two elements.
                    intent.setClassName(sms[0], sms[1]);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    UmengLog.logEvent(context, "WHITE_APP_MSG");
                }
            });
        }

        PrisonLocalBackgroundManager prisonLocalBackgroundManager = PrisonManager.getManager(context).getPrisonLocalBackgroundManager();
        prisonLocalBackgroundManager.setPrisonViewBackground(mPrisonView);
        // setCenterText also runs updateDateTime, which fills the date and clock rows for the
        // first time.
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
        // Only one overlay exists at a time. A call while it is showing does nothing, so its hint
        // and chance count are not applied.
        if (isDialogShow()) {
            return;
        }
        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // The overlay frame fills the whole view and is added after every row, so it is drawn
        // above all of them.
        dialogFrameLayout = new FrameLayout(context);

        addView(dialogFrameLayout, layout2);
        // Set as soon as the frame is attached, so isDialogShow and dismissDialog treat the
        // overlay as present.
        isDialogShow = true;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        FrameLayout.LayoutParams contentViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        dialogFrameLayout.addView(contentView, contentViewLayoutParams);
        // Deny only removes the overlay; no lock state changes.
        contentView.findViewById(R.id.deny).setOnClickListener(v -> dismissDialog());
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            // The overlay is removed before the session is recorded and stopLock runs.
            dismissDialog();
            if (mPrisonTimer != null && mPrisonTimer.getPrisonInfo() != null) {
                PrisonPhoneModel info = mPrisonTimer.getPrisonInfo();
                info.endTime = System.currentTimeMillis();
                // Duration in milliseconds. A start of 1,000,000 and an end of 1,600,000 give
                // 600,000, which is ten minutes.
                info.useTime = info.endTime - info.startTime;
                // Flag 1 marks the stored session as interrupted; it is set before getDbData
                // builds the record.
                info.isInterrupt = 1;
                // save the data
                AndroidPrisonApplication.getInstance().getDbService().insert(info.getDbData());
            }

            actionCallback.stopLock();

            UmengLog.logEvent(context, "FOCUS_UNLOCK");
            // Resets the stored current lock time to zero for both values.
            mPrisonManager.setTheCurrentLockTime(0, 0);
            PrisonManager.setFocusUnlockChancesTodayReduceOne(context);
            if (mPrisonManager.getmPrisonFunCallback() != null) {
                // Reports one fewer than the count captured when the dialog opened: with 3
                // chances, the callback receives 2.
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
        // Both conditions must hold, so a second call, or a call before any showDialog, does
        // nothing.
        if (dialogFrameLayout != null && isDialogShow) {
            removeView(dialogFrameLayout);
            isDialogShow = false;
        }
    }
}

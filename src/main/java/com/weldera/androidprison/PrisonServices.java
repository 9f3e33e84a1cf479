/*
 * Runs a phone lock or a pomodoro focus session as an accessibility service, showing a lock view
 * and hiding it only while the dialer, messaging or in-call screen is in front. A PrisonTimer
 * started by startPrison or startPomorodoTime reports ticks, start, end and records through its
 * listener. That listener and other callers post messages to a main-looper handler, which updates
 * the lock view and session settings. Window events and call-state changes flip the view's
 * visibility together with the manager's white-app pause flag. mPrisonManager's in-session flag
 * gates event handling, and stopAndroidPrison must clear it only after the view is removed.
 */
package com.weldera.androidprison;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.phone.androidprison.R;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.BootCompleteReceiver;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.PlayMusicServices;
import com.weldera.androidprison.task.PrisonTimer;
import com.weldera.androidprison.view.BaseLockView;
import com.weldera.androidprison.view.PomorodoLockView2;
import com.weldera.androidprison.view.PrisonView2;

/**
 * Registered with the manager in onCreate and cleared in onDestroy, so other parts reach it only
 * while it is alive; it also serves as the lock view's ActionCallback.
 */
public class PrisonServices extends AccessibilityService implements BaseLockView.ActionCallback {

    private static final String TAG = "PrisonServices";
    public final static String LOCK_SCREEN_TIME = "com.lock.screen.time";
    public final static String LOCK_SCREEN_TYPE = "com.lock.screen.type";
    public final static String FOCUS_TIME_TYPE = "com.focus.time.type";
    /**
     * Lower-cased once so the brand test in checkRunningPKG is a plain equals against "xiaomi".
     */
    private final String brand = Build.BRAND.toLowerCase();

    /**
     * Set to the current time whenever the lock view is shown again after a whitelisted app leaves
     * the foreground.
     */
    public static long lastClickTime = 0;
    private String inputPkg = "";//默认输入法包名

    private FocusManager focusManager;
    private PrisonManager mPrisonManager;
    private BaseLockView mBaseLockView;
    private PrisonTimer mPrisonTimer;
    /**
     * Only element 0 is read, as the dialer's package name compared against the foreground
     * package; smsInfo is used the same way.
     */
    private String[] dialerInfo;
    private String[] smsInfo;

    /**
     * Set by the call-state listener on ringing and cleared on idle; while true,
     * checkDiscardPKGCheck handles every event itself.
     */
    private boolean isInComingCall = false;

    public PrisonServices() {

    }

    /**
     * 锁机期间根据前台应用包名显示或隐藏锁机界面
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events are ignored entirely outside a lock or focus session, so nothing is hidden or
        // redirected then.
        if (event != null && event.getPackageName() != null) {
            if (!mPrisonManager.isInPrisonOrPomorodo()) {
                return;
            }
            String runningPkgName = event.getPackageName().toString();
            EyeLog.logi("onAccessibilityEvent:" + runningPkgName);
            if (checkDiscardPKGCheck(runningPkgName)) {
                return;
            }
            //正在专注设置中
            if (focusManager.isInFocusSettings()) {
                // While focus settings are open the view is hidden and no foreground check is
                // scheduled.
                mBaseLockView.setVisibility(View.INVISIBLE);
                return;
            }
            // Debounces bursts: pending checks are dropped so only the last event in a 50 ms quiet
            // gap is checked, e.g. events at 0 ms and 30 ms lead to one check at 80 ms for the
            // second package.
            this.checkPkgHandler.removeCallbacksAndMessages(null);
            this.checkPkgHandler.postDelayed(() -> {
                //延迟检查当前前台应用
                checkRunningPKG(runningPkgName);
            }, 50);

        }
    }

    /**
     * Lets other components post work to the main-thread handler below.
     */
    public void sendMsg(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendMsg(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Bound to the main looper, so view updates sent from the timer's thread run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == ServerMsg.SERVICES_FOCUS_STOP_LOCK_PHONE) {
                //显示解锁对话框
                if (mBaseLockView instanceof PrisonView2) {
                    // With zero or fewer chances left the failure message replaces the dialog;
                    // otherwise the count goes into both the dialog and its formatted title.
                    int focusUnlockTime = PrisonManager.getFocusUnlockChancesToday(PrisonServices.this);
                    if (focusUnlockTime <= 0) {
                        mBaseLockView.showFocusUnlockFailed();
                        return;
                    }
                    String title = String.format(getResources().getString(R.string.focus_unlock_hint), String.valueOf(PrisonManager.getFocusUnlockChancesToday(getApplication())));
                    mBaseLockView.showDialog(focusUnlockTime,title);
                } else if (mBaseLockView instanceof PomorodoLockView2) {
                    // The pomodoro view gets its dialog with no chance count or title.
                    mBaseLockView.showDialog(0,"");
                }
            } else if (msg.what == ServerMsg.SERVICES_LOCK_TIME_CHANGED) {
                if (mBaseLockView != null) {
                    // Reads the LockTimeInfo that the timer listener packed under the "data" key.
                    LockTimeInfo lockTimeInfo = msg.getData().getParcelable("data");
                    // The pomodoro view only shows the remaining time; the lock view also
                    // refreshes its date and time display.
                    if (mBaseLockView instanceof PomorodoLockView2) {
                        mBaseLockView.setTimeText(lockTimeInfo);
                    } else {
                        mBaseLockView.updateDateTime();
                        mBaseLockView.setTimeText(lockTimeInfo);
                    }
                }
            } else if (msg.what == ServerMsg.SERVICES_REST_TIME_CHANGED) {//休息时间
                if (mBaseLockView != null) {
                    LockTimeInfo lockTimeInfo = msg.getData().getParcelable("data");
                    mBaseLockView.setTimeText(lockTimeInfo);
                }
            } else if (msg.what == ServerMsg.FOCUS_SETTING_MUSIC_CHANGED) {//播放音乐
                // Both must be set, meaning a session is running, before the focus music is
                // restarted.
                if (mPrisonTimer != null && mBaseLockView != null)
                    focusManager.checkIsPlayFocusMusicAndPlay(PrisonServices.this, PlayMusicServices.START);
            } else if (msg.what == ServerMsg.FOCUS_SETTING_TIMER_CHANGED) {//修改专注时间
                // Each settings change is pushed to the running timer, if any, using the value
                // FocusManager now holds.
                if (mPrisonTimer != null) {
                    mPrisonTimer.changeFocusTime(focusManager.getFocusTime());
                }
            } else if (msg.what == ServerMsg.FOCUS_SETTING_COUNT_DOWN_CHANGED) {//修改倒计时时间
                if (mPrisonTimer != null) {
                    mPrisonTimer.changeCountDownTime(focusManager.getCountDownTime());
                }
            } else if (msg.what == ServerMsg.FOCUS_SETTING_REST_CHANGED) {//修改休息时间
                if (mPrisonTimer != null) {
                    mPrisonTimer.setPomorodoRestTime(focusManager.getRestTime());
                }
            } else if (msg.what == ServerMsg.FOCUS_SETTING_BACKGROUND_CHANGED) {
                if (mBaseLockView != null) {
                    // Reapplies the background to the current view after the background setting
                    // changes.
                    mPrisonManager.getPrisonLocalBackgroundManager().setPrisonViewBackground(mBaseLockView);
                }
            } else if (msg.what == ServerMsg.FOCUS_SETTING_SCREEN_ON_CHANGED) {
                if (mBaseLockView != null) {
                    mBaseLockView.setKeepScreenOn(focusManager.isKeepScreenOn());
                }
            }
        }
    };


    /**
     * Returns true when the event is fully handled here and the debounced foreground check must be
     * skipped. The status bar is ignored and Settings is sent back to the home screen. During an
     * incoming call, visibility follows whether the in-call UI is in front.
     */
    private boolean checkDiscardPKGCheck(String runningPkgName) {
        if (runningPkgName.equals("com.android.systemui")) {//状态栏
            return true;
        } else if (runningPkgName.equals("com.android.settings")) {//设置
            // A HOME intent started from the service needs FLAG_ACTIVITY_NEW_TASK; it moves
            // Settings out of the foreground.
            Intent intents = new Intent(Intent.ACTION_MAIN);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.addCategory(Intent.CATEGORY_HOME);
            startActivity(intents);
            return true;
        } else if (this.isInComingCall) {//打电话事件
            // 来电界面时隐藏锁机界面
            if (runningPkgName.contains("com.android.incallui")) {
                mBaseLockView.setVisibility(View.INVISIBLE);
                mPrisonManager.setInWhiteAppPause(true);
            } else {
                mBaseLockView.setVisibility(View.VISIBLE);
                mPrisonManager.setInWhiteAppPause(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Separate from the message handler so the debounce in onAccessibilityEvent clears only
     * pending foreground checks and not queued messages.
     */
    private final Handler checkPkgHandler = new Handler(Looper.getMainLooper());

    /**
     * Works as a two-state switch on the pause flag. When paused, any package other than the
     * dialer, messaging or in-call app brings the view back. When not paused, one of those
     * packages hides the view and sets the pause.
     */
    private void checkRunningPKG(String pkg) {
        //由白名单跳转到非白名单
        if (this.mPrisonManager.isInWhiteAppPause()) {
            if (this.brand.equals("xiaomi")) {
                // On that brand the default keyboard's package can come up while typing in a
                // whitelisted app, so it must not bring the lock view back.
                if (pkg.equals(this.inputPkg)) {//输入法不做处理
                    return;
                }
            }

            //不是拨号、短信、来电应用时重新显示
            if (!pkg.equals(this.dialerInfo[0]) && !pkg.equals(this.smsInfo[0]) && !pkg.equals("com.android.incallui")) {
                this.handler.post(() -> {
                    this.mBaseLockView.setVisibility(View.VISIBLE);
                    // The restore runs as a posted task; setting lastClickTime records when the
                    // view returned.
                    PrisonServices.lastClickTime = System.currentTimeMillis();
                    mPrisonManager.setInWhiteAppPause(false);
                });
            }
        } else {
            //拨号、短信、来电时隐藏
            if (pkg.equals(this.dialerInfo[0]) || pkg.equals(this.smsInfo[0]) || pkg.contains("com.android.incallui")) {
                // Hiding the view rather than removing it lets the same view be shown again
                // without being rebuilt.
                mBaseLockView.setVisibility(View.INVISIBLE);
                mPrisonManager.setInWhiteAppPause(true);
            }
        }
    }

    private final PhoneStateListener listenerPhone = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // With no lock view there is nothing to hide or show, so call states are ignored.
            if (mBaseLockView == null) return;
            //隐藏窗口而不是移除
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://空闲（挂断）
                    EyeLog.logi("挂断");

                    if (mBaseLockView != null) {
                        // Hanging up restores the view and ends the pause whatever app is in
                        // front, and clears the incoming-call mode.
                        mBaseLockView.setVisibility(View.VISIBLE);
                        mPrisonManager.setInWhiteAppPause(false);
                    }
                    isInComingCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话铃响
                    EyeLog.logi("响铃:来电号码" + incomingNumber);
                    if (mBaseLockView != null) {
                        mBaseLockView.setVisibility(View.INVISIBLE);
                        mPrisonManager.setInWhiteAppPause(true);
                    }
                    // From now on checkDiscardPKGCheck handles every window event until the call
                    // goes idle.
                    isInComingCall = true;
                    break;
                // Off-hook hides the view but leaves isInComingCall unchanged, so an outgoing call
                // placed from the dialer does not enter incoming-call mode.
                case TelephonyManager.CALL_STATE_OFFHOOK://接电话
                    EyeLog.logi("接听");
                    if (mBaseLockView != null) {
                        mBaseLockView.setVisibility(View.INVISIBLE);
                        mPrisonManager.setInWhiteAppPause(true);
                    }
                    break;
            }
        }
    };

    /**
     * 监听 prisonTimer 时间的改变
     */
    private final PrisonTimer.PrisonTimeListener listener = new PrisonTimer.PrisonTimeListener() {
        @Override
        public void prisonTimeChange(LockTimeInfo timeInfo) {
            Message message = handler.obtainMessage();
            message.what = ServerMsg.SERVICES_LOCK_TIME_CHANGED;
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", timeInfo);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void restTimeChange(LockTimeInfo timeInfo) {
            Message message = handler.obtainMessage();
            message.what = ServerMsg.SERVICES_REST_TIME_CHANGED;
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", timeInfo);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void startFocusRest() {
            // Vibrates for 1000 ms at the start of a rest only when the rest-vibration setting is
            // on.
            if (PrisonServices.this.focusManager.isSwitchRestShake()) {
                Vibrator vibrator = (Vibrator) PrisonServices.this.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
            }
        }

        @Override
        public void stopFocusRest() {

        }

        @Override
        public void prisonStart(int type) {
            //表示是锁屏开始
            if (type == 1) {
                if (PrisonServices.this.addPrisonView()) {
                    mPrisonManager.setInPrisonOrPomorodo(true);
                } else {
                    Log.i(TAG, "lock failed");
                }
            } else if (type == 2) {
                if (PrisonServices.this.addPomorodoViewInActivity()) {
                    mPrisonManager.setInPrisonOrPomorodo(true);
                } else {
                    Log.i(TAG, "lock failed");
                }
            }
        }

        @Override
        public void prisonEnd() {
            // Tears down the view, flag and timer before the service stops itself.
            stopAndroidPrison();
            stopSelf();
        }

        @Override
        public void prisonInfo(PrisonPhoneModel prisonInfo) {
            AndroidPrisonApplication.getInstance().getDbService().insert(prisonInfo.getDbData());
            // This arrives on the timer thread; the data pages are views, so they refresh on the
            // main thread.
            PrisonManager.DataChangeCallback callback = mPrisonManager.getDataChangeCallback();
            if (callback != null) {
                handler.post(() -> callback.onDataChange(false));
            }
        }

        @Override
        public void pomodoroInfo(PomodoroTimeModel pomodoroTimeModel) {
            // Sessions shorter than one minute are not stored, e.g. start 0 and end 45000 ms gives
            // 45000, below 60000, so the method returns.
            long time = pomodoroTimeModel.endTime - pomodoroTimeModel.startTime;
            if (time < 60 * 1000) return;
            pomodoroTimeModel.setFocusUseType(FocusManager.getManager(getApplication()).getFocusUseType());
            AndroidPrisonApplication.getInstance().getDbService().insertPomorodo(pomodoroTimeModel.getDbData());
            PrisonManager.DataChangeCallback callback = mPrisonManager.getDataChangeCallback();
            if (callback != null) {
                handler.post(() -> callback.onDataChange(true));
            }
        }

        @Override
        public void isPause(boolean isPause) {
            // Only the pomodoro view has a pause button to update.
            if (mBaseLockView instanceof PomorodoLockView2) {
                ((PomorodoLockView2) mBaseLockView).setPauseBtn(isPause);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.addNotify(this);
        // Cached once here for checkRunningPKG; they are not refreshed while the service runs.
        this.inputPkg = Utils.getDefaultInputMethodPkgName(this);
        this.dialerInfo = AndroidPrisonApplication.getInstance().getDialerInfo();
        this.smsInfo = AndroidPrisonApplication.getInstance().getSmsInfo();
        focusManager = FocusManager.getManager(this);
        mPrisonManager = PrisonManager.getManager(this);
        mPrisonManager.setPrisonServices(this);
        if (mPrisonManager.getPrisonServiceListener() != null) {
            // The listener is optional and is told each time the service is created, started or
            // destroyed.
            mPrisonManager.getPrisonServiceListener().onPrisonServicesCreate();
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state listening starts here and is switched off with LISTEN_NONE in onDestroy.
        telephonyManager.listen(this.listenerPhone, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPrisonManager.getPrisonLocalBackgroundManager().checkBackgroundPath(PrisonServices.this);
        if (mPrisonManager.getPrisonServiceListener() != null) {
            mPrisonManager.getPrisonServiceListener().onPrisonServicesStart("");
        }
        // After a reboot with no session running, a lock resumes only when the manager reports a
        // remaining time above 10. Passing true keeps the saved start time and length as they
        // were.
        if (intent != null && intent.getBooleanExtra(BootCompleteReceiver.IS_FORM_BOOT, false)) {
            if (!mPrisonManager.isInPrisonOrPomorodo()) {//开机启动时不在锁机状态，按剩余时长恢复锁机
                try {
                    int time = mPrisonManager.checkTheBootNeedLockTime();
                    Log.i(TAG, "<<<<<<<<onStartCommand boot resume delay lock>>>>>>>" + time);
                    if (time > 10) {
                        startPrison(time, true);
                    }
                } catch (SQLiteCantOpenDatabaseException e) {
                    e.printStackTrace();
                    Log.e(TAG, "<<<<<<<<SQLiteCantOpenDatabaseException error>>>>>>>");
                }
            }
        }
        // The flag is cleared before reading the extras so a later start command does not open a
        // second session.
        if (mPrisonManager.isAddPrisonViewWhenServiceStart() && intent != null) {
            mPrisonManager.setAddPrisonViewWhenServiceStart(false);
            int lockTime = intent.getIntExtra(LOCK_SCREEN_TIME, 0);
            int type = intent.getIntExtra(LOCK_SCREEN_TYPE, 0);
            int focusTimeType = intent.getIntExtra(FOCUS_TIME_TYPE, 0);

            Log.i(TAG, "isAddPrisonViewWhenServiceStart:" + lockTime + "," + type + "," + focusTimeType);
            // Here type 1 means pomodoro and anything else, including a missing extra read as 0,
            // means the phone lock. For example, type 0 with time 600 calls startPrison(600,
            // false). The 100 ms delay runs the start as a later main-thread task.
            if (type == 1) {
                handler.postDelayed(() -> startPomorodoTime(focusTimeType), 100);
            } else {
                handler.postDelayed(() -> startPrison(lockTime, false), 100);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // The manager's reference is cleared first so nothing reaches this service after
        // destruction; a running lock or focus session ends with it, and calls no longer reach it.
        mPrisonManager.setPrisonServices(null);
        // Also removes the view and cancels the timer, so a session cannot outlive the service.
        stopAndroidPrison();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.listenerPhone, PhoneStateListener.LISTEN_NONE);
        if (mPrisonManager.getPrisonServiceListener() != null) {
            mPrisonManager.getPrisonServiceListener().onPrisonServicesDestroy();
        }
        super.onDestroy();
    }


    /**
     * 开始锁机计时
     */
    public void startPrison(int lockTime, boolean isFromBoot) {
        EyeLog.logi("startPrison:" + lockTime + ",isFormBoot:" + isFromBoot + "," + inputPkg);
        UmengLog.logEvent(this, "LOCK");
        // Any earlier timer is cancelled first so only one timer drives the view.
        if (mPrisonTimer != null) {
            mPrisonTimer.cancel();
            mPrisonTimer = null;
        }
        mPrisonTimer = new PrisonTimer();
        // mPrisonTimer is assigned before the timer starts, so the view built from its prisonStart
        // callback receives this timer.
        mPrisonTimer.startPrisonAndroidTimer(lockTime, this.listener);

        //保存当前时间，已经锁机的时长
        if (!isFromBoot) {
            // Stores the start in whole seconds since the epoch together with the requested
            // length; a resume after reboot skips this step.
            mPrisonManager.setTheCurrentLockTime((int) (System.currentTimeMillis() / 1000), lockTime);
        }
    }


    /**
     * 开始番茄专注计时，类型为 1 时使用倒计时时长
     */
    public void startPomorodoTime(int focusTimeType) {
        UmengLog.logEvent(this, "LOCK_POMORODO");
        if (mPrisonTimer != null) {
            mPrisonTimer.cancel();
            mPrisonTimer = null;
        }
        mPrisonTimer = new PrisonTimer();
        int focusTime = this.focusManager.getFocusTime();
        // Count-down mode replaces the focus length with the count-down length; rest time and use
        // type go to the timer unchanged.
        if (focusTimeType == FocusManager.FOCUS_COUNT_DOWN) {
            focusTime = this.focusManager.getCountDownTime();
        }
        EyeLog.logi("startPomorodoTime:" + focusTime + ",type:" + focusTimeType);
        mPrisonTimer.startFocusPomodoroTimer(focusTime, this.listener, focusTimeType, focusManager.getRestTime(), focusManager.getFocusUseType());
        focusManager.checkIsPlayFocusMusicAndPlay(this, PlayMusicServices.START);
    }


    private void stopAndroidPrison() {
        // Must run before the flag is cleared below, because removePrisonView does nothing once
        // the session flag is false.
        removePrisonView();
        AndroidPrisonActivity activity = mPrisonManager.getAndroidPrisonActivity();
        if (activity != null) {
            // A session that ends by itself ends on the timer's thread; views change on the UI
            // thread only.
            activity.runOnUiThread(activity::removeFocusView);
        }
        // Clearing the flag here also makes onAccessibilityEvent stop acting on window events.
        mPrisonManager.setInPrisonOrPomorodo(false);
        if (mPrisonTimer != null) {
            mPrisonTimer.cancel();
            mPrisonTimer = null;
        }
    }


    private boolean addPrisonView() {
        try {
            boolean isFullScreen = PrisonManager.getLockPhoneModeIsFullScreen(this);
            // Full-screen mode builds the view with the service context and other modes with the
            // application context. The click action asks for the stop dialog only while a session
            // is active.
            this.mBaseLockView = PrisonView2.getPrisonView((isFullScreen ? this : AndroidPrisonApplication.getInstance()), BaseLockView.getWindowParams(this, isFullScreen, this.mPrisonManager.getBottomNavH(), false, false), v -> {
                if (mPrisonManager.isInPrisonOrPomorodo()) {
                    this.handler.sendEmptyMessage(ServerMsg.SERVICES_FOCUS_STOP_LOCK_PHONE);
                }
            });
            mBaseLockView.setTimeClickListener(v -> {
                // Taps on the time are ignored while the stop dialog is already showing, so no
                // second dialog is requested.
                if (!mBaseLockView.isDialogShow()) {
                    this.handler.sendEmptyMessage(ServerMsg.SERVICES_FOCUS_STOP_LOCK_PHONE);
                }
            });
            mBaseLockView.setmPrisonTimer(this.mPrisonTimer);
            mBaseLockView.setActionCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean addPomorodoViewInActivity() {
        Log.i(TAG, "--addPomorodoViewInActivity--");
        boolean isFullScreen = PrisonManager.getLockPhoneModeIsFullScreen(this);
        // The view is built and wired even when no activity is registered; in that case the method
        // returns false and the session flag stays off.
        this.mBaseLockView = PomorodoLockView2.getPomorodoView2(isFullScreen ? this : AndroidPrisonApplication.getInstance());
        FrameLayout.LayoutParams params = BaseLockView.getFocusWindowParams(this, this.mPrisonManager.getBottomNavH(), this.focusManager.isKeepScreenOn());
        // Layout params in the activity carry no window flag, so the view itself keeps the screen on.
        mBaseLockView.setKeepScreenOn(this.focusManager.isKeepScreenOn());
        mBaseLockView.setTimeClickListener(v -> {
            if (!mBaseLockView.isDialogShow()) {
                this.handler.sendEmptyMessage(ServerMsg.SERVICES_FOCUS_STOP_LOCK_PHONE);
            }
        });
        ((PomorodoLockView2) mBaseLockView).addPauseStopBtn();
        mBaseLockView.setmPrisonTimer(this.mPrisonTimer);
        mBaseLockView.setActionCallback(this);
        // Succeeds only if the manager holds an activity and that activity accepts the view with
        // these layout params.
        return this.mPrisonManager.getAndroidPrisonActivity() != null && this.mPrisonManager.getAndroidPrisonActivity().addFocusView(mBaseLockView, params);
    }

    private boolean addPomorodoView() {
        try {
            boolean isFullScreen = PrisonManager.getLockPhoneModeIsFullScreen(this);
            this.mBaseLockView = PomorodoLockView2.getPomorodoView((isFullScreen ? this : AndroidPrisonApplication.getInstance()), BaseLockView.getWindowParams(this, isFullScreen, this.mPrisonManager.getBottomNavH(), this.focusManager.isKeepScreenOn(), true));
            mBaseLockView.setTimeClickListener(v -> {
                if (!mBaseLockView.isDialogShow()) {
                    this.handler.sendEmptyMessage(ServerMsg.SERVICES_FOCUS_STOP_LOCK_PHONE);
                }
            });
            ((PomorodoLockView2) mBaseLockView).addPauseStopBtn();
            mBaseLockView.setmPrisonTimer(this.mPrisonTimer);
            mBaseLockView.setActionCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void stopLock() {
        this.stopAndroidPrison();
    }

    private void removePrisonView() {
        // Without an active session there is no view to remove; any exception during removal is
        // printed and swallowed so teardown continues.
        if (!mPrisonManager.isInPrisonOrPomorodo()) return;
        try {
            mBaseLockView.removeActionCallback();
            // Sent first: a focus view lives in the activity, so removing it from the window
            // manager below throws.
            focusManager.checkIsPlayFocusMusicAndPlay(this, PlayMusicServices.STOP);
            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.removeView(mBaseLockView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

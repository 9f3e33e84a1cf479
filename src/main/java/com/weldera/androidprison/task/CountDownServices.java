/*
 * Runs a countdown to a timed lock as a foreground service, then starts the lock through
 * PrisonServices when the time runs out. onStartCommand stores the end time with PrisonManager and
 * schedules CountTimeRunnable once a second on a single-thread executor. The runnable posts either
 * a tick (101, remaining seconds) or a finish (100) message to a main-looper handler, so every
 * view and notification change happens on the main thread. Ticks refresh the foreground
 * notification, a 1×1 overlay and, in the last 30 seconds, a hint overlay offering to lock now or
 * postpone. stopCountTimeLock tears everything down and marks the stop as wanted, which onDestroy
 * checks.
 */
package com.weldera.androidprison.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonActivity;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.PrisonServices;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.CountLockLastSecHint;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that counts down to a lock. It keeps the end time in endTimeMillis as
 * epoch milliseconds and ticks once a second.
 */
public class CountDownServices extends Service {

    private Notification.Builder builder;
    private NotificationManager notificationManager;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Last remaining-seconds value, taken from the start intent or from a tick.
     */
    private int countTimer = 0;
    /**
     * Volatile because the executor thread reads it in CountTimeRunnable while the main thread
     * changes it, e.g. when postponing.
     */
    private volatile long endTimeMillis = System.currentTimeMillis();
    private TextView countDownWindow;
    private PrisonManager prisonManager;
    public final String CHANNEL_ONE_ID = "com.countDown";
    public final String CHANNEL_ONE_NAME = "ChannelCountDown";
    /**
     * Set only by stopCountTimeLock; onDestroy reads it to tell a requested stop from any other
     * end of the service.
     */
    private boolean isWantStop = false;
    private ScheduledExecutorService scheduledExecutorService;
    private CountLockLastSecHint countLockLastSecHint;
    /**
     * Reset to false each time onStartCommand starts a countdown.
     */
    private boolean isScrollToRemoveNotify = false;//滑动移除开始后不再显示提示

    private Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Time is up: the stored countdown is cleared and the lock length is parsed as minutes
            // and turned into seconds, e.g. "30" gives 1800.
            if (msg.what == 100) {
                removeCountLockLastSecHint();
                prisonManager.setCountDownTime(CountDownServices.this, false, 0);
                notificationManager.cancel(12);
                int minutes = Integer.parseInt(prisonManager.getCurrentSelectLockTime());
                int second = minutes * 60;
                EyeLog.logCountDown("start count lock:" + second + "," + countTimer);
                // If a prison or pomodoro session is already running nothing more happens here,
                // and since the executor keeps running, message 100 arrives again on the next
                // tick.
                if (!prisonManager.isInPrisonOrPomorodo()) {
                    // A running PrisonServices is told directly; otherwise it is started with the
                    // length as an extra, and the manager flag asks it to add its lock view when
                    // it starts.
                    if (prisonManager.isStartServices()) {
                        prisonManager.getPrisonServices().startPrison(second, false);
                    } else {
                        prisonManager.setAddPrisonViewWhenServiceStart(true);
                        Intent intent = new Intent(AndroidPrisonApplication.getInstance(), PrisonServices.class);
                        intent.putExtra("com.lock.screen.time", second);
                        AndroidPrisonApplication.getInstance().startService(intent);
                    }
                    if (prisonManager.getmPrisonFunCallback() != null) {
                        prisonManager.getmPrisonFunCallback().countDownLock();
                    }
                    removeCountDownWindow();

                    // Shut down before stopSelf so no further ticks are scheduled.
                    if (scheduledExecutorService != null) {
                        scheduledExecutorService.shutdownNow();
                        scheduledExecutorService = null;
                    }
                    stopSelf();
                }
            } else if (msg.what == 101) {
                countTimer = msg.arg1;
                updateNotification(countTimer);
                // The hint overlay only comes into play in the last 30 seconds.
                if (countTimer <= 30) {
                    updateCountDownLastHint(countTimer);
                }
                if (countDownWindow != null)
                    countDownWindow.setText("" + countTimer);
            }
        }
    };

    /**
     * Creates the hint overlay on the first call and updates its text on each later tick; does
     * nothing at all once a swipe has begun.
     */
    private void updateCountDownLastHint(int second) {
        if (isScrollToRemoveNotify) return;
        if (countLockLastSecHint == null) {
            countLockLastSecHint = CountLockLastSecHint.getShowView(this, CountLockLastSecHint.getWindowParams(this));
            countLockLastSecHint.setLockClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopCountTimeLock();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Postponing adds 300000 ms and stores the new end; the runnable reads it on
                    // its next tick, so nothing is rescheduled. The hint is removed and comes back
                    // only once the remaining time is again at or below 30 seconds.
                    endTimeMillis = endTimeMillis + (5 * 60 * 1000);
                    prisonManager.setCountDownTime(CountDownServices.this, true, endTimeMillis);
                    Toast.makeText(CountDownServices.this, "倒计时锁机推迟5分钟", Toast.LENGTH_SHORT).show();
                    if (countLockLastSecHint != null) {
                        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                        mWindowManager.removeView(countLockLastSecHint);
                        countLockLastSecHint = null;
                    }
                }
            });
            countLockLastSecHint.setScrollCallback(new CountLockLastSecHint.ScrollCallback() {
                @Override
                public void readyRemove() {
                    // Set as soon as the swipe starts, so ticks stop recreating or updating the
                    // hint while it is being removed.
                    isScrollToRemoveNotify = true;
                }

                @Override
                public void scrollRemove() {
                    removeCountLockLastSecHint();
                }
            });
        }
        if (countLockLastSecHint != null) {
            countLockLastSecHint.setContentText((second) + "秒后锁机");
        }
    }

    /**
     * Nulling the field lets updateCountDownLastHint build a fresh hint later.
     */
    private void removeCountLockLastSecHint() {
        if (countLockLastSecHint != null) {
            countLockLastSecHint.setVisibility(View.GONE);
            WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.removeView(countLockLastSecHint);
            countLockLastSecHint = null;
        }
    }


    /**
     * Builds the notification once, with a silent high-importance channel from Android O, then
     * posts it through startForeground with id 2 on every call, which both keeps the service in
     * the foreground and refreshes the text. The same text goes to the PrisonManager callback if
     * one is set.
     */
    private void updateNotification(int second) {
        if (builder == null) {
            builder = new Notification.Builder(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setShowBadge(false);
                notificationChannel.setDescription("倒计时锁机");
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
                builder.setChannelId(CHANNEL_ONE_ID);
            }

            Intent activityIntent = new Intent(this, AndroidPrisonActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    activityIntent, 0);
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            builder.setContentIntent(contentIntent);
        }
        String time = stringForTime(second);
        time = time + "后自动锁机";
        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(time)
                .setSmallIcon(R.mipmap.lock)
                .setWhen(System.currentTimeMillis())
                .build();
        startForeground(2, builder.build());
        if (prisonManager.getmPrisonFunCallback() != null) {
            prisonManager.getmPrisonFunCallback().countTimeUpdate(time);
        }
    }

    /**
     * Adds a transparent 1×1 overlay whose invisible text shows the remaining seconds. Any
     * existing window is removed first, so at most one is attached.
     */
    private void addCountDownWindow() {
        removeCountDownWindow();
        if (countDownWindow == null) {
            countDownWindow = new TextView(this);
            countDownWindow.setTextColor(Color.TRANSPARENT);
            WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // From Android O apps must use TYPE_APPLICATION_OVERLAY for overlays; older releases
            // take the system overlay type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.alpha = 0.1f;
            Display defaultDisplay = mWindowManager.getDefaultDisplay();
            Point outPoint = new Point();
            defaultDisplay.getRealSize(outPoint);
            params.width = 1;
            params.height = 1;
            mWindowManager.addView(countDownWindow, params);
            EyeLog.logCountDown("add receive screen view");
        }
    }


    /**
     * removeView throws if the view is not attached; catching here keeps that from crashing
     * callers such as onDestroy.
     */
    private void removeCountDownWindow() {
        try {
            if (countDownWindow != null) {
                WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                mWindowManager.removeView(countDownWindow);
                countDownWindow = null;
                EyeLog.logCountDown("remove receive screen view");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prisonManager = PrisonManager.getManager(CountDownServices.this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posts a notification straight away so the service is in the foreground as soon as it
        // exists.
        updateNotification(0);
    }

    /**
     * The executor is stopped and queued handler messages cleared before state is reset, so a
     * pending tick or finish message cannot rebuild the notification or start the lock after the
     * stop.
     */
    private void stopCountTimeLock() {
        isWantStop = true;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        EyeLog.logCountDown("stopCountTimeLock");
        countDownHandler.removeCallbacksAndMessages(null);
        removeCountLockLastSecHint();
        prisonManager.setCountDownTime(this, false, 0);
        endTimeMillis = 0;
        stopForeground(true);
        removeCountDownWindow();
        stopSelf();
        if (prisonManager.getmPrisonFunCallback() != null) {
            prisonManager.getmPrisonFunCallback().stopCountDown();
        }
    }

    @Override
    public void onDestroy() {
        removeCountDownWindow();
        removeCountLockLastSecHint();
        super.onDestroy();
        stopForeground(true);
        // isWantStop stays false after a time-up finish as well, so checkCountDownTime runs then
        // too, after the stored countdown was cleared.
        if (!isWantStop) {
            prisonManager.checkCountDownTime(AndroidPrisonApplication.getInstance());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request ends the countdown and returns before any executor is created.
        if (intent != null && intent.getBooleanExtra(PrisonManager.STOP_COUNT_DOWN, false)) {
            stopCountTimeLock();
            return super.onStartCommand(intent, flags, startId);
        }
        // Any old hint and executor are dropped, so a repeated start never leaves two runnables
        // ticking.
        removeCountLockLastSecHint();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // A countdown starts only for a non-null intent while PrisonManager reports no countdown
        // and no prison or pomodoro session.
        if (intent != null && !prisonManager.isCountDowning() && !prisonManager.isInPrisonOrPomorodo()) {
            int time = intent.getIntExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, 0);
            // A missing or zero duration stops the service instead.
            if (time == 0) {
                stopSelf();
                removeCountDownWindow();
                return super.onStartCommand(intent, flags, startId);
            }
            EyeLog.logCountDown("onStartCommand countTimer:" + countTimer);
            countTimer = time;
            // e.g. 90 gives now + 90000; the product is int arithmetic, so durations above 2147483
            // seconds overflow.
            endTimeMillis = System.currentTimeMillis() + countTimer * 1000;
            prisonManager.setCountDownTime(this, true, endTimeMillis);
            isScrollToRemoveNotify = false;
            // Zero initial delay gives the first tick at once, then one every 1000 ms.
            scheduledExecutorService.scheduleAtFixedRate(new CountTimeRunnable(), 0, 1000, TimeUnit.MILLISECONDS);
            updateNotification(countTimer);
            UmengLog.logEvent(this, "COUNT_DOWN");
            addCountDownWindow();
            if (prisonManager.getmPrisonFunCallback() != null) {
                prisonManager.getmPrisonFunCallback().countDownStart();
            }
        } else {
            stopSelf();
            removeCountDownWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the executor thread and never touches views. Remaining time is recomputed from
     * endTimeMillis on each run rather than counted down, so a postponed end is picked up; e.g.
     * 4500 ms left sends 4, exactly at the end it sends 0, and 100 is sent only once now is past
     * the end.
     */
    private class CountTimeRunnable implements Runnable {

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (now > endTimeMillis) {
                countDownHandler.sendEmptyMessage(100);
            } else {
                int second = (int) ((endTimeMillis - now) / 1000);//要显示的秒
                Message message = countDownHandler.obtainMessage();
                message.what = 101;
                message.arg1 = second;
                countDownHandler.sendMessage(message);
            }
        }
    }

    /**
     * Shares mFormatBuilder and mFormatter, so setLength(0) must come first or new text would be
     * appended to the last; callers all run on the main thread. E.g. 3725 gives 1时02分05秒 and 65
     * gives 01分05秒.
     */
    private String stringForTime(int second) {
        int hour = second / 60 / 60;
        int minute = (second / 60) % 60;
        int s = second % 60;
        mFormatBuilder.setLength(0);
        if (hour > 0) {
            return mFormatter.format("%d时%02d分%02d秒", hour, minute, s).toString();
        } else {
            return mFormatter.format("%02d分%02d秒", minute, s).toString();
        }
    }


    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

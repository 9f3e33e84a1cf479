/*
 * Wraps a dynamically registered broadcast receiver that forwards screen-on, screen-off and
 * user-present events to one ScreenStateListener. begin stores the listener and registers the
 * receiver with mContext. It then reports the current screen state from PowerManager at once, so
 * the caller starts from a known state. unregisterListener undoes the registration and drops the
 * listener, and must follow a begin call, because unregistering a receiver that was never
 * registered throws IllegalArgumentException.
 */
package com.weldera.androidprison.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenListener {
    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    /**
     * Set by begin and cleared by unregisterListener only after the receiver is unregistered, so
     * the receiver runs only while this is set.
     */
    private ScreenStateListener mScreenStateListener;

    public interface ScreenStateListener {// 返回给调用者屏幕状态信息
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    public void begin(ScreenStateListener listener) { // 启动屏幕广播接收器
        mScreenStateListener = listener;
        registerListener();
        getScreenState();
    }

    private void getScreenState() { // 获取当前屏幕快亮没亮
        PowerManager manager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    public void unregisterListener() { // 取消广播接收
        // Unregistering first stops further onReceive calls before the listener is cleared.
        mContext.unregisterReceiver(mScreenReceiver);
        mScreenStateListener = null;
    }

    private void registerListener() { // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mScreenStateListener.onUserPresent();
            }
        }
    }
}

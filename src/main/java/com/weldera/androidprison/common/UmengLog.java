/*
 * Sends named analytics events through Umeng's MobclickAgent, and the ID constants are the event
 * identifiers.
 */
package com.weldera.androidprison.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengLog {

    public static void logEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    /**
     * Each value is passed as the id to logEvent, and each string equals its own constant name, so
     * changing a string changes which event the analytics service receives.
     */
    public interface ID {
        String DATA_SHOW = "DATA_SHOW";
        String COUNT_DOWN = "COUNT_DOWN";
        String FOCUS_UNLOCK = "FOCUS_UNLOCK";
        String LOCK_POMORODO = "LOCK_POMORODO";
        String CHANGE_BACKGROUND_POMORODO = "CHANGE_BACKGROUND_POMORODO";
        String CHANGE_TEXT = "CHANGE_TEXT";
        String LOCK = "LOCK";
        String CHANGE_BACKGROUND = "CHANGE_BACKGROUND";
        String WHITE_APP_CALL = "WHITE_APP_CALL";
        String WHITE_APP_MSG = "WHITE_APP_MSG";
        String WHITE_APP_WAITING = "WHITE_APP_WAITING";
    }

}

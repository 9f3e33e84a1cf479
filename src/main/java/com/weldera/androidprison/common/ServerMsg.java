/*
 * Holds int message codes grouped by range: 50001-50007 for focus-page setting changes, 1001-1109
 * for service commands, and 30001 for checking lock data at boot. Every value is distinct, so one
 * switch on a message code can tell them all apart.
 */
package com.weldera.androidprison.common;

public class ServerMsg {

    // 专注页面相关
    public static final int FOCUS_SETTING_MUSIC_CHANGED = 50001;
    public static final int FOCUS_SETTING_TIMER_CHANGED = 50002;
    public static final int FOCUS_SETTING_COUNT_DOWN_CHANGED = 50003;
    public static final int FOCUS_SETTING_REST_CHANGED = 50004;
    public static final int FOCUS_SETTING_BACKGROUND_CHANGED = 50005;
    public static final int FOCUS_SETTING_SCREEN_ON_CHANGED = 50006;
    public static final int FOCUS_SETTING_SWITCH_SHAKE_CHANGED = 50007;


    public static final int SERVICES_LOCK_PHONE = 1001;
    public static final int SERVICES_FOCUS_STOP_LOCK_PHONE = 1002;
    public static final int SERVICES_FOCUS_STOP_LOCK_PHONE_CLEAR_STATUS = 1003;
    public static final int SERVICES_SHOW_CHECK_PERMISSION = 1004;
    public static final int SERVICES_LOCK_TEXT_CHANGED = 1101;
    public static final int SERVICES_LOCK_TIME_CHANGED = 1102;
    /**
     * Its value 1100 is lower than the 1101 declared above it. Declaration order does not matter;
     * only the uniqueness of the values does.
     */
    public static final int SERVICES_BACKGROUND_CHANGED = 1100;
    public static final int SERVICES_BACKGROUND_CROP = 1103;
    public static final int SERVICES_COUNT_DOWN_START = 1104;
    public static final int SERVICES_COUNT_DOWN_STOP = 1105;
    public static final int SERVICES_COUNT_DOWN_ADD_NEW_TIME = 1106;
    public static final int SERVICES_TRY_LOCK_ONE_MIN = 1107;
    public static final int SERVICES_START_POMORODO_TIME = 1108;
    public static final int SERVICES_REST_TIME_CHANGED = 1109;

    //锁屏服务相关
    public static final int SERVICES_CHECK_BOOT_LOCK_DATA = 30001;
}

/*
 * Keeps the focus-timer settings in one process-wide instance. The private constructor loads each
 * persisted value through Utils.get with a default. Each Context-taking setter updates its field
 * and writes it back through Utils.put under the matching key, so the in-memory copy and the store
 * stay in step. The settings-screen, music-play and music-pause flags take no Context and are
 * never persisted, so they start from their field defaults whenever the instance is created.
 */
package com.weldera.androidprison.prison;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldera.androidprison.Utils;
import com.weldera.androidprison.task.PlayMusicServices;

public class FocusManager {
    private String focusUseType;
    /**
     * These initialisers matter only until the constructor runs, which overwrites the persisted
     * fields with stored values or the same defaults.
     */
    private int focusTime = 25 * 60;
    private int restTime = 5 * 60;
    private int countDownTime = 25 * 60;
    private boolean isKeepScreenOn = false;
    private boolean isSwitchRestShake = true;//默认休息震动切换
    private boolean isFocusMusicPause = true;
    private boolean isInFocusSettings = false;
    private boolean isPlayFocusMusic = false;//默认不播放
    private static FocusManager focusManager;
    private String focusMusic;

    public String getFocusMusic() {
        return focusMusic;
    }

    public void setFocusMusic(Context context, String focusMusic) {
        this.focusMusic = focusMusic;
        Utils.put(context, KEY_FOCUS_MUSIC, focusMusic);
    }

    /**
     * Only the in-memory flag changes; nothing is persisted.
     */
    public void setPlayFocusMusic(boolean playFocusMusic) {
        isPlayFocusMusic = playFocusMusic;
    }

    private static final String KEY_FOCUS_USE_TYPE = "key.focus.use.type";//专注类型
    private static final String KEY_FOCUS_TIME = "key.focus.time";//专注时长
    private static final String KEY_REST_TIME = "key.rest.time";//休息时间间隔
    private static final String KEY_KEEP_SCREEN_ON = "key.keep.screen.on";//是否屏幕常亮
    private static final String KEY_COUNT_DOWN_TIME = "key.count.time.time";
    private static final String KEY_SWITCH_REST_SHAKE = "key.switch.rest.shake";
    private static final String KEY_FOCUS_MUSIC = "key.focus.music";
    public static final int FOCUS_TIME_TYPE = 0;//计时
    public static final int FOCUS_COUNT_DOWN = 1;//倒计时
    public static final int FOCUS_INFLATE = 2;//气球
    public static final String NONE_FOCUS_MUSIC = "无背景音乐";
    public static final String BELLS_MUSIC = "风铃声";

    /**
     * Each cast must match the type its setter stores under that key: ints for the times, booleans
     * for the switches and strings for type and music. A blank stored type falls back to the
     * default label.
     */
    private FocusManager(Context context) {
        focusTime = (int) Utils.get(context, KEY_FOCUS_TIME, 25 * 60);
        restTime = (int) Utils.get(context, KEY_REST_TIME, 5 * 60);
        countDownTime = (int) Utils.get(context, KEY_COUNT_DOWN_TIME, 25 * 60);
        isKeepScreenOn = (boolean) Utils.get(context, KEY_KEEP_SCREEN_ON, false);
        isSwitchRestShake = (boolean) Utils.get(context, KEY_SWITCH_REST_SHAKE, true);
        focusUseType = (String) Utils.get(context, KEY_FOCUS_USE_TYPE, "默认专注");
        focusMusic = (String) Utils.get(context, KEY_FOCUS_MUSIC, NONE_FOCUS_MUSIC);
        if (TextUtils.isEmpty(focusUseType.trim())) {
            focusUseType = "默认专注";
        }
    }

    /**
     * Lazily creates the single instance under the class lock; only the first caller's Context is
     * used to load settings, and later ones are ignored.
     */
    public static synchronized FocusManager getManager(Context context) {
        if (null == focusManager) {
            focusManager = new FocusManager(context);
        }
        return focusManager;
    }

    public boolean isInFocusSettings() {
        return isInFocusSettings;
    }

    public void setInFocusSettings(boolean inFocusSettings) {
        this.isInFocusSettings = inFocusSettings;
    }

    public String getFocusUseType() {
        return focusUseType;
    }

    public void setFocusUseType(Context context, String focusUseType) {
        // Empty or whitespace-only names are ignored, so the type can never be set blank and both
        // the previous value and its stored copy stay.
        if (TextUtils.isEmpty(focusUseType.trim())) {
            return;
        } else {
            this.focusUseType = focusUseType;
            Utils.put(context, KEY_FOCUS_USE_TYPE, focusUseType);
        }
    }

    public int getFocusTime() {
        return focusTime;
    }

    public void setFocusTime(Context context, int focusTime) {
        this.focusTime = focusTime;
        Utils.put(context, KEY_FOCUS_TIME, focusTime);
    }

    public int getRestTime() {
        return restTime;
    }

    public void setRestTime(Context context, int restTime) {
        this.restTime = restTime;
        Utils.put(context, KEY_REST_TIME, restTime);
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(Context context, int countDownTime) {
        this.countDownTime = countDownTime;
        Utils.put(context, KEY_COUNT_DOWN_TIME, countDownTime);
    }

    public boolean isKeepScreenOn() {
        return isKeepScreenOn;
    }

    public void setKeepScreenOn(Context context, boolean keepScreenOn) {
        isKeepScreenOn = keepScreenOn;
        Utils.put(context, KEY_KEEP_SCREEN_ON, keepScreenOn);
    }

    public boolean isSwitchRestShake() {
        return isSwitchRestShake;
    }

    public boolean isPlayFocusMusic() {
        return isPlayFocusMusic;
    }

    public void setSwitchRestShake(Context context, boolean switchRestShake) {
        isSwitchRestShake = switchRestShake;
        Utils.put(context, KEY_SWITCH_REST_SHAKE, switchRestShake);
    }

    /**
     * Starts PlayMusicServices with the music name in the PLAY_PAUSE extra and returns true in
     * every case; none of the music flags are consulted or changed here.
     */
    public boolean checkIsPlayFocusMusicAndPlay(Context context, String musicName) {
        Intent intent = new Intent(context, PlayMusicServices.class);
        intent.putExtra(PlayMusicServices.PLAY_PAUSE, musicName);
        context.startService(intent);
        return true;
    }

    public boolean isFocusMusicPause() {
        return isFocusMusicPause;
    }

    public void setFocusMusicPause(boolean focusMusicPause) {
        isFocusMusicPause = focusMusicPause;
    }
}

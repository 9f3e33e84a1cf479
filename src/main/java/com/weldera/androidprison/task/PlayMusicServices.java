/*
 * Plays a looping sound for a focus session, driven by start intents that carry an action under
 * the PLAY_PAUSE extra key: toggle pause, start, or stop. The paused flag and the playing flag
 * live in the shared FocusManager rather than in the service, so other components read the same
 * state. The service's single MediaPlayer is replaced on each start and released in onDestroy. A
 * missing intent or an empty action ends the service at once.
 */
package com.weldera.androidprison.task;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.phone.androidprison.R;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.prison.FocusManager;

public class PlayMusicServices extends Service {

    private MediaPlayer mMediaPlayer;
    private FocusManager focusManager;

    /**
     * TYPE and PLAY_PAUSE hold the same string, which serves both as the extra key and as the
     * toggle action value; START and STOP appear only as values under that key.
     */
    public static final String TYPE = "play_pause.music";
    public static final String PLAY_PAUSE = "play_pause.music";
    public static final String START = "start.music";
    public static final String STOP = "stop.music";

    @Override
    public void onCreate() {
        super.onCreate();

        focusManager = FocusManager.getManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String type = intent.getStringExtra(PLAY_PAUSE);
            if (TextUtils.isEmpty(type)) {
                stopSelf();
            } else {
                if (type.equals(PLAY_PAUSE)) {

                    // The paused flag is read from FocusManager and flipped right after the player
                    // call, so the shared state matches what the player is doing.
                    if (!focusManager.isFocusMusicPause()) {
                        mMediaPlayer.pause();
                        focusManager.setFocusMusicPause(true);
                    } else {
                        mMediaPlayer.start();
                        focusManager.setFocusMusicPause(false);
                    }
                } else if (type.equals(START)) {
                    try {
                        // A repeated start stops and releases the previous player first, so this
                        // service never holds two players at once.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }

                        String musicName = FocusManager.getManager(this).getFocusMusic();

                        // The chosen music name is only compared with NONE_FOCUS_MUSIC; any other
                        // value plays the same bundled bells resource below.
                        if(musicName.equals(FocusManager.NONE_FOCUS_MUSIC)){
                            stopSelf();
                            return super.onStartCommand(intent, flags, startId);
                        }

                        EyeLog.logi("PlayMusicServices start");
                        mMediaPlayer = MediaPlayer.create(this, R.raw.bells);
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.start();

                        focusManager.setPlayFocusMusic(true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (type.equals(STOP)) {
                    // Stop acts only while FocusManager reports music playing; the player is
                    // stopped here and released later in onDestroy once stopSelf takes effect.
                    if(focusManager.isPlayFocusMusic()) {
                        focusManager.setPlayFocusMusic(false);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                        }
                        stopSelf();
                    }
                }
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

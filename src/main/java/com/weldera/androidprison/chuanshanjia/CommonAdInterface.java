/*
 * Common lifecycle contract for ad types: initialise with a listener, check load state, show, and
 * pause, resume or release with a Context.
 */
package com.weldera.androidprison.chuanshanjia;

import android.content.Context;

public interface CommonAdInterface {
    void initAd(Context context, AdListener adListener);
    boolean isAdLoaded();
    void release(Context context);
    void pause(Context context);
    void resume(Context context);

    void showAd(Context context, int sequence);

}

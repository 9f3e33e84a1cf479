/*
 * Loads a full-screen splash ad through the TTAdSdk library and reports the outcome to an
 * AdListener. initAdManager configures the SDK. initAd then asks its ad manager for a TTAdNative
 * and requests a splash ad asynchronously. On success it keeps the TTSplashAd and marks itself
 * loaded, so callers can check isAdLoaded or wait for adLoad, then take the ad from getmTtSplashAd
 * to display it.
 */
package com.weldera.androidprison.chuanshanjia;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class LogoAd implements CommonAdInterface{


    private TTAdNative mTTAdNative;
    private TTSplashAd mTtSplashAd;
    /**
     * Reset to false at the start of every initAd and set true only in onSplashAdLoad; errors and
     * timeouts leave it false.
     */
    private boolean isLoaded = false;

    public static void initAdManager(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(false)
                .appName("AndroidPrison")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build());
    }

    @Override
    public void initAd(Context context,AdListener listener) {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Clears the flag so that a successful earlier load does not count for this new request.
        isLoaded = false;
        final AdSlot adSlot =
                new AdSlot.Builder().setCodeId("YOUR_CODE_ID")
                .setImageAcceptedSize(886, 1080)
                .setSupportDeepLink(true).build();
        final AdListener adListener = listener;
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("ByteJumpAd", "onError:" + message);
                if(adListener != null) {
                    adListener.adError(message);
                }
            }

            // A timeout goes through adError with the fixed text "onTimeout", so listeners can
            // tell it apart from an SDK error only by that message.
            @Override
            public void onTimeout() {
                Log.i("ByteJumpAd", "onTimeout:");
                if(adListener != null) {
                    adListener.adError("onTimeout");
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.i("ByteJumpAd", "onSplashAdLoad:");
                mTtSplashAd = ttSplashAd;
                isLoaded = true;
                if(adListener != null) {
                    adListener.adLoad();
                }
            }
        });
    }

    public TTSplashAd getmTtSplashAd() {
        return mTtSplashAd;
    }

    @Override
    public void showAd(Context context, int type) {

    }

    @Override
    public boolean isAdLoaded() {
        return isLoaded;
    }

    @Override
    public void release(Context context) {
        mTTAdNative = null;
    }

    @Override
    public void pause(Context context) {

    }

    @Override
    public void resume(Context context) {

    }
}

// Stand-in for the ByteDance ad SDK's TTAdManager: makes ad loaders that never find an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdManager {
    static final int NO_AD = 20001;
    static final String NO_AD_MSG = "no ad";

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            // Like an ad service's answer, the "no ad" error arrives later on the main thread.
            private void noAd(AdSlot slot, Runnable report) {
                Log.i("TTAdSdk", "stand-in: no ad for code id " + slot.codeId);
                new Handler(Looper.getMainLooper()).post(report);
            }

            @Override
            public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
                noAd(slot, () -> listener.onError(NO_AD, NO_AD_MSG));
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
                noAd(slot, () -> listener.onError(NO_AD, NO_AD_MSG));
            }
        };
    }
}

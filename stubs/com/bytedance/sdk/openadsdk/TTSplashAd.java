// Stand-in for the ByteDance ad SDK's TTSplashAd: a loaded splash ad (never produced here, since
// loads report no ad) and the interaction listener the app implements.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}

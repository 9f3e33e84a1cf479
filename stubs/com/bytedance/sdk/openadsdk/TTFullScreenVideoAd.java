// Stand-in for the ByteDance ad SDK's TTFullScreenVideoAd: a loaded full-screen video ad (never
// produced here, since loads report no ad).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}

// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is sent;
// each event id is written to the log (tag "MobclickAgent").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent: " + eventId);
    }
}

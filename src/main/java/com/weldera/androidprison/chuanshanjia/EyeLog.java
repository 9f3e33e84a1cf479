/*
 * Static logging helpers that write at info, debug or error level under the single tag
 * "AndroidPrison", each gated by the isDebug constant; logCountDown adds a "CountDownServices:"
 * prefix.
 */
package com.weldera.androidprison.chuanshanjia;

import android.util.Log;

public class EyeLog {
    static private final String LOG_TAG = "AndroidPrison";
    static private final boolean isDebug = true;
    static public void logi(String msg){
        if(isDebug){
            Log.i(LOG_TAG,msg);
        }
    }
    static public void logd(String msg){
        if(isDebug){
            Log.d(LOG_TAG,msg);
        }
    }
    static public void loge(String msg){
        if(isDebug){
            Log.e(LOG_TAG,msg);
        }
    }
    static public void logCountDown(String msg){
        if(isDebug){
            Log.i(LOG_TAG,"CountDownServices:"+msg);
        }
    }
}

/*
 * Starts PrisonServices whenever this receiver gets a broadcast, setting the IS_FORM_BOOT extra so
 * the service can tell the start came from here.
 */
package com.weldera.androidprison.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.weldera.androidprison.PrisonServices;

public class BootCompleteReceiver extends BroadcastReceiver {

    public static final String IS_FORM_BOOT = "IS_FORM_BOOT_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PrisonServices","BootCompleteReceiver action>>>>>>>>>>>>"+intent.getAction());
        Intent service = new Intent(context, PrisonServices.class);
        service.putExtra(IS_FORM_BOOT, true);
        // From Android 8.0 a background start must use startForegroundService, which obliges the
        // service to call startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

}

/*
 * Activity that sets the status and navigation bars transparent, logs, and finishes at once in
 * onCreate, so it never stays on screen.
 */
package com.weldera.androidprison.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class BootServicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        Log.i("BootServicesActivity","start PrisonServices");
        finish();
    }
}

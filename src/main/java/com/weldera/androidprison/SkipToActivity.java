/*
 * Relay activity that launches another app's activity, named by its package and class extras, as a
 * launcher-style main entry in a new task, then closes itself at once.
 */
package com.weldera.androidprison;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldera.androidprison.common.BaseActivity;

/**
 * 中转Activity
 * 使用Flags 跳转Activity
 */
public class SkipToActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("SkipToActivity_pkg");
        String actName = getIntent().getStringExtra("SkipToActivity_act");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Both extras are needed to build the component; they are read without any check.
        intent.setComponent(new ComponentName(packageName, actName));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Starts the target in its own task rather than on top of this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Log.i("AndroidPrison", "SkipToActivity ready");
        finish();
    }
}

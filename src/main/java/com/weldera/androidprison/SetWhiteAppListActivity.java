/*
 * Shows the white-list app screen from its layout. The code here only styles the window: the
 * content is drawn behind a transparent status bar with dark icons, the navigation bar uses the
 * common background colour, and the root is padded by the status bar height so the views start
 * below that bar.
 */
package com.weldera.androidprison;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.phone.androidprison.R;
import com.weldera.androidprison.common.BaseActivity;

/**
 * 设置白名单应用
 */
public class SetWhiteAppListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.common_background_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_white_app_list);
        findViewById(R.id.root).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
    }
}

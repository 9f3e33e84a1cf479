/*
 * Hosts the focus settings screen: a PomoroSettingView under a titled header, with the same
 * edge-to-edge window setup and status-bar padding as the other settings screens. Results come
 * back through onActivityResult. For the lock-text request code, a result with is_save set to true
 * stores the returned text as the centre text in PrisonManager's local background manager, then
 * asks the settings view to refresh. onPause clears FocusManager's in-focus-settings flag, and
 * back exits use a fade.
 */
package com.weldera.androidprison.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.PomoroSettingView;

public class PomorordoSettingActivity extends BaseActivity {
    /**
     * Kept as a field so onActivityResult can refresh the view after a saved edit.
     */
    private PomoroSettingView pomorodo_setting_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.common_background_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pomorodo_setting);
        findViewById(R.id.back_btn).setOnClickListener(view->{
            finish();
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        });

        int statusBarHeight = Utils.getStatusBarHeight(this);
        findViewById(R.id.root).setPadding(0, statusBarHeight, 0, 0);
        ((TextView) findViewById(R.id.title)).setText("专注设置");

        pomorodo_setting_view = findViewById(R.id.pomorodo_setting_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked; only the presence of a data intent and its is_save flag
        // decide whether anything is stored.
        if(data == null) {
            return;
        }
        switch (requestCode){
            case ServerMsg.SERVICES_LOCK_TEXT_CHANGED:
                boolean isSave = data.getBooleanExtra("is_save",false);
                // is_save defaults to false, so a result without that extra is discarded.
                if(isSave) {
                    String content = data.getStringExtra("result");
                    // The text is stored before updateData is called, so the refresh runs after
                    // the new centre text has been set.
                    PrisonManager.getManager(this).getPrisonLocalBackgroundManager().setmPrisonCenterText(this,content);
                    pomorodo_setting_view.updateData();
                }

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FocusManager.getManager(this).setInFocusSettings(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}

package com.weldera.androidprison;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.phone.androidprison.R;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.common.UIHandler;
import com.weldera.androidprison.fragment.PrisonFragment;
import com.weldera.androidprison.prison.PrisonManager;

/**
 * 锁机设置: hosts PrisonFragment and stores the centre text it reports (message 1101).
 */
public class PhoneLockPreSetting extends BaseActivity {

    private UIMyHandler msgHandler = new UIMyHandler(this);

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
        setContentView(R.layout.activity_phone_lock_pre_setting);
        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());

        PrisonFragment prisonFragment = new PrisonFragment();
        prisonFragment.setActivityHandler(msgHandler);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, prisonFragment).commit();
    }

    private static class UIMyHandler extends UIHandler<PhoneLockPreSetting> {
        UIMyHandler(PhoneLockPreSetting activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneLockPreSetting activity = ref.get();
            if (activity != null && msg.what == ServerMsg.SERVICES_LOCK_TEXT_CHANGED) {
                PrisonManager.getManager(activity).getPrisonLocalBackgroundManager()
                        .setmPrisonCenterText(activity, (String) msg.obj);
            }
        }
    }
}

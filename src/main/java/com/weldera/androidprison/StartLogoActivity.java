/*
 * Splash screen shown at launch. It either shows an ad in the top six-sevenths of the screen or,
 * after a short delay, goes on to AndroidPrisonActivity. Every route ends in hide(), which opens
 * that activity with a fade and finishes. On first launch a hint dialog appears after 500 ms:
 * accepting it initialises the app, clears the first-launch flag and continues as a normal launch,
 * and declining finishes. With a network, AdConfigure replies through msgHandler messages; without
 * one, the screen leaves after 600 ms.
 */
package com.weldera.androidprison;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.phone.androidprison.R;
import com.weldera.androidprison.chuanshanjia.AdConfigure;
import com.weldera.androidprison.chuanshanjia.AdListener;
import com.weldera.androidprison.chuanshanjia.LogoAd;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.common.UIHandler;
import com.weldera.androidprison.dialog.UserFirstHintDialog;

public class StartLogoActivity extends BaseActivity {

    private LogoAd byteLogoAd;

    private TextView skip;

    private RelativeLayout adLayout;

    /**
     * Set when the user clicks the ad; onResume then leaves the splash once the user returns.
     */
    private boolean isClicked = false;

    /**
     * Posts the delayed hides and receives AdConfigure's messages; it reaches the activity through
     * ref and ignores messages once the activity is gone or finishing.
     */
    private UIMyHandler msgHandler = new UIMyHandler(this);

    private UserFirstHintDialog userFirstHintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.focus_back_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_logo);

        adLayout = (RelativeLayout) findViewById(R.id.logo_ad);
        skip = (TextView) findViewById(R.id.skip);

        findViewById(R.id.root).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        // Sizes the ad area to six-sevenths of the screen height, rounded down by integer
        // division; a 2340 px height gives 14040 / 7 = 2005 px.
        short screenHeight = Utils.getHeight(this);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
        layoutParams.height = screenHeight * 6 / 7;
        adLayout.setLayoutParams(layoutParams);

        if (Utils.isFirstOpenAppForUserHint(this)) {
            // Waits 500 ms before showing the first-launch dialog.
            msgHandler.postDelayed(() -> {
                userFirstHintDialog = new UserFirstHintDialog(StartLogoActivity.this);
                userFirstHintDialog.setOnClickListener(v -> {
                    // On first launch, app initialisation only happens after the user accepts the
                    // dialog.
                    AndroidPrisonApplication.getInstance().initApp();
                    Utils.setFirstOpenAppForUserHint(StartLogoActivity.this, false);
                    userFirstHintDialog.dismissDialog();
                    boolean isNetworkAvailable = Utils.isNetworkAvailable(StartLogoActivity.this);
                    if (isNetworkAvailable) {
                        AdConfigure.getAdConfigure(StartLogoActivity.this, msgHandler);
                    } else {
                        hideDelay();
                    }
                }, v -> finish());
                userFirstHintDialog.showDialogAtCenter();
            }, 500);
        } else {
            boolean isNetworkAvailable = Utils.isNetworkAvailable(this);
            if (isNetworkAvailable) {
                AdConfigure.getAdConfigure(this, msgHandler);
            } else {
                hideDelay();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //不展示广告，直接隐藏页面
        if (isClicked) {
            hidePost();
        }
    }

    private void hideDelay() {
        // Leaves after a 600 ms pause.
        msgHandler.postDelayed(this::hide, 600);
    }

    private void hidePost() {
        msgHandler.post(this::hide);
    }

    private void showLogoAd() {
        /**
         * 仅展示穿山甲广告
         */
        showByteJumpLogoAd();
    }

    private void hide() {
        // The fade is set after startActivity so it applies to this switch, and finish removes the
        // splash from the back stack.
        Intent intent = new Intent(this, AndroidPrisonActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private static class UIMyHandler extends UIHandler<StartLogoActivity> {

        UIMyHandler(StartLogoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartLogoActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                // Counts down using the number shown in the skip view, so its text must be an
                // integer. From 3 it shows 2, 1, 0, and the next tick calls hidePost. The message
                // re-sends itself every second until the finishing check stops it.
                if (msg.what == 1) {
                    int second = Integer.parseInt(activity.skip.getText().toString());
                    if (second > 0) {
                        activity.skip.setText(String.valueOf(second - 1));
                    } else {
                        activity.hidePost();
                    }
                    activity.msgHandler.sendEmptyMessageDelayed(1, 1000);
                } else if (msg.what == AdConfigure.SHOW_AD) {
                    activity.skip.setVisibility(View.INVISIBLE);
                    activity.hideDelay();
                } else if (msg.what == AdConfigure.ERROR_AD || msg.what == AdConfigure.HIDE_AD) {
                    activity.skip.setVisibility(View.INVISIBLE);
                    activity.hideDelay();
                }
            }
        }
    }

    private void showByteJumpLogoAd() {
        // The ad manager is set up before the ad object loads.
        LogoAd.initAdManager(this);
        byteLogoAd = new LogoAd();
        byteLogoAd.initAd(this, new AdListener() {

            @Override
            public void adError(String message) {
                super.adError(message);
                hideDelay();
            }

            @Override
            public void adLoad() {
                super.adLoad();
                if (byteLogoAd != null && byteLogoAd.isAdLoaded()) {
                    // Puts the loaded splash view in place of anything already in the ad area.
                    View view = byteLogoAd.getmTtSplashAd().getSplashView();
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                    byteLogoAd.getmTtSplashAd().setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            Log.i("LogoActivityAd", "byte adClick:");
                            isClicked = true;
                            // Dropping every pending message stops the countdown and any delayed
                            // hide, so the splash stays until onResume sees isClicked.
                            msgHandler.removeCallbacksAndMessages(null);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            //广告展示
                            Log.i("LogoActivityAd", "byte onAdShow:");
                        }

                        @Override
                        public void onAdSkip() {
                            //用户点击了跳过
                            Log.i("LogoActivityAd", "byte onAdSkip:");
                            // Skip and countdown end both leave at once, without the 600 ms delay.
                            hidePost();
                        }

                        @Override
                        public void onAdTimeOver() {
                            //广告倒计时结束
                            Log.i("LogoActivityAd", "byte onAdTimeOver:");
                            hidePost();
                        }
                    });
                }
            }
        });
    }

    /**
     * Back is ignored, so the splash ends only through hide() or by declining the first-launch
     * dialog.
     */
    @Override
    public void onBackPressed() {
        //不允许返回
    }
}

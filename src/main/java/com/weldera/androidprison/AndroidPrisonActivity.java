/*
 * Hosts the app's four main pages in a ViewPager with a bottom tab bar, and restyles the window,
 * tab icons and a rotating center image whenever the selected page changes. Pages post ServerMsg
 * codes to UIMyHandler, which hands them to the dialog methods here; those start
 * CountDownServices, CountDownActivity or PrisonServices with lock durations in seconds.
 * PrisonManager holds the shared state. onCreate registers this activity with it as the activity,
 * the data-change callback and the PrisonFunCallback, and onDestroy clears those registrations
 * along with the service listener, so manager callbacks reach the matching page only while the
 * activity lives. onResume refreshes app-use hints, permission state and a changed background, and
 * a full-screen ad is requested two seconds after creation and after each permission result.
 */
package com.weldera.androidprison;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.phone.androidprison.R;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.common.UIHandler;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.data.AppUseInfoModel;
import com.weldera.androidprison.dialog.HintDialog;
import com.weldera.androidprison.dialog.Permission2Dialog;
import com.weldera.androidprison.dialog.TimerPickByNowTimeDialog;
import com.weldera.androidprison.dialog.TimerPickDialog;
import com.weldera.androidprison.fragment.BaseFragment;
import com.weldera.androidprison.fragment.DataFragment;
import com.weldera.androidprison.fragment.FocusFragment;
import com.weldera.androidprison.fragment.HomeFragment;
import com.weldera.androidprison.fragment.PrisonFragment;
import com.weldera.androidprison.fragment.SettingFragment;
import com.weldera.androidprison.prison.PrisonFunCallback;
import com.weldera.androidprison.prison.PrisonLocalBackgroundManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.AppUseInfoQueryTask;
import com.weldera.androidprison.task.CountDownServices;
import com.weldera.androidprison.view.BaseLockView;

import java.util.ArrayList;
import java.util.List;

public class AndroidPrisonActivity extends BaseActivity implements PrisonFunCallback, PrisonManager.DataChangeCallback {
    /**
     * Window in milliseconds in which a second back press exits the app; see onBackPressed.
     */
    private static final int TIME_EXIT = 2000;
    /**
     * Given to every page so it can post ServerMsg codes here; also used to delay the ad request.
     */
    private final UIMyHandler msgHandler = new UIMyHandler(this);
    private BaseFragment homeFragment;
    private BaseFragment focusFragment;
    private BaseFragment dataFragment;
    private BaseFragment settingFragment;
    /**
     * Pages in pager order. instantiateItem overwrites entries with the instances the fragment
     * manager actually shows, so the callback loops below reach live pages.
     */
    private List<BaseFragment> fragments;
    private ViewPager viewPager;
    private Button mBtnHome;
    private Button mBtnFocus;
    private Button mBtnData;
    private Button mBtnSettings;
    private ImageView centerImage;
    private RotateAnimation rotateAnimation;
    /**
     * Tracks whether the center image is rotating, so a tap on it can toggle the rotation.
     */
    private boolean isRotateAnimationRunning = false;

    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * press never exits.
     */
    private long mBackPressed;

    private Permission2Dialog permissionDialog;
    private BaseLockView mBaseLockView;
    private FrameLayout root;
    private PrisonManager prisonManager;
    private PrisonLocalBackgroundManager prisonLocalBackgroundManager;

    /**
     * Receives app-use statistics from the AppUseInfoQueryTask started in each onResume.
     */
    private final AppUseInfoQueryTask.DataCallBack callBack = new AppUseInfoQueryTask.DataCallBack() {
        @Override
        public void dataReady(List<AppUseInfoModel> list) {
            // An empty result is ignored, so the home page is only updated when there is something
            // to show.
            if (list.size() > 0 && homeFragment != null) {
                homeFragment.setAppUseTimeHint(list);
            }
        }
    };

    /**
     * Refreshes the data and settings pages; both fields are null only before initView has created
     * them.
     */
    @Override
    public void onDataChange(boolean changed) {
        if (dataFragment != null) {
            ((DataFragment)dataFragment).updateData();
        }

        if (settingFragment != null) {
            ((SettingFragment)settingFragment).updateData();
        }
    }

    /**
     * Passes the count to the first page in fragments that is a PrisonFragment; if no page is,
     * nothing happens.
     */
    @Override
    public void focusUnlock(int num) {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                if (fragment instanceof PrisonFragment) {
                    PrisonFragment prisonFragment = (PrisonFragment) fragment;
                    prisonFragment.setmNumFocusUnlock(num);
                    break;
                }
            }
        }
    }

    /**
     * Like stopCountDown, this stops the countdown on the first HomeFragment page. fragments is
     * null until initView runs, so a callback that arrives earlier is dropped.
     */
    @Override
    public void countDownLock() {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.stopCountDown();
                    break;
                }
            }
        }
    }

    /**
     * Tells the home page that a countdown has begun, using the same first-HomeFragment lookup as
     * the other callbacks.
     */
    @Override
    public void countDownStart() {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.setmCountDownStart();
                    break;
                }
            }
        }
    }

    /**
     * Forwards each formatted remaining-time string from the manager to the home page.
     */
    @Override
    public void countTimeUpdate(String time) {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.setTimeUpdate(time);
                    break;
                }
            }
        }
    }

    @Override
    public void stopCountDown() {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.stopCountDown();
                    break;
                }
            }
        }
    }

    /**
     * Turns the ServerMsg codes posted by the pages into calls on this activity's dialog and
     * service methods.
     */
    private static class UIMyHandler extends UIHandler<AndroidPrisonActivity> {
        UIMyHandler(AndroidPrisonActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ref.get() can return null, and a finishing activity is skipped too, so a message
            // that arrives after teardown does nothing.
            AndroidPrisonActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing())
                    return;

                // Codes not listed below fall through the switch with no effect.
                switch (msg.what) {
                    case ServerMsg.SERVICES_LOCK_PHONE: {
                        activity.checkTimerPickerDialog();
                        break;
                    }
                    case ServerMsg.SERVICES_SHOW_CHECK_PERMISSION: {
                        activity.checkPermissionDialog();
                        break;
                    }
                    case ServerMsg.SERVICES_LOCK_TEXT_CHANGED: {
                        // msg.obj must be the new center text as a String; any other type fails
                        // this cast.
                        activity.prisonManager.getPrisonLocalBackgroundManager().setmPrisonCenterText(activity, (String) msg.obj);
                        break;
                    }
                    case ServerMsg.SERVICES_COUNT_DOWN_START: {
                        activity.checkCountDownDialog();
                        break;
                    }
                    case ServerMsg.SERVICES_COUNT_DOWN_STOP: {
                        activity.stopCountDownServices();
                        break;
                    }
                    case ServerMsg.SERVICES_COUNT_DOWN_ADD_NEW_TIME: {
                        activity.addCountDownTimerDialog();
                        break;
                    }
                    case ServerMsg.SERVICES_TRY_LOCK_ONE_MIN: {
                        activity.tryLockOneMin();
                        break;
                    }
                    case ServerMsg.SERVICES_START_POMORODO_TIME: {
                        // arg1 carries the focus time that is passed on to startPomorodoTime.
                        activity.startPomorodoTime(msg.arg1);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager must be set before initView, whose setFocusItem(0) uses the background
        // manager taken from it a few lines below.
        prisonManager = PrisonManager.getManager(this);
        prisonManager.setAndroidPrisonActivity(this);
        prisonManager.setDataChangeCallback(this);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // Lets content draw under the status bar with stable insets; the following flags add a
        // transparent, light-style status bar and hide the navigation bar.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);

        window.setNavigationBarColor(this.getResources().getColor(R.color.common_background_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_prison);

        prisonLocalBackgroundManager = prisonManager.getPrisonLocalBackgroundManager();

        initAdPermission();
        initView();

        // The navigation bar height is handed to the manager only when a navigation bar exists.
        if (Utils.navigationBarExists(this)) {
            int bottomNavH = Utils.getDaoHangHeight(this);
            prisonManager.setBottomNavH(this, bottomNavH);
        }

        // Registered last, after initView has built fragments, which every PrisonFunCallback
        // method walks.
        prisonManager.setmPrisonFunCallback(this);
    }

    /**
     * Shows backBitmap when it is non-null and otherwise the resource backRes, both through
     * Utils.getRoundedCornerBitmap, then spins the image one full turn every 30 seconds, linearly
     * and without end.
     */
    private void initCenterImage(int backRes, Bitmap backBitmap) {
        EyeLog.logi("--initCenterImage--");

        // Stops any rotation left from an earlier call before the image is replaced.
        centerImage.clearAnimation();
        if (backBitmap == null)
            centerImage.setImageBitmap(Utils.getRoundedCornerBitmap(this, backRes));
        else
            centerImage.setImageBitmap(Utils.getRoundedCornerBitmap(this, backBitmap));
        // Width and height are read inside post so they come from a laid-out view. Read at once
        // they could be 0, which would put the pivot at the top-left corner. For a 400x400 view
        // the pivot is (200, 200).
        centerImage.post(()-> {
            //设置旋转中心
            rotateAnimation = new RotateAnimation(0, 360,
                    centerImage.getWidth()/2,centerImage.getHeight()/2);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(30*1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            centerImage.startAnimation(rotateAnimation);
            isRotateAnimationRunning = true;
        });
        // Each call replaces the listener. A tap either stops the rotation or restarts the latest
        // rotateAnimation, and isRotateAnimationRunning records which.
        centerImage.setOnClickListener(v -> {
            if (isRotateAnimationRunning) {
                centerImage.clearAnimation();
                isRotateAnimationRunning = false;
            } else {
                centerImage.startAnimation(rotateAnimation);
                isRotateAnimationRunning = true;
            }
        });
    }

    /**
     * Two seconds after the call, requests a full-screen video ad through TTAdNative and shows it
     * as soon as it loads. A Runnable is posted here, so UIMyHandler.handleMessage is not
     * involved.
     */
    private void getAD() {
        msgHandler.postDelayed(() -> {
                    EyeLog.logi("start ---getAD---");
                    //获取AdLoader对象
                    TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(AndroidPrisonActivity.this);
                    //准备请求参数
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId("YOUR_AD_CODE_ID")
                            .setExpressViewAcceptedSize(500, 500)
                            .setSupportDeepLink(true)
                            .setOrientation(1) //期望视频的播放方向：竖屏
                            .build();
                    adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int i, String s) {
                            // A load error is only logged; no retry is scheduled.
                            EyeLog.logi("getAD:" + i + ",msg:" + s);
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                            EyeLog.logi("getAD onFullScreenVideoAdLoad");
                            // The ad is shown right at load time; the two cached callbacks below
                            // only log.
                            ttFullScreenVideoAd.showFullScreenVideoAd(AndroidPrisonActivity.this);
                        }

                        @Override
                        public void onFullScreenVideoCached() {
                            EyeLog.logi("getAD onFullScreenVideoCached1");
                        }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                            EyeLog.logi("getAD onFullScreenVideoCached2");
                        }
                    });
                },2000L);
    }

    /**
     * Clears every reference the manager holds to this activity, so later manager events don't
     * reach a destroyed instance or its pages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        prisonManager.setAndroidPrisonActivity(null);
        prisonManager.setDataChangeCallback(null);
        prisonManager.setmPrisonFunCallback(null);
        prisonManager.setPrisonServiceListener(null);
    }

    /**
     * Only on the home page (index 1), a press outside the focused EditText hides the keyboard and
     * that field's cursor. The event is then dispatched normally in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (viewPager.getCurrentItem() == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                // A null focus view fails the instanceof check inside, so v is non-null whenever
                // hideKeyboard runs.
                if (isShouldHideKeyboard(v, event)) {
                    hideKeyboard(v.getWindowToken());
                    if (v instanceof EditText) {
                        ((EditText) v).setCursorVisible(false);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle; points on the border count as outside. For an EditText at (100, 200) sized
     * 300x80, a touch at (50, 250) returns true and a touch at (150, 240) returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * A null token skips the call to the input method manager.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Drops focus from any field and parks it on the home tab button, so no input field holds
     * focus while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
        mBtnHome.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the home page re-check app-usage access on every return to the activity.
        if (homeFragment != null && (homeFragment instanceof HomeFragment)) {
            ((HomeFragment)homeFragment).checkAppUsePermission();
        }

        // A new query task runs on each resume; its result reaches the home page only through
        // callBack.
        AppUseInfoQueryTask appUseInfoQueryTask = new AppUseInfoQueryTask(this, callBack);
        appUseInfoQueryTask.execute(Utils.getAppUseInfos(this));

        // The showing permission dialog re-checks on every resume, so grants made while the
        // activity was away update it.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.checkPermission();
        }

        // Page 0 shows background 1 and page 1 shows background 0, the same pairing setFocusItem
        // uses. On pages 2 and 3 the image is cleared but the changed flag stays set, so the
        // rebuild happens on a later resume that finds page 0 or 1.
        if (prisonManager.isBackgroundChanged()) {
            int vIndex = viewPager.getCurrentItem();
            if (vIndex == 0) {
                prisonManager.setBackgroundChanged(false);
                initCenterImage(prisonLocalBackgroundManager.getPrisonViewBackgroundRes(1),
                        prisonLocalBackgroundManager.getPrisonViewBackground(1));
            } else if (vIndex == 1) {
                prisonManager.setBackgroundChanged(false);
                initCenterImage(prisonLocalBackgroundManager.getPrisonViewBackgroundRes(0),
                        prisonLocalBackgroundManager.getPrisonViewBackground(0));
            } else {
                centerImage.clearAnimation();
                centerImage.setImageBitmap(null);
            }
        }
    }

    /**
     * Results from screens opened by the permission dialog lead to a re-check of that dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.checkPermission();
        }
    }

    /**
     * A permission result re-checks the dialog and also schedules another ad request through
     * getAD.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.checkPermission();
        }

        getAD();
    }

    /**
     * Builds the four pages in tab order 0 focus, 1 home, 2 data, 3 settings. The tab buttons,
     * setFocusItem, onPageSelected, onResume and dispatchTouchEvent all index pages by these
     * numbers.
     */
    private void initView() {
        root = findViewById(R.id.root);
        centerImage = findViewById(R.id.center_image);

        homeFragment = new HomeFragment();
        // Every page gets msgHandler so it can post ServerMsg codes back to this activity.
        homeFragment.setActivityHandler(msgHandler);

        focusFragment = new FocusFragment();
        focusFragment.setActivityHandler(msgHandler);

        dataFragment = new DataFragment();
        dataFragment.setActivityHandler(msgHandler);

        settingFragment = new SettingFragment();
        settingFragment.setActivityHandler(msgHandler);


        viewPager = findViewById(R.id.fragment_area);
        fragments = new ArrayList<>();
        fragments.add(focusFragment);
        fragments.add(homeFragment);
        fragments.add(dataFragment);
        fragments.add(settingFragment);
        // getItem hands out the prebuilt instances from fragments, so a page is created there only
        // once per position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a recreate the manager hands back the page it restored under this
                // position's tag, not getItem's; the list, the fields and the handler follow it.
                BaseFragment page = (BaseFragment) super.instantiateItem(container, position);
                page.setActivityHandler(msgHandler);
                fragments.set(position, page);
                // Any page that is not home, focus or data is taken as the settings page, the
                // fourth type added above.
                if (page instanceof HomeFragment) {
                    homeFragment = page;
                } else if (page instanceof FocusFragment) {
                    focusFragment = page;
                } else if (page instanceof DataFragment) {
                    dataFragment = page;
                } else {
                    settingFragment = page;
                }
                return page;
            }
        });
        // A limit of 4 is larger than the farthest distance between pages, which is 3, so all
        // pages stay created and direct calls such as updateData and initData reach live
        // fragments.
        viewPager.setOffscreenPageLimit(4);

        mBtnHome = findViewById(R.id.home);
        mBtnFocus = findViewById(R.id.focus);
        mBtnData = findViewById(R.id.data);
        mBtnSettings = findViewById(R.id.settings);

        mBtnHome.setOnClickListener(v -> viewPager.setCurrentItem(1,false));
        mBtnFocus.setOnClickListener(v -> viewPager.setCurrentItem(0, false));
        mBtnData.setOnClickListener(v -> {viewPager.setCurrentItem(2, false);UmengLog.logEvent(this, "DATA_SHOW");});
        mBtnSettings.setOnClickListener(v -> viewPager.setCurrentItem(3, false));

        // The listener is added after this call, so the initial page is styled by the explicit
        // setFocusItem call and not by onPageSelected.
        viewPager.setCurrentItem(0);
        setFocusItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setFocusItem(position);

                // Pages 0 and 2 replace the whole system UI flag set, which drops the
                // hide-navigation flag set in onCreate. Pages 1 and 3 leave the flags as they are.
                if (position == 0) { // 集中
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if (position == 2) { // 数据
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    UmengLog.logEvent(AndroidPrisonActivity.this, "DATA_SHOW");
                    ((DataFragment)dataFragment).initData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Restyles the root, the bottom line and the tab bar, swaps each tab's icon and text colour,
     * and sets the system bar colours for the given page. A position outside 0 to 3 changes
     * nothing.
     */
    private void setFocusItem(int position) {
        // Pages 1 and 0 both rotate the center image, with backgrounds 0 and 1 respectively.
        if (position == 1) {    // 监狱
            initCenterImage(prisonLocalBackgroundManager.getPrisonViewBackgroundRes(0),
                    prisonLocalBackgroundManager.getPrisonViewBackground(0));
            findViewById(R.id.root).setBackgroundColor(this.getResources().getColor(R.color.prison_back_color));
            findViewById(R.id.bottom_line).setBackgroundColor(this.getResources().getColor(R.color.prison_back_color));
            findViewById(R.id.bottom_tab).setBackgroundColor(this.getResources().getColor(R.color.tab_color_prison));
            setBtnDrawableTop(R.mipmap.home_icon_f, mBtnHome, true, Color.WHITE);
            setBtnDrawableTop(R.mipmap.focus_tr, mBtnFocus, false, this.getResources().getColor(R.color.tab_n));
            setBtnDrawableTop(R.mipmap.data_icon_tr, mBtnData, false, this.getResources().getColor(R.color.tab_n));
            setBtnDrawableTop(R.mipmap.setting_icon_tr, mBtnSettings, false, this.getResources().getColor(R.color.tab_n));
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(this.getResources().getColor(R.color.prison_back_color));
        } else if (position == 0) {
            initCenterImage(prisonLocalBackgroundManager.getPrisonViewBackgroundRes(1),
                    prisonLocalBackgroundManager.getPrisonViewBackground(1));
            findViewById(R.id.root).setBackgroundColor(this.getResources().getColor(R.color.focus_back_color));
            findViewById(R.id.bottom_line).setBackgroundColor(this.getResources().getColor(R.color.focus_back_color));
            findViewById(R.id.bottom_tab).setBackgroundColor(this.getResources().getColor(R.color.tab_color_focus));
            setBtnDrawableTop(R.mipmap.home_icon_tr, mBtnHome, false, this.getResources().getColor(R.color.tab_n));
            setBtnDrawableTop(R.mipmap.focus_f, mBtnFocus, true, Color.WHITE);
            setBtnDrawableTop(R.mipmap.data_icon_tr, mBtnData, false, this.getResources().getColor(R.color.tab_n));
            setBtnDrawableTop(R.mipmap.setting_icon_tr, mBtnSettings, false, this.getResources().getColor(R.color.tab_n));
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(this.getResources().getColor(R.color.focus_back_color));
        } else if (position == 2) {  // 数据统计
            // Pages 2 and 3 hide the center image and share the light grey styling; only the
            // settings page gives the status bar a colour.
            centerImage.clearAnimation();
            centerImage.setImageBitmap(null);
            findViewById(R.id.root).setBackgroundColor(Color.parseColor("#f4f4f4"));
            findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#e4e4e4"));
            findViewById(R.id.bottom_tab).setBackgroundColor(this.getResources().getColor(R.color.tab_color_data));
            setBtnDrawableTop(R.mipmap.home_icon_g, mBtnHome, false, this.getResources().getColor(R.color.gray));
            setBtnDrawableTop(R.mipmap.focus_g, mBtnFocus, false, this.getResources().getColor(R.color.gray));
            setBtnDrawableTop(R.mipmap.data_icon_g, mBtnData, true, Color.BLACK);
            setBtnDrawableTop(R.mipmap.setting_icon_w, mBtnSettings, false, this.getResources().getColor(R.color.gray));
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        } else if (position == 3) {  // 设置
            centerImage.clearAnimation();
            centerImage.setImageBitmap(null);
            findViewById(R.id.root).setBackgroundColor(Color.parseColor("#f4f4f4"));
            findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#e4e4e4"));
            findViewById(R.id.bottom_tab).setBackgroundColor(this.getResources().getColor(R.color.tab_color_data));
            setBtnDrawableTop(R.mipmap.home_icon_g, mBtnHome, false, this.getResources().getColor(R.color.gray));
            setBtnDrawableTop(R.mipmap.focus_g, mBtnFocus, false, this.getResources().getColor(R.color.gray));
            setBtnDrawableTop(R.mipmap.data_icon_w, mBtnData, false, this.getResources().getColor(R.color.gray));
            setBtnDrawableTop(R.mipmap.setting_icon_g, mBtnSettings, true, Color.BLACK);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.switch_ball_f));
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * setCompoundDrawables draws a drawable within its current bounds, so the bounds are set to
     * its minimum size first; without that, the icon could have empty bounds and not show.
     */
    private void setBtnDrawableTop(int res, Button mBtn, boolean focus, int textColor) {
        Drawable mDrawable = this.getResources().getDrawable(res);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        mBtn.setCompoundDrawables(null, mDrawable, null, null);
        mBtn.setTextColor(textColor);
    }

    /**
     * Only schedules the delayed ad request.
     */
    private void initAdPermission() {
        getAD();
    }

    /**
     * The dialog is created once and reused, so onResume and the result callbacks re-check the
     * same instance. A BadTokenException from showing it on an invalid window is caught and
     * printed.
     */
    public void checkPermissionDialog() {
        try {
            if (permissionDialog == null)
                permissionDialog = new Permission2Dialog(this);
            permissionDialog.showDialog();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * While a countdown runs, this stops it through CountDownServices and locks at once; otherwise
     * the user confirms in a hint dialog first. Either way CountDownActivity gets the selected
     * lock time converted from minutes to seconds, so "25" becomes 1500.
     */
    public void checkTimerPickerDialog() {
        if (prisonManager.isCountDowning()) {
            Intent startIntent = new Intent(this, CountDownServices.class);
            startIntent.putExtra(PrisonManager.STOP_COUNT_DOWN, true);
            // startForegroundService exists only from Android O, so earlier releases fall back to
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }

            int time = Integer.parseInt(prisonManager.getCurrentSelectLockTime())*60;
            Intent countDownIntent = new Intent(this, CountDownActivity.class);
            countDownIntent.putExtra("count.lock.time",time);
            countDownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(countDownIntent);
        } else {
            HintDialog hintDialog = new HintDialog(this);
            hintDialog.setOkText(R.string.lock_direc);
            hintDialog.setTextAndListener(R.string.lock_title, R.string.lock_hint, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintDialog.dismissDialog();

                    // An empty or missing selection (the selected time was deleted) reads as 0.
                    String selectTime = prisonManager.getCurrentSelectLockTime();
                    int time = TextUtils.isEmpty(selectTime) ? 0 : Integer.parseInt(selectTime)*60;
                    EyeLog.logi("checkTimerPickerDialog:"+time);
                    // A zero time shows lock_time_error and starts nothing.
                    if (time > 0) {
                        Intent intent = new Intent(AndroidPrisonActivity.this, CountDownActivity.class);
                        intent.putExtra("count.lock.time", time);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_time_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            hintDialog.showDialog();
        }
    }

    /**
     * If a countdown is already running, this call turns into the cancel prompt instead of a new
     * schedule.
     */
    public void checkCountDownDialog() {
        if (prisonManager.isCountDowning()) {
            stopCountDownServices();
            return;
        }

        TimerPickByNowTimeDialog countDownDialog = new TimerPickByNowTimeDialog(this);
        countDownDialog.setTitleTextView("定时锁机时间设置");
        countDownDialog.setLockClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected timestamp is compared with System.currentTimeMillis, so it is a
                // millisecond epoch time. A time not ahead of now is rejected with a toast and the
                // dialog stays open.
                long selectTime = countDownDialog.getSelectTimestamp();
                if (selectTime < System.currentTimeMillis()+60L) {
                    Toast.makeText(AndroidPrisonActivity.this, "时间过去不复返，请设置一个未来时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Seconds until the chosen moment, so a time 5 minutes ahead gives about 300.
                // unlockTime is the selected lock length in seconds, for example "30" gives 1800.
                // Both values go to CountDownServices.
                int lockTime = (int) ((selectTime - System.currentTimeMillis()) / 1000);

                if (lockTime > 0) {
                    int unlockTime = Integer.parseInt(prisonManager.getCurrentSelectLockTime())*60;

                    Intent startIntent = new Intent(AndroidPrisonActivity.this, CountDownServices.class);
                    startIntent.putExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, lockTime);
                    startIntent.putExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_LOCK_TIME, unlockTime);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(startIntent);
                    } else {
                        startService(startIntent);
                    }
                    // The dialog closes only after the service has been started; on an error it
                    // stays open for another choice.
                    countDownDialog.dismissDialog();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.count_down_time_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        countDownDialog.showDialog();
    }

    /**
     * Nothing stops until the user confirms; the confirm sends STOP_COUNT_DOWN to
     * CountDownServices.
     */
    public void stopCountDownServices() {
        HintDialog hintDialog = new HintDialog(this);
        hintDialog.showDialog();
        hintDialog.setTextAndListener(R.string.lock_title, R.string.cancel_lock_hint, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismissDialog();

                Intent startIntent = new Intent(AndroidPrisonActivity.this, CountDownServices.class);
                startIntent.putExtra(PrisonManager.STOP_COUNT_DOWN, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(startIntent);
                } else {
                    startService(startIntent);
                }
            }
        });
    }

    public void addCountDownTimerDialog() {
        TimerPickDialog addTimerPickDialog = new TimerPickDialog(this);
        addTimerPickDialog.setTitleTextViewAndBtn(this.getResources().getString(R.string.add_count_lock_delay_time_tile)
        ,this.getResources().getString(R.string.add_count_lock_delay_time));
        addTimerPickDialog.setAddLockTimeMode();
        addTimerPickDialog.showDialog();

        addTimerPickDialog.setLockClickListener(v -> {
            // The picker value is divided by 60 to give the minute string added to the lock time
            // list. Integer division drops leftover seconds, so 5400 becomes "90" and 90 becomes
            // "1".
            int time=addTimerPickDialog.getSetTimerByInt();
            int minute = time / 60;
            // The home page's lock time layout is rebuilt only when addLockTimeList returns true;
            // the dialog closes either way.
            if (prisonManager.addLockTimeList(this, String.valueOf(minute))) {
                ((HomeFragment)homeFragment).updateLockTimeSetLayout();
            }
            addTimerPickDialog.dismissDialog();
        });
    }

    /**
     * After confirmation, locks for 60 seconds through CountDownActivity, then stores LOCK_ONE_MIN
     * as true with Utils.put.
     */
    private void tryLockOneMin() {
        HintDialog hintDialog = new HintDialog(this);
        hintDialog.showDialog();
        hintDialog.setRightText("立刻锁定");
        hintDialog.setTextAndListener(R.string.lock_title, R.string.lock_hint, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismissDialog();
                Intent intent = new Intent(AndroidPrisonActivity.this, CountDownActivity.class);
                intent.putExtra("count.lock.time",60);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                Utils.put(getApplicationContext(), PrisonManager.LOCK_ONE_MIN, true);
                EyeLog.logi("tryLockOneMin");
            }
        });
    }

    /**
     * With no running service, the focus time goes in the start intent with LOCK_SCREEN_TYPE 1,
     * and setAddPrisonViewWhenServiceStart(true) marks the view to be added when the service
     * starts. Otherwise the running service from the manager starts the time directly.
     */
    private void startPomorodoTime(int time) {
        if (!prisonManager.isStartServices()) {
            prisonManager.setAddPrisonViewWhenServiceStart(true);
            Intent startIntent = new Intent(this, PrisonServices.class);
            startIntent.putExtra(PrisonServices.LOCK_SCREEN_TYPE, 1);
            startIntent.putExtra(PrisonServices.FOCUS_TIME_TYPE, time);
            startService(startIntent);
            Log.i("PrisonServices", "--isStartServices--");
        } else {
            prisonManager.getPrisonServices().startPomorodoTime(time);
        }
    }

    /**
     * root is a FrameLayout, so the lock view is added as its last child and drawn over the pages.
     * mBaseLockView holds it for removeFocusView. Always returns true.
     */
    public boolean addFocusView(BaseLockView baseLockView, FrameLayout.LayoutParams layoutParams) {
        mBaseLockView = baseLockView;
        root.addView(mBaseLockView, layoutParams);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Light status bar and hidden navigation are ORed onto the current flags instead of
        // replacing them.
        uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        return true;
    }

    /**
     * Does nothing when no lock view is held; returns true in every case.
     */
    public boolean removeFocusView() {
        if (mBaseLockView != null) {
            root.removeView(mBaseLockView);
            mBaseLockView = null;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the permission dialog is showing.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        // During a lock or pomorodo session the task only moves to the back, so the activity keeps
        // running.
        if ((PrisonManager.getManager(this)).isInPrisonOrPomorodo()) {
            moveTaskToBack(false);
        } else {
            // Exits only on a second press within TIME_EXIT. A first press at 10000 ms stores that
            // time; a second at 11500 exits because 12000 > 11500, while one at 12500 shows the
            // toast again and restarts the window.
            if (mBackPressed + TIME_EXIT > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                mBackPressed = System.currentTimeMillis();
            }
        }
    }

}

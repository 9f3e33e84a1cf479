/*
 * Tests the home page's app-usage hint and the settings page inside AndroidPrisonActivity. Each
 * test opens the activity through openPage, which clicks a bottom button and returns the chosen
 * fragment's view. Usage data and lock records are put in place through DataPagesTest helpers, and
 * usage access is switched through the AppOpsManager shadow. setUp resets the singletons and makes
 * AsyncTask work run inline on the calling thread, so results are in place after idling. It also
 * backdates the first install time, which the settings page's day count reads.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.activity.UserInfoSJActivity;
import com.weldera.androidprison.common.CommonProblemActivity;
import com.weldera.androidprison.fragment.HomeFragment;
import com.weldera.androidprison.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The usage hint of the home page and the settings page, both inside the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsPageTest {

    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3_600_000L;
    private Context app;
    private ActivityController<AndroidPrisonActivity> controller;
    private AndroidPrisonActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Running AsyncTask work on the calling thread makes its results visible as soon as the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = AndroidPrisonApplication.getInstance();
        // installed three days and an hour ago
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 3 * DAY - 3_600_000L;
    }

    @Test
    public void homeUsageHintRotatesThroughTodaysAppsEveryTenSeconds() {
        // Usage access is switched on through the app-op mode.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // 3,725,000 ms is 1 h 2 min 5 s, shown as "1时 2分" with the seconds dropped. 150,000 ms is
        // 2 min 30 s, shown as " 2分30秒".
        DataPagesTest.appUse("com.example.chat", "Chat", 0, 3_725_000);
        DataPagesTest.appUse("com.example.reader", "Reader", 0, 150_000);
        View home = openPage(R.id.home, HomeFragment.class);

        assertEquals(View.VISIBLE, home.findViewById(R.id.app_icon).getVisibility());
        assertEquals("今天在Chat停留了1时 2分,上次打开时间:09:15", DataPagesTest.text(home, R.id.app_use_info));
        // Every 10 seconds of main-looper time the hint moves to the next app. With two apps, the
        // second step wraps back to Chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("今天在Reader停留了 2分30秒,上次打开时间:09:15", DataPagesTest.text(home, R.id.app_use_info));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(DataPagesTest.text(home, R.id.app_use_info).startsWith("今天在Chat"));
    }

    @Test
    public void homeShowsThePermissionHintUntilUsageAccessIsGranted() {
        // Without usage access the hint asks for the permission and the app icon is hidden.
        usageAccess(AppOpsManager.MODE_IGNORED);
        View home = openPage(R.id.home, HomeFragment.class);
        assertEquals(app.getString(R.string.home_app_use_permission), DataPagesTest.text(home, R.id.app_use_info));
        assertEquals(View.GONE, home.findViewById(R.id.app_icon).getVisibility());

        // access granted in the system settings, then back to the app
        usageAccess(AppOpsManager.MODE_ALLOWED);
        DataPagesTest.appUse("com.example.chat", "Chat", 0, 90_000);
        // Pausing and resuming makes the page check usage access again, now granted. The hint then
        // shows Chat's 90,000 ms as " 1分30秒".
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.app_icon).getVisibility());
        assertEquals("今天在Chat停留了 1分30秒,上次打开时间:09:15", DataPagesTest.text(home, R.id.app_use_info));
    }

    @Test
    public void settingsGridOpensEachEntry() throws Exception {
        View page = openPage(R.id.settings, SettingFragment.class);
        RecyclerView grid = page.findViewById(R.id.settings_list);
        // The seven cells are, in order: permission dialog, rating, common problems, user
        // agreement, privacy policy, copy contact and version.
        assertEquals(7, grid.getAdapter().getItemCount());

        clickCell(grid, 0);
        Dialog permission = TestSupport.shownDialog();
        assertTrue(permission.isShowing());
        assertNotNull(permission.findViewById(R.id.permission_service_state));

        clickCell(grid, 1);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating cell opens the market details page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        clickCell(grid, 2);
        assertEquals(CommonProblemActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        clickCell(grid, 3);
        Intent agreement = shadowOf(main).getNextStartedActivity();
        assertEquals(YSXYActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(1, agreement.getIntExtra("type", 0));
        // The captured intent is used to build the agreement screen, so its title and loaded text
        // can be checked.
        YSXYActivity doc = Robolectric.buildActivity(YSXYActivity.class, agreement).setup().get();
        assertEquals(app.getString(R.string.user_xy), DataPagesTest.text(doc.getWindow().getDecorView(), R.id.title));
        // the asset is GBK text
        assertTrue(DataPagesTest.text(doc.getWindow().getDecorView(), R.id.content).startsWith("用户协议"));

        clickCell(grid, 4);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        // The privacy policy uses type 2 where the user agreement uses type 1, and YSXYActivity
        // picks its text by that type.
        assertEquals(2, privacy.getIntExtra("type", 0));
        doc = Robolectric.buildActivity(YSXYActivity.class, privacy).setup().get();
        assertTrue(DataPagesTest.text(doc.getWindow().getDecorView(), R.id.content).startsWith("隐私政策"));

        clickCell(grid, 5);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Cell 5 puts the contact text on the clipboard instead of starting anything.
        assertEquals("demo-contact", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The version cell only shows its text; it is not clicked.
        assertEquals("当前版本:1.0", DataPagesTest.text(DataPagesTest.row(grid, 6), R.id.hint));
    }

    @Test
    public void settingsBannerAndPersonalInfoRowsOpenTheirPages() {
        View page = openPage(R.id.settings, SettingFragment.class);
        // no browser: a hint instead of a crash
        page.findViewById(R.id.banner_add_new).performClick();
        assertEquals("手机没有安装浏览器", ShadowToast.getTextOfLatestToast());

        // Registering an activity for this exact VIEW intent lets the second banner click start
        // it, not show the toast.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://promo.example/banner"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        page.findViewById(R.id.banner_add_new).performClick();
        assertEquals("https://promo.example/banner", shadowOf(main).getNextStartedActivity().getDataString());

        // Closing the banner hides it.
        page.findViewById(R.id.close_banner).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.banner_add_new).getVisibility());

        // Both personal-info rows open UserInfoSJActivity and differ only in the page its WebView
        // loads.
        page.findViewById(R.id.userinfo_sj).performClick();
        assertTrue(loadedUrl(shadowOf(main).getNextStartedActivity()).endsWith("/list_collect.html"));
        page.findViewById(R.id.userinfo_gx).performClick();
        assertTrue(loadedUrl(shadowOf(main).getNextStartedActivity()).endsWith("/list_share.html"));
    }

    @Test
    public void settingsLockSummaryComesFromTheStoredLocks() {
        View page = openPage(R.id.settings, SettingFragment.class);
        // Three days and one hour since install show as "3天", so the extra hour does not add a
        // day. With no locks stored, the total shows " 0秒".
        assertEquals("3天", DataPagesTest.text(page, R.id.lock_day));
        assertEquals(" 0秒", DataPagesTest.text(page, R.id.lock_time));
        assertEquals("还没有锁机记录", DataPagesTest.text(page, R.id.lock_time_max_hint_date));

        long now = System.currentTimeMillis();
        // Locks of 30 min and 90 min make 120 min, shown as "2时". The longest, 90 min, shows as
        // "1时".
        DataPagesTest.lock(now - 5 * DAY, 30 * 60_000L, 0);
        DataPagesTest.lock(now - 2 * DAY, 90 * 60_000L, 0);
        DataPagesTest.lock(now - DAY, 45_000L, 1);
        // a finished lock tells the pages, as PrisonServices does
        main.onDataChange(false);
        TestSupport.idle();
        assertEquals("2时", DataPagesTest.text(page, R.id.lock_time));
        assertEquals("1时", DataPagesTest.text(page, R.id.lock_time_max));
        // The longest-lock hint shows the date of that lock's start plus its length, formatted by
        // Utils.getDateToStringYMD.
        assertEquals(Utils.getDateToStringYMD(now - 2 * DAY + 90 * 60_000L),
                DataPagesTest.text(page, R.id.lock_time_max_hint_date));
    }

    // ---- helpers ----

    private void usageAccess(int mode) {
        // The mode is set for usage stats for this process's uid and this package, which is the
        // pair the pages check.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Keeps the controller and activity in fields for later pause/resume and started-activity
     * checks. It throws AssertionError if no fragment of the type is attached.
     */
    private View openPage(int button, Class<? extends Fragment> type) {
        controller = Robolectric.buildActivity(AndroidPrisonActivity.class).setup();
        main = controller.get();
        TestSupport.idle();
        main.findViewById(button).performClick();
        TestSupport.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Clicks the cell's R.id.layout view, then idles so dialogs and started activities are in
     * place.
     */
    private static void clickCell(RecyclerView grid, int pos) {
        DataPagesTest.row(grid, pos).findViewById(R.id.layout).performClick();
        TestSupport.idle();
    }

    /**
     * Checks the intent targets UserInfoSJActivity, builds that activity from the intent and
     * returns the URL its WebView last loaded.
     */
    private static String loadedUrl(Intent intent) {
        assertEquals(UserInfoSJActivity.class.getName(), intent.getComponent().getClassName());
        UserInfoSJActivity info = Robolectric.buildActivity(UserInfoSJActivity.class, intent).setup().get();
        WebView web = info.findViewById(R.id.web);
        return shadowOf(web).getLastLoadedUrl();
    }
}

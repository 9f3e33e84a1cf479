package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.common.BootCompleteReceiver;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.PrisonView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * PrisonServices during a lock: unlocking, resuming after a reboot, and the settings
 * app, call screens and calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrisonServicesTest {

    private Application app;
    private PrisonManager manager;
    private final List<PrisonServices> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        manager = PrisonManager.getManager(app);
    }

    @After
    public void stopLocks() {
        // Each lock's timer ticks on its own thread until the lock stops; newest service first.
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).stopLock();
        }
    }

    @Test
    public void unlockDialogEndsTheLockWhileChancesLast() {
        PrisonServices service = startService(null);
        service.startPrison(600, false);
        PrisonView2 lock = TestSupport.windowView(PrisonView2.class);
        assertNotNull(lock);

        // Tapping the exit button asks to unlock (1002) with today's chances in the hint.
        findText(lock, "退出锁机").performClick();
        TestSupport.idle();
        assertEquals(String.format(app.getString(R.string.focus_unlock_hint), "2"),
                ((TextView) lock.findViewById(R.id.hint)).getText().toString());
        List<Boolean> dataChanges = new ArrayList<>();
        manager.setDataChangeCallback(dataChanges::add);
        lock.findViewById(R.id.ok).performClick();

        // The lock ends early and is stored as interrupted, the data pages are told; one chance is used.
        assertEquals(Arrays.asList(false), dataChanges);
        assertFalse(manager.isInPrisonOrPomorodo());
        assertNull(TestSupport.windowView(PrisonView2.class));
        assertEquals(1, PrisonManager.getFocusUnlockChancesToday(app));
        List<PrisonPhoneModel> records = AndroidPrisonApplication.getInstance().getDbService().findAll();
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).isInterrupt);
        assertTrue(records.get(0).useTime < 600 * 1000L);
        assertEquals(0, manager.getTheCurrentLockUseTime());

        // With no chances left the tap only shows the failed hint and the lock goes on.
        PrisonManager.setFocusUnlockChancesToday(app, 0);
        service.startPrison(600, false);
        PrisonView2 second = TestSupport.windowView(PrisonView2.class);
        // This time the tap is on the countdown, once the timer has written the time left into it.
        String timeLeft = "\\d+:\\d+(:\\d+)?";
        TestSupport.waitFor(() -> findText(second, timeLeft) != null);
        findText(second, timeLeft).performClick();
        TestSupport.idle();
        assertNull(second.findViewById(R.id.ok));
        assertEquals(View.VISIBLE, findText(second, app.getString(R.string.focus_unlock_failed)).getVisibility());
        assertTrue(manager.isInPrisonOrPomorodo());
        assertEquals(1, AndroidPrisonApplication.getInstance().getDbService().findAll().size());
    }

    @Test
    public void bootResumesAnUnfinishedLockWithTheTimeLeft() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        // A lock that has already run out is not resumed.
        manager.setTheCurrentLockTime(now - 700, 600);
        startService(bootIntent());
        assertFalse(manager.isInPrisonOrPomorodo());

        // A 10-minute lock started 100 s before the reboot resumes with about 500 s left.
        manager.setTheCurrentLockTime(now - 100, 600);
        startService(bootIntent());
        assertTrue(manager.isInPrisonOrPomorodo());
        PrisonView2 lock = TestSupport.windowView(PrisonView2.class);
        assertNotNull(lock);
        // The lock view shows the time left from the timer's first tick.
        TextView time = null;
        for (int i = 0; i < 40 && time == null; i++) {
            Thread.sleep(50);
            TestSupport.idle();
            time = findText(lock, "\\d\\d:\\d\\d");
        }
        String[] left = time.getText().toString().split(":");
        int seconds = Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]);
        assertTrue("time left " + seconds, seconds >= 495 && seconds <= 500);
        // The stored start is kept, so another reboot resumes from the same lock.
        assertEquals(now - 100, manager.getTheCurrentLockStartTime());
        assertEquals(600, manager.getTheCurrentLockUseTime());
    }

    @Test
    public void settingsSendHomeAndCallScreensHideTheLock() {
        addDefaultApp(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), "com.android.dialer");
        addDefaultApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), "com.android.mms");
        PrisonServices service = startService(null);
        service.startPrison(600, false);
        PrisonView2 lock = TestSupport.windowView(PrisonView2.class);
        // The lock shows the dialer and SMS buttons, with the divider between them as tall.
        TestSupport.idle();
        ViewGroup bar = (ViewGroup) findImage(lock, R.mipmap.lock_call_4).getParent();
        assertTrue(bar.getChildAt(0).getHeight() > 0);
        assertEquals(bar.getChildAt(0).getHeight(), bar.getChildAt(1).getHeight());
        assertEquals(R.mipmap.lock_sms_4, shadowOf(((ImageView) bar.getChildAt(2)).getDrawable()).getCreatedFromResId());

        // The settings app is never left in front: the user is sent home.
        service.onAccessibilityEvent(event("com.android.settings"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The dialer and SMS apps hide the lock; any other app brings it back.
        service.onAccessibilityEvent(event("com.android.dialer"));
        idleFor(100);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        service.onAccessibilityEvent(event("com.example.game"));
        idleFor(100);
        assertEquals(View.VISIBLE, lock.getVisibility());
        service.onAccessibilityEvent(event("com.android.mms"));
        idleFor(100);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        service.onAccessibilityEvent(event("com.example.game"));
        idleFor(100);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // A call hides the lock until the line is idle again.
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        service.onAccessibilityEvent(event("com.android.incallui"));
        idleFor(100);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(manager.isInPrisonOrPomorodo());
    }

    /** The receiver as Android calls it on BOOT_COMPLETED; returns the service start it asks for. */
    private Intent bootIntent() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PrisonServices.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(BootCompleteReceiver.IS_FORM_BOOT, false));
        return started;
    }

    private PrisonServices startService(Intent intent) {
        PrisonServices service = intent == null
                ? Robolectric.buildService(PrisonServices.class).create().get()
                : Robolectric.buildService(PrisonServices.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    private void addDefaultApp(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static AccessibilityEvent event(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The ImageView in the tree that shows the given resource. */
    private static ImageView findImage(View view, int res) {
        return find(view, ImageView.class, image -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == res);
    }

    /** The first TextView in the tree whose whole text matches the pattern. */
    private static TextView findText(View view, String pattern) {
        return find(view, TextView.class, text -> text.getText().toString().matches(pattern));
    }

    /** The first view of the type in the tree, depth first, that passes the test. */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

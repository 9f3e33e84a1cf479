/*
 * Robolectric tests that drive the countdown lock through the main activity and CountDownServices.
 * Each test builds the service from an intent carrying the seconds left and checks PrisonManager,
 * the stored end time, the home page and the windows the ticks add. The countDown field holds the
 * running service controller, and the @After method sends it a stop intent so its ticking thread
 * does not outlive the test. Tests that end the service themselves set the field to null so no
 * second stop is sent.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.CountDownServices;
import com.weldera.androidprison.view.CountLockLastSecHint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The countdown lock: the home button, the time picker, and CountDownServices counting down
 * to a lock of the selected length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CountDownLockTest {

    private Application app;
    /**
     * Null whenever no countdown is left running; stopTheTicker reads it after every test.
     */
    private ServiceController<CountDownServices> countDown;

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset before each test, so a countdown flag from an earlier test
        // is not seen here.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopTheTicker() {
        // The service ticks on its own thread until told to stop.
        if (countDown != null) {
            // Start id 2 follows the id 1 that the tests use when starting the countdown.
            countDown.withIntent(stopIntent()).startCommand(0, 2);
        }
    }

    @Test
    public void countTimeLockPicksAFutureTimeAndStartsTheCountdown() {
        // Lock permissions are granted first, so the home button goes on to the time picker.
        TestSupport.grantLockPermissions(app);
        AndroidPrisonActivity main = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        TestSupport.idle();

        main.findViewById(R.id.count_time_lock).performClick();
        TestSupport.idle();
        Dialog picker = TestSupport.shownDialog();
        assertTrue(picker.isShowing());
        // The picker opens 30 minutes ahead (seconds cut off); its lock button starts the service.
        picker.findViewById(R.id.go_lock).performClick();
        TestSupport.idle();
        assertFalse(picker.isShowing());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CountDownServices.class.getName(), started.getComponent().getClassName());
        int seconds = started.getIntExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, 0);
        // With seconds cut off, the target is at most 30 minutes ahead and just over 29 minutes at
        // least. At 10:00:45 the target is 10:30:00, giving 1755 seconds. The 2 extra seconds of
        // slack cover time passing while the test runs.
        assertTrue("seconds until the lock: " + seconds, seconds > 29 * 60 - 2 && seconds <= 30 * 60);
        // The lock length sent along is the picker's own 30 minutes, in seconds.
        assertEquals(30 * 60, started.getIntExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_LOCK_TIME, 0));

        // The service counts, keeps the end time and shows the time left on the home page.
        long before = System.currentTimeMillis();
        // Flags 0 and start id 1; the first command makes the service start counting from the
        // extra.
        countDown = Robolectric.buildService(CountDownServices.class, started).create().startCommand(0, 1);
        assertTrue(PrisonManager.getManager(app).isCountDowning());
        long end = storedEnd();
        // The stored end in milliseconds must lie between the time before starting plus the
        // seconds left and the time now plus the seconds left.
        assertTrue(end >= before + seconds * 1000L && end <= System.currentTimeMillis() + seconds * 1000L);
        TextView homeText = main.findViewById(R.id.count_lock_time_text);
        assertTrue(homeText.getText().toString(), homeText.getText().toString().endsWith("后自动锁机"));
        // The service runs in the foreground while counting, so it must have posted a
        // notification.
        assertNotNull(shadowOf(countDown.get()).getLastForegroundNotification());
    }

    @Test
    public void aCountdownThatComesUpBeforeTheHomePageIsBuiltStillCounts() {
        // The main screen is made, but its pages have no views yet when the first tick arrives.
        Robolectric.buildActivity(AndroidPrisonActivity.class).create();
        // 600 seconds: a long countdown, so only the first tick happens during the test.
        countDown = Robolectric.buildService(CountDownServices.class, countIntent(600)).create().startCommand(0, 1);
        assertTrue(PrisonManager.getManager(app).isCountDowning());
    }

    @Test
    public void cancelFromHomeStopsTheCountdown() {
        TestSupport.grantLockPermissions(app);
        AndroidPrisonActivity main = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        TestSupport.idle();
        // Ten minutes keeps the countdown far from its last-seconds stage while the cancel dialog
        // is used.
        countDown = Robolectric.buildService(CountDownServices.class, countIntent(600)).create().startCommand(0, 1);
        assertTrue(PrisonManager.getManager(app).isCountDowning());

        // While counting, the home button asks (1105) before cancelling.
        main.findViewById(R.id.count_time_lock).performClick();
        TestSupport.idle();
        Dialog ask = TestSupport.shownDialog();
        assertEquals(main.getString(R.string.cancel_lock_hint), ((TextView) ask.findViewById(R.id.hint)).getText().toString());
        ask.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        // Confirming does not stop the service directly; it sends the service an intent with the
        // stop flag set.
        Intent stop = shadowOf(app).getNextStartedService();
        assertTrue(stop.getBooleanExtra(PrisonManager.STOP_COUNT_DOWN, false));

        // The stop intent goes to the same controller, and the field is cleared so stopTheTicker
        // sends no second stop.
        CountDownServices service = countDown.withIntent(stop).startCommand(0, 2).get();
        countDown = null;
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(PrisonManager.getManager(app).isCountDowning());
        // After a cancel the stored end is 0, not the -1 that storedEnd returns when nothing is
        // stored.
        assertEquals(0L, storedEnd());
        TextView homeText = main.findViewById(R.id.count_lock_time_text);
        assertEquals(main.getString(R.string.count_lock_hint), homeText.getText().toString());
    }

    @Test
    public void lastSecondsHintOffersDelayAndCancel() {
        // 20 seconds is short enough for the last-seconds hint to appear on the first tick.
        countDown = Robolectric.buildService(CountDownServices.class, countIntent(20)).create().startCommand(0, 1);
        // The first tick comes at once from the service's thread.
        TestSupport.waitFor(() -> TestSupport.windowView(CountLockLastSecHint.class) != null);
        CountLockLastSecHint hint = TestSupport.windowView(CountLockLastSecHint.class);
        assertTrue(((TextView) hint.findViewById(R.id.hint_text)).getText().toString().endsWith("秒后锁机"));

        // Delay: the end moves 5 minutes later and the hint goes away.
        long end = storedEnd();
        hint.findViewById(R.id.lock_delay).performClick();
        // Delay adds exactly 5 minutes: a stored end E becomes E + 300000 ms.
        assertEquals(end + 5 * 60 * 1000L, storedEnd());
        assertNull(TestSupport.windowView(CountLockLastSecHint.class));
        assertTrue(PrisonManager.getManager(app).isCountDowning());

        // A new countdown in its last seconds: its cancel button ends it.
        countDown.withIntent(stopIntent()).startCommand(0, 2);
        countDown = Robolectric.buildService(CountDownServices.class, countIntent(20)).create().startCommand(0, 3);
        TestSupport.waitFor(() -> TestSupport.windowView(CountLockLastSecHint.class) != null);
        TestSupport.windowView(CountLockLastSecHint.class).findViewById(R.id.not_lock_anymore).performClick();
        assertFalse(PrisonManager.getManager(app).isCountDowning());
        assertEquals(0L, storedEnd());
        assertNull(TestSupport.windowView(CountLockLastSecHint.class));
        // Cancelling from the hint also makes the service stop itself, so the field is cleared at
        // once.
        assertTrue(shadowOf(countDown.get()).isStoppedBySelf());
        countDown = null;
    }

    @Test
    public void atZeroTheLockOfTheSelectedLengthStarts() {
        PrisonManager manager = PrisonManager.getManager(app);
        // The selected lock length is given in minutes; it comes back as 60 * 60 seconds in the
        // lock intent.
        manager.setCurrentSelectLockTime(app, "60");
        AndroidPrisonActivity main = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        ImageView homeButton = main.findViewById(R.id.count_lock_button);
        // The second tile of the lock-time row; its text turns black again once the counting state
        // ends.
        TextView sixty = ((LinearLayout) main.findViewById(R.id.lock_time_set)).getChildAt(1).findViewById(R.id.text);

        // No lock service yet: it is started with the lock length and told to add its view.
        countDown = Robolectric.buildService(CountDownServices.class, countIntent(2)).create().startCommand(0, 1);
        // First wait for the stop icon, which shows that counting has begun, then wait for the
        // countdown to end.
        TestSupport.waitFor(() -> shadowOf(homeButton.getDrawable()).getCreatedFromResId() == R.mipmap.stop_lock_4);
        TestSupport.waitFor(() -> !manager.isCountDowning());
        // The home page leaves the counting state: start icon, hint and the selected tile again.
        assertEquals(R.mipmap.start_lock_4, shadowOf(homeButton.getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.count_lock_hint), ((TextView) main.findViewById(R.id.count_lock_time_text)).getText().toString());
        assertEquals(main.getColor(R.color.black), sixty.getCurrentTextColor());
        // At zero the lock service is started with the selected length in seconds.
        Intent lock = shadowOf(app).getNextStartedService();
        assertNotNull(lock);
        assertEquals(PrisonServices.class.getName(), lock.getComponent().getClassName());
        assertEquals(60 * 60, lock.getIntExtra(PrisonServices.LOCK_SCREEN_TIME, 0));
        // No PrisonServices instance exists yet, so the manager is told to add the lock view once
        // the service starts.
        assertTrue(manager.isAddPrisonViewWhenServiceStart());
        assertTrue(shadowOf(countDown.get()).isStoppedBySelf());

        // With the lock service running, the lock starts in it directly.
        manager.setAddPrisonViewWhenServiceStart(false);
        // Creating PrisonServices gives a running instance for the countdown to hand the lock to.
        PrisonServices prison = Robolectric.buildService(PrisonServices.class).create().get();
        try {
            countDown = Robolectric.buildService(CountDownServices.class, countIntent(1)).create().startCommand(0, 1);
            TestSupport.waitFor(manager::isInPrisonOrPomorodo);
            assertFalse(manager.isCountDowning());
            assertEquals(60 * 60, manager.getTheCurrentLockUseTime());
        } finally {
            // stopLock runs in finally, so the lock ends even when an assertion above fails.
            prison.stopLock();
        }
        // This countdown has already reached zero, so stopTheTicker must not send it a stop.
        countDown = null;
    }

    private Intent countIntent(int seconds) {
        // Carries only the seconds left; the lock length comes from the manager's selected time.
        Intent intent = new Intent(app, CountDownServices.class);
        intent.putExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, seconds);
        return intent;
    }

    private Intent stopIntent() {
        // The same service class with the stop flag set; the service treats this as a cancel.
        Intent intent = new Intent(app, CountDownServices.class);
        intent.putExtra(PrisonManager.STOP_COUNT_DOWN, true);
        return intent;
    }

    private long storedEnd() {
        // The end time in milliseconds is stored under the same key as the seconds extra. -1 means
        // nothing has been stored.
        return (long) Utils.get(app, PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, -1L);
    }
}

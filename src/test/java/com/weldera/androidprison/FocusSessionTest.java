/*
 * Drives focus sessions end to end under Robolectric. A click on the focus page sends a start
 * intent to PrisonServices; the test runs that service by hand and then finds the
 * PomorodoLockView2 it adds to the main screen's root. The test pauses and stops that view and
 * checks what DbService stored, read back over the widest range. Time moves through advance, which
 * moves Robolectric's clock and then idles. Anything the timer's own thread changes is polled for
 * with waitFor. FocusManager settings such as lengths, vibration, music and keep screen on are set
 * before a session starts, so that session picks them up.
 */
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
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.PlayMusicServices;
import com.weldera.androidprison.view.PomorodoLockView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The focus session: the focus page starts a session in PrisonServices, its view sits in the
 * main screen with pause and stop, and sessions of a minute or more are stored.
 *
 * PrisonTimer ticks on its own thread every 500 ms; the classes that read the session clock are
 * instrumented so that System.currentTimeMillis() there is Robolectric's clock, which the tests
 * move with ShadowSystemClock.advanceBy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {
        "com.weldera.androidprison.task.PrisonTimer", "com.weldera.androidprison.view.PomorodoLockView2",
        "com.weldera.androidprison.fragment.FocusFragment"})
public class FocusSessionTest {

    private Application app;
    // Taken after the reset in setUp; tests change session settings through it.
    private FocusManager focus;
    // Set by openMain; lockView searches its root for the session view.
    private AndroidPrisonActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        focus = FocusManager.getManager(app);
        // Grants the permissions the lock flow asks for, before any test starts a session.
        TestSupport.grantLockPermissions(app);
    }

    @Test
    public void pomodoroStartedFromTheFocusPageIsStoppedAndStored() throws Exception {
        openMain();
        // The click does not show the view by itself: the page sends an intent that the test must
        // deliver.
        main.findViewById(R.id.start_focus).performClick();
        TestSupport.idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PrisonServices.class.getName(), start.getComponent().getClassName());
        // The intent must carry LOCK_SCREEN_TYPE 1 and FocusManager's pomodoro FOCUS_TIME_TYPE.
        assertEquals(1, start.getIntExtra(PrisonServices.LOCK_SCREEN_TYPE, 0));
        assertEquals(FocusManager.FOCUS_TIME_TYPE, start.getIntExtra(PrisonServices.FOCUS_TIME_TYPE, -1));
        // Robolectric does not start services on its own, so the test creates the service and
        // delivers the start command. The 100 ms of main-looper time then lets it add the view.
        Robolectric.buildService(PrisonServices.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PomorodoLockView2 lockView = lockView();
        assertNotNull(lockView);

        advance(Duration.ofMinutes(2));
        // The label is updated from the timer's thread, so the test polls until it reads two
        // minutes and some seconds.
        TestSupport.waitFor(() -> text(lockView, 0).getText().toString().startsWith("02:0"));
        pauseAndStop(lockView);

        assertNull(lockView());
        List<PomodoroTimeModel> stored = storedSessions();
        assertEquals(1, stored.size());
        assertEquals(FocusManager.FOCUS_TIME_TYPE, stored.get(0).focusType);
        // Two minutes is 120_000 ms; the upper bound leaves less than a second for ticks that land
        // while polling.
        assertTrue(stored.get(0).useTime >= 120_000 && stored.get(0).useTime < 121_000);
        // A pomodoro stopped by hand is marked interrupted (1), unlike the countdown that runs out
        // in countdownEndsByItselfAndIsStored (0).
        assertEquals(1, stored.get(0).isInterrupt);
        // No type was chosen, so the default focus type is stored.
        assertEquals("默认专注", stored.get(0).focusUseType);
    }

    @Test
    public void onlySessionsOfAMinuteOrMoreAreStored() throws Exception {
        openMain();
        PomorodoLockView2 first = startFromPage(0);
        // 59 s is under the one-minute threshold, so stopping stores nothing.
        advance(Duration.ofSeconds(59));
        pauseAndStop(first);
        assertNull(lockView());
        assertEquals(0, storedSessions().size());

        // The service is running now, so the page calls it directly.
        main.findViewById(R.id.start_focus).performClick();
        TestSupport.idle();
        PomorodoLockView2 second = lockView();
        assertNotNull(second);
        // Exactly 60 s is stored, so the threshold includes a full minute.
        advance(Duration.ofSeconds(60));
        pauseAndStop(second);
        assertEquals(1, storedSessions().size());
    }

    @Test
    public void countdownEndsByItselfAndIsStored() throws Exception {
        // A 60 s countdown, so 61 s of clock is past its end.
        focus.setCountDownTime(app, 60);
        openMain();
        startFromPage(R.id.pomorodo_count_down);
        AtomicBoolean focusStored = new AtomicBoolean();
        // The callback is set before the clock moves, so the store's signal cannot be missed.
        PrisonManager.getManager(app).setDataChangeCallback(focusStored::set);
        advance(Duration.ofSeconds(61));
        // The timer's thread takes the view away, stores the session and then tells the data
        // pages; the database is read only after that.
        TestSupport.waitFor(focusStored::get);
        assertNull(lockView());

        List<PomodoroTimeModel> stored = storedSessions();
        assertEquals(1, stored.size());
        assertEquals(FocusManager.FOCUS_COUNT_DOWN, stored.get(0).focusType);
        // The countdown ran out rather than being stopped, so it is not marked interrupted.
        assertEquals(0, stored.get(0).isInterrupt);
    }

    @Test
    public void pauseShowsStopAndCountsThePausedTime() throws Exception {
        openMain();
        PomorodoLockView2 lockView = startFromPage(0);
        TextView pause = text(lockView, 2);
        View stop = text(lockView, 1);
        // Stop stays hidden while the session runs and shows only while it is paused.
        assertEquals(View.INVISIBLE, stop.getVisibility());

        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        assertEquals(View.VISIBLE, stop.getVisibility());
        Thread.sleep(1500); // paused time is counted by the timer's own ticks
        pause.performClick();
        assertEquals("暂停", pause.getText().toString());
        assertEquals(View.INVISIBLE, stop.getVisibility());

        advance(Duration.ofMinutes(1));
        pauseAndStop(lockView);
        // There was one pause and resume here, plus the pause inside pauseAndStop, so at least one
        // pause is counted.
        assertTrue(storedSessions().get(0).pauseTimes >= 1);
    }

    @Test
    public void pomodoroSwitchesToRestAndVibratesOnlyWhenSet() throws Exception {
        // Focus and rest are both one minute, so 61 s of clock lands one second into the rest.
        focus.setFocusTime(app, 60);
        focus.setRestTime(app, 60);
        focus.setSwitchRestShake(app, false);
        openMain();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        PomorodoLockView2 quiet = startFromPage(0);
        advance(Duration.ofSeconds(61));
        // The view now counts the rest down from 60 s; the session goes on.
        TestSupport.waitFor(() -> "00:59".contentEquals(text(quiet, 0).getText()));
        // With vibration off, the switch to rest vibrates for 0 ms, and nothing is stored because
        // the session goes on.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, storedSessions().size());
        pauseAndStop(quiet);

        // The setting changes between sessions, and the second start uses the new value.
        focus.setSwitchRestShake(app, true);
        main.findViewById(R.id.start_focus).performClick();
        TestSupport.idle();
        PomorodoLockView2 shaking = lockView();
        advance(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> "00:59".contentEquals(text(shaking, 0).getText()));
        // With vibration on, the same switch vibrates for 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        pauseAndStop(shaking);
    }

    @Test
    public void chosenMusicPlaysThroughPlayMusicServicesUntilTheSessionStops() throws Exception {
        // Every media source reports a 60 s track, so the shadow player can prepare without a real
        // file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        focus.setFocusMusic(app, FocusManager.BELLS_MUSIC);
        openMain();
        PomorodoLockView2 lockView = startFromPage(0);

        // startFromPage already took the PrisonServices intent, so the next started service is the
        // music one.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayMusicServices.class.getName(), play.getComponent().getClassName());
        assertEquals(PlayMusicServices.START, play.getStringExtra(PlayMusicServices.PLAY_PAUSE));
        ServiceController<PlayMusicServices> music =
                Robolectric.buildService(PlayMusicServices.class, play).create().startCommand(0, 1);
        assertTrue(focus.isPlayFocusMusic());

        advance(Duration.ofMinutes(1));
        pauseAndStop(lockView);
        // Stopping the session sends STOP. Delivering it to the same service turns the music flag
        // off, and the service stops itself.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PlayMusicServices.STOP, stop.getStringExtra(PlayMusicServices.PLAY_PAUSE));
        music.withIntent(stop).startCommand(0, 2);
        assertFalse(focus.isPlayFocusMusic());
        assertTrue(shadowOf(music.get()).isStoppedBySelf());
    }

    @Test
    public void keepScreenOnSettingKeepsTheSessionViewAwake() throws Exception {
        focus.setKeepScreenOn(app, true);
        openMain();
        PomorodoLockView2 lockView = startFromPage(0);
        assertTrue(lockView.getKeepScreenOn());
        pauseAndStop(lockView);
    }

    // --- helpers ---

    private void openMain() {
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        // The page ignores a start within 1 s of the last one, and this clock starts near 0.
        advance(Duration.ofSeconds(1));
    }

    /** Picks a mode on the focus page (0 keeps pomodoro), starts, and runs the service as Android would. */
    private PomorodoLockView2 startFromPage(int modeSwitch) {
        if (modeSwitch != 0) {
            main.findViewById(modeSwitch).performClick();
        }
        main.findViewById(R.id.start_focus).performClick();
        TestSupport.idle();
        // Takes the intent the page just sent and runs PrisonServices as the system would.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PrisonServices.class, start).create().startCommand(0, 1);
        // Idling the main looper for 100 ms lets the service add the view before lockView looks
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lockView();
    }

    // Returns the first session view among the root's direct children, or null once it has been
    // removed.
    private PomorodoLockView2 lockView() {
        ViewGroup root = main.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PomorodoLockView2) {
                return (PomorodoLockView2) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The bottom column of the session view: 0 the time, 1 stop, 2 pause. */
    private static TextView text(PomorodoLockView2 lockView, int index) {
        // The column is taken as the session view's last child, so these helpers rely on that
        // child order.
        ViewGroup column = (ViewGroup) lockView.getChildAt(lockView.getChildCount() - 1);
        return (TextView) column.getChildAt(index);
    }

    private static void pauseAndStop(PomorodoLockView2 lockView) {
        // Stop shows only while paused, so pause comes first. The assert makes a wrong order fail
        // here rather than at the click.
        text(lockView, 2).performClick();
        assertEquals(View.VISIBLE, text(lockView, 1).getVisibility());
        text(lockView, 1).performClick();
        // Runs the main-thread work posted by the stop before the caller checks the view or the
        // store.
        TestSupport.idle();
    }

    private static List<PomodoroTimeModel> storedSessions() {
        // The range is exclusive at both ends, so -1 to Long.MAX_VALUE takes every non-negative
        // start.
        return AndroidPrisonApplication.getInstance().getDbService().findFocusDatasWithStartAndEndTime(-1, Long.MAX_VALUE);
    }

    private static void advance(Duration d) {
        // Only Robolectric's clock moves; the instrumented timer classes read it. The idle then
        // runs the main-thread work that was posted.
        ShadowSystemClock.advanceBy(d);
        TestSupport.idle();
    }
}

/*
 * Tests PrisonTimer directly and through PrisonServices, with the timer running on its own thread
 * against the real clock. The direct tests pass a Recorder as the listener, which turns each
 * callback into a string event and keeps the final record. The tests then read those events,
 * waiting with TestSupport.waitFor where a callback arrives later. The service test starts real
 * locks on a built PrisonServices. It waits for the manager's data-change callback and then checks
 * the stored record, the manager state and the service stopping itself.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.prison.LockTimeInfo;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.task.PrisonTimer;
import com.weldera.androidprison.view.PrisonView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PrisonTimer's rules: the ticks, the end of a lock and its record, and the service storing it.
 * The timer runs on its own thread against the real clock, so short locks are used.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisonTimerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lockThatRunsOutReportsItsEndAndFullRecord() {
        Recorder recorder = new Recorder();
        PrisonTimer timer = new PrisonTimer();
        // The two clock reads bracket the start call, so the record's startTime can be checked to
        // lie between them.
        long before = System.currentTimeMillis();
        // A 2-second lock keeps the test short, since the timer counts real seconds.
        timer.startPrisonAndroidTimer(2, recorder);
        long after = System.currentTimeMillis();
        try {
            // This is checked before any waiting, so prisonStart(1) is expected by the time
            // startPrisonAndroidTimer returns.
            assertTrue(recorder.events.contains("start 1"));
            TestSupport.waitFor(() -> recorder.record != null);
        } finally {
            // Cancelling in finally stops the timer thread even when the wait fails.
            timer.cancel();
        }
        // Copying into a new list takes a fixed snapshot before indexing, because the timer thread
        // may still be adding events.
        List<String> events = new ArrayList<>(recorder.events);
        // The first tick shows the time left, the time already locked (adding up to 2 s) and the
        // part already locked.
        String firstTick = events.get(events.get(0).startsWith("tick") ? 0 : 1);
        // Two strings are accepted because the first tick may land before or after one second has
        // passed: 2 s left, 0 locked, 0% or 1 s left, 1 s locked, 1 of 2 = 50%.
        assertTrue(firstTick, firstTick.equals("tick 00:02 00:00 of 2 0%") || firstTick.equals("tick 00:01 00:01 of 2 50%"));
        // prisonEnd must come right before prisonInfo, so the end is reported before the record.
        assertEquals("end", events.get(events.indexOf("info") - 1));

        PrisonPhoneModel record = recorder.record;
        assertTrue(record.startTime >= before && record.startTime <= after);
        // The full 2-second lock is recorded in milliseconds: 2 × 1000 = 2000.
        assertEquals(2000, record.useTime);
        assertTrue(record.endTime > before + 2000);
        assertEquals(0, record.isInterrupt);
        assertEquals(Utils.getCurrentDate(), record.lockDate);
    }

    @Test
    public void cancelledLockReportsNoEnd() throws Exception {
        Recorder recorder = new Recorder();
        PrisonTimer timer = new PrisonTimer();
        // A 1-second lock cancelled straight after starting.
        timer.startPrisonAndroidTimer(1, recorder);
        timer.cancel();
        // Past the lock's end: a lock ended early is neither ended nor recorded by its timer.
        Thread.sleep(1600);
        assertFalse(recorder.events.toString(), recorder.events.contains("end"));
        assertNull(recorder.record);
    }

    @Test
    public void serviceStoresTheFinishedLockAndEndsIt() {
        PrisonManager manager = PrisonManager.getManager(app);
        AtomicBoolean dataChanged = new AtomicBoolean();
        // The flag is set only for a change that is not a pomodoro, which is what a finished lock
        // reports.
        manager.setDataChangeCallback(isPomodoro -> dataChanged.set(!isPomodoro));
        PrisonServices service = Robolectric.buildService(PrisonServices.class).create().get();
        // A lock stopped at once first, so the lock view's first build does not outlast the short
        // lock below.
        service.startPrison(600, false);
        service.stopLock();

        service.startPrison(2, false);
        assertTrue(manager.isInPrisonOrPomorodo());
        // While running, the manager holds the lock's length in seconds, here 2.
        assertEquals(2, manager.getTheCurrentLockUseTime());
        // The test waits for the data-change callback, after which the stored record and the
        // cleared state are read.
        TestSupport.waitFor(dataChanged::get);

        List<PrisonPhoneModel> records = AndroidPrisonApplication.getInstance().getDbService().findAll();
        assertEquals(1, records.size());
        assertEquals(2000, records.get(0).useTime);
        assertEquals(0, records.get(0).isInterrupt);
        assertFalse(manager.isInPrisonOrPomorodo());
        assertNull(TestSupport.windowView(PrisonView2.class));
        // The service stops itself once the lock has ended.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Notes what the timer reports, from whichever thread it reports. */
    private static class Recorder implements PrisonTimer.PrisonTimeListener {
        /**
         * The list is synchronized because the timer thread adds events while the test thread
         * reads them. The volatile field lets the waiting test thread see the record once the
         * timer thread sets it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        volatile PrisonPhoneModel record;

        @Override
        public void prisonStart(int lockType) {
            events.add("start " + lockType);
        }

        @Override
        public void prisonTimeChange(LockTimeInfo info) {
            // Fields in order: time left, time already locked, total seconds, then percent locked.
            events.add("tick " + info.getData() + " " + info.getAlready() + " of " + info.getTotal() + " " + info.getPercent() + "%");
        }

        @Override
        public void prisonEnd() {
            events.add("end");
        }

        @Override
        public void prisonInfo(PrisonPhoneModel phoneModel) {
            events.add("info");
            record = phoneModel;
        }

        /**
         * These tests use no pomodoro or rest, so the remaining callbacks do nothing.
         */
        @Override
        public void restTimeChange(LockTimeInfo info) {
        }

        @Override
        public void isPause(boolean isPause) {
        }

        @Override
        public void pomodoroInfo(PomodoroTimeModel model) {
        }

        @Override
        public void startFocusRest() {
        }

        @Override
        public void stopFocusRest() {
        }
    }
}

package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.weldera.androidprison.prison.PrisonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the lock jobs rest on: the lock durations, the daily unlock chances, the boot resume. */
@RunWith(RobolectricTestRunner.class)
public class PrisonManagerRulesTest {

    private Context context;
    private PrisonManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        manager = PrisonManager.getManager(context);
    }

    @Test
    public void lockDurationsAreSortedByNumberCappedAtFourAndUnique() {
        // The default list is 30, 60, 90.
        assertFalse(manager.addLockTimeList(context, "60"));
        assertTrue(manager.addLockTimeList(context, "120"));
        assertFalse(manager.addLockTimeList(context, "5"));
        manager.deleteLockTimeList(context, "90");
        assertTrue(manager.addLockTimeList(context, "5"));
        // Numeric order: "5" before "30", "120" last.
        assertEquals(Arrays.asList("5", "30", "60", "120"), manager.getLockTimeList(context));
    }

    @Test
    public void deletingTheSelectedDurationClearsTheSelection() {
        manager.setCurrentSelectLockTime(context, "60");
        manager.deleteLockTimeList(context, "30");
        assertEquals("60", manager.getCurrentSelectLockTime());
        manager.deleteLockTimeList(context, "60");
        assertEquals("", manager.getCurrentSelectLockTime());
        assertEquals(Arrays.asList("90"), manager.getLockTimeList(context));
        // The cleared selection is stored too, so the next start selects nothing.
        assertEquals("", Utils.get(context, "current_select_lock_time", "30"));
        // With the last one deleted there is none to show.
        manager.deleteLockTimeList(context, "90");
        assertTrue(manager.getLockTimeList(context).isEmpty());
    }

    @Test
    public void aCountdownIsRestartedWithItsLatestEndOnly() throws Exception {
        // A countdown saved before this start of the app is cancelled: nothing restarts it.
        long now = System.currentTimeMillis();
        Utils.put(context, PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, now + 600_000L);
        TestSupport.resetSingletons();
        manager = PrisonManager.getManager(context);
        manager.setCountDownTime(context, false, 0);
        manager.checkCountDownTime(context);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A new two-minute countdown is restarted with its own time left.
        manager.setCountDownTime(context, true, now + 120_000L);
        manager.checkCountDownTime(context);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(119, restart.getIntExtra(PrisonManager.PRISON_LAST_COUNT_DOWN_TIME, 0), 1);
    }

    @Test
    public void unlockChancesAreTwoPerDayAndCountDown() {
        assertEquals(2, PrisonManager.getFocusUnlockChancesToday(context));
        PrisonManager.setFocusUnlockChancesTodayReduceOne(context);
        assertEquals(1, PrisonManager.getFocusUnlockChancesToday(context));
        // The count is kept under today's date, so a new default only applies to days not yet
        // counted.
        assertEquals(1, Utils.get(context, Utils.getCurrentDate() + "/focus/unlock", 0));
        PrisonManager.setDefaultUnlockNums(context, 5);
        assertEquals(1, PrisonManager.getFocusUnlockChancesToday(context));
    }

    @Test
    public void bootResumeTimeIsWhatIsLeftOfTheStoredLock() {
        assertEquals(0, manager.checkTheBootNeedLockTime());
        int now = (int) (System.currentTimeMillis() / 1000);
        manager.setTheCurrentLockTime(now - 300, 600);
        assertEquals(300, manager.checkTheBootNeedLockTime(), 1);
        manager.setTheCurrentLockTime(now - 700, 600);
        assertEquals(-100, manager.checkTheBootNeedLockTime(), 1);
    }
}

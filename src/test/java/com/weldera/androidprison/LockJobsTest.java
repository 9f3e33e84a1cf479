/*
 * Drives the home page's lock actions on one AndroidPrisonActivity, built fresh in setUp after the
 * singletons are reset and the lock permissions granted. The first test follows a lock from the
 * confirm dialog through CountDownActivity's countdown to the started PrisonServices and the
 * stored record. The second test covers the one-minute trial, and the third edits the list of
 * durations whose selection PrisonManager holds. Pages are found through page, which searches the
 * activity's fragments, so the fragments must already exist after setup() and idle().
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.phone.androidprison.R;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.fragment.HomeFragment;
import com.weldera.androidprison.fragment.SettingFragment;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.CountLockItemView;
import com.weldera.androidprison.view.PrisonView2;
import com.weldera.androidprison.view.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The locks started from the home page: lock now, the one-minute trial and the list of
 * lock durations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockJobsTest {

    /**
     * The main screen under test; a test may replace it with a new one to see what outlasts the
     * old screen.
     */
    private AndroidPrisonActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset before anything else so that a lock or selection left by an earlier test does not
        // reach the activity built below.
        TestSupport.resetSingletons();
        // Without these permissions the lock button opens the permission dialog instead of the
        // confirm dialog, as MainScreenTest shows.
        TestSupport.grantLockPermissions(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        // Lets queued main-thread work finish so the fragments and their views exist before a test
        // looks them up.
        TestSupport.idle();
    }

    @Test
    public void lockNowStoresTheRecordWhenTheLockEnds() throws Exception {
        // Lock now opens a confirm dialog, and its OK starts the countdown screen.
        home().findViewById(R.id.lock_now_button).performClick();
        TestSupport.idle();
        TestSupport.shownDialog().findViewById(R.id.ok).performClick();
        // The default selected duration is 30 minutes.
        Intent countDown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), countDown.getComponent().getClassName());
        // The extra is in seconds: 30 minutes gives 30 * 60 = 1800.
        assertEquals(30 * 60, countDown.getIntExtra("count.lock.time", 0));

        // The countdown screen is built from the recorded intent, because Robolectric records a
        // started activity instead of launching it.
        CountDownActivity countDownActivity = Robolectric.buildActivity(CountDownActivity.class, countDown).setup().get();
        TestSupport.idle();
        TextView count = TestSupport.shownDialog().findViewById(R.id.text);
        assertEquals("3", count.getText().toString());
        // Three seconds of looper time take the count from "3" to "GO", and one more ends the
        // screen and starts the service with the same 1800 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("GO", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(countDownActivity.isFinishing());
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrisonServices.class.getName(), serviceIntent.getComponent().getClassName());
        assertEquals(30 * 60, serviceIntent.getIntExtra(PrisonServices.LOCK_SCREEN_TIME, 0));

        // The timer runs on the real clock, so the lock is cut to one second to see it end.
        serviceIntent.putExtra(PrisonServices.LOCK_SCREEN_TIME, 1);
        // Calls onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PrisonServices.class, serviceIntent).create().startCommand(0, 1);
        // 100 ms of looper time lets the lock window be added before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PrisonManager manager = PrisonManager.getManager(activity);
        assertTrue(manager.isInPrisonOrPomorodo());
        assertTrue(TestSupport.windowView(PrisonView2.class) != null);
        // The manager reports the one second passed in the changed extra.
        assertEquals(1, manager.getTheCurrentLockUseTime());

        // The timer's thread stores the record, then has the data pages refreshed on the main
        // thread. The test reads the database only after that, never while the timer writes.
        TextView lockTime = page(SettingFragment.class).findViewById(R.id.lock_time);
        // The settings page shows the new total.
        TestSupport.waitFor(() -> " 1秒".equals(lockTime.getText().toString()));
        // Read only after the wait above has seen the settings page refreshed.
        List<PrisonPhoneModel> records = AndroidPrisonApplication.getInstance().getDbService().findAll();
        assertEquals(1, records.size());
        // The record stores milliseconds: the 1-second lock gives 1000.
        assertEquals(1000, records.get(0).getUseTime());
        // Once the lock has ended, the manager is out of the lock and the lock window is gone.
        assertFalse(manager.isInPrisonOrPomorodo());
        assertFalse(TestSupport.windowView(PrisonView2.class) != null);
    }

    @Test
    public void tryingAOneMinuteLockStartsItAndHidesTheButton() {
        View tryButton = home().findViewById(R.id.try_lock_one_min);
        assertEquals(View.VISIBLE, tryButton.getVisibility());
        tryButton.performClick();
        TestSupport.idle();
        TestSupport.shownDialog().findViewById(R.id.ok).performClick();
        Intent countDown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), countDown.getComponent().getClassName());
        // The trial passes 60 seconds to the countdown screen.
        assertEquals(60, countDown.getIntExtra("count.lock.time", 0));

        // The next main screen no longer offers it.
        activity = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        TestSupport.idle();
        // INVISIBLE rather than GONE, so the button's space in the layout is kept.
        assertEquals(View.INVISIBLE, home().findViewById(R.id.try_lock_one_min).getVisibility());
    }

    @Test
    public void lockDurationsAreSelectedAddedAndDeleted() {
        PrisonManager manager = PrisonManager.getManager(activity);
        LinearLayout list = home().findViewById(R.id.lock_time_set);
        assertEquals(4, list.getChildCount()); // 30, 60, 90 and the add tile

        // Tile 1 is 60, and the selection is held as the minute string.
        item(list, 1).performClick();
        assertEquals("60", manager.getCurrentSelectLockTime());

        // Add 45 minutes through the picker (00:45).
        item(list, 3).performClick();
        TestSupport.idle();
        Dialog picker = TestSupport.shownDialog();
        ((WheelPicker<?>) picker.findViewById(R.id.timer_picker_min)).setCurrentPosition(45);
        ((WheelPicker<?>) picker.findViewById(R.id.timer_picker_hour)).setCurrentPosition(0);
        // go_lock adds the picked time. The list grows to 5 tiles, and 45 lands between 30 and 60
        // at index 1.
        picker.findViewById(R.id.go_lock).performClick();
        assertEquals(5, list.getChildCount());
        assertEquals("45", item(list, 1).getContent());

        // Delete 60: long press, then tap.
        CountLockItemView sixty = item(list, 2);
        assertEquals("60", sixty.getContent());
        // The long press puts the tile into delete mode, so the next tap deletes it instead of
        // selecting it.
        sixty.performLongClick();
        sixty.performClick();
        assertEquals(4, list.getChildCount());
        assertEquals("90", item(list, 2).getContent());

        // 60 was selected: with no selection lock now and the countdown refuse instead of crashing.
        assertEquals("", manager.getCurrentSelectLockTime());
        home().findViewById(R.id.lock_now_button).performClick();
        TestSupport.idle();
        TestSupport.shownDialog().findViewById(R.id.ok).performClick();
        // The cleared selection makes lock now show lock_time_error after OK.
        assertEquals(activity.getString(R.string.lock_time_error), ShadowToast.getTextOfLatestToast());
        home().findViewById(R.id.count_time_lock).performClick();
        assertEquals(activity.getString(R.string.not_select_count_lock_delay_time), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Every tile is cast to CountLockItemView, the add tile included, since this test also clicks
     * the add tile through this helper.
     */
    private static CountLockItemView item(LinearLayout list, int i) {
        return (CountLockItemView) list.getChildAt(i);
    }

    private View home() {
        return page(HomeFragment.class);
    }

    /**
     * Returns the view of the first fragment of the given type. A missing page throws
     * AssertionError naming the page, instead of failing later on a null view.
     */
    private View page(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}

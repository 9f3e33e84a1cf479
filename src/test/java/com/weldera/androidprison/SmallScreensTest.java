/*
 * Builds each small activity through Robolectric's setup and checks what it does at once.
 * SkipToActivity launches the app named in its extras and finishes. BootServicesActivity finishes
 * straight away. SetWhiteAppListActivity lays its page out below the status bar, and
 * PomorodoActivity shows nothing; neither of them finishes.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.phone.androidprison.R;
import com.weldera.androidprison.activity.PomorodoActivity;
import com.weldera.androidprison.common.BootServicesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The small screens: SkipToActivity, SetWhiteAppListActivity, BootServicesActivity and
 * PomorodoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void skipToOpensTheNamedLauncherActivityInANewTaskAndFinishes() {
        // The two extras give the package and the activity class of the component to launch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkipToActivity.class)
                .putExtra("SkipToActivity_pkg", "com.example.notes")
                .putExtra("SkipToActivity_act", "com.example.notes.MainActivity");
        Activity skip = Robolectric.buildActivity(SkipToActivity.class, intent).setup().get();

        Intent started = shadowOf(skip).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        assertEquals("com.example.notes.MainActivity", started.getComponent().getClassName());
        // The launched intent carries FLAG_ACTIVITY_NEW_TASK, and the activity finishes right
        // after starting it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(skip.isFinishing());
    }

    @Test
    public void whiteAppListShowsItsPageBelowTheStatusBar() {
        Activity white = Robolectric.buildActivity(SetWhiteAppListActivity.class).setup().get();
        ViewGroup root = white.findViewById(R.id.root);
        assertEquals(2, root.getChildCount());
        // The root's top padding equals the status bar height, which keeps its two children clear
        // of the status bar.
        assertEquals(Utils.getStatusBarHeight(white), root.getPaddingTop());
        assertFalse(white.isFinishing());
    }

    @Test
    public void bootServicesActivityFinishesAtOnce() {
        Activity boot = Robolectric.buildActivity(BootServicesActivity.class).setup().get();
        assertTrue(boot.isFinishing());
    }

    @Test
    public void pomodoroActivityOpensEmptyAndStays() {
        Activity pomodoro = Robolectric.buildActivity(PomorodoActivity.class).setup().get();
        ViewGroup content = pomodoro.findViewById(android.R.id.content);
        // The content view has no children after setup, yet the activity is not finishing.
        assertEquals(0, content.getChildCount());
        assertFalse(pomodoro.isFinishing());
    }
}

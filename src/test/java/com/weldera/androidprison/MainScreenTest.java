/*
 * Checks the main AndroidPrisonActivity with no lock permissions granted. The tests cover page
 * switching by the four bottom buttons and the colours each page sets, the centre image's rotation
 * toggle, the double back to exit, the removal of callbacks on destroy and the permission dialog.
 * Each test gets a fresh activity after the singletons are reset. The helpers read the bottom
 * bar's ColorDrawable and the centre image's bitmap directly.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.phone.androidprison.R;
import com.weldera.androidprison.fragment.HomeFragment;
import com.weldera.androidprison.prison.PrisonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its four pages, the centre image, back to exit and the permission dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    private AndroidPrisonActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        TestSupport.idle();
    }

    @Test
    public void bottomButtonsSwitchPagesAndRecolourTheBars() {
        ViewPager pager = activity.findViewById(R.id.fragment_area);
        // The screen opens on page 0, the focus page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(color(R.color.tab_color_focus), barColor());

        activity.findViewById(R.id.home).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(color(R.color.tab_color_prison), barColor());
        // The home page also sets the navigation bar colour.
        assertEquals(color(R.color.prison_back_color), activity.getWindow().getNavigationBarColor());

        activity.findViewById(R.id.data).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(color(R.color.tab_color_data), barColor());
        // The data and settings pages drop the centre image.
        assertNull(centreBitmap());

        activity.findViewById(R.id.settings).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The settings page sets the status bar colour.
        assertEquals(color(R.color.switch_ball_f), activity.getWindow().getStatusBarColor());

        activity.findViewById(R.id.focus).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(color(R.color.tab_color_focus), barColor());
        // Going back to the focus page restores the centre image.
        assertNotNull(centreBitmap());
    }

    @Test
    public void tappingTheCentreImageTogglesItsRotation() {
        ImageView centre = activity.findViewById(R.id.center_image);
        // The image rotates from the start, and each tap switches the animation off or on.
        assertNotNull(centre.getAnimation());
        centre.performClick();
        assertNull(centre.getAnimation());
        centre.performClick();
        assertNotNull(centre.getAnimation());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first back only shows the exit_app toast. The looper clock does not move between the
        // two calls, so the second falls within the two seconds and finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenIsNoLongerToldOfDataChanges() {
        // A second screen is built while the first one exists, and the manager's callback points
        // to the one built last.
        ActivityController<AndroidPrisonActivity> controller = Robolectric.buildActivity(AndroidPrisonActivity.class).setup();
        PrisonManager manager = PrisonManager.getManager(activity);
        assertSame(controller.get(), manager.getDataChangeCallback());
        // Destroying that screen clears both the data callback and the manager's activity
        // reference.
        controller.pause().stop().destroy();
        assertNull(manager.getDataChangeCallback());
        assertNull(manager.getAndroidPrisonActivity());
    }

    @Test
    public void lockAskedWithoutPermissionsShowsThePermissionDialog() {
        // setUp grants no permissions, so lock now opens the permission dialog.
        homeView().findViewById(R.id.lock_now_button).performClick();
        TestSupport.idle();
        Dialog dialog = TestSupport.shownDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.permission_service_row));
        // Back is ignored while it shows.
        activity.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the home fragment's view, or fails the test with a named error if there is no home
     * page.
     */
    private View homeView() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home page");
    }

    private Bitmap centreBitmap() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.center_image)).getDrawable()).getBitmap();
    }

    private int barColor() {
        // The bottom bar's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) activity.findViewById(R.id.bottom_tab).getBackground()).getColor();
    }

    private int color(int res) {
        return activity.getResources().getColor(res);
    }
}

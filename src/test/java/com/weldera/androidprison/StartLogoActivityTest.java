/*
 * Drives the app's launch in Robolectric by hand. It builds the launcher activity, accepts its
 * first-open dialog, then polls the main looper until the launcher starts the next activity. It
 * then builds that activity from the captured intent and checks its pager. save renders a view
 * tree to a PNG file.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.phone.androidprison.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the launcher as Android builds it, the first-open dialog agreed to, the ad
 * config failing as it does offline, and the main screen with its four pages. Both screens are
 * saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLogoActivityTest {

    @Test
    public void startsAndMovesOnToTheMainScreen() throws Exception {
        // setup() takes the activity through create, start and resume. The main looper is paused,
        // so posts made during those steps have not run yet.
        ActivityController<StartLogoActivity> start = Robolectric.buildActivity(StartLogoActivity.class).setup();
        // Advances the looper clock by 600 ms so that posts delayed by up to that long run before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint);
        save(start.get().getWindow().getDecorView(), "start_logo");
        // The click has to record that the hint was seen, which Utils then reports as no longer a
        // first open.
        hint.findViewById(R.id.ok).performClick();
        assertFalse(Utils.isFirstOpenAppForUserHint(start.get()));

        // The ad-config request fails on its own thread; the app then moves on after 600 ms.
        Intent next = null;
        // Each round sleeps 100 ms of real time so the background request thread can finish, then
        // runs 700 ms of looper time for what it posted plus the 600 ms delay. With 300 rounds
        // this gives up to about 30 s before failing.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            next = shadowOf(start.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(AndroidPrisonActivity.class.getName(), next.getComponent().getClassName());

        // Passes the captured intent so the main activity receives whatever extras the launcher
        // put in it.
        Activity main = Robolectric.buildActivity(AndroidPrisonActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.fragment_area);
        assertEquals(4, pager.getAdapter().getCount());
        save(main.getWindow().getDecorView(), "main");
    }

    static void save(View view, String name) throws Exception {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        // At xhdpi (density 2), the qualifiers give a 720 by 1280 px screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; that result is ignored on purpose.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.weldera.androidprison;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the app's singletons outlive a test in Robolectric's sandbox, so each test
 * starts from fresh ones; the dialog that is showing now; the lock's permissions, waiting on
 * background threads, and the views added to the window manager.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{PrisonManager.class, FocusManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog shownDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Grants what a lock needs: drawing over other apps and PrisonServices as accessibility service. */
    public static void grantLockPermissions(Context context) {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + PrisonServices.class.getName());
    }

    /** Runs the main looper until a background thread has brought the condition about (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The first view of the given class added to the window manager, or null. */
    public static <T extends View> T windowView(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}

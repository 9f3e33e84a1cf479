package com.weldera.androidprison;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Shared by the tests: the app's singletons outlive a test in Robolectric's sandbox, so each test
 * starts from fresh ones; and the dialog that is showing now.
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
}

/*
 * Drives PomorordoSettingActivity and checks what each row writes into FocusManager. The rows
 * cover lengths picked on a wheel dialog, the focus type typed into an edit dialog, two switches,
 * and rows that open other screens. After a change, the singletons are reset and a fresh
 * FocusManager is read, so a value counts only if it reached storage. The helpers find a row by
 * id, read its value text, and turn the shown dialog's wheel to a minute label before confirming.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.activity.MusicSelectActivity;
import com.weldera.androidprison.activity.PomorordoSettingActivity;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Focus settings: PomorordoSettingActivity with its PomoroSettingView rows, and the rules of
 * FocusManager that keep them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FocusSettingsTest {

    private Application app;
    /**
     * Set by open(); row and value look up views in it.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lengthAndFocusTypeChangedOnTheScreenAreStored() throws Exception {
        open();
        // A value row shows its arrow.
        assertNotNull(((ImageView) row(R.id.focus_time_item).findViewById(R.id.setting_go)).getDrawable());
        row(R.id.focus_time_item).performClick();
        // The wheel holds minutes as strings; 30 is stored as 30 * 60 = 1800 seconds and shown in
        // minutes and seconds.
        pickMinutes(30);
        assertEquals(30 * 60, FocusManager.getManager(app).getFocusTime());
        assertEquals("30分00秒", value(R.id.focus_time_item));

        row(R.id.select_focus_type).performClick();
        Dialog edit = TestSupport.shownDialog();
        // The dialog opens with the current type, here the default.
        assertEquals("默认专注", ((EditText) edit.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_text)).setText("阅读");
        edit.findViewById(R.id.ok).performClick();
        // A non-blank type closes the dialog and updates the row.
        assertFalse(edit.isShowing());
        assertEquals("阅读", value(R.id.select_focus_type));

        // A fresh manager reads both back from storage.
        TestSupport.resetSingletons();
        FocusManager fresh = FocusManager.getManager(app);
        assertEquals(30 * 60, fresh.getFocusTime());
        assertEquals("阅读", fresh.getFocusUseType());
    }

    @Test
    public void blankFocusTypeIsRefusedAndFallsBack() throws Exception {
        FocusManager.getManager(app).setFocusUseType(app, "写作");
        open();
        row(R.id.select_focus_type).performClick();
        Dialog edit = TestSupport.shownDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("   ");
        edit.findViewById(R.id.ok).performClick();
        // A blank entry keeps the dialog open, shows a toast, and leaves the stored type as it
        // was.
        assertTrue(edit.isShowing());
        assertEquals("专注类型不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("写作", FocusManager.getManager(app).getFocusUseType());

        // Set directly, a blank type is dropped; one found blank in storage reads as the default.
        FocusManager.getManager(app).setFocusUseType(app, " ");
        assertEquals("写作", FocusManager.getManager(app).getFocusUseType());
        // Writes the blank straight to storage under the manager's key, past setFocusUseType, and
        // then reloads the manager.
        Utils.put(app, "key.focus.use.type", " ");
        TestSupport.resetSingletons();
        assertEquals("默认专注", FocusManager.getManager(app).getFocusUseType());
    }

    @Test
    public void restAndCountdownRowsOpenAtTheirLengthAndStoreTheirOwn() throws Exception {
        // Rest and countdown start at lengths other than the ones picked below, so the wheels can
        // show that they open at the stored value.
        FocusManager.getManager(app).setRestTime(app, 10 * 60);
        FocusManager.getManager(app).setCountDownTime(app, 45 * 60);
        open();

        row(R.id.focus_rest_item).performClick();
        // The wheel opens at 10, the stored 600 seconds in minutes.
        assertEquals("10", selected());
        pickMinutes(7);
        row(R.id.focus_count_down_item).performClick();
        assertEquals("45", selected());
        pickMinutes(90);

        TestSupport.resetSingletons();
        FocusManager fresh = FocusManager.getManager(app);
        assertEquals(7 * 60, fresh.getRestTime());
        assertEquals(90 * 60, fresh.getCountDownTime());
        // Focus length keeps 25 * 60 = 1500 seconds, because the other rows did not touch it.
        assertEquals(25 * 60, fresh.getFocusTime());
        assertEquals("07分00秒", value(R.id.focus_rest_item));
        // 90 minutes is 5400 seconds and shows with an hours part; 7 minutes keeps two minute
        // digits.
        assertEquals("1时30分00秒", value(R.id.focus_count_down_item));
    }

    @Test
    public void switchesShowAndStoreKeepScreenOnAndRestVibration() throws Exception {
        open();
        View screenOn = row(R.id.focus_keep_screen_on_item).findViewById(R.id.switch_button);
        View shake = row(R.id.focus_switch_rest_shake_item).findViewById(R.id.switch_button);
        // Each switch is tapped once from its start state, turning keep screen on on and rest
        // vibration off.
        screenOn.performClick();
        shake.performClick();

        TestSupport.resetSingletons();
        FocusManager fresh = FocusManager.getManager(app);
        assertTrue(fresh.isKeepScreenOn());
        assertFalse(fresh.isSwitchRestShake());

        // Reopened, the switches start from the stored states: one more tap turns each back.
        open();
        row(R.id.focus_keep_screen_on_item).findViewById(R.id.switch_button).performClick();
        row(R.id.focus_switch_rest_shake_item).findViewById(R.id.switch_button).performClick();
        assertFalse(FocusManager.getManager(app).isKeepScreenOn());
        assertTrue(FocusManager.getManager(app).isSwitchRestShake());
    }

    @Test
    public void backgroundMusicAndTextRowsOpenTheirScreens() throws Exception {
        open();
        row(R.id.focus_background_item).performClick();
        Intent background = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetLockBackgroundActivity.class.getName(), background.getComponent().getClassName());
        assertEquals(1, background.getIntExtra("select.pic.type", 0));

        row(R.id.focus_select_music).performClick();
        Intent music = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicSelectActivity.class.getName(), music.getComponent().getClassName());
        // The picker is built from the same intent. Its list is measured and laid out by hand, so
        // getChildAt has rows to click.
        Activity picker = Robolectric.buildActivity(MusicSelectActivity.class, music).setup().get();
        RecyclerView list = picker.findViewById(R.id.music_list);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // The second row (index 1) is expected to store the bells track.
        list.getChildAt(1).performClick();
        // The reset makes the choice read back from storage.
        TestSupport.resetSingletons();
        assertEquals(FocusManager.BELLS_MUSIC, FocusManager.getManager(app).getFocusMusic());

        row(R.id.focus_hint_text).performClick();
        Intent text = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetLockTextActivity.class.getName(), text.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(SetLockTextActivity.class, text).setup().get();
        ((EditText) editor.findViewById(R.id.enter_lock_text)).setText("心无旁骛");
        // Back on the editor finishes it with a result, and receiveResult hands that result to the
        // settings screen as Android would.
        editor.onBackPressed();
        shadowOf(screen).receiveResult(text, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("心无旁骛", value(R.id.focus_hint_text));
        // The text ends up in the lock background manager, not in FocusManager.
        assertEquals("心无旁骛", PrisonManager.getManager(app).getPrisonLocalBackgroundManager().getmPrisonCenterText());
    }

    // --- helpers ---

    private void open() {
        screen = Robolectric.buildActivity(PomorordoSettingActivity.class).setup().get();
        // Runs any work the screen posted while opening.
        TestSupport.idle();
    }

    private View row(int id) {
        return screen.findViewById(id);
    }

    private String value(int rowId) {
        return ((TextView) row(rowId).findViewById(R.id.setting_value)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static WheelPicker<String> wheel() {
        // The wheel belongs to whichever dialog is currently shown. The cast is unchecked because
        // findViewById does not keep the type argument.
        return (WheelPicker<String>) TestSupport.shownDialog().findViewById(R.id.timer_picker_min);
    }

    private static String selected() {
        // Reads the label at the wheel's current position.
        return wheel().getDataList().get(wheel().getCurrentPosition());
    }

    /** Turns the FocusTimeDialog's wheel to the given minutes and confirms. */
    private static void pickMinutes(int minutes) {
        Dialog dialog = TestSupport.shownDialog();
        // indexOf gives -1 for a minute label that is not on the wheel.
        wheel().setCurrentPosition(wheel().getDataList().indexOf(String.valueOf(minutes)));
        dialog.findViewById(R.id.ok).performClick();
        // Confirming must close the dialog.
        assertFalse(dialog.isShowing());
    }
}

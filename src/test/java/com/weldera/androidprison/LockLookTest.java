/*
 * Tests the lock's look across PhoneLockPreSetting, SetLockBackgroundActivity and
 * SetLockTextActivity, building each screen from the intent that the previous one started.
 * Robolectric only records those intents. Values are checked through PrisonManager and
 * PrisonLocalBackgroundManager getters and through Utils.get on the stored keys. Gallery picks and
 * the edited text are returned with receiveResult, which delivers what the other activity would
 * send back. layOut forces a measure and layout pass so that the RecyclerView of stored pictures
 * creates its rows before they are read.
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.prison.LocalPicModel;
import com.weldera.androidprison.prison.PrisonLocalBackgroundManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.PrisonView2;
import com.weldera.androidprison.view.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The lock look: lock settings, background picker and centre text editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockLookTest {

    @Before
    public void setUp() throws Exception {
        // Only the singletons are reset; no lock is started here, so no permissions are granted.
        TestSupport.resetSingletons();
    }

    @Test
    public void lockSettingsOpenFromHomeAndStoreUnlockChancesAndFullScreenMode() {
        // The home page's button starts the lock settings screen.
        Activity main = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        TestSupport.idle();
        // The home button switches to the page that holds the lock settings button.
        main.findViewById(R.id.home).performClick();
        main.findViewById(R.id.lock_phone_pre_setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PhoneLockPreSetting.class.getName(), started.getComponent().getClassName());

        // One of today's two default chances is already used.
        PrisonManager.setFocusUnlockChancesTodayReduceOne(main);
        Activity settings = openSettings(started);
        TextView chances = settings.findViewById(R.id.num_to_unlock);
        // The 2 default chances minus the 1 used leave "1".
        assertEquals("1", chances.getText().toString());

        // Daily chances 2 -> 4: today's left = 4 - (2 - 1) used = 3.
        settings.findViewById(R.id.lock_phone_setting_unlock).performClick();
        Dialog dialog = TestSupport.shownDialog();
        WheelPicker<?> picker = dialog.findViewById(R.id.pick_unlock_time);
        // In these tests the wheel position equals the count: position 2 shows 2, and position 4
        // sets 4.
        assertEquals(2, picker.getCurrentPosition());
        picker.setCurrentPosition(4);
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(4, PrisonManager.getDefaultUnlockNums(settings));
        // The used count is kept: the new total 4 minus the 2 - 1 = 1 already used leaves 3.
        assertEquals(3, PrisonManager.getFocusUnlockChancesToday(settings));
        assertEquals("3", chances.getText().toString());

        // The full-screen switch is off until tapped, then stored on, then off again.
        assertFalse(PrisonManager.getLockPhoneModeIsFullScreen(settings));
        View fullScreen = settings.findViewById(R.id.switch_lock_mode);
        fullScreen.performClick();
        assertTrue(PrisonManager.getLockPhoneModeIsFullScreen(settings));
        fullScreen.performClick();
        assertFalse(PrisonManager.getLockPhoneModeIsFullScreen(settings));
    }

    @Test
    public void unlockChancesClampAtZeroAndDenyKeepsThem() {
        Context app = RuntimeEnvironment.getApplication();
        // A total of 5 with 2 left means 3 are used today.
        PrisonManager.setDefaultUnlockNums(app, 5);
        PrisonManager.setFocusUnlockChancesToday(app, 2);
        Activity settings = openSettings(new Intent(app, PhoneLockPreSetting.class));
        TextView chances = settings.findViewById(R.id.num_to_unlock);

        // Deny changes nothing.
        settings.findViewById(R.id.lock_phone_setting_unlock).performClick();
        Dialog dialog = TestSupport.shownDialog();
        ((WheelPicker<?>) dialog.findViewById(R.id.pick_unlock_time)).setCurrentPosition(9);
        // Deny closes the dialog without saving, even though the wheel was moved to 9.
        dialog.findViewById(R.id.deny).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, PrisonManager.getDefaultUnlockNums(app));
        assertEquals(2, PrisonManager.getFocusUnlockChancesToday(app));

        // 3 used today; a new total of 2 leaves -1, clamped to 0.
        settings.findViewById(R.id.lock_phone_setting_unlock).performClick();
        dialog = TestSupport.shownDialog();
        WheelPicker<?> picker = dialog.findViewById(R.id.pick_unlock_time);
        // The wheel reopens on 5, the unchanged total.
        assertEquals(5, picker.getCurrentPosition());
        picker.setCurrentPosition(2);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(2, PrisonManager.getDefaultUnlockNums(app));
        // The new total 2 minus the 3 used gives -1, which is clamped to 0 both in storage and on
        // screen.
        assertEquals(0, PrisonManager.getFocusUnlockChancesToday(app));
        assertEquals("0", chances.getText().toString());
    }

    @Test
    public void backgroundPickerStoresBuiltInAndGalleryPicturesAndDeletesByLongPress() throws Exception {
        // Opened from the lock settings, as the lock background (type 0).
        Activity settings = openSettings(new Intent(RuntimeEnvironment.getApplication(), PhoneLockPreSetting.class));
        settings.findViewById(R.id.lock_phone_setting_pic).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetLockBackgroundActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SetLockBackgroundActivity.class, started).setup().get();
        // The title tells the lock background (type 0) from the focus background (type 1).
        assertEquals(picker.getString(R.string.set_lock_pic_background), title(picker));
        PrisonLocalBackgroundManager backgrounds = PrisonManager.getManager(picker).getPrisonLocalBackgroundManager();

        // A built-in picture: stored, marked, and the lock view will use it.
        picker.findViewById(R.id.default_background_one).performClick();
        // Slot 0 is the lock background, and its path is also stored under PRISON_BACKGROUND_PATH.
        assertEquals(PrisonLocalBackgroundManager.DEFAULT_1, backgrounds.getmPrisonBackgroundPath(0));
        assertEquals(PrisonLocalBackgroundManager.DEFAULT_1, Utils.get(picker, "PRISON_BACKGROUND_PATH", ""));
        assertEquals(R.mipmap.lock_background, backgrounds.getPrisonViewBackgroundRes(0));
        // A fresh lock view receives the picture in its first child ImageView, and the shadow
        // reports the resource id the drawable came from.
        PrisonView2 lockView = new PrisonView2(picker);
        backgrounds.setPrisonViewBackground(lockView);
        assertEquals(R.mipmap.lock_background, shadowOf(((ImageView) lockView.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The manager is flagged so that a lock view already shown can pick up the change.
        assertTrue(PrisonManager.getManager(picker).isBackgroundChanged());
        // Only the chosen tile shows its selected mark.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.default_background_one).findViewById(R.id.pic_selected).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.default_background_five).findViewById(R.id.pic_selected).getVisibility());

        // A gallery picture: the pick intent, then its content Uri copied into a file and stored.
        RecyclerView list = picker.findViewById(R.id.local_pic_background_list);
        // The list of gallery pictures stays hidden while none are stored.
        assertEquals(View.GONE, list.getVisibility());
        picker.findViewById(R.id.select_pic_btn).performClick();
        // The pick is started for a result, so it is read from the for-result record.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the user's own pictures, not the system's
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        byte[] png = pngBytes();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver's shadow returns the registered PNG bytes for this Uri. Receiving
        // RESULT_OK with the Uri then makes the screen copy them.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        List<LocalPicModel> stored = backgrounds.getAllLocalPicList();
        assertEquals(1, stored.size());
        String path = stored.get(0).getPath();
        // The copied file must match the picked bytes exactly.
        assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows exist only after a layout pass, so one is forced before counting them.
        layOut(picker);
        assertEquals(1, list.getChildCount());

        // Choosing it stores its path.
        list.getChildAt(0).performClick();
        assertEquals(path, backgrounds.getmPrisonBackgroundPath(0));

        // A long press shows its delete button; the delete removes it from table local_pic.
        layOut(picker);
        // Rows are rebound after every change, so each check comes after a fresh layout.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pic_selected).getVisibility());
        list.getChildAt(0).performLongClick();
        layOut(picker);
        View delete = list.getChildAt(0).findViewById(R.id.pic_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The delete empties both the stored list and the adapter.
        delete.performClick();
        assertTrue(backgrounds.getAllLocalPicList().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void focusBackgroundUsesItsOwnSlotAndCancelledPickOrIdleDeleteModeChangeNothing() throws Exception {
        // A real file, so the file Uri below points at existing bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "focus.png");
        Files.write(file.toPath(), pngBytes());
        // SELECT_PIC_TYPE 1 opens the picker for the focus background, with its own title and
        // default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetLockBackgroundActivity.class)
                .putExtra(SetLockBackgroundActivity.SELECT_PIC_TYPE, 1);
        Activity picker = Robolectric.buildActivity(SetLockBackgroundActivity.class, intent).setup().get();
        assertEquals(picker.getString(R.string.set_pomorodo_lock_pic_background), title(picker));
        PrisonLocalBackgroundManager backgrounds = PrisonManager.getManager(picker).getPrisonLocalBackgroundManager();
        // The focus default (6) is marked on open.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.default_background_six).findViewById(R.id.pic_selected).getVisibility());

        picker.findViewById(R.id.default_background_three).performClick();
        // Type 1 writes slot 1 and POMORODO_BACKGROUND_PATH. Slot 0 keeps its default, DEFAULT_5.
        assertEquals(PrisonLocalBackgroundManager.DEFAULT_3, backgrounds.getmPrisonBackgroundPath(1));
        assertEquals(PrisonLocalBackgroundManager.DEFAULT_3, Utils.get(picker, "POMORODO_BACKGROUND_PATH", ""));
        assertEquals(PrisonLocalBackgroundManager.DEFAULT_5, backgrounds.getmPrisonBackgroundPath(0));

        // A cancelled pick (no data) adds nothing.
        picker.findViewById(R.id.select_pic_btn).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A cancelled pick carries no data, so nothing is added.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(backgrounds.getAllLocalPicList().isEmpty());

        // A file Uri is stored as its path.
        picker.findViewById(R.id.select_pic_btn).performClick();
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A file Uri is stored as its absolute path.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getAbsolutePath(), backgrounds.getAllLocalPicList().get(0).getPath());

        // Delete mode ends by itself after 3 s.
        RecyclerView list = picker.findViewById(R.id.local_pic_background_list);
        layOut(picker);
        list.getChildAt(0).performLongClick();
        layOut(picker);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pic_delete).getVisibility());
        // 3100 ms of looper time passes the 3 s timeout with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        layOut(picker);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pic_delete).getVisibility());
        // Leaving delete mode keeps the picture.
        assertEquals(1, backgrounds.getAllLocalPicList().size());
    }

    @Test
    public void centreTextEditedIsReturnedAndStoredByTheLockSettings() {
        Activity settings = openSettings(new Intent(RuntimeEnvironment.getApplication(), PhoneLockPreSetting.class));
        String old = settings.getString(R.string.away_phone);
        // The centre text starts as the away_phone string.
        assertEquals(old, ((TextView) settings.findViewById(R.id.set_center_text)).getText().toString());

        settings.findViewById(R.id.lock_phone_setting_text).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetLockTextActivity.class.getName(), started.getComponent().getClassName());
        // The editor receives the current text through the started intent.
        Activity editor = Robolectric.buildActivity(SetLockTextActivity.class, started).setup().get();
        EditText edit = editor.findViewById(R.id.enter_lock_text);
        TextView counter = editor.findViewById(R.id.lock_text_hint);
        assertEquals(old, edit.getText().toString());
        // The counter reads length/72: "Read a book" has 11 characters, so it shows "11/72".
        assertEquals(old.length() + "/72", counter.getText().toString());

        edit.setText("Read a book");
        assertEquals("11/72", counter.getText().toString());
        editor.findViewById(R.id.lock_text_hint_save).performClick();
        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        // Save finishes the editor with result code 1101 and the text under "result".
        assertEquals(1101, shadowOf(editor).getResultCode());
        assertEquals("Read a book", result.getStringExtra("result"));

        // Back in the settings: shown, and stored through message 1101.
        shadowOf(settings).receiveResult(started, shadowOf(editor).getResultCode(), result);
        // Lets the handling queued on the main looper run before the checks.
        TestSupport.idle();
        assertEquals("Read a book", ((TextView) settings.findViewById(R.id.set_center_text)).getText().toString());
        assertEquals("Read a book", PrisonManager.getManager(settings).getPrisonLocalBackgroundManager().getmPrisonCenterText());
        // The text is also stored under PRISON_CENTER_TEXT.
        assertEquals("Read a book", Utils.get(settings, "PRISON_CENTER_TEXT", ""));
    }

    @Test
    public void centreTextResultMarksOnlyChangedTextAsSavedAndReturnsEmptyText() {
        // center_text seeds the editor with "Stay calm".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetLockTextActivity.class)
                .putExtra("center_text", "Stay calm");

        // Unchanged, saved: returned without is_save.
        Activity same = Robolectric.buildActivity(SetLockTextActivity.class, intent).setup().get();
        same.findViewById(R.id.lock_text_hint_save).performClick();
        Intent result = shadowOf(same).getResultIntent();
        assertEquals("Stay calm", result.getStringExtra("result"));
        // Saving unchanged text returns it without the is_save flag.
        assertFalse(result.hasExtra("is_save"));

        // Cleared, then back: the empty text is returned, marked as saved.
        Activity cleared = Robolectric.buildActivity(SetLockTextActivity.class, intent).setup().get();
        ((EditText) cleared.findViewById(R.id.enter_lock_text)).setText("");
        assertEquals("0/72", ((TextView) cleared.findViewById(R.id.lock_text_hint)).getText().toString());
        // Back also finishes with 1101. Because the text changed, the empty text is returned with
        // is_save true.
        cleared.onBackPressed();
        assertTrue(cleared.isFinishing());
        result = shadowOf(cleared).getResultIntent();
        assertEquals(1101, shadowOf(cleared).getResultCode());
        assertEquals("", result.getStringExtra("result"));
        assertTrue(result.getBooleanExtra("is_save", false));
    }

    /**
     * Builds the settings screen from the intent and lets its queued work run.
     */
    private static Activity openSettings(Intent intent) {
        Activity settings = Robolectric.buildActivity(PhoneLockPreSetting.class, intent).setup().get();
        TestSupport.idle();
        return settings;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Measures at 720 x 1280 px, which at xhdpi (2x) is the 360 x 640 dp of the Config qualifiers,
     * so the RecyclerView lays out and binds its rows.
     */
    private static void layOut(Activity activity) {
        TestSupport.idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * A 4 x 4 bitmap encoded as PNG gives real image bytes, which the copy is compared against
     * byte for byte.
     */
    private static byte[] pngBytes() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

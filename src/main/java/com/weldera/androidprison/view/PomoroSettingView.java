/*
 * A settings panel for focus mode that reads each current value from FocusManager or
 * PrisonManager, shows it on a FocusSettingItemView row, and wires the row to an editor. There are
 * three kinds of editor: dialogs that write straight back to FocusManager, activities started to
 * pick a background, music or hint text, and on/off switches. After a dialog or switch writes
 * through FocusManager, the panel calls PrisonManager.focusSettingChanged with a ServerMsg code
 * naming the setting that changed. updateData re-reads the hint text for cases where it was edited
 * outside the panel.
 */
package com.weldera.androidprison.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.SetLockBackgroundActivity;
import com.weldera.androidprison.SetLockTextActivity;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.activity.MusicSelectActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.dialog.EditDialog;
import com.weldera.androidprison.dialog.FocusTimeDialog;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;

/**
 * Settings panel for focus mode: times, background, music, hint text and switches.
 */
public class PomoroSettingView  extends LinearLayout {

    /**
     * One row per setting, all looked up from the inflated layout in init.
     */
    private FocusSettingItemView focusTimeItem;
    private FocusSettingItemView focusRestItem;
    private FocusSettingItemView focusCountDownItem;
    private FocusSettingItemView focusUseTypeItem;
    private FocusSettingItemView focusBackgroundItem;
    private FocusSettingItemView focusMusicItem;
    private FocusSettingItemView focusHintText;
    private FocusSettingItemView focusKeepScreenOnItem;
    private FocusSettingItemView focusSwitchShakeItem;

    /**
     * Cached singletons used by the time dialogs and switches; other handlers fetch the managers
     * again through getManager.
     */
    private FocusManager focusManager;
    private PrisonManager prisonManager;


    public PomoroSettingView(Context context) {
        super(context);
        init(context);
    }

    public PomoroSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so each row is found, labelled and wired before the view is
     * used.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pomorodo_setting_view, this);
        focusManager = FocusManager.getManager(context);
        prisonManager = PrisonManager.getManager(context);
        focusTimeItem = findViewById(R.id.focus_time_item);
        focusRestItem = findViewById(R.id.focus_rest_item);
        focusCountDownItem = findViewById(R.id.focus_count_down_item);
        focusBackgroundItem = findViewById(R.id.focus_background_item);
        focusMusicItem = findViewById(R.id.focus_select_music);
        focusHintText = findViewById(R.id.focus_hint_text);
        focusKeepScreenOnItem = findViewById(R.id.focus_keep_screen_on_item);
        focusSwitchShakeItem = findViewById(R.id.focus_switch_rest_shake_item);
        focusUseTypeItem = findViewById(R.id.select_focus_type);
        // The third argument is 0 for every row here except the two rows that later get switch
        // listeners.
        focusTimeItem.setFixedData(R.mipmap.focus_time_icon, "专注时长", 0);
        focusRestItem.setFixedData(R.mipmap.focus_rest_item, "休息时长", 0);
        focusCountDownItem.setFixedData(R.mipmap.focus_count_down_icon, "禅定时长", 0);
        focusBackgroundItem.setFixedData(R.mipmap.focus_background_icon, "专注背景选取", 0);
        focusMusicItem.setFixedData(R.mipmap.lock_setting_icon_music, "背景音乐", 0);
        focusHintText.setFixedData(R.mipmap.lock_setting_icon_hint_text, "专注显示文字", 0);
        focusKeepScreenOnItem.setFixedData(R.mipmap.focus_keep_screen_on_icon, "屏幕是否常亮", 1);
        focusSwitchShakeItem.setFixedData(R.mipmap.focus_switch_shake_icon, "切换休息状态是否震动", 1);



        focusUseTypeItem.setFixedData(R.mipmap.lock_setting_icon_open, "专注类型", 0);
        // The type row shows the stored focus type and refreshes it again after each accepted
        // edit.
        focusUseTypeItem.setVaryData(FocusManager.getManager(getContext()).getFocusUseType());
        focusUseTypeItem.setOnClickListener(v -> {
            EditDialog dialog = new EditDialog(getContext());
            dialog.setTextAndListener("专注类型", FocusManager.getManager(getContext()).getFocusUseType(), v1 -> {
                // Blank or whitespace-only input is rejected with a toast and the dialog stays
                // open; trimming applies only to this check, so the untrimmed text is what gets
                // stored.
                if (TextUtils.isEmpty(dialog.getEditTextStr().trim())) {
                    Toast.makeText(getContext(), "专注类型不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    FocusManager.getManager(getContext()).setFocusUseType(getContext(),dialog.getEditTextStr());
                    dialog.dismissDialog();
                    focusUseTypeItem.setVaryData(FocusManager.getManager(getContext()).getFocusUseType());
                }
            });
            dialog.showDialog();
        });

        // The background row always shows a fixed label rather than the current selection.
        focusBackgroundItem.setVaryData("选择");
        focusBackgroundItem.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SetLockBackgroundActivity.class);
            // Tells the picker screen which picture type to select by passing 1 under its
            // SELECT_PIC_TYPE key.
            intent.putExtra(SetLockBackgroundActivity.SELECT_PIC_TYPE, 1);
            getContext().startActivity(intent);
        });
        focusMusicItem.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MusicSelectActivity.class);
            getContext().startActivity(intent);
        });

        // The hint row shows the lock background manager's centre text.
        focusHintText.setVaryData(PrisonManager.getManager(getContext()).getPrisonLocalBackgroundManager().getmPrisonCenterText());
        focusHintText.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SetLockTextActivity.class);
            // Starting for a result needs the context to be an Activity, otherwise the cast on the
            // next line throws ClassCastException; the result goes to that Activity, not to this
            // view.
            intent.putExtra("center_text", focusHintText.getVaryData());
            intent.putExtra("title_text", "专注显示文字");
            ((Activity) getContext()).startActivityForResult(intent, ServerMsg.SERVICES_LOCK_TEXT_CHANGED);
        });

        // Each time row shows Utils.getTimeStr of the stored value.
        focusTimeItem.setVaryData(Utils.getTimeStr(focusManager.getFocusTime()));
        focusTimeItem.setOnClickListener(v -> {
            FocusTimeDialog dialog = new FocusTimeDialog(getContext(),180);
            // The stored value is divided by 60 and reduced by one, so 1500 gives 24; integer
            // division makes 1530 give 24 as well.
            dialog.initStatus(focusManager.getFocusTime() / 60 - 1, "专注时长");
            dialog.setLockClickListener(v1 -> {
                // The dialog is dismissed and the chosen minutes are saved. The label is then
                // rebuilt by reading the value back from FocusManager, so it shows what was
                // actually stored. Only after that is PrisonManager told which setting changed.
                dialog.dismissDialog();
                focusManager.setFocusTime(getContext(), dialog.getValueMin());
                focusTimeItem.setVaryData(Utils.getTimeStr(focusManager.getFocusTime()));
                prisonManager.focusSettingChanged(ServerMsg.FOCUS_SETTING_TIMER_CHANGED);
            });
            dialog.showDialog();
        });
        focusRestItem.setVaryData(Utils.getTimeStr(focusManager.getRestTime()));
        focusRestItem.setOnClickListener(v -> {
            // The rest dialog is built with 30, while the focus and count-down dialogs use 180.
            FocusTimeDialog dialog = new FocusTimeDialog(getContext(), 30);
            dialog.initStatus(focusManager.getRestTime() / 60 - 1, "休息时长");
            dialog.setLockClickListener(v1 -> {
                dialog.dismissDialog();
                focusManager.setRestTime(getContext(), dialog.getValueMin());
                focusRestItem.setVaryData(Utils.getTimeStr(focusManager.getRestTime()));
                prisonManager.focusSettingChanged(ServerMsg.FOCUS_SETTING_REST_CHANGED);
            });
            dialog.showDialog();
        });
        focusCountDownItem.setVaryData(Utils.getTimeStr(focusManager.getCountDownTime()));
        focusCountDownItem.setOnClickListener(v -> {
            FocusTimeDialog dialog = new FocusTimeDialog(getContext(), 180);
            dialog.initStatus(focusManager.getCountDownTime() / 60 - 1, "禅定时长");
            dialog.setLockClickListener(v1 -> {
                dialog.dismissDialog();
                focusManager.setCountDownTime(getContext(), dialog.getValueMin());
                focusCountDownItem.setVaryData(Utils.getTimeStr(focusManager.getCountDownTime()));
                prisonManager.focusSettingChanged(ServerMsg.FOCUS_SETTING_COUNT_DOWN_CHANGED);
            });
            dialog.showDialog();
        });

        // Each toggle writes the new state to FocusManager and then notifies PrisonManager with
        // that switch's code.
        focusKeepScreenOnItem.setSwitchButtonListener((compoundButton, b) -> {
            focusManager.setKeepScreenOn(getContext(), b);
            prisonManager.focusSettingChanged(ServerMsg.FOCUS_SETTING_SCREEN_ON_CHANGED);
        });

        focusSwitchShakeItem.setSwitchButtonListener((compoundButton, b) -> {
            focusManager.setSwitchRestShake(getContext(), b);
            prisonManager.focusSettingChanged(ServerMsg.FOCUS_SETTING_SWITCH_SHAKE_CHANGED);
        });
        // Posting defers setting the initial switch states until the UI thread's message queue
        // runs this, after init has returned and the listeners are attached.
        focusSwitchShakeItem.post(() -> {
            focusKeepScreenOnItem.setSwitchBtn(focusManager.isKeepScreenOn());
            focusSwitchShakeItem.setSwitchBtn(focusManager.isSwitchRestShake());
        });
    }

    /**
     * Re-reads the centre text so the hint row can show an edit made in the text screen opened
     * from it; the null check skips the update if the row was never found.
     */
    public void updateData() {
        if (null != focusHintText) {
            focusHintText.setVaryData(PrisonManager.getManager(getContext()).getPrisonLocalBackgroundManager().getmPrisonCenterText());
        }
    }
}

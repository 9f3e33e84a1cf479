/*
 * Shows a centred dialog with two rows, one for the PrisonServices service permission as
 * PrisonManager.hasServicePermission reports it and one for drawing over other apps, each labelled
 * granted or not; tapping a row whose permission is missing opens the matching system settings
 * screen. showDialog refreshes both rows before showing. checkPermission refreshes them again and
 * closes the dialog once both are granted, so the caller invokes it when the user comes back from
 * settings.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.PrisonServices;
import com.weldera.androidprison.prison.PrisonManager;

/**
 * 锁机所需权限弹窗：无障碍服务和悬浮窗两行，各显示“已开启”或“去开启”，点未开启的一行去系统设置。
 * Back is ignored (the activity does the same while it shows); a touch outside closes it.
 */
public class Permission2Dialog extends BasePopup {
    /**
     * These fields have no initializers because createDialogView assigns them while the BasePopup
     * constructor is still running; an explicit "= null" would wipe them once super returns.
     */
    private TextView serviceState;
    private TextView overlayState;

    public Permission2Dialog(Context context) {
        // 85% of the screen width, multiplied before dividing so integer division loses less (1080
        // px gives 918 px); the height wraps the content.
        super(context, context.getResources().getDisplayMetrics().widthPixels * 85 / 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The flag lives in BasePopup and defaults to true, so it can only be turned off here,
        // after super has built the dialog.
        setBackBtnDismissDisable();
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater layoutInflater) {
        // Inflated with no parent, so the root's layout size is dropped and the size comes only
        // from the window layout set in BasePopup.
        View view = layoutInflater.inflate(R.layout.dialog_permission2, null);
        serviceState = view.findViewById(R.id.permission_service_state);
        overlayState = view.findViewById(R.id.permission_overlay_state);
        view.findViewById(R.id.permission_service_row).setOnClickListener(v -> {
            // A tap on a row whose permission is already granted does nothing.
            if (!PrisonManager.hasServicePermission(context, PrisonServices.class)) {
                PrisonManager.jumpSystemSetting(context);
            }
        });
        view.findViewById(R.id.permission_overlay_row).setOnClickListener(v -> {
            if (!Settings.canDrawOverlays(context)) {
                // The package: URI opens the overlay page for this app alone, and NEW_TASK lets
                // the context start an activity even when it is not an activity.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void showDialog() {
        // Refreshes first, so the rows never show the layout's default text or a state from before
        // the last trip to settings.
        updateState();
        showDialogAtCenter();
    }

    /**
     * Refreshes both rows, e.g. on return from the system settings, and closes the dialog once
     * both permissions are granted.
     */
    public void checkPermission() {
        if (updateState()) {
            dismissDialog();
        }
    }

    /**
     * Reads both permissions each time, with no caching, so a change made in settings shows at the
     * next call; returns true only when both are granted.
     */
    private boolean updateState() {
        boolean service = PrisonManager.hasServicePermission(context, PrisonServices.class);
        boolean overlay = Settings.canDrawOverlays(context);
        setState(serviceState, service);
        setState(overlayState, overlay);
        return service && overlay;
    }

    private static void setState(TextView state, boolean granted) {
        // Granted rows get "已开启" in #999999; missing ones get "去开启" in #ff7861, matching the click
        // handlers, which act only on rows that are not granted.
        state.setText(granted ? "已开启" : "去开启");
        state.setTextColor(granted ? Color.parseColor("#999999") : Color.parseColor("#ff7861"));
    }

    @Override
    protected void onDismissDialog() {
    }
}

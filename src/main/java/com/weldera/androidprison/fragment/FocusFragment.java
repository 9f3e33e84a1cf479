/*
 * Lets the user pick one of three focus modes with three switch buttons that behave as a radio
 * group, shows the matching duration in the center text, and sends start or stop requests to the
 * hosting activity as Messages. Each button's setup is posted, so the listeners and the initial
 * selection are applied only when those posted blocks run. The countInflate block is posted last,
 * so it applies the default selection after the other two buttons are set up. updateCenterText
 * records the chosen mode in currentMode. The start button sends that mode as arg1, and onResume
 * redraws the text from it.
 */
package com.weldera.androidprison.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.activity.PomorordoSettingActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.prison.FocusManager;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.VerSwitchButton;

public class FocusFragment extends BaseFragment {
    private VerSwitchButton pomorodoTimer;
    private VerSwitchButton countDown;
    private VerSwitchButton countInflate;

    private PrisonManager prisonManager;
    private FocusManager focusManager;
    private TextView time;

    //0:番茄钟      1:倒计时      2:不限时
    private int currentMode = FocusManager.FOCUS_TIME_TYPE;

    /**
     * Epoch milliseconds of the last accepted start tap; zero lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    public View getViewByLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_focus_, container, false);
    }

    @Override
    public void initViewAction(View view) {
        // Pads the root by the status bar height so the content begins below it.
        int height = Utils.getStatusBarHeight(getActivity());
        view.findViewById(R.id.root).setPadding(0, height, 0, 0);

        prisonManager = PrisonManager.getManager(getActivity());
        focusManager = FocusManager.getManager(getActivity());

        pomorodoTimer = (VerSwitchButton) view.findViewById(R.id.pomorodo_time);
        // Setup runs after layout through post, and until it runs the button has no click
        // listener.
        pomorodoTimer.post(() -> {
            pomorodoTimer.initSwitchButton();
            pomorodoTimer.setOnClickListener(v -> {
                // Tapping the mode that is already on does nothing, so the text is not redrawn.
                if (pomorodoTimer.getSwitchState()) {
                    return;
                }
                pomorodoTimer.setSwitchState(true);

                // Turning the other two off keeps exactly one mode on; both fields are assigned
                // before any posted block can run, because initViewAction finishes first.
                if (countDown.getSwitchState()) {
                    countDown.setSwitchState(false);
                }
                if (countInflate.getSwitchState()) {
                    countInflate.setSwitchState(false);
                }

                updateCenterText(FocusManager.FOCUS_TIME_TYPE);
            });

        });

        countDown = (VerSwitchButton) view.findViewById(R.id.pomorodo_count_down);
        countDown.post(() -> {
            countDown.initSwitchButton();
            countDown.setOnClickListener(v -> {
                if (countDown.getSwitchState()) {
                    return;
                }
                countDown.setSwitchState(true);

                if (pomorodoTimer.getSwitchState()) {
                    pomorodoTimer.setSwitchState(false);
                }
                if (countInflate.getSwitchState()) {
                    countInflate.setSwitchState(false);
                }

                updateCenterText(FocusManager.FOCUS_COUNT_DOWN);
            });
        });

        countInflate = (VerSwitchButton) view.findViewById(R.id.pomorodo_inflate);
        countInflate.post(() -> {
            countInflate.initSwitchButton();
            countInflate.setOnClickListener(v -> {
                if (countInflate.getSwitchState()) {
                    return;
                }
                countInflate.setSwitchState(true);

                if (pomorodoTimer.getSwitchState()) {
                    pomorodoTimer.setSwitchState(false);
                }
                if (countDown.getSwitchState()) {
                    countDown.setSwitchState(false);
                }

                updateCenterText(FocusManager.FOCUS_INFLATE);
            });

            //默认选择前面的
            pomorodoTimer.setSwitchState(true);
            countDown.setSwitchState(false);
            countInflate.setSwitchState(false);

            updateCenterText(FocusManager.FOCUS_TIME_TYPE);
        });

        time = (TextView) view.findViewById(R.id.time);

        view.findViewById(R.id.start_focus).setOnClickListener((v) -> {
            // While a countdown runs, this button acts as stop and skips the tap-interval check.
            if (prisonManager.isCountDowning()) {
                Message m = obtainMessage();
                m.what = ServerMsg.SERVICES_COUNT_DOWN_STOP;
                setMessageToActivity(m);
                return;
            }

            long currentClick = System.currentTimeMillis();
            // Taps within 1000 ms of the last accepted one are dropped; with taps at 5000 and
            // 5800, only one start message is sent.
            if (currentClick - lastClickTime < 1000) {
                return;
            }

            Log.i("PrisonServices", "--start_focus--");
            lastClickTime = currentClick;

            Message m = obtainMessage();
            m.what = ServerMsg.SERVICES_START_POMORODO_TIME;
            // The activity reads arg1 as the selected mode.
            m.arg1  = currentMode;

            setMessageToActivity(m);
        });

        view.findViewById(R.id.focus_setting).setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), PomorordoSettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }

    /**
     * Stores the mode and formats the duration FocusManager holds for it. A value outside the
     * three modes still changes currentMode but leaves the text as it was.
     */
    private void updateCenterText(int mode) {
        currentMode = mode;
        if (mode == FocusManager.FOCUS_TIME_TYPE) {
            time.setText(Utils.getTimeStr(focusManager.getFocusTime()));
        } else if (mode == FocusManager.FOCUS_COUNT_DOWN) {
            time.setText(Utils.getTimeStr(focusManager.getCountDownTime()));
        } else if (mode == FocusManager.FOCUS_INFLATE) {
            time.setText("无限模式");
        }
    }

    @Override
    public void onResume() {
        // Redraws from currentMode, so durations changed on the settings screen show up on return.
        super.onResume();

        //更新time
        updateCenterText(currentMode);

        //更新时间
        if (view != null) {
            // The clock label is refreshed on each resume and skipped while view is null.
            TextView timer = view.findViewById(R.id.time_text);
            timer.setText(Utils.getTimeString());
        }
    }
}

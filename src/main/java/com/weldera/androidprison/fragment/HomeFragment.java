/*
 * Runs the home screen. It sends lock requests to the hosting activity as Messages, manages the
 * saved countdown-lock durations, and cycles through app-usage entries. Each lock button first
 * checks service permission and sends a permission message instead when it is missing.
 * updateLockTimeSetLayout rebuilds the duration row from PrisonManager and ends it with an "add"
 * item; item state 1 marks the selected duration and state 2 marks items during a countdown. The
 * public methods setTimeUpdate, stopCountDown and setAppUseTimeHint receive countdown and usage
 * updates. A static handler that reaches the fragment through ref shows one usage entry every ten
 * seconds and wraps around.
 */
package com.weldera.androidprison.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.PhoneLockPreSetting;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.common.UIHandler;
import com.weldera.androidprison.data.AppUseInfoModel;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.CountLockItemView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private ImageView imageIcon;
    private TextView useInfo;

    /**
     * Replaced as a whole by setAppUseTimeHint; showIndex points at the next entry the handler
     * shows.
     */
    private final List<AppUseInfoModel> mAppUseInfoModels = new ArrayList<>();
    private int showIndex = 0;

    private LinearLayout countTimeLockBTN; // 计时锁整体的按钮
    private ImageView countLockButton;  // 计时锁状态按钮
    private TextView countLockText;    // 计时锁文字内容

    private LinearLayout lockTimeSetLayout; // 计时锁时间设置

    private PrisonManager mPrisonManager;

    /**
     * Drives the usage rotation with message what = 1.
     */
    private final UIMyHandler updateHandler = new UIMyHandler(this);

    /**
     * Set true when setmCountDownStart puts the items into state 2, and false again by
     * stopCountDown and by list rebuilds.
     */
    private boolean isSelectLockTimeDisable = false; //用来标记当前选中的锁是否可以操作

    @Override
    public View getViewByLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //更新时间
        if (view != null) {
            TextView timer = view.findViewById(R.id.title);
            timer.setText(Utils.getTimeString());
        }
    }

    @Override
    public void initViewAction(View view) {
        int height = Utils.getStatusBarHeight(getActivity());
        view.findViewById(R.id.root).setPadding(0, height, 0, 0);

        mPrisonManager = PrisonManager.getManager(getActivity());

        /*
         * 锁手机的按钮
         */
        view.findViewById(R.id.lock_now_button).setOnClickListener((view1) -> {
            // Without service permission, the activity is asked to show the permission check
            // instead of locking.
            if (!PrisonManager.hasServicePermission(getActivity())) {
                Message m = obtainMessage();
                m.what = ServerMsg.SERVICES_SHOW_CHECK_PERMISSION;
                setMessageToActivity(m);
                return;
            }

            Message m = obtainMessage();
            m.what = ServerMsg.SERVICES_LOCK_PHONE;
            setMessageToActivity(m);
        });

        imageIcon = (ImageView) view.findViewById(R.id.app_icon);
        useInfo = (TextView) view.findViewById(R.id.app_use_info);

        // Runs after imageIcon and useInfo are bound, because it writes to both.
        checkAppUsePermission();

        /*
         * 手机锁定设置提醒
         */
        view.findViewById(R.id.lock_phone_pre_setting).setOnClickListener((View v) -> {
            Intent mIntent = new Intent(getActivity(), PhoneLockPreSetting.class);
            startActivity(mIntent);
        });

        /*
         * 计时锁设置界面
         */
        countTimeLockBTN = (LinearLayout) view.findViewById(R.id.count_time_lock);
        countLockButton = (ImageView) view.findViewById(R.id.count_lock_button);
        countLockText = (TextView) view.findViewById(R.id.count_lock_time_text);

        countTimeLockBTN.setOnClickListener((view1) -> {
            if (!PrisonManager.hasServicePermission(getActivity())) {
                Message m = obtainMessage();
                m.what = ServerMsg.SERVICES_SHOW_CHECK_PERMISSION;
                setMessageToActivity(m);
                return;
            }

            // A running countdown can always be stopped. Starting needs a selected duration,
            // otherwise a toast explains why.
            if (mPrisonManager.isCountDowning()) {
                switchCountDownState();
            } else if (!TextUtils.isEmpty(mPrisonManager.getCurrentSelectLockTime())) {
                switchCountDownState();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.not_select_count_lock_delay_time), Toast.LENGTH_SHORT).show();
            }
        });

        lockTimeSetLayout = (LinearLayout) view.findViewById(R.id.lock_time_set);
        updateLockTimeSetLayout();

        /*
         * 试锁一分钟
         */
        boolean firstLockPhone = (boolean) Utils.get(getActivity(), PrisonManager.LOCK_ONE_MIN, false);
        // Once the LOCK_ONE_MIN preference is true the trial button is hidden; INVISIBLE keeps its
        // space in the layout.
        if (firstLockPhone) {
            view.findViewById(R.id.try_lock_one_min).setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.try_lock_one_min).setOnClickListener((view1) -> {
            if (!PrisonManager.hasServicePermission(getActivity())) {
                Message m = obtainMessage();
                m.what = ServerMsg.SERVICES_SHOW_CHECK_PERMISSION;
                setMessageToActivity(m);
                return;
            }

            // A trial lock is refused while a countdown is running.
            if (mPrisonManager.isCountDowning()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.lock_count_time), Toast.LENGTH_SHORT).show();
                return;
            }

            Message m = obtainMessage();
            m.what = ServerMsg.SERVICES_TRY_LOCK_ONE_MIN;
            setMessageToActivity(m);
        });

    }

    /**
     * Rebuilds the duration row from scratch, so it is safe to call again after an add or delete;
     * it does nothing before initViewAction has bound the row.
     */
    public void updateLockTimeSetLayout() {
        if (lockTimeSetLayout == null) {
            return;
        }
        lockTimeSetLayout.removeAllViews();

        List<String> data = mPrisonManager.getLockTimeList(getActivity());

        //添加按钮用的
        data.add("add");

        //设置已经保存的item
        String currentSelect = mPrisonManager.getCurrentSelectLockTime();
        // Empty entries are skipped, and the "add" item comes last, so it ends up as the last
        // child; the selection loop below relies on that position.
        for (String s : data) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            CountLockItemView itemView = new CountLockItemView(getActivity());
            lockTimeSetLayout.addView(itemView);

            isSelectLockTimeDisable = false;
            // The stored selection gets state 1; every other item has both its previous and
            // current states reset to 0.
            if (s.equals(currentSelect)) {
                itemView.setCurrentState(1);
            } else {
                itemView.setPrevState(0);
                itemView.setCurrentState(0);
            }

            itemView.setContentAndListener(s, v -> {
                // Durations cannot be chosen, added or deleted while a countdown is running.
                if (mPrisonManager.isCountDowning()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.lock_count_time), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (v instanceof CountLockItemView) {
                    CountLockItemView itemView1 = (CountLockItemView) v;

                    if (itemView1.getContent() == null) {
                        return;
                    }

                    // The add item only asks the activity to collect a new duration; the row is
                    // not changed here.
                    if (itemView1.isAddCountDownItem()) {
                        Message m = obtainMessage();
                        m.what = ServerMsg.SERVICES_COUNT_DOWN_ADD_NEW_TIME;
                        setMessageToActivity(m);

                        return;
                    }

                    // Deleting removes the stored duration and rebuilds the row, which replaces
                    // every item and listener.
                    if (itemView1.isDeleteState()) {
                        mPrisonManager.deleteLockTimeList(getActivity(), itemView1.getContent());
                        Toast.makeText(getActivity(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                        //刷新
                        updateLockTimeSetLayout();

                        return;
                    }

                    //更新item UI为选中状态
                    isSelectLockTimeDisable = false;
                    int total = lockTimeSetLayout.getChildCount();
                    // Stops at total - 1 to skip the trailing add item; with three durations plus
                    // add, total is 4 and children 0 to 2 are reset.
                    for (int i = 0; i < total - 1; i++) {
                        CountLockItemView tmp = (CountLockItemView) lockTimeSetLayout.getChildAt(i);
                        tmp.setCurrentState(0);
                        tmp.setPrevState(0);
                    }

                    itemView1.setCurrentState(1);

                    //更新当前计时项
                    mPrisonManager.setCurrentSelectLockTime(getActivity(), itemView1.getContent());
                }
            });
        }
    }

    /**
     * 切换计时锁状态
     */
    public void switchCountDownState() {
        // The stop path resets the hint text here; the icon and items are restored in
        // stopCountDown.
        if (mPrisonManager.isCountDowning()) {
            setmCountDownDoing();

            Message m = obtainMessage();
            m.what = ServerMsg.SERVICES_COUNT_DOWN_STOP;
            setMessageToActivity(m);
        } else {
            //开始计时

            Message m = obtainMessage();
            m.what = ServerMsg.SERVICES_COUNT_DOWN_START;
            setMessageToActivity(m);
        }
    }

    /**
     * 重置计时锁提示文字
     */
    public void setmCountDownDoing() {
        // Does nothing until initViewAction has bound the count-lock views.
        if (countLockButton == null) {
            return;
        }

        countLockText.setText(getResources().getString(R.string.count_lock_hint));
        countLockText.setTextColor(getResources().getColor(R.color.text_color_4));
    }

    /**
     * 计时锁开始计时
     * 按钮切换为停止图标，时间项设为计时中状态
     */
    public void setmCountDownStart() {
        if (countLockButton != null && lockTimeSetLayout != null) {
            countLockButton.setImageResource(R.mipmap.stop_lock_4);

            // Unlike the selection loop, this checks each child with isAddCountDownItem instead of
            // relying on its position.
            int total = lockTimeSetLayout.getChildCount();
            for (int i = 0; i < total; i++) {
                CountLockItemView tmp = (CountLockItemView) lockTimeSetLayout.getChildAt(i);
                if (!tmp.isAddCountDownItem()) {  //排除新增按钮
                    isSelectLockTimeDisable = true;
                    tmp.setCurrentState(2);
                }
            }
        }
    }

    /**
     * 设置倒计时的时间
     */
    public void setTimeUpdate(String time) {
        if (countLockText == null || mPrisonManager == null) {
            return;
        }

        // Items switch to state 2 only on the first tick after a start; later ticks change only
        // the text.
        if (!isSelectLockTimeDisable) {
            setmCountDownStart();
        }

        // The remaining time is drawn in the countdown colour until stopCountDown restores the
        // hint.
        countLockText.setTextColor(Color.parseColor("#ff7861"));
        countLockText.setText(time);
    }

    /**
     * 停止计时
     * 按钮和时间项恢复初始状态
     */
    public void stopCountDown() {
        // Restores the start icon and hint, then clears the countdown flag so the next tick would
        // mark the items again.
        if (countTimeLockBTN != null && lockTimeSetLayout != null) {
            countLockButton.setImageResource(R.mipmap.start_lock_4);
            countLockText.setText(getResources().getString(R.string.count_lock_hint));
            countLockText.setTextColor(getResources().getColor(R.color.text_color_4));

            isSelectLockTimeDisable = false;

            int total = lockTimeSetLayout.getChildCount();
            for (int i = 0; i < total; i++) {
                CountLockItemView tmp = (CountLockItemView) lockTimeSetLayout.getChildAt(i);
                if (!tmp.isAddCountDownItem()) {  //排除新增按钮
                    // The item matching the stored selection returns to state 1 and the others are
                    // cleared.
                    if (mPrisonManager.getCurrentSelectLockTime().equals(tmp.getContent())) {
                        tmp.setCurrentState(1);
                    } else {
                        tmp.setPrevState(0);
                        tmp.setCurrentState(0);
                    }
                }
            }
        }
    }

    public void checkAppUsePermission() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as granted,
        // so any other mode shows the permission hint.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        boolean hasPermission = mode == AppOpsManager.MODE_ALLOWED;
        if (hasPermission) {
            useInfo.setText("");
            imageIcon.setVisibility(View.VISIBLE);
        } else {
            imageIcon.setVisibility(View.GONE);
            useInfo.setText(getResources().getString(R.string.home_app_use_permission));
        }
    }

    @Override
    public void setAppUseTimeHint(List<AppUseInfoModel> models) {
        super.setAppUseTimeHint(models);
        if (updateHandler == null) {
            return;
        }

        if (mAppUseInfoModels == null) {
            return;
        }

        // Drops pending rotation messages so only one cycle runs after new data arrives.
        updateHandler.removeCallbacksAndMessages(null);

        mAppUseInfoModels.clear();
        mAppUseInfoModels.addAll(models);

        // Restarts from the first entry and shows it at once.
        showIndex = 0;
        updateHandler.sendEmptyMessage(1);
    }

    private static class UIMyHandler extends UIHandler<HomeFragment> {

        UIMyHandler(HomeFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment is gone, no message is re-sent and the rotation ends.
            HomeFragment owner = ref.get();
            if (owner == null) {
                return;
            }

            if (msg.what == 1) {
                // An empty list stops the rotation until setAppUseTimeHint supplies entries.
                if (owner.mAppUseInfoModels.isEmpty()) {
                    return;
                }
                AppUseInfoModel model = owner.mAppUseInfoModels.get(owner.showIndex);
                if (owner.imageIcon == null) {
                    return;
                }
                if (model == null) {
                    return;
                }

                owner.imageIcon.setImageDrawable(model.getAppIcon());
                String sb = "今天在" +
                        model.getAppName() +
                        "停留了" +
                        model.getTime() +
                        ",上次打开时间:" +
                        model.getLastOpenTime();

                owner.useInfo.setText(sb);
                // Advances and wraps; with three entries, the index goes 0, 1, 2, 0.
                owner.showIndex++;
                if (owner.showIndex >= owner.mAppUseInfoModels.size()) {
                    owner.showIndex = 0;
                }

                // Shows the next entry ten seconds later, keeping the cycle going.
                sendEmptyMessageDelayed(1, 10000);
            }
        }
    }
}

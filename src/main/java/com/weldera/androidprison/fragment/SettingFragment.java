/*
 * Builds the settings screen: a three-column grid of seven titled entries whose tap position picks
 * an action, plus a promo banner, two user-info buttons and a panel of lock statistics.
 * initViewAction wires up all views and listeners, then calls updateLockInfo. That method reads
 * every stored lock record, totals their use times, finds the largest, and shows the days since
 * install. getLockTimeData turns a millisecond count into a single-unit label, and updateData
 * reruns the statistics so the host can refresh them without rebuilding the grid.
 */
package com.weldera.androidprison.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.YSXYActivity;
import com.weldera.androidprison.activity.UserInfoSJActivity;
import com.weldera.androidprison.adapter.SettingsAdapter;
import com.weldera.androidprison.common.CommonProblemActivity;
import com.weldera.androidprison.common.ServerMsg;
import com.weldera.androidprison.data.PrisonPhoneModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends BaseFragment {

    private RecyclerView settingsList;

    @Override
    public View getViewByLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment machinery, not the inflater, adds the view to
        // container.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void initViewAction(View view) {
        // Top padding equal to the height from Utils.getStatusBarHeight keeps the content clear of the
        // status bar.
        int stateBarHeight = Utils.getStatusBarHeight(getActivity());

        view.findViewById(R.id.root).setPadding(0, stateBarHeight, 0, 0);

        settingsList = view.findViewById(R.id.settings_list);

        // Order matters: the click listener below maps tap position to action by index into this
        // list, so 0 is the permission entry and 6 the version entry; inserting or reordering
        // titles must be mirrored in the branches.
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.permission));
        titles.add(getResources().getString(R.string.rate_us));
        titles.add(getResources().getString(R.string.common_problem));
        titles.add(getResources().getString(R.string.user_xy));
        titles.add(getResources().getString(R.string.user_ys));
        titles.add(getResources().getString(R.string.contact_us));
        titles.add(getResources().getString(R.string.current_ver));

        SettingsAdapter settingsAdapter = new SettingsAdapter(getActivity(), titles);
        // Three columns with vertical scrolling lay the seven entries out as rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        settingsList.setLayoutManager(layoutManager);
        settingsList.setAdapter(settingsAdapter);

        settingsAdapter.setClickListener((data, position) -> {
            // Position 0 opens no screen itself; it posts a message tagged
            // SERVICES_SHOW_CHECK_PERMISSION to the host activity.
            if (position == 0) {
                Message message = obtainMessage();
                message.what = ServerMsg.SERVICES_SHOW_CHECK_PERMISSION;
                setMessageToActivity(message);
            } else if (position == 1) {
                if (Build.BRAND.toLowerCase().equals("huawei")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        intent.setData(mUri);
                        intent.setClassName("com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (position == 2) {
                Intent intent = new Intent(getContext(), CommonProblemActivity.class);
                getContext().startActivity(intent);
            } else if (position == 3) {
                // Positions 3 and 4 open the same activity and differ only in the type extra, 1
                // versus 2.
                Intent intent = new Intent(getContext(), YSXYActivity.class);
                intent.putExtra("type", 1);
                getContext().startActivity(intent);
            } else if (position == 4) {
                Intent intent = new Intent(getContext(), YSXYActivity.class);
                intent.putExtra("type", 2);
                getContext().startActivity(intent);
            } else if (position == 5) {
                // Position 5 copies a fixed plain-text string to the clipboard and confirms with a
                // toast; position 6 has no branch, so tapping the version entry does nothing.
                try {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", "demo-contact");
//将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(getContext(), getResources().getString(R.string.already_copy), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Statistics are filled only after the views above are set up; updateData can refresh them
        // later.
        updateLockInfo();
        view.findViewById(R.id.banner_add_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://promo.example/banner");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity guards the start: with no handler, startActivity would throw, so
                // a short toast is shown instead.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "手机没有安装浏览器", Toast.LENGTH_SHORT).show();
                }

            }
        });

        view.findViewById(R.id.close_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the outer view passed to initViewAction, since this listener's own
                // parameter is v; the banner stays hidden for the life of that view.
                view.findViewById(R.id.banner_add_new).setVisibility(View.GONE);

            }
        });
        view.findViewById(R.id.userinfo_sj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both user-info buttons open the same activity and are told apart by type 1 or 2.
                Intent intent = new Intent(getActivity(), UserInfoSJActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.userinfo_gx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserInfoSJActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);

            }
        });


    }

    /**
     * Public hook for the host to refresh the statistics panel; it does nothing else.
     */
    public void updateData() {
        updateLockInfo();
    }

    public void updateLockInfo() {
        TextView lockDay = view.findViewById(R.id.lock_day);
        TextView lockTime = view.findViewById(R.id.lock_time);
        TextView lockTimeMax = view.findViewById(R.id.lock_time_max);
        TextView lock_time_max_hint_date = view.findViewById(R.id.lock_time_max_hint_date);
        // Every stored PrisonPhoneModel record is loaded; an empty list leaves all totals at zero.
        List<PrisonPhoneModel> lockTimeList = AndroidPrisonApplication.getInstance().getDbService().findAll();
        try {
            long firstInstallTime = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).firstInstallTime;
            long tempDay = System.currentTimeMillis() - firstInstallTime;
            // Days since first install are truncated to whole days: 302,400,000 ms (3.5 days)
            // divided by 86,400,000 gives 3, and anything up to one day shows 0.
            if (tempDay > (24 * 3600 * 1000)) {
                lockDay.setText(tempDay / (24 * 3600 * 1000) + "天");
            } else {
                lockDay.setText("0" + "天");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        long lockTimeCount = 0;
        long tempLockTime = 0;
        long lockTimeMaxCount = 0;
        long endTime = 0l;
        // One pass sums all use times and keeps the largest; the strict comparison means the first
        // of equal maxima wins, and endTime comes from that same record. tempLockTime and
        // lockTimeMaxCount always hold the same value.
        for (PrisonPhoneModel data : lockTimeList) {
            lockTimeCount = lockTimeCount + data.getUseTime();
            if (data.getUseTime() > tempLockTime) {
                tempLockTime = data.getUseTime();
                lockTimeMaxCount = data.getUseTime();
                endTime = data.getEndTime();
            }
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
//保留两位小数
        numberFormat.setMaximumFractionDigits(2);
        lockTime.setText(getLockTimeData(lockTimeCount));
        lockTimeMax.setText(getLockTimeData(lockTimeMaxCount));
        // endTime is still 0 when no record had a positive use time, as with an empty list, and
        // then the fallback text is shown instead of a date.
        if (endTime > 0) {
            lock_time_max_hint_date.setText(Utils.getDateToStringYMD(endTime));
        } else {
            lock_time_max_hint_date.setText("还没有锁机记录");
        }
    }

    /**
     * Shows only the largest non-zero unit. 5,430,000 ms is 5430 s, hour 1, giving "1时"; 150,000
     * ms is 150 s, hour 0, minute 2, giving " 2分" padded to width two by %2d; 45,000 ms gives
     * "45秒". Minutes are reduced modulo 60 but are reached only when the hour is 0.
     */
    private String getLockTimeData(long time) {
        StringBuilder sFormatBuilder = new StringBuilder();
        Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
        long seconds = time / 1000;//秒
        long minute = (seconds / 60) % 60;//分
        long hour = seconds / 3600;//小时
        sFormatBuilder.setLength(0);
        if (hour > 0) {
            return sFormatter.format("%d时", hour).toString();
        } else if (minute > 0) {
            return sFormatter.format("%2d分", minute).toString();
        } else {
            return sFormatter.format("%2d秒", seconds).toString();
        }
    }

}

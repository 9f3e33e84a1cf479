/*
 * Shows focus statistics for a range ending today: count, total time, daily average, a pie chart
 * of time per focusUseType, a legend list and the raw record list. initData passes the day offset
 * to getFocusTime, which queries the database and fills the text views at once, then builds the
 * pie 200 ms later on the main-thread handler, covering the area with blockView until 200 ms after
 * the chart is added. The legend and the pie share one CakeValue list, so each slice and its
 * legend row get the same color.
 */
package com.weldera.androidprison.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.adapter.FocusDetailAdapter;
import com.weldera.androidprison.adapter.PieDataAdapter;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.AnimUtils;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.view.xppiechart.Bean.CakeValue;
import com.weldera.androidprison.view.xppiechart.view.CakeSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FocusDataFragment extends BaseFragment {
    private TextView focusTimes;
    private TextView focusTime;
    private TextView focusAverTime;
    private TextView dataDate;

    private FrameLayout pieChartViewLayout;
    private RecyclerView pieDataList;
    private RecyclerView focusDataList;
    private View blockView;
    /**
     * Main-looper handler used only for the delayed pie build and unblock, so clearing it cancels
     * any build still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View noDataHint;

    @Override
    public View getViewByLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_focus_data, container, false);
    }

    @Override
    public void initViewAction(View view) {
        focusTimes = view.findViewById(R.id.focus_times);
        focusTime = view.findViewById(R.id.focus_time);
        focusAverTime = view.findViewById(R.id.focus_aver_time);
        dataDate = view.findViewById(R.id.data_date);

        pieChartViewLayout = view.findViewById(R.id.pie_chart_layout);
        pieDataList = view.findViewById(R.id.pie_data_list);
        focusDataList = view.findViewById(R.id.focus_data_list);
        blockView = view.findViewById(R.id.block);
        noDataHint = view.findViewById(R.id.no_data);
        noDataHint.setVisibility(View.GONE);
        blockView.setVisibility(View.INVISIBLE);
    }

    /**
     * Callers put the value plus a trailing newline in part1 and the label in part2, giving a
     * value at 1.5 times the text size above a caption at 0.8 times.
     */
    private void setTitleText(TextView textView, String part1, String part2) {
        SpannableString ss = new SpannableString(part1 + part2);
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, part1.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.8f), part1.length(), (part1 + part2).length(), 0);
        textView.setText(ss);
    }

    /**
     * With day 6 the range runs from midnight six days ago through 23:59:59 today, both parsed
     * with the yyyy-MM-dd HH:mm:ss pattern.
     */
    private void getFocusTime(int day) {
        String timeStart = Utils.getCurrentDateStr(-day) + " " + "00:00:00";
        String timeEnd = Utils.getCurrentDateStr(0) + " " + "23:59:59";
        long timeStartLong = Utils.getStringToDate(timeStart, "yyyy-MM-dd HH:mm:ss");
        long timeEndLong = Utils.getStringToDate(timeEnd, "yyyy-MM-dd HH:mm:ss");
        EyeLog.logi("getFocusTime start time:" + timeStart + "," + timeStartLong + ",timeEnd:" + timeEnd + "," + timeEndLong);

        List<PomodoroTimeModel> allData = AndroidPrisonApplication.getInstance().getDbService().findFocusDatasWithStartAndEndTime(timeStartLong, timeEndLong);
        // An empty result shows noDataHint but the rest still runs, so the count reads 0 and both
        // lists are replaced with empty ones.
        if (allData.size() == 0) {
            noDataHint.setVisibility(View.VISIBLE);
        } else {
            noDataHint.setVisibility(View.GONE);
        }
        setTitleText(focusTimes, allData.size() + "次\n", "专注次数");
        Map<String, Long> dataMap = new HashMap<>();
        long allTime = 0;
        for (int i = 0; i < allData.size(); i++) {
            PomodoroTimeModel pomodoroTimeModel = allData.get(i);
            // Each record's span is divided by 1000 with truncation and added both to the total
            // and to its type's entry.
            long focusTime = (pomodoroTimeModel.endTime - pomodoroTimeModel.startTime) / 1000;
            allTime += focusTime;
            // Merges records of the same focusUseType: two records of 600 and 900 under one type
            // leave 1500 for it.
            if (dataMap.containsKey(pomodoroTimeModel.focusUseType)) {
                long oldTime = dataMap.get(pomodoroTimeModel.focusUseType);
                long newTime = oldTime + focusTime;
                dataMap.remove(pomodoroTimeModel.focusUseType);
                dataMap.put(pomodoroTimeModel.focusUseType, newTime);
            } else {
                dataMap.put(pomodoroTimeModel.focusUseType, focusTime);
            }
        }

        setTitleText(focusTime, Utils.getTimeStr(allTime) + "\n", "总时长");
        // the range covers day + 1 calendar days, today included
        setTitleText(focusAverTime, Utils.getTimeStr(allTime / (day + 1)) + "\n", "日均时长");

        dataDate.setText(Utils.getCurrentDateChinese(-day) + "至" + Utils.getCurrentDateChinese(0));

        // Cancels a pie build queued by an earlier call, so rapid range changes leave only the
        // latest chart, and blockView covers the area until it is ready.
        handler.removeCallbacksAndMessages(null);
        blockView.setVisibility(View.VISIBLE);
        final List<CakeValue> lists = new ArrayList<>();
        // HashMap iteration order, so slice order does not follow record order.
        Iterator<Map.Entry<String, Long>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> item = iterator.next();
            // Each slice is its rounded percentage share, so 1800 of 5400 gives 33 and three equal
            // types give 33 each, not adding up to 100; a zero total makes the float division NaN,
            // which Math.round turns into 0.
            long value = Math.round(item.getValue() * 100f / allTime);
            // A new random color per slice on every call.
            String color = Utils.getRandColorCode();
            EyeLog.logi("pieChart data:" + value + ",color:" + color + ",itemValue:" + item.getValue() + ",allTime:" + allTime);
            lists.add(new CakeValue(item.getKey(), value, color, Utils.getTimeStr(item.getValue())));
        }

        // The pie view is recreated rather than updated: the old one is removed, and a fresh
        // CakeSurfaceView fills the layout and receives the list.
        handler.postDelayed(() -> {
            pieChartViewLayout.removeAllViews();
            final CakeSurfaceView pieSurfaceView = new CakeSurfaceView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pieChartViewLayout.addView(pieSurfaceView, layoutParams);
            pieSurfaceView.setData(lists);
            handler.postDelayed(() -> blockView.setVisibility(View.INVISIBLE), 200);
        }, 200);

        // New adapters replace the previous ones on every call, and each list runs its update
        // animation after the swap.
        LinearLayoutManager pieDataManager = new LinearLayoutManager(getActivity());
        final PieDataAdapter pieDataLayoutAdapter = new PieDataAdapter(getActivity(), lists);
        pieDataList.setLayoutManager(pieDataManager);
        pieDataList.setAdapter(pieDataLayoutAdapter);
        AnimUtils.runListUpdateAnimation(pieDataList);

        LinearLayoutManager focusDataManager = new LinearLayoutManager(getActivity());
        final FocusDetailAdapter focusDetailAdapter = new FocusDetailAdapter(getActivity(), allData);
        focusDataList.setLayoutManager(focusDataManager);
        focusDataList.setAdapter(focusDetailAdapter);
        AnimUtils.runListUpdateAnimation(focusDataList);
    }

    /**
     * Entry point DataFragment calls; needs initViewAction to have run, since getFocusTime writes
     * to the views it looks up.
     */
    public void initData(int day) {
        getFocusTime(day);
    }
}

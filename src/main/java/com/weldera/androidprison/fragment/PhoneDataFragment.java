/*
 * Shows phone-usage statistics: a per-app usage list for either today or the last seven days, plus
 * two bar charts, one of locked time per day and one of phone use per day. The app list is loaded
 * by AppUseInfoQueryTask, whose result reaches callBack and then setAppUseTimeHint, which refills
 * mAppUseInfoModels and hands it to the adapter. Each chart is filled by its own query task, whose
 * dataReady callback builds BarEntry objects, styles the axes through initY and initX, then sets
 * new BarData and animates. The field type is shared between the tab click handlers and callBack.
 * initBarChart and initPhoneUseBarChart each do their work only on the first call; later loads go
 * through updateBarEntries and updatePhoneUseBarEntries.
 */
package com.weldera.androidprison.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.phone.androidprison.R;
import com.weldera.androidprison.LockDetailActivity;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.common.AnimUtils;
import com.weldera.androidprison.common.AppListAdapter;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.data.AppUseInfoModel;
import com.weldera.androidprison.task.AppUseInfoQueryTask;
import com.weldera.androidprison.task.BarChartDataQueryTask;
import com.weldera.androidprison.task.DayUsePhoneDataQueryTask;

import java.util.ArrayList;
import java.util.List;

public class PhoneDataFragment extends BaseFragment {

    private RecyclerView appRecordList;
    private BarChart mBarChart;
    private TextView noDataHint;
    private TextView todayUse;
    private TextView weeksUse;
    private TextView appUseTitle;
    private TextView lockDataSummary;

    /**
     * setAppUseTimeHint refills this list in place with clear and addAll and passes it to the
     * adapter on every result.
     */
    private List<AppUseInfoModel> mAppUseInfoModels = new ArrayList<>();

    /**
     * Entries and data of the lock-time chart; updateBarEntries creates a fresh entry list per
     * call, and its callback builds a new BarDataSet and BarData from it.
     */
    private List<BarEntry> mBarEntries;
    private BarDataSet mBarDataSet;
    private BarData mBarData;

    /**
     * Same trio for the phone-use chart, rebuilt on each call of updatePhoneUseBarEntries.
     */
    private List<BarEntry> mPhoneBarEntries;
    private BarDataSet mPhoneBarDataSet;
    private BarData mPhoneBarData;
    private BarChart phoneUseInfoBarChart;


    /**
     * Period of the app list: 1 for today, 7 for the last seven days. A tab click sets it before
     * starting its query, and callBack reads it when the result arrives and passes it on to the
     * adapter.
     */
    private int type = 1;
    /**
     * One-shot guards for initBarChart and initPhoneUseBarChart; each is cleared on the first
     * call, so the listener is set and the first 7-day query starts only once.
     */
    private boolean isFirstInitBarChart = true;
    private boolean isFirstInitPhoneUseBarChart = true;

    @Override
    public View getViewByLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_phone_data, container, false);
    }

    @Override
    public void initViewAction(View mAnchorView) {
        appRecordList = mAnchorView.findViewById(R.id.app_record_list);
        mBarChart = mAnchorView.findViewById(R.id.lock_record_list);
        phoneUseInfoBarChart = mAnchorView.findViewById(R.id.phone_use_info_list);
        noDataHint = mAnchorView.findViewById(R.id.no_data_hint);
        appUseTitle = mAnchorView.findViewById(R.id.app_use_title);
        todayUse = mAnchorView.findViewById(R.id.app_use_today);
        weeksUse = mAnchorView.findViewById(R.id.app_use_weeks);
        // Each tap starts a new query and cancels one that is still running, so a late result
        // of the other period is not shown.
        todayUse.setOnClickListener(v -> {
            // type changes before the new task starts, so callBack labels the result with this
            // period.
            type = 1;
            // appUseInfoQueryTask is first created at the end of initViewAction, before any click
            // can run, so it is not null here.
            appUseInfoQueryTask.cancel(true);
            appUseInfoQueryTask = new AppUseInfoQueryTask((BaseActivity) getActivity(), callBack);
            appUseInfoQueryTask.execute(Utils.getAppUseInfos(getActivity()));

            // The chosen tab is drawn black and the other one in the unpress colour; the weeks
            // handler does the reverse.
            todayUse.setTextColor(getResources().getColor(R.color.black));
            weeksUse.setTextColor(getResources().getColor(R.color.unpress));
            appUseTitle.setText(R.string.today_app_use_info);
        });

        weeksUse.setOnClickListener(v -> {
            type = 7;
            appUseInfoQueryTask.cancel(true);
            appUseInfoQueryTask = new AppUseInfoQueryTask((BaseActivity) getActivity(), callBack);
            appUseInfoQueryTask.execute(Utils.getAppUseInfosWeeks(getActivity()));
            todayUse.setTextColor(getResources().getColor(R.color.unpress));
            weeksUse.setTextColor(getResources().getColor(R.color.black));
            // The title is built from the dates seven days back and today, as returned by
            // Utils.getCurrentDate.
            appUseTitle.setText(Utils.getCurrentDate(-7) + "-" + Utils.getCurrentDate(0) + "应用使用情况");
        });


        // Initial load of today's list, equal to tapping todayUse; this assignment has to come
        // before any click handler can call cancel on the field.
        appUseInfoQueryTask = new AppUseInfoQueryTask((BaseActivity) getActivity(), callBack);
        appUseInfoQueryTask.execute(Utils.getAppUseInfos(getActivity()));
        // Resets type to 1 so it matches the today highlight set just below, whatever value an
        // earlier tap on this fragment left.
        type = 1;
        todayUse.setTextColor(getResources().getColor(R.color.black));
        weeksUse.setTextColor(getResources().getColor(R.color.unpress));


        lockDataSummary = mAnchorView.findViewById(R.id.lock_data_summary);
        // Opens LockDetailActivity with no extras.
        mAnchorView.findViewById(R.id.lookup_data).setOnClickListener(v -> startActivity(new Intent(getActivity(), LockDetailActivity.class)));
    }

    /**
     * Shows mBarChart and hides noDataHint when len is positive; zero, as from an empty query
     * result, shows the hint instead.
     */
    private void checkIsListIsEmpty(int len) {
        if (len > 0) {
            mBarChart.setVisibility(View.VISIBLE);
            noDataHint.setVisibility(View.GONE);
        } else {
            mBarChart.setVisibility(View.GONE);
            noDataHint.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Created on the first result and reused afterwards through updateList.
     */
    private AppListAdapter adapter;
    private AppUseInfoQueryTask appUseInfoQueryTask;
    /**
     * An empty result empties the list, so no other period's apps stay under this one's title.
     */
    private AppUseInfoQueryTask.DataCallBack callBack = list -> setAppUseTimeHint(list, type);

    @Override
    public synchronized void setAppUseTimeHint(List<AppUseInfoModel> list) {
        super.setAppUseTimeHint(list);
        setAppUseTimeHint(list, 1);
    }

    /**
     * Both overloads lock the same fragment instance, so two results cannot interleave their clear
     * and addAll on mAppUseInfoModels.
     */
    public synchronized void setAppUseTimeHint(List<AppUseInfoModel> list, int type) {
        super.setAppUseTimeHint(list);
        if (mAppUseInfoModels == null) {
            return;
        }
        // An empty list leaves mAppUseInfoModels empty, so the recycler view shows no rows.
        mAppUseInfoModels.clear();
        mAppUseInfoModels.addAll(list);
        if (adapter == null) {
            adapter = new AppListAdapter(getActivity(), mAppUseInfoModels, type);
        } else {
            adapter.updateList(mAppUseInfoModels, type);
        }
        // A new LinearLayoutManager and the adapter are set on every result, not only the first.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        appRecordList.setLayoutManager(linearLayoutManager);
        appRecordList.setAdapter(adapter);
        AnimUtils.runListUpdateAnimation(appRecordList);
    }

    /**
     * Does its work once per fragment instance: sets a chart listener whose callbacks do nothing
     * and loads the last 7 days.
     */
    public void initPhoneUseBarChart() {
        if (!isFirstInitPhoneUseBarChart) {
            return;
        }
        isFirstInitPhoneUseBarChart = false;
        phoneUseInfoBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        updatePhoneUseBarEntries(7);
    }

    /**
     * Fills the phone-use chart for the given number of days. The callback uses the position in
     * the result as x and the model's time as y; for example times 10, 0 and 5 give bars at x 0, 1
     * and 2 with heights 10, 0 and 5. initX then looks up each x label by that position in
     * dateColumn.
     */
    public void updatePhoneUseBarEntries(int days) {
        mPhoneBarEntries = new ArrayList<>();
        new DayUsePhoneDataQueryTask(this, new DayUsePhoneDataQueryTask.DataCallBack() {
            @Override
            public void dataReady(List<DayUsePhoneDataQueryTask.BarEntryModel> list, String[] dateColumn, int mCurrentDays) {
                for (int i = 0; i < list.size(); i++) {
                    mPhoneBarEntries.add(new BarEntry(i, list.get(i).time));
                }
                checkIsListIsEmpty(list.size());

                initY(phoneUseInfoBarChart, mPhoneBarData, mCurrentDays);
                initX(phoneUseInfoBarChart, dateColumn);

                mPhoneBarDataSet = new BarDataSet(mPhoneBarEntries, "PhoneUse");
                mPhoneBarDataSet.setColor(getResources().getColor(R.color.switch_ball_f));
                mPhoneBarData = new BarData(mPhoneBarDataSet);
                // Bar width is a fraction of one x step: 0.4 leaves wide gaps in the 7-day view,
                // 0.7 sets bars closer for any other length.
                if (mCurrentDays == 7) {
                    mPhoneBarData.setBarWidth(0.4f);
                } else {
                    mPhoneBarData.setBarWidth(0.7f);
                }

                phoneUseInfoBarChart.setData(mPhoneBarData);
                // invalidate redraws with the new data; animateXY then runs the x animation for 50
                // ms and the y animation for 800 ms, so the bars appear to grow.
                phoneUseInfoBarChart.invalidate();
                phoneUseInfoBarChart.animateXY(50, 800);
            }
        }, days).execute();
    }


    /**
     * Same one-shot pattern as initPhoneUseBarChart, applied to the lock-time chart, with an empty
     * selection listener and an initial 7-day load.
     */
    public void initBarChart() {
        if (!isFirstInitBarChart) {
            return;
        }
        isFirstInitBarChart = false;
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
        updateBarEntries(7);
    }

    /**
     * Loads num days of lock time. Unlike the phone-use chart, each entry keeps the x value the
     * query model carries, and the totals feed lockDataSummary.
     */
    public void updateBarEntries(int num) {
        mBarEntries = new ArrayList<>();
        new BarChartDataQueryTask(this, new BarChartDataQueryTask.DataCallBack() {
            @Override
            public void dataReady(List<BarChartDataQueryTask.BarEntryModel> list, String[] dateColumn, int mCurrentDays) {
                //填数据
                // Only days with y > 0 are counted and summed. For example, y = 0, 30, 60 gives
                // lockDays 2 and totalTime 90.
                int lockDays = 0;
                float totalTime = 0;
                for (BarChartDataQueryTask.BarEntryModel barEntryModel : list) {
                    mBarEntries.add(new BarEntry(barEntryModel.x, barEntryModel.y));
                    if (barEntryModel.y > 0) {
                        lockDays++;
                        totalTime += barEntryModel.y;
                    }
                }

                checkIsListIsEmpty(list.size());

                // initY gets the requested num, so the x-axis label count follows the request
                // rather than mCurrentDays.
                initY(mBarChart, mBarData, num);
                initX(mBarChart, dateColumn);

                mBarDataSet = new BarDataSet(mBarEntries, "Lock");
                mBarDataSet.setColor(getResources().getColor(R.color.switch_ball_f));
                mBarData = new BarData(mBarDataSet);
                // totalTime is cut to a whole long before formatting, e.g. 90.7 becomes 90.
                String totalLockTime = Utils.getTimeStr((long) totalTime);
                if (mCurrentDays == 7) {
                    mBarData.setBarWidth(0.4f);
                    // lockDays is passed as a String to the resource's format, and the formatted
                    // total time is appended after it; the month string is used for any length
                    // other than 7.
                    String content = String.format(getResources().getString(R.string.lock_data_summary_week), lockDays + "") + totalLockTime;
                    lockDataSummary.setText(content);
                } else {
                    mBarData.setBarWidth(0.7f);
                    String content = String.format(getResources().getString(R.string.lock_data_summary_month), lockDays + "") + totalLockTime;
                    lockDataSummary.setText(content);
                }


                mBarChart.setData(mBarData);
                mBarChart.invalidate();
                mBarChart.animateXY(50, 800);
            }
        }, num).execute();
    }

    /**
     * x轴
     */
    private void initX(BarChart mBarChart, final String[] barDate) {
        // The formatter turns an axis value into a label by truncating it to an int and indexing
        // barDate, so value 2.0 yields barDate[2]; every x drawn must lie between 0 and
        // barDate.length - 1.
        XAxis xAxis = mBarChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) { // x轴展示格式
                return barDate[((int) value)];
            }
        });
        //设置x轴的刻度数
        Legend legend = mBarChart.getLegend();
        // The legend is hidden, and the label count matches the number of dates; force false lets
        // the library place labels at its own even steps.
        legend.setEnabled(false);
        xAxis.setLabelCount(barDate.length, false);
    }

    /**
     * y轴
     */
    private void initY(BarChart mBarChart, BarData mBarData, int num) {

        //去掉描述
        Description des = new Description();
        des.setText("");
        mBarChart.setDescription(des);


        mBarChart.setData(mBarData);
        des.setXOffset(50);
        des.setYOffset(10);
        des.setText("");
        mBarChart.setDescription(null);


        //不能缩放
        mBarChart.setScaleEnabled(false);
        // The x axis sits at the bottom with no grid lines, 10-unit text, and the switch_ball_f
        // colour for both line and labels; num sets its label count, so 7 days request 7 labels.
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);//网格线
        xAxis.setTextSize(10.f);

        xAxis.setAxisLineColor(getResources().getColor(R.color.switch_ball_f));
        xAxis.setTextColor(getResources().getColor(R.color.switch_ball_f));
        xAxis.setAxisLineWidth(1.f);
        xAxis.setLabelCount(num);

        // Both y axes stop drawing labels; the right one is disabled entirely and the left keeps
        // no axis line or grid, leaving the bars without a visible scale.
        mBarChart.getAxisRight().setDrawLabels(false);
        mBarChart.getAxisLeft().setDrawLabels(false);
        YAxis yAxis = mBarChart.getAxisRight();
        yAxis.setEnabled(false);
        yAxis = mBarChart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        // num - 1 y labels, e.g. 6 for a 7-day chart.
        yAxis.setLabelCount(num - 1, false);
        yAxis.setTextColor(getResources().getColor(R.color.switch_ball_f));
        // A minimum of 0 makes bars start from zero rather than from the lowest value in the data.
        yAxis.setAxisMinimum(0f);
    }
}

/*
 * Robolectric tests for the data page and the lock records. They store locks and focus sessions
 * through the app's DB service, install fake apps with daily usage stats, and then open the main
 * activity's data page. They read back bar values, summary texts, pie slices and list rows. Async
 * query tasks run their background work inline, and their results are delivered when the main
 * looper idles. The helpers split into seeding (lock, focus, appUse), navigation (openDataPage,
 * openFocusTab, fragment) and readers (bars, pie, row, text).
 */
package com.weldera.androidprison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.tabs.TabLayout;
import com.phone.androidprison.R;
import com.weldera.androidprison.data.PomodoroTimeModel;
import com.weldera.androidprison.data.PrisonPhoneModel;
import com.weldera.androidprison.fragment.DataFragment;
import com.weldera.androidprison.fragment.FocusDataFragment;
import com.weldera.androidprison.fragment.HomeFragment;
import com.weldera.androidprison.fragment.PhoneDataFragment;
import com.weldera.androidprison.view.xppiechart.Bean.CakeValue;
import com.weldera.androidprison.view.xppiechart.view.CakeSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data page (phone tab and focus tab) and the lock records, fed with locks and
 * focus sessions stored in the app's DB and with usage stats given to the usage stats service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DataPagesTest {

    /**
     * Millisecond units used to build start times and lengths.
     */
    private static final long MIN = 60_000, HOUR = 3_600_000;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The query tasks run their background part at once; their results still come through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void phoneTabChartsLocksAndPhoneUsePerDayAndListsAppUse() {
        // Today has 30 + 60 minutes of locks and two days ago has 10, giving 5400 s at index 6 and
        // 600 s at index 4.
        lock(dayStart(0) + MIN, 30 * MIN, 0);
        lock(dayStart(0) + 2 * HOUR, 60 * MIN, 0);
        lock(dayStart(-2) + MIN, 10 * MIN, 0);
        appUse("com.example.reader", "Reader", 0, 150_000);
        // Today's app use is 3,725,000 + 150,000 ms = 3875 s, and yesterday's is 600 s, which are
        // the last two phone-use bars.
        appUse("com.example.chat", "Chat", 0, 3_725_000);
        appUse("com.example.chat", "Chat", -1, 600_000);

        FragmentActivity main = openDataPage();
        View page = fragment(main, PhoneDataFragment.class).getView();
        // one bar per day, today last, in seconds
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 600f, 0f, 5400f), bars(page, R.id.lock_record_list));
        // every third day is labelled with its day of the month, from the oldest
        ValueFormatter days = ((BarChart) page.findViewById(R.id.lock_record_list)).getXAxis().getValueFormatter();
        // Labels fall on indexes 0, 3 and 6 of the seven days; index 1 between them is blank.
        assertEquals(Utils.getCurrentDateDayStr(-6), days.getFormattedValue(0));
        assertEquals("", days.getFormattedValue(1));
        assertEquals(Utils.getCurrentDateDayStr(0), days.getFormattedValue(6));
        // Two distinct days with locks; 90 + 10 minutes = 100 minutes, shown as 1 hour 40 minutes
        // 00 seconds.
        assertEquals("近7天锁机2天，累计锁机时长：1时40分00秒", text(page, R.id.lock_data_summary));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 600f, 3875f), bars(page, R.id.phone_use_info_list));

        RecyclerView apps = page.findViewById(R.id.app_record_list);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("Chat", text(row(apps, 0), R.id.app_name));
        // Chat's 3725 s is 1 h 2 min 5 s, shown only to the minute; Reader's 150 s is 2 min 30 s.
        assertEquals("1时 2分", text(row(apps, 0), R.id.app_use_time));
        assertEquals(" 2分30秒", text(row(apps, 1), R.id.app_use_time));

        // The week range adds yesterday's 600 s: 4325 s = 1 h 12 min, with the 5 s dropped.
        page.findViewById(R.id.app_use_weeks).performClick();
        TestSupport.idle();
        assertEquals("1时12分", text(row(apps, 0), R.id.app_use_time));
        assertTrue(text(page, R.id.app_use_title).endsWith("应用使用情况"));

        page.findViewById(R.id.lookup_data).performClick();
        // The records button opens LockDetailActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LockDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lockChartRefreshesAfterANewLockAndSummarisesThirtyDays() {
        // A 2-hour interrupted lock 20 days ago is outside the 7-day range, so the summary starts
        // at zero.
        lock(dayStart(-20) + MIN, 2 * HOUR, 1);
        AndroidPrisonActivity main = openDataPage();
        PhoneDataFragment phone = fragment(main, PhoneDataFragment.class);
        View page = phone.getView();
        assertEquals("近7天锁机0天，累计锁机时长：00分00秒", text(page, R.id.lock_data_summary));

        // A finished lock is stored and the data pages are told, as PrisonServices does.
        lock(dayStart(0) + MIN, 65_000, 0);
        main.onDataChange(false);
        TestSupport.idle();
        // 65 000 ms today shows as 65 s on the last bar.
        assertEquals(65f, bars(page, R.id.lock_record_list).get(6), 0f);
        assertEquals("近7天锁机1天，累计锁机时长：01分05秒", text(page, R.id.lock_data_summary));

        // Nothing on screen asks for 30 days; the fragment's own 30-day branch.
        phone.updateBarEntries(30);
        TestSupport.idle();
        List<Float> month = bars(page, R.id.lock_record_list);
        assertEquals(30, month.size());
        // With today at index 29, day -20 is at index 9. The total is 7200 + 65 = 7265 s, shown as
        // 2 h 01 min 05 s.
        assertEquals(7200f, month.get(9), 0f);
        assertEquals("近30天锁机2天，累计锁机时长：2时01分05秒", text(page, R.id.lock_data_summary));
    }

    @Test
    public void dataPagesWorkAfterTheScreenIsMadeAgainAndLeaveNoQueryBehind() {
        // A configuration change makes the main screen again from its saved pages.
        ActivityController<AndroidPrisonActivity> controller = Robolectric.buildActivity(AndroidPrisonActivity.class).setup();
        TestSupport.idle();
        // recreate destroys the activity and builds a new one from its saved state, so the field
        // must be read again from the controller.
        controller.recreate();
        TestSupport.idle();
        // Sets the shared field as openDataPage does, so the helpers that read it see the new
        // screen.
        main = controller.get();
        main.findViewById(R.id.data).performClick();
        TestSupport.idle();
        lock(dayStart(0) + MIN, 65_000, 0);
        main.onDataChange(false);
        TestSupport.idle();
        PhoneDataFragment phone = fragment(main, PhoneDataFragment.class);
        assertEquals(65f, bars(phone.getView(), R.id.lock_record_list).get(6), 0f);
        // The saved pages still reach the screen: a lock asked for without permissions asks for them.
        fragment(main, HomeFragment.class).getView().findViewById(R.id.lock_now_button).performClick();
        TestSupport.idle();
        assertNotNull(TestSupport.shownDialog().findViewById(R.id.permission_service_row));

        // A phone-use query whose page is gone before it runs ends quietly.
        List<Runnable> queued = new ArrayList<>();
        // From here tasks are queued instead of run, so the query can outlive its page.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        phone.updatePhoneUseBarEntries(7);
        controller.pause().stop().destroy();
        // Running the queued query after destroy must not throw; the test has no assertion beyond
        // reaching the end.
        queued.forEach(Runnable::run);
        TestSupport.idle();
    }

    @Test
    public void lockRecordsShowTheStoredLocksNewestFirst() {
        // Three locks yesterday, inserted out of start order, so the list's order comes from
        // sorting by start time.
        long day = dayStart(-1);
        lock(day + 8 * HOUR, 45_000, 0);
        lock(day + 20 * HOUR, 3_725_000, 1);
        lock(day + 12 * HOUR, 5 * MIN, 0);

        LockDetailActivity records = Robolectric.buildActivity(LockDetailActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals(Utils.getDateToStringMD(day), text(newest, R.id.date));
        // 3,725,000 ms is 62 min 5 s, so a 20:00 start ends at 21:02.
        assertEquals("20:00-21:02", text(newest, R.id.start_end));
        assertEquals("1时 2分", text(newest, R.id.use_time));
        // an interrupted lock is shown in red, a finished one in gray
        assertEquals(Color.RED, ((TextView) newest.findViewById(R.id.use_time)).getCurrentTextColor());
        assertEquals(" 5分", text(row(list, 1), R.id.use_time));
        assertEquals(Color.GRAY, ((TextView) row(list, 1).findViewById(R.id.use_time)).getCurrentTextColor());
        // A lock under a minute shows seconds only.
        assertEquals("45秒", text(row(list, 2), R.id.use_time));
    }

    @Test
    public void focusTabSummarisesSessionsByRangeWithPieLegendAndList() throws Exception {
        // Two 25-minute sessions today and one 30-minute session three days ago: 80 minutes in
        // all.
        focus(dayStart(0) + MIN, 25 * MIN, "学习");
        focus(dayStart(0) + 2 * HOUR, 25 * MIN, "学习");
        focus(dayStart(-3) + HOUR, 30 * MIN, "阅读");

        View page = openFocusTab();
        // seven days is the default range
        assertEquals("3次\n专注次数", text(page, R.id.focus_times));
        assertEquals("1时20分00秒\n总时长", text(page, R.id.focus_time));
        // 4800 s spread over 7 days is about 685.7 s a day, shown as 11 min 25 s.
        assertEquals("11分25秒\n日均时长", text(page, R.id.focus_aver_time));
        Map<String, Double> pie = pie(page);
        // 50 of 80 minutes is 62.5%, stored as 63; 30 of 80 is 37.5%, stored as 38.
        assertEquals(63.0, pie.get("学习"), 0);
        assertEquals(38.0, pie.get("阅读"), 0);
        RecyclerView legend = page.findViewById(R.id.pie_data_list);
        assertEquals(2, legend.getAdapter().getItemCount());
        View first = row(legend, 0);
        // The legend's row order is not fixed, so the type is taken from the first row's value
        // text before its percent is checked.
        String type = text(first, R.id.value).startsWith("学习") ? "学习" : "阅读";
        assertEquals(pie.get(type).intValue() + "%", text(first, R.id.name));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.focus_data_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());

        dataPageView().findViewById(R.id.day_1).performClick();
        // The main looper's clock is advanced 500 ms so that work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2次\n专注次数", text(page, R.id.focus_times));
        // The one-day range keeps only today's two sessions: 50 minutes over 1 day.
        assertEquals("50分00秒\n日均时长", text(page, R.id.focus_aver_time));
        assertEquals(1, pie(page).size());
        assertEquals(100.0, pie(page).get("学习"), 0);
        RecyclerView sessions = page.findViewById(R.id.focus_data_list);
        assertEquals("学习", text(row(sessions, 0), R.id.useType));
        assertEquals("25分00秒", text(row(sessions, 0), R.id.useTime));
        // The list is as wide as the rows it holds, so no row is cut at the right edge.
        assertEquals(row(sessions, 0).getLayoutParams().width, sessions.getWidth());
    }

    @Test
    public void focusTabShowsTheNoDataHintOnlyWhenTheRangeIsEmpty() throws Exception {
        focus(dayStart(-10) + HOUR, 30 * MIN, "阅读");
        View page = openFocusTab();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());
        assertEquals("0次\n专注次数", text(page, R.id.focus_times));
        assertTrue(pie(page).isEmpty());

        dataPageView().findViewById(R.id.day_30).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());
        assertEquals("1次\n专注次数", text(page, R.id.focus_times));
        // 30 minutes over 30 days gives 1 minute a day.
        assertEquals("01分00秒\n日均时长", text(page, R.id.focus_aver_time));
    }

    // ---- helpers ----

    private AndroidPrisonActivity main;

    /**
     * Also stores the activity in the field, which dataPageView and openFocusTab read.
     */
    private AndroidPrisonActivity openDataPage() {
        main = Robolectric.buildActivity(AndroidPrisonActivity.class).setup().get();
        TestSupport.idle();
        main.findViewById(R.id.data).performClick();
        TestSupport.idle();
        return main;
    }

    private View openFocusTab() {
        openDataPage();
        TabLayout tabs = dataPageView().findViewById(R.id.x_tab);
        // Tab 1 of the data page's tab row selects the focus page.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return fragment(main, FocusDataFragment.class).getView();
    }

    private View dataPageView() {
        return fragment(main, DataFragment.class).getView();
    }

    /** The page of that class, on the main screen or on a page's own pager (the data tabs). */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches the activity's fragments and one level of their child fragments, returning the
        // first match in the managers' list order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        // Failing with AssertionError makes a missing page show up as a test failure, not as a
        // null dereference later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static long dayStart(int offsetDays) {
        // Calendar.add rolls over month and year borders, so negative offsets near the first of a
        // month still give the right day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Local midnight of the chosen day, in epoch milliseconds.
        return c.getTimeInMillis();
    }

    static void lock(long start, long useMs, int interrupted) {
        PrisonPhoneModel m = new PrisonPhoneModel();
        m.setStartTime(start);
        // The end is derived from the length, so one argument sets both the shown start-end times
        // and the use time.
        m.setEndTime(start + useMs);
        m.setUseTime(useMs);
        m.setIsInterrupt(interrupted);
        // Written through the application's DB service, the same store that the pages query.
        AndroidPrisonApplication.getInstance().getDbService().insert(m.getDbData());
    }

    private static void focus(long start, long length, String type) {
        PomodoroTimeModel m = new PomodoroTimeModel();
        m.setStartTime(start);
        m.setEndTime(start + length);
        m.setUseTime(length);
        m.setFocusUseType(type);
        AndroidPrisonApplication.getInstance().getDbService().insertPomorodo(m.getDbData());
    }

    /** An installed app with foreground time on one day (offset from today). */
    static void appUse(String pkg, String label, int offsetDays, long foregroundMs) {
        // The package is installed so the package manager can supply the label and icon that the
        // app-use rows show.
        Context app = AndroidPrisonApplication.getInstance();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        long day = dayStart(offsetDays);
        // One daily bucket per call, spanning 1 ms from that day's midnight. The foreground time
        // is what the phone-use bars and the app list sum.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(day).setLastTimeStamp(day + 1)
                        .setTotalTimeInForeground(foregroundMs).setLastTimeUsed(day + 9 * HOUR + 15 * MIN).build());
    }

    private static List<Float> bars(View page, int chartId) {
        BarChart chart = page.findViewById(chartId);
        // Failing here means the chart was never given data, for example because a query result
        // has not been delivered yet.
        assertNotNull(chart.getData());
        List<Float> ys = new ArrayList<>();
        // Only the first data set is read; each entry's Y value is one bar.
        for (BarEntry e : chart.getData().getDataSets().get(0).getValues()) {
            ys.add(e.getY());
        }
        return ys;
    }

    /** The pie's slices (type -> percent) read from the CakeSurfaceView now in the chart area. */
    private static Map<String, Double> pie(View page) throws Exception {
        FrameLayout area = page.findViewById(R.id.pie_chart_layout);
        // The slices are read from the view's private values list by reflection, since the view
        // offers no getter.
        Field values = CakeSurfaceView.class.getDeclaredField("values");
        values.setAccessible(true);
        // LinkedHashMap keeps the drawing order; a type appearing twice would keep only its last
        // value.
        Map<String, Double> slices = new LinkedHashMap<>();
        // The chart area's first child is taken to be the CakeSurfaceView; any other child type
        // fails the cast.
        for (Object v : (List<?>) values.get(area.getChildAt(0))) {
            slices.put(((CakeValue) v).getItemType(), ((CakeValue) v).getItemValue());
        }
        return slices;
    }

    /** Row pos of a list as its own adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int pos) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // Creating and binding a holder directly runs the adapter without layout, so off-screen
        // rows can be read. Each call makes a fresh view.
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        // Fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

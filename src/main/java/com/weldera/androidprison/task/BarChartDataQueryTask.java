/*
 * Builds one bar per day for the last num days, oldest first, from lock time stored in the app's
 * database, and returns it to a callback on the main thread. For index i the day offset is
 * -(num-1-i), so the last bar is today; each day runs from 00:00:00 to 23:59:59, and the database
 * total between those bounds becomes whole seconds. The xs label array is filled as a side effect
 * of doInBackground and read in onPostExecute, so it is only complete once the task has finished.
 */
package com.weldera.androidprison.task;

import android.os.AsyncTask;

import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.fragment.PhoneDataFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BarChartDataQueryTask extends AsyncTask<Integer, Integer, List<BarChartDataQueryTask.BarEntryModel>> {

    private WeakReference<PhoneDataFragment> ref;
    private DataCallBack callBack;
    private String[] xs;
    private int num;

    public BarChartDataQueryTask(PhoneDataFragment fragment, DataCallBack callBack, int num) {
        ref = new WeakReference<>(fragment);
        this.callBack = callBack;
        this.num = num;

    }


    public interface DataCallBack {
        void dataReady(List<BarEntryModel> entries, String[] xs, int num);
    }

    @Override
    protected List<BarEntryModel> doInBackground(Integer[] lists) {
        List<BarEntryModel> entries = new ArrayList<>();
        // A new array on each run, one label per bar, in the same order as the entries.
        xs = new String[num];
        for (int i = 0; i < num; i++) {
            String currentDateStr = Utils.getCurrentDateStr(-(num - 1 - i));
            String timeStart = currentDateStr + " 00:00:00";
            String timeEnd = currentDateStr + " " + "23:59:59";
            long start = Utils.getStringToDate(timeStart, "yyyy-MM-dd HH:mm:ss");
            long end = Utils.getStringToDate(timeEnd, "yyyy-MM-dd HH:mm:ss");
            EyeLog.logi("start time:" + timeStart + "," + start + ",timeEnd:" + timeEnd + "," + end);
            long lockMillis = AndroidPrisonApplication.getInstance().getDbService().findDateWithStartAndEndTime(start, end);
            entries.add(new BarEntryModel(i, (int) (lockMillis / 1000)));
            xs[i] = "";
            // Only every third bar gets a label, starting from the oldest; e.g. num 7 labels
            // indices 0, 3 and 6, the last of which is today.
            if (i % 3 == 0) {
                xs[i] = "" + Utils.getCurrentDateDayStr(-(num - 1 - i));
            }
        }
        return entries;
    }

    public static class BarEntryModel {
        public int x;
        public int y;

        public BarEntryModel(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    @Override
    protected void onPostExecute(List<BarEntryModel> barEntryModels) {
        super.onPostExecute(barEntryModels);
        if (callBack != null) {
            callBack.dataReady(barEntryModels, xs, num);
        }
    }
}

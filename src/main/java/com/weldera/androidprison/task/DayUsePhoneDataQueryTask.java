/*
 * Collects the phone's daily use for the last num days, oldest first, and passes it to a callback
 * on the main thread. It needs the fragment's activity as Context for
 * Utils.getAppUseInfoByOffsetDay, so it returns null when the fragment has been collected or is
 * detached, and no callback is made then. Each day spans 00:00:00 to 23:59:59 at offset
 * -(num-1-i), so the last entry is today. The returned value is stored as the entry's time, with
 * an empty date and an empty x label.
 */
package com.weldera.androidprison.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.fragment.PhoneDataFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DayUsePhoneDataQueryTask extends AsyncTask<Integer, Integer, List<DayUsePhoneDataQueryTask.BarEntryModel>> {

    /**
     * Held weakly so the task does not keep the fragment alive; it may be null by the time
     * doInBackground runs.
     */
    private WeakReference<PhoneDataFragment> ref;
    private DataCallBack callBack;
    private String[] xs;
    private int num;

    public DayUsePhoneDataQueryTask(PhoneDataFragment fragment, DataCallBack callBack, int num) {
        ref = new WeakReference<>(fragment);
        this.callBack = callBack;
        this.num = num;

    }


    public interface DataCallBack {
        void dataReady(List<BarEntryModel> models, String[] xs, int num);
    }

    @Override
    protected List<BarEntryModel> doInBackground(Integer[] integers) {
        List<BarEntryModel> models = new ArrayList<>();
        PhoneDataFragment phoneDataFragment = ref.get();
        FragmentActivity activity = phoneDataFragment == null ? null : phoneDataFragment.getActivity();
        // Allocated before the activity check, so xs exists even when the result is null.
        xs = new String[num];
        // With no fragment or activity the result is null, and onPostExecute makes no callback.
        if (activity == null) {
            return null;
        }

        // e.g. num 7: i 0 is six days ago and i 6 is today.
        for (int i = 0; i < num; i++) {
            String currentDateStr = Utils.getCurrentDateStr(-(num - 1 - i));
            String timeStart = currentDateStr + " 00:00:00";
            String timeEnd = currentDateStr + " " + "23:59:59";
            long start = Utils.getStringToDate(timeStart, "yyyy-MM-dd HH:mm:ss");
            long end = Utils.getStringToDate(timeEnd, "yyyy-MM-dd HH:mm:ss");
            EyeLog.logi("DayUsePhoneDataQueryTask time:" + timeStart + ",timeEnd:" + timeEnd);
            long second = Utils.getAppUseInfoByOffsetDay(activity, start, end);
            models.add(new BarEntryModel("", second));
            xs[i] = "";
        }
        return models;
    }

    /**
     * Every entry is created with an empty date; time holds the value returned by
     * Utils.getAppUseInfoByOffsetDay for that day.
     */
    public static class BarEntryModel {
        public String date;
        public long time;

        public BarEntryModel(String date, long time) {
            this.date = date;
            this.time = time;
        }
    }

    @Override
    protected void onPostExecute(List<BarEntryModel> phoneDataModelList) {
        super.onPostExecute(phoneDataModelList);
        // A null list means the activity was gone, so the callback is skipped.
        if (callBack != null && phoneDataModelList != null) {
            callBack.dataReady(phoneDataModelList, xs, num);
        }
    }
}

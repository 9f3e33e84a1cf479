/*
 * Turns a list of usage statistics into display models on a background thread and hands them to a
 * callback on the main thread. doInBackground sorts the first list by foreground time, longest
 * first, then looks up each package's icon and label through Utils with the held activity as
 * Context. Any package for which either lookup returns null is skipped. Each kept entry gets its
 * last-used time as HH:mm and a duration string in Chinese units, and onPostExecute passes the
 * finished list to the callback if one was given.
 */
package com.weldera.androidprison.task;

import android.app.usage.UsageStats;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.weldera.androidprison.Utils;
import com.weldera.androidprison.common.BaseActivity;
import com.weldera.androidprison.data.AppUseInfoModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class AppUseInfoQueryTask extends AsyncTask<List<UsageStats>, Integer, List<AppUseInfoModel>> {

    /**
     * Held weakly so a running task does not keep the activity alive; ref.get() may then return
     * null, and that null is passed straight to the Utils lookups.
     */
    private WeakReference<BaseActivity> ref;
    private DataCallBack callBack;

    public AppUseInfoQueryTask(BaseActivity activity, DataCallBack callBack) {
        ref = new WeakReference<>(activity);
        this.callBack = callBack;

    }

    public interface DataCallBack {
        void dataReady(List<AppUseInfoModel> models);
    }

    @Override
    protected List<AppUseInfoModel> doInBackground(List<UsageStats>[] lists) {
        List<AppUseInfoModel> models = new ArrayList<>();
        // Only the first argument given to execute is read, and it is sorted in place, so the
        // caller's own list is reordered.
        List<UsageStats> stats = lists[0];
        Collections.sort(stats, new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats left, UsageStats right) {
                    // Right is compared before left, which gives descending order of foreground
                    // time.
                    return Long.compare(right.getTotalTimeInForeground(), left.getTotalTimeInForeground());
                }
            }
        );
        Context activity = ref.get();
        for (UsageStats usageStats : stats) {
            String packageName = usageStats.getPackageName();
            Drawable appIcon = Utils.getAppIcon(activity, packageName);
            String appName = Utils.getAppName(activity, packageName);
            if (appIcon != null && appName != null) {
                AppUseInfoModel model = new AppUseInfoModel();
                model.setAppIcon(appIcon);
                model.setAppName(appName);
                model.setLastOpenTime(Utils.getDateToString(usageStats.getLastTimeUsed(), "HH:mm"));
                // Whole seconds, truncated; e.g. 3725000 ms gives 3725 s, which splits into 5 s, 2
                // min and 1 h below.
                int totalTimeInForeground = (int) (usageStats.getTotalTimeInForeground() / 1000);
                int second = totalTimeInForeground % 60;
                int minute = (totalTimeInForeground / 60) % 60;
                int hour = totalTimeInForeground / 60 / 60;
                StringBuilder mFormatBuilder = new StringBuilder();
                Formatter mFormatter = new Formatter(mFormatBuilder, Locale.CHINA);
                mFormatBuilder.setLength(0);
                // Hours with minutes, else minutes with seconds, else seconds only; the 3725 s
                // case shows hours and minutes, with %2d padding a single digit with a space.
                if (hour > 0) {
                    model.setTime(mFormatter.format("%d时%2d分", hour, minute).toString());
                } else {
                    if (minute > 0) {
                        model.setTime(mFormatter.format("%2d分%2d秒", minute, second).toString());
                    } else {
                        model.setTime(mFormatter.format("%2d秒", second).toString());
                    }
                }
                models.add(model);
            }
        }
        return models;
    }

    @Override
    protected void onPostExecute(List<AppUseInfoModel> appUseInfoModels) {
        super.onPostExecute(appUseInfoModels);
        if (callBack != null) {
            callBack.dataReady(appUseInfoModels);
        }
    }


}

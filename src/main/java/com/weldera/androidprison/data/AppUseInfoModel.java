package com.weldera.androidprison.data;

import android.graphics.drawable.Drawable;

/**
 * One app's usage row: icon, name, foreground time text and the time it was last opened.
 */
public class AppUseInfoModel {

    private Drawable appIcon;
    private String appName;
    private String time;//使用时长，如 "1时 2分"
    private String lastOpenTime;//上次打开时间 HH:mm

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(String lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }
}

package com.weldera.androidprison;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.chuanshanjia.LogoAd;
import com.weldera.androidprison.data.DbService;

/**
 * The application: holds the single DbService and answers which apps are the default dialer and
 * SMS app. Third-party SDKs start only in initApp, i.e. after the user has agreed to the first-open
 * hint (StartLogoActivity) or on later starts.
 */
public class AndroidPrisonApplication extends Application {

    private static AndroidPrisonApplication instance;

    private DbService dbService;

    private boolean isAppInit = false;

    public static AndroidPrisonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //用户已同意过协议，直接初始化
        if (!Utils.isFirstOpenAppForUserHint(this)) {
            initApp();
        }
    }

    /**
     * Starts the ad SDK. Runs at most once per process.
     */
    public synchronized void initApp() {
        if (isAppInit) {
            return;
        }
        isAppInit = true;
        LogoAd.initAdManager(this);
        EyeLog.logi("initApp channel:" + Utils.getMarket(this) + ",version:" + Utils.getVersionCode(this));
    }

    public synchronized DbService getDbService() {
        if (dbService == null) {
            dbService = new DbService(this);
        }
        return dbService;
    }

    /**
     * {package, launch activity} of the default dialer; {"", ""} when there is none.
     */
    public String[] getDialerInfo() {
        String pkg = null;
        try {
            TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
            pkg = telecomManager == null ? null : telecomManager.getDefaultDialerPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAppInfo(pkg, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    }

    /**
     * {package, launch activity} of the default SMS app; {"", ""} when there is none.
     */
    public String[] getSmsInfo() {
        String pkg = null;
        try {
            pkg = Telephony.Sms.getDefaultSmsPackage(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAppInfo(pkg, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }

    /**
     * The package is the given default, else the app that handles intent by default. The activity
     * is the package's launcher activity, else the activity resolved for intent.
     */
    private String[] getAppInfo(String pkg, Intent intent) {
        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo info = resolveInfo == null ? null : resolveInfo.activityInfo;
        //"android" 是系统的选择器，说明没有默认应用
        if (info != null && "android".equals(info.packageName)) {
            info = null;
        }
        if (TextUtils.isEmpty(pkg) && info != null) {
            pkg = info.packageName;
        }
        if (!TextUtils.isEmpty(pkg)) {
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            if (launch != null && launch.getComponent() != null) {
                return new String[]{pkg, launch.getComponent().getClassName()};
            }
            if (info != null && pkg.equals(info.packageName)) {
                return new String[]{pkg, info.name};
            }
        }
        return new String[]{"", ""};
    }
}

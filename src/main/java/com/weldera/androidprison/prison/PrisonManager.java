/*
 * Keeps process-wide state for lock and pomodoro sessions in one lazily created instance: the
 * running service and activity, session flags, countdown end time, bottom bar height, chosen lock
 * duration and background settings. Values that must outlive the process go to preferences through
 * Utils.put and Utils.get. The last lock's start time and length go to the database service, so
 * checkTheBootNeedLockTime can work out what remains after a restart. The list of lock durations
 * is kept as one comma-separated string that the add and delete methods rewrite. Static helpers
 * check the accessibility and overlay permissions and track the unlock chances left each day.
 */
package com.weldera.androidprison.prison;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonActivity;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.PrisonServices;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.data.DatabaseHelper;
import com.weldera.androidprison.task.CountDownServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrisonManager
{
    /**
     * Single shared instance, created by getManager.
     */
    private static PrisonManager prisonManager;

    private AndroidPrisonActivity androidPrisonActivity;

    private PrisonServices       prisonServices;

    /**
     * These session flags live only in memory and start false in each new process.
     */
    private boolean              isInPrisonOrPomorodo = false;

    private boolean              isInWhiteAppPause = false;

    private boolean              isCountDown = false;

    /**
     * Countdown end as epoch milliseconds, or 0 when there is none; the same value is saved under
     * PRISON_LAST_COUNT_DOWN_TIME.
     */
    private long                 lastCountDownTime = 0;

    /**
     * Bottom navigation height, 20 until a saved value is read.
     */
    private int                  mBottomH = 20;

    private String defaultLockTimeList = "30,60,90";

    /**
     * Stays null unless the saved selection is still in the lock-time list.
     */
    private String currentSelectLockTime = null;

    private PrisonServiceListener prisonServiceListener;

    private PrisonLocalBackgroundManager prisonLocalBackgroundManager;

    private boolean isAddPrisonViewWhenServiceStart = false;//服务启动时是否添加锁屏界面

    private DataChangeCallback dataChangeCallback;

    private PrisonFunCallback mPrisonFunCallback;

    public PrisonLocalBackgroundManager getPrisonLocalBackgroundManager()
    {
        return prisonLocalBackgroundManager;
    }

    public static final String PRISON_LAST_COUNT_DOWN_TIME = "PRISON_LAST_COUNT_DOWN_TIME";
    public static final String PRISON_LAST_COUNT_DOWN_LOCK_TIME = "PRISON_LAST_COUNT_DOWN_LOCK_TIME";
    private static final String BOTTOM_HEIGHT_TAG = "bottom_height";
    public static final String LOCK_ONE_MIN = "lock_one_min";
    public static final String STOP_COUNT_DOWN = "STOP_COUNT_DOWN";//停止倒计时

    public interface DataChangeCallback{
        void onDataChange(boolean isInPomorodo);
    }

    /**
     * Any failure while reading settings is caught, leaving the field defaults in place. The saved
     * lock time is kept only if it still appears in getLockTimeList; for example, a saved "45"
     * with the list "30,60,90" leaves the selection null.
     */
    private PrisonManager(Context context)
    {
        try {
            prisonLocalBackgroundManager = new PrisonLocalBackgroundManager(context);
            lastCountDownTime = (long) Utils.get(context, PRISON_LAST_COUNT_DOWN_TIME, 0L);
            mBottomH = (int) Utils.get(context, BOTTOM_HEIGHT_TAG, 20);
            String setLockTimeStr = (String) Utils.get(context, "current_select_lock_time", "30");
            if (isLockTimeInCountLockTimeList(context, setLockTimeStr)) {
                currentSelectLockTime = setLockTimeStr;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public DataChangeCallback getDataChangeCallback() {
        return dataChangeCallback;
    }

    public void setDataChangeCallback(DataChangeCallback dataChangeCallback) {
        this.dataChangeCallback = dataChangeCallback;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first caller's
     * context is used to read settings.
     */
    public static synchronized PrisonManager getManager(Context context)
    {
        if (prisonManager == null)
        {
            prisonManager = new PrisonManager(context);
        }
        return prisonManager;
    }

    /**
     * Both overloads forward to the service only while one is registered, and drop the message
     * otherwise.
     */
    public void focusSettingChanged(Message msg)
    {
        if(prisonServices != null) {
            prisonServices.sendMsg(msg);
        }
    }

    public void focusSettingChanged(int what)
    {
        if(prisonServices != null) {
            prisonServices.sendMsg(what);
        }
    }

    public AndroidPrisonActivity getAndroidPrisonActivity()
    {
        return androidPrisonActivity;
    }

    public void setAndroidPrisonActivity(AndroidPrisonActivity androidPrisonActivity)
    {
        this.androidPrisonActivity = androidPrisonActivity;
    }

    public PrisonServices getPrisonServices()
    {
        return prisonServices;
    }

    public void setPrisonServices(PrisonServices prisonServices)
    {
        this.prisonServices = prisonServices;
    }

    public void setPrisonServiceListener(PrisonServiceListener prisonServiceListener)
    {
        this.prisonServiceListener = prisonServiceListener;
    }

    public PrisonServiceListener getPrisonServiceListener()
    {
        return prisonServiceListener;
    }

    public int getBottomNavH(){
        return mBottomH;
    }

    public void setBottomNavH(Context context, int h){
        mBottomH = h;
        Utils.put(context, BOTTOM_HEIGHT_TAG, mBottomH);
    }

    public boolean isInWhiteAppPause()
    {
        return isInWhiteAppPause;
    }

    public void setInWhiteAppPause(boolean isInWhiteAppPause)
    {
        this.isInWhiteAppPause = isInWhiteAppPause;
    }

    /**
     * A registered service counts as started; setPrisonServices(null) makes this false.
     */
    public boolean isStartServices()
    {
        return prisonServices != null;
    }

    public boolean isAddPrisonViewWhenServiceStart() {
        return isAddPrisonViewWhenServiceStart;
    }

    public void setAddPrisonViewWhenServiceStart(boolean addPrisonViewWhenServiceStart) {
        isAddPrisonViewWhenServiceStart = addPrisonViewWhenServiceStart;
    }

    public boolean isInPrisonOrPomorodo() {
        return isInPrisonOrPomorodo;
    }

    public void setInPrisonOrPomorodo(boolean inPrisonOrPomorodo) {
        this.isInPrisonOrPomorodo = inPrisonOrPomorodo;
    }

    private boolean isBackgroundChanged = false;
    public boolean isBackgroundChanged()
    {
        return isBackgroundChanged;
    }

    public void setBackgroundChanged(boolean backgroundChanged)
    {
        isBackgroundChanged = backgroundChanged;
    }

    /**
     * Both values are saved as strings in the settings table and parsed back by the two getters
     * below.
     */
    public void setTheCurrentLockTime(int start, int lockTime)
    {
        AndroidPrisonApplication.getInstance().getDbService().setDbSetting(DatabaseHelper.SettingColumns.SettingItem.KEY_LAST_LOCK_TIME_ID, "KEY_LAST_LOCK_TIME", start + "");
        AndroidPrisonApplication.getInstance().getDbService().setDbSetting(DatabaseHelper.SettingColumns.SettingItem.KEY_LAST_LOCK_USE_TIME_ID, "KEY_LAST_LOCK_USE_TIME", lockTime + "");
    }

    public int getTheCurrentLockStartTime()
    {
        String startimeStr = AndroidPrisonApplication.getInstance().getDbService().getDbSetting("KEY_LAST_LOCK_TIME");
        // A missing setting reads as 0, which checkTheBootNeedLockTime treats as no saved lock.
        return startimeStr == null ? 0 : Integer.valueOf(startimeStr);
    }

    public int getTheCurrentLockUseTime()
    {
        String lockUseTimeStr = AndroidPrisonApplication.getInstance().getDbService().getDbSetting("KEY_LAST_LOCK_USE_TIME");
        return lockUseTimeStr == null ? 0 : Integer.valueOf(lockUseTimeStr);
    }

    /**
     * Returns the seconds of lock left. The start is compared with the current epoch second, so
     * lockTime is taken as seconds. For example, start 1000, lockTime 600 and now 1300 give 300.
     * The result goes negative once the lock has run out, and it is 0 when either value is unset.
     */
    public int checkTheBootNeedLockTime() throws SQLiteCantOpenDatabaseException
    {
        int start = getTheCurrentLockStartTime();
        int lockTime = getTheCurrentLockUseTime();
        if(start == 0 || lockTime == 0)
        {
            return 0;
        }else {
            int curtime = (int)(System.currentTimeMillis() / 1000);
            int alreadylockTime = curtime - start;
            Log.i("PrisonServices", "lockTime:"+lockTime+",alreadyLockTime:"+alreadylockTime);
            return lockTime - alreadylockTime;
        }
    }

    /**
     * The end time is kept in memory for checkCountDownTime and saved; 0 means no countdown.
     */
    public void setCountDownTime(Context context, boolean countDown, long countDownTime) {
        isCountDown = countDown;
        lastCountDownTime = countDownTime;
        Utils.put(context, PRISON_LAST_COUNT_DOWN_TIME, countDownTime);
    }

    public boolean isCountDowning() {
        return isCountDown;
    }

    /**
     * Restarts the countdown service with the remaining whole seconds, but only when more than one
     * second is left. For example, an end 10,500 ms away passes 10.
     */
    public void checkCountDownTime(Context context) {
        long now = System.currentTimeMillis();
        if(lastCountDownTime == 0) return;
        if(now < lastCountDownTime - 1000) {
            Intent intent = new Intent(context, CountDownServices.class);
            intent.putExtra(PRISON_LAST_COUNT_DOWN_TIME, (int) ((lastCountDownTime - now) / 1000));
            // From Android 8.0, a service started while the app may be in the background must go
            // through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }else {
                context.startService(intent);
            }
        }
    }

    public String getCurrentSelectLockTime() {
        return currentSelectLockTime;
    }

    public void setCurrentSelectLockTime(Context context, String currentSelectLockTime) {
        this.currentSelectLockTime = currentSelectLockTime;
        Utils.put(context, "current_select_lock_time", currentSelectLockTime);
    }

    /**
     * Membership uses plain string equality, so "060" does not match "60".
     */
    public boolean isLockTimeInCountLockTimeList(Context context, String lockTime) {
        List<String> lockTimeList = getLockTimeList(context);
        return lockTimeList.contains(lockTime);
    }

    /**
     * The stored list is comma-separated, "30,60,90" by default, and is returned in ascending
     * numeric order. An emptied list ("") gives no entries.
     */
    public List<String> getLockTimeList(Context context) {
        List<String> lockTimeList = new ArrayList<>();
        String lockTimeStr = (String) Utils.get(context, "count_lock_time_list", defaultLockTimeList);
        if (!TextUtils.isEmpty(lockTimeStr)) {
            lockTimeList.addAll(Arrays.asList(lockTimeStr.split(",")));
        }
        // Entries are compared as integers; if either one fails to parse, the pair compares as
        // equal.
        Collections.sort(lockTimeList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2)
            {
                try {
                    if(Integer.parseInt(s1) > Integer.parseInt(s2)) {
                        return 1;
                    }
                    return -1;
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return lockTimeList;
    }

    /**
     * Refuses, with a toast, when four or more entries are already stored or the value is already
     * present. For example, the default "30,60,90" has three entries, so adding "120" stores
     * "30,60,90,120" and the next add is refused. An empty stored string is replaced by the new
     * value alone.
     */
    public boolean addLockTimeList(Context context, String  lockTime) {
        String lockTimeStr = (String) Utils.get(context, "count_lock_time_list", defaultLockTimeList);
        List<String> lockTimeList = new ArrayList<>();
        if(!TextUtils.isEmpty(lockTimeStr)) {
            String[] lockTimeListStr = lockTimeStr.split(",");
            if(lockTimeListStr.length >= 4)
            {
                Toast.makeText(context, context.getResources().getString(R.string.count_lock_limit_size), Toast.LENGTH_SHORT).show();
                return false;
            }
            lockTimeList.addAll(Arrays.asList(lockTimeListStr));
            if(lockTimeList.contains(lockTime)) {
                Toast.makeText(context, "已包含" +lockTime + "分钟", Toast.LENGTH_SHORT).show();
                return false;
            }else {
                lockTimeStr = lockTimeStr + "," + lockTime;
            }
        }else {
            lockTimeStr = String.valueOf(lockTime);
        }
        Utils.put(context, "count_lock_time_list", lockTimeStr);
        Toast.makeText(context, context.getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
        return true;
    }

    public void deleteLockTimeList(Context context, String  lockTime) {
        // Clears the selection first when it is the entry being removed, so
        // getCurrentSelectLockTime then returns an empty string.
        if(lockTime.equals(currentSelectLockTime))
        {
            setCurrentSelectLockTime(context, "");
        }
        String lockTimeStr = "";
        // A copy-on-write list lets entries be removed while the for-each loop walks it without a
        // ConcurrentModificationException; every matching entry is removed.
        CopyOnWriteArrayList<String> lockTimeList = new CopyOnWriteArrayList<>();
        lockTimeList.addAll(Arrays.asList(((String) Utils.get(context, "count_lock_time_list", defaultLockTimeList)).split(",")));
        for(String lockTimeTemp : lockTimeList) {
            if(lockTimeTemp.equals(lockTime)) {
                lockTimeList.remove(lockTimeTemp);
            }
        }
        // Rejoins the remaining entries with commas. Removing the only entry stores "", which
        // getLockTimeList reads as an empty list.
        for(int i = 0;i<lockTimeList.size();i++) {
            if(i == 0) {
                lockTimeStr = lockTimeList.get(0);
            }else {
                lockTimeStr = lockTimeStr + ","+lockTimeList.get(i);
            }
        }
        Utils.put(context, "count_lock_time_list", lockTimeStr);
    }

    /**
     * True only when PrisonServices is an enabled accessibility service and overlay drawing is
     * allowed.
     */
    public static boolean hasServicePermission(Context context)
    {
        if (hasServicePermission(context, PrisonServices.class) && Settings.canDrawOverlays(context))
                return true;
        return false;
    }

    public static boolean hasCanDrawOverlaysPermission(Context context) {
        if (Settings.canDrawOverlays(context))
            return true;
        return false;
    }

    /**
     * Reads whether accessibility is on, with a missing setting counting as off, and then walks
     * the colon-separated list of enabled services. An entry matches when it contains the class's
     * simple name, so the match is by substring, not by the full component name.
     */
    public static boolean hasServicePermission(Context context, Class serviceClass)
    {
        int acc = 0;
        try {
            acc = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (acc == 1)
        {
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null)
            {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext())
                {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.contains(serviceClass.getSimpleName()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void jumpSystemSetting(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK lets this start the settings screen from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getFocusUnlockChancesToday(Context context)
    {
        // Chances are keyed by the current date, so each day starts at getDefaultUnlockNums until
        // something is written under that day's key.
        return (int) Utils.get(context, Utils.getCurrentDate() + "/focus/unlock", getDefaultUnlockNums(context));
    }

    public static void setFocusUnlockChancesTodayReduceOne(Context context)
    {
        String key = Utils.getCurrentDate() + "/focus/unlock";
        // Reads with the same default before decrementing, so with the default of 2 the first call
        // of a day stores 1.
        int unlockChances = (int) Utils.get(context, key, getDefaultUnlockNums(context));
        unlockChances--;
        Utils.put(context, key, unlockChances);
    }

    public static void setFocusUnlockChancesToday(Context context, int nums)
    {
        String key = Utils.getCurrentDate() + "/focus/unlock";
        Utils.put(context, key, nums);
    }

    public static int getDefaultUnlockNums(Context context) {
        // 2 when never set.
        return (int)Utils.get(context, "DefaultUnlockNums", 2);
    }

    public static void setDefaultUnlockNums(Context context, int nums) {
        Utils.put(context, "DefaultUnlockNums", nums);
    }

    public void setmPrisonFunCallback(PrisonFunCallback callback) {
        mPrisonFunCallback = callback;
    }

    public PrisonFunCallback getmPrisonFunCallback() {
        return mPrisonFunCallback;
    }

    public static boolean getLockPhoneModeIsFullScreen(Context context) {
        // False, meaning not full screen, until a value is saved.
        return (boolean) Utils.get(context, "lock_phone_mode", false);
    }
    public static void setLockPhoneModeIsFullScreen(Context context, boolean full) {
        Utils.put(context, "lock_phone_mode", full);
    }

}

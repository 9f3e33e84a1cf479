/*
 * Holds the chosen background for the lock screen and for the pomodoro screen, plus the
 * lock-screen center text. All three are loaded from saved settings in the constructor, and each
 * set call saves the new value again. A background value is either one of six built-in names,
 * which map to bundled mipmap images, or a file path that is decoded into a bitmap. The getters
 * and setPrisonViewBackground all branch on that split. The list of user-added pictures lives in
 * the application's database service, and these methods only forward to it.
 */
package com.weldera.androidprison.prison;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.phone.androidprison.R;
import com.weldera.androidprison.AndroidPrisonApplication;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.common.UmengLog;
import com.weldera.androidprison.view.BaseLockView;
import com.weldera.androidprison.view.PomorodoLockView2;

import java.util.List;

public class PrisonLocalBackgroundManager
{
    /**
     * Built-in background names. A stored value equal to one of these picks a bundled image
     * instead of being read as a file.
     */
    public static final String DEFAULT_1               = "默认 1";
    public static final String DEFAULT_2               = "默认 2";
    public static final String DEFAULT_3               = "默认 3";
    public static final String DEFAULT_4               = "默认 4";
    public static final String DEFAULT_5               = "默认 5";
    public static final String DEFAULT_6               = "默认 6";

    /**
     * Keys under which the two background slots and the center text are saved.
     */
    private static final String PRISON_BACKGROUND_PATH = "PRISON_BACKGROUND_PATH";
    private static final String POMORODO_BACKGROUND_PATH = "POMORODO_BACKGROUND_PATH";
    private static final String PRISON_CENTER_TEXT     = "PRISON_CENTER_TEXT";

    private String              mPrisonBackgroundPath;
    private String              mPomorodoBackgroundPath;
    private String              mPrisonCenterText;

    /**
     * Missing saved values fall back to DEFAULT_5 for the lock screen, DEFAULT_6 for pomodoro, and
     * the away_phone string for the text.
     */
    public PrisonLocalBackgroundManager(Context context) {
        mPrisonBackgroundPath = (String) Utils.get(context, PRISON_BACKGROUND_PATH, DEFAULT_5);
        mPomorodoBackgroundPath = (String) Utils.get(context, POMORODO_BACKGROUND_PATH, DEFAULT_6);
        mPrisonCenterText = (String)Utils.get(context, PRISON_CENTER_TEXT, context.getResources().getString(R.string.away_phone));
    }

    /**
     * Reloads only the lock-screen path and the center text, and only when either is null; the
     * pomodoro path is not touched.
     */
    public void checkBackgroundPath(Context context)
    {
        if (mPrisonBackgroundPath == null || mPrisonCenterText == null)
        {
            try {
                // Here a missing path reads as an empty string, which getmPrisonBackgroundPath
                // later turns into DEFAULT_5.
                mPrisonBackgroundPath = (String) Utils.get(context, PRISON_BACKGROUND_PATH, "");
                mPrisonCenterText = (String) Utils.get(context, PRISON_CENTER_TEXT, context.getResources().getString(R.string.away_phone));
            } catch (Exception e) {
                // After a failed read the path is left null, so the null check at the top lets a
                // later call try again.
                mPrisonBackgroundPath = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * picType == 0 selects the lock-screen slot and any other value the pomodoro slot. The result is
     * never empty.
     */
    public String getmPrisonBackgroundPath(int picType) {
        if(picType == 0) {
            // An empty or null slot reads as its default. For example, a saved "" on slot 0
            // returns DEFAULT_5, which also keeps the String switch in getPrisonViewBackgroundRes
            // from seeing null.
            return TextUtils.isEmpty(mPrisonBackgroundPath) ? DEFAULT_5 : mPrisonBackgroundPath;
        }else {
            return TextUtils.isEmpty(mPomorodoBackgroundPath) ? DEFAULT_6 : mPomorodoBackgroundPath;
        }
    }

    /**
     * Only picType values 0 and 1 are handled; any other value saves nothing and shows no toast.
     */
    public void setmPrisonBackgroundPath(Context context, String mPrisonBackgroundPath, int picType) {
        if(context == null) return;
        if(picType == 0) {
            // The field and the saved value change together, so reads in this process match what a
            // new instance would load.
            this.mPrisonBackgroundPath = mPrisonBackgroundPath;
            Utils.put(context, PRISON_BACKGROUND_PATH, mPrisonBackgroundPath);
            UmengLog.logEvent(context, "CHANGE_BACKGROUND");
            Toast.makeText(context, context.getResources().getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
        }else if(picType == 1) {
            mPomorodoBackgroundPath = mPrisonBackgroundPath;
            Utils.put(context, POMORODO_BACKGROUND_PATH, mPomorodoBackgroundPath);
            UmengLog.logEvent(context, "CHANGE_BACKGROUND_POMORODO");
            Toast.makeText(context, context.getResources().getString(R.string.setting_success_pomorodo), Toast.LENGTH_SHORT).show();
        }
    }

    public String getmPrisonCenterText()
    {
        return mPrisonCenterText;
    }

    public void setmPrisonCenterText(Context context, String mPrisonCenterText)
    {
        if(context == null) return;
        this.mPrisonCenterText = mPrisonCenterText;
        Utils.put(context, PRISON_CENTER_TEXT, mPrisonCenterText);
        UmengLog.logEvent(context, "CHANGE_TEXT");
        Toast.makeText(context, context.getResources().getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Listing, deleting and adding pictures are passed straight to the application's database
     * service.
     */
    public List<LocalPicModel> getAllLocalPicList()
    {
        return AndroidPrisonApplication.getInstance().getDbService().findAllLocalPic();
    }

    public long deleteLocalPicByPath(String path)
    {
        return AndroidPrisonApplication.getInstance().getDbService().deleteLocalPicByPath(path);
    }

    public long addLocalPicByPath(String path)
    {
        // Stamps the entry with the current time in milliseconds; getDbData then builds the row
        // that is stored.
        LocalPicModel localPicModel = new LocalPicModel();
        localPicModel.setTime(System.currentTimeMillis());
        localPicModel.setPath(path);
        return AndroidPrisonApplication.getInstance().getDbService().addLocalPicByPath(localPicModel.getDbData());
    }

    public boolean isDefaultBackground()
    {
        // Reads the lock-screen field directly, so null or empty counts as built-in, and the
        // pomodoro slot is not checked.
        return TextUtils.isEmpty(mPrisonBackgroundPath) || mPrisonBackgroundPath.equals(DEFAULT_1)
                || mPrisonBackgroundPath.equals(DEFAULT_2) || mPrisonBackgroundPath.equals(DEFAULT_3)
                || mPrisonBackgroundPath.equals(DEFAULT_4) || mPrisonBackgroundPath.equals(DEFAULT_5)
                || mPrisonBackgroundPath.equals(DEFAULT_6);
    }

    public Bitmap getPrisonViewBackground(int picType)
    {
        String path = getmPrisonBackgroundPath(picType);
        // Only a value that matches none of the six names is treated as a file. decodeFile returns
        // null when it cannot read the file, so a null result means either a built-in name or an
        // unreadable file.
        if(!TextUtils.isEmpty(path) && !path.equals(DEFAULT_1) && !path.equals(DEFAULT_2) && !path.equals(DEFAULT_3)
                && !path.equals(DEFAULT_4) && !path.equals(DEFAULT_5) && !path.equals(DEFAULT_6)) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    public int getPrisonViewBackgroundRes(int picType)
    {
        String path = getmPrisonBackgroundPath(picType);
        // A String switch needs a non-null value, which getmPrisonBackgroundPath supplies.
        // DEFAULT_5 and every file path fall to the default image.
        switch(path)
        {
            case DEFAULT_1:
                return R.mipmap.lock_background;
            case DEFAULT_2:
                return R.mipmap.lock_background_two;
            case DEFAULT_3:
                return R.mipmap.lock_background_three;
            case DEFAULT_4:
                return R.mipmap.pomorodo_default_background;
            case DEFAULT_6:
                return R.mipmap.lock_background_five;
            default:
                return R.mipmap.lock_background_four;
        }
    }

    /**
     * 设置 PrisonView 的背景图
     */
    public void setPrisonViewBackground(BaseLockView v)
    {
        // Pomodoro views read slot 1 and every other view reads slot 0.
        String path = getmPrisonBackgroundPath(v instanceof PomorodoLockView2 ? 1 : 0);
        EyeLog.logi("addPrisonView mBackgroundPath:"+path);
        if(!TextUtils.isEmpty(path) && !path.equals(DEFAULT_1) && !path.equals(DEFAULT_2) && !path.equals(DEFAULT_3)
                && !path.equals(DEFAULT_4) && !path.equals(DEFAULT_5) && !path.equals(DEFAULT_6)) {
            Bitmap bp = BitmapFactory.decodeFile(path);
            EyeLog.logi("addPrisonView bp:"+bp);
            // A file that fails to decode falls back to the first built-in image, so the view
            // never keeps an unset background.
            if(bp != null) {
                v.setImageBackground(bp);
            }else {
                v.setImageBackgroundRes(R.mipmap.lock_background);
            }
        }else if(path.equals(DEFAULT_1)) {
            v.setImageBackgroundRes(R.mipmap.lock_background);
        }else if(path.equals(DEFAULT_2)) {
            v.setImageBackgroundRes(R.mipmap.lock_background_two);
        }else if(path.equals(DEFAULT_3)) {
            v.setImageBackgroundRes(R.mipmap.lock_background_three);
        }else if(path.equals(DEFAULT_4)) {
            v.setImageBackgroundRes(R.mipmap.pomorodo_default_background);
        }else if(path.equals(DEFAULT_5)) {
            // DEFAULT_5 and the final fallback give the same image, matching the default case of
            // getPrisonViewBackgroundRes.
            v.setImageBackgroundRes(R.mipmap.lock_background_four);
        }else if(path.equals(DEFAULT_6)) {
            v.setImageBackgroundRes(R.mipmap.lock_background_five);
        }else {
            v.setImageBackgroundRes(R.mipmap.lock_background_four);
        }
    }
}

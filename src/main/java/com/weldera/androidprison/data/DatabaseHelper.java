/*
 * Creates and upgrades the app's SQLite database, which holds four tables: lock sessions,
 * key/value settings, saved background picture paths and focus (pomodoro) sessions. The
 * column-name interfaces are the shared names DbService uses to build queries and ContentValues.
 * The CREATE statements here repeat those names literally, so renaming a column means changing
 * both. onCreate builds every table on a fresh install, while onUpgrade adds only the tables newer
 * than the installed version. Creating the settings table also seeds two fixed rows, and creating
 * the picture table may insert one row for the current custom background.
 */
package com.weldera.androidprison.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldera.androidprison.prison.LocalPicModel;
import com.weldera.androidprison.prison.PrisonManager;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. A new value needs
     * matching branches there, because onUpgrade recognises only the exact version pairs it lists.
     */
    public static final int DB_VERSION = 4;// 数据库 版本
    public static final String DB_NAME = "away_phone.db";// 数据库名
    public static final String TABLE_NAME_TIME = "data";//表名-时间
    public static final String TABLE_NAME_SETTING = "setting";//表名-设置
    public static final String TABLE_LOCAL_PIC = "local_pic";
    public static final String TABLE_FOCUS_TIME = "pomodoro_timer";//表名-专注数据

    /**
     * Kept so createLocPicDatabase can reach PrisonManager while the schema is being built.
     */
    private Context context;

    /**
     * Columns of the lock-session table; the literal names in createPrisonDatabase must stay equal
     * to these strings.
     */
    public static interface EyeDbColumns {
        String TB_NAME = TABLE_NAME_TIME;
        String COLUMN_ID = "ID";
        String COLUMN_START_TIME = "PRISON_START_TIMES";//监狱开始时间
        String COLUMN_END_TIME = "COLUMN_END_TIME";//监狱结束时间
        String COLUMN_IS_INTERRUPT = "COLUMN_IS_INTERRUPT";//是否中断
        String COLUMN_LOCK_USE_WHITE_APP = "COLUMN_LOCK_USE_WHITE_APP";//是否占用白名单App时间
        String COLUMN_DATE = "PRISON_DATE";//监狱日期
        String COLUMN_TIME = "PRISON_TIME";//监狱时间时长
        String COLUMN_PHONE_TYPE = "COLUMN_PHONE_TYPE";//手机类型
    }
    /**
     * Columns of the focus-session table. COLUMN_END_TIME and COLUMN_IS_INTERRUPT share their
     * strings with EyeDbColumns, which does not clash because they belong to different tables.
     */
    public static interface FocusDbColumns {
        String TB_NAME = TABLE_FOCUS_TIME;
        String COLUMN_ID = "ID";
        String COLUMN_START_TIME = "FOCUS_START_TIMES";//每个专注开始时间
        String COLUMN_END_TIME = "COLUMN_END_TIME";//每个专注结束时间
        String COLUMN_IS_INTERRUPT = "COLUMN_IS_INTERRUPT";//是否中断
        String COLUMN_PAUSE_TIMES = "COLUMN_PAUSE_TIMES";//暂停的次数
        String COLUMN_PAUSE_DETAILS = "COLUMN_PAUSE_DETAILS";//暂停时间的详情数据
        String COLUMN_DATE = "FOCUS_DATE";//专注的日期
        String COLUMN_FOCUS_USE_TYPE = "COLUMN_FOCUS_USE_TYPE";//专注记录跟哪种时间有关联
        String COLUMN_TIME = "FOCUS_TIME";//专注时间时长
        String COLUMN_FOCUS_IS_PLAY_MUSIC = "COLUMN_FOCUS_IS_PLAY_MUSIC";//是否打开了音乐
        String COLUMN_FOCUS_PLAY_MUSIC_NAME = "COLUMN_FOCUS_PLAY_MUSIC_NAME";//专注音乐名
        String COLUMN_FOCUS_TYPE = "COLUMN_FOCUS_TYPE";//专注类型
    }

    /**
     * Columns of the table that lists picture file paths, read back ordered by CREATE_TIME.
     */
    public static interface LocPicDbColumns {
        String TB_NAME = TABLE_LOCAL_PIC;
        String COLUMN_ID = "ID";
        String COLUMN_TIME = "CREATE_TIME";//图片记录创建时间
        String COLUMN_PATH = "PIC_PATH";
    }


    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Runs only when no database file exists and creates all four tables, so a fresh install never
     * passes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createPrisonDatabase(db);
        createSettingDatabase(db);
        createLocPicDatabase(db);
        createFocusDatabase(db);
    }

    /**
     * Each branch matches an exact old/new pair and creates only the tables added after
     * oldVersion. For example, 1 to 4 creates setting, local_pic and pomodoro_timer, while 3 to 4
     * creates only pomodoro_timer. Any pair not listed, such as a move to version 5, matches no
     * branch and changes nothing. The lock-session table is not created on any upgrade path, so an
     * upgraded database must already contain it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            Log.i("PrisonServices", "onUpgrade SQLiteDatabase:" + newVersion);
            //表空在创建,必定需要创建
            createSettingDatabase(db);
        } else if (oldVersion == 1 && newVersion == 3) {
            createSettingDatabase(db);
            createLocPicDatabase(db);
        }else if (oldVersion == 1 && newVersion == 4) {
            createSettingDatabase(db);
            createLocPicDatabase(db);
            createFocusDatabase(db);

        } else if (oldVersion == 2 && newVersion == 3) {
            createLocPicDatabase(db);
        }else if (oldVersion == 2 && newVersion == 4) {
            createLocPicDatabase(db);
            createFocusDatabase(db);
        } else if (oldVersion == 3 && newVersion == 4) {
            createFocusDatabase(db);
        }
    }

    /**
     * IF NOT EXISTS makes a repeated call harmless. Start and end times are INTEGER columns that
     * default to 0.
     */
    private void createPrisonDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + EyeDbColumns.TB_NAME
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " PRISON_START_TIMES INTEGER DEFAULT 0,"
                + "COLUMN_END_TIME INTEGER DEFAULT 0,"
                + "COLUMN_IS_INTERRUPT INTEGER DEFAULT 0,"
                + "COLUMN_LOCK_USE_WHITE_APP TEXT,"
                + "PRISON_DATE TEXT,"
                + "PRISON_TIME INTEGER DEFAULT 0,"
                + "COLUMN_PHONE_TYPE TEXT)");
    }

    private void createFocusDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FocusDbColumns.TB_NAME
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " FOCUS_START_TIMES INTEGER DEFAULT 0,"
                + "COLUMN_END_TIME INTEGER DEFAULT 0,"
                + "COLUMN_IS_INTERRUPT INTEGER DEFAULT 0,"
                + "COLUMN_PAUSE_TIMES INTEGER DEFAULT 0,"
                + "COLUMN_PAUSE_DETAILS TEXT,"
                + "FOCUS_DATE TEXT,"
                + "COLUMN_FOCUS_USE_TYPE TEXT,"
                + "FOCUS_TIME INTEGER DEFAULT 0,"
                + "COLUMN_FOCUS_IS_PLAY_MUSIC INTEGER DEFAULT 0,"
                + "COLUMN_FOCUS_PLAY_MUSIC_NAME TEXT,"
                + "COLUMN_FOCUS_TYPE TEXT)");
    }

    private void createSettingDatabase(SQLiteDatabase db) {
        Log.i("PrisonServices", "<<<createSettingDatabase SQLiteDatabase>>>");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SettingColumns.TB_NAME
                + "("+ SettingColumns.COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SettingColumns.SETTING_KEY +" TEXT,"
                + SettingColumns.SETTING_VALUE + " TEXT)");
        // Seeding runs every time this method runs. If rows 0 and 1 already exist, the inserts
        // conflict on the primary key and SQLiteDatabase.insert returns -1 instead of adding
        // duplicate rows.
        writeSettingDefaultData(db);
    }

    /**
     * Creates the picture table. When the current background is not the default, it also records
     * that background as a first row, so the picture already in use appears in the list.
     */
    private void createLocPicDatabase(SQLiteDatabase db) {
        Log.i("PrisonServices", "<<<createLocPicDatabase SQLiteDatabase>>>");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LocPicDbColumns.TB_NAME
                + "("+ LocPicDbColumns.COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LocPicDbColumns.COLUMN_TIME +" INTEGER DEFAULT 0,"
                + LocPicDbColumns.COLUMN_PATH + " TEXT)");
        //App背景不是默认背景时，生成当前背景图片的记录
        if (!PrisonManager.getManager(context).getPrisonLocalBackgroundManager().isDefaultBackground()){
            // The row is stamped with the current time and the path from
            // getmPrisonBackgroundPath(0), then inserted using the values that the model's
            // getDbData returns.
            LocalPicModel picDefaultData = new LocalPicModel();
            picDefaultData.setTime(System.currentTimeMillis());
            picDefaultData.setPath(PrisonManager.getManager(context).getPrisonLocalBackgroundManager().getmPrisonBackgroundPath(0));
            db.insert(LocPicDbColumns.TB_NAME, null, picDefaultData.getDbData());
        }
    }
    /**
     * Writes two settings rows with explicit IDs 0 and 1 and the value "0". DbService.setDbSetting
     * later overwrites these same rows by ID through replace.
     */
    private void writeSettingDefaultData(SQLiteDatabase db){
       ContentValues values=new ContentValues();
        values.put(SettingColumns.COLUMN_ID, SettingColumns.SettingItem.KEY_LAST_LOCK_TIME_ID);
        values.put(SettingColumns.SETTING_KEY, SettingColumns.SettingItem.KEY_LAST_LOCK_TIME);
        values.put(SettingColumns.SETTING_VALUE, "0");
        db.insert(SettingColumns.TB_NAME, null, values);

        // clear() empties the reused ContentValues so that no field from the first row is carried
        // into the second insert.
        values.clear();
        values.put(SettingColumns.COLUMN_ID, SettingColumns.SettingItem.KEY_LAST_LOCK_USE_TIME_ID);
        values.put(SettingColumns.SETTING_KEY, SettingColumns.SettingItem.KEY_LAST_LOCK_USE_TIME);
        values.put(SettingColumns.SETTING_VALUE, "0");
        db.insert(SettingColumns.TB_NAME, null, values);
    }

    /**
     * Key/value settings table. The ID column is filled explicitly with the SettingItem IDs rather
     * than left to AUTOINCREMENT, which lets replace target a known row.
     */
    public interface SettingColumns{
        String TB_NAME = TABLE_NAME_SETTING;
        String COLUMN_ID = "ID";// 设置项的名称编号
        String SETTING_KEY = "SETTING_KEY";
        String SETTING_VALUE = "SETTING_VALUE";
        //设置表的key
        public interface SettingItem{
            //上次锁屏的时间
            String KEY_LAST_LOCK_TIME="KEY_LAST_LOCK_TIME";
            /**
             * Each key name is paired with a fixed row ID. Code that reads by key name and code
             * that writes by ID both depend on these pairs staying in step.
             */
            Integer KEY_LAST_LOCK_TIME_ID =0;
            //上次占用白名单App的时间
            String KEY_LAST_LOCK_USE_TIME="KEY_LAST_LOCK_USE_TIME";
            Integer KEY_LAST_LOCK_USE_TIME_ID =1;
        }
    }
}

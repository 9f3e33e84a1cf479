/*
 * Wraps DatabaseHelper with the queries the app runs on its four tables: lock sessions, focus
 * sessions, saved picture paths and settings. A method gets a handle through the synchronized
 * getters and runs one query or statement. Query rows are turned into model objects through each
 * model's setModelData, and the cursor is then closed. Write methods close the handle after their
 * statement, as do getDbSetting and findById. When no handle is obtained, most methods return null
 * or 0; findFocusDatasWithStartAndEndTime returns an empty list instead, and
 * findDateWithStartAndEndTime returns -1.
 */
package com.weldera.androidprison.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weldera.androidprison.chuanshanjia.EyeLog;
import com.weldera.androidprison.prison.LocalPicModel;

import java.util.ArrayList;
import java.util.List;

public class DbService {

    private DatabaseHelper databaseHelper;

    /**
     * Each DbService builds its own helper, so separate instances do not share one.
     */
    public DbService(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized on this DbService, so two threads using the same instance do not open the
     * helper at once. The first open is also where the helper's onCreate or onUpgrade runs.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Returns every lock-session row with the newest start time first; an empty table gives an
     * empty list.
     */
    public List<PrisonPhoneModel> findAll(){
        SQLiteDatabase db = getReadableDatabase();
        if (db==null){
            return null;
        }
        List<PrisonPhoneModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM "
                        + DatabaseHelper.EyeDbColumns.TB_NAME +" ORDER BY " + DatabaseHelper.EyeDbColumns.COLUMN_START_TIME
                        + " DESC",
                null);
        while(cursor!=null && cursor.moveToNext()){
            PrisonPhoneModel data=new PrisonPhoneModel().setModelData(cursor);
            Log.i("EyeService","findAll data:"+data.toString());
            list.add(data);
        }
        if(cursor!=null){
            cursor.close();
        }
        return list;
    }

    /**
     * Returns up to num rows, oldest start time first. For example, num = 3 over five rows gives
     * the three earliest rows, and num <= 0 gives an empty list.
     */
    public List<PrisonPhoneModel> findAByNum(int num) {
        SQLiteDatabase db = getReadableDatabase();
        if (db!=null){
            List<PrisonPhoneModel> list = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM "
                            + DatabaseHelper.EyeDbColumns.TB_NAME +" ORDER BY " + DatabaseHelper.EyeDbColumns.COLUMN_START_TIME
                            + " ASC",
                    null);
            // moveToNext runs before the size check, so the cursor moves one row past the last row
            // kept; that extra row is read but not added.
            while(cursor!=null && cursor.moveToNext() && list.size()<num){
                PrisonPhoneModel data = new PrisonPhoneModel().setModelData(cursor);
                Log.i("EyeService","findAll data:"+data.toString());
                list.add(data);
            }
            if(cursor!=null){
                cursor.close();
            }
            return list;

        }
        return null;
    }

    /**
     * Sums getUseTime over sessions whose start time lies strictly between start and end. With
     * rows starting at 100 (use 30) and 200 (use 50), the range 100 to 300 gives 50, because 100
     * is not greater than 100. If no rows match, the result is 0.
     */
    public long findDateWithStartAndEndTime(long start,long end) {
        SQLiteDatabase db = getReadableDatabase();
        if (db!=null){
            StringBuffer sbf=new StringBuffer();
            // start and end are longs written into the SQL text, so the bounds are compared as
            // numbers against the INTEGER column.
            sbf.append("SELECT * FROM ").append(DatabaseHelper.EyeDbColumns.TB_NAME)
                    .append(" WHERE ").append(DatabaseHelper.EyeDbColumns.COLUMN_START_TIME + " > " + start)
                    .append(" AND ").append(DatabaseHelper.EyeDbColumns.COLUMN_START_TIME + " < " + end);
            Cursor cursor = db.rawQuery(sbf.toString(),
                    null);
            long allTime = 0;
            while(cursor!=null && cursor.moveToNext()){
                PrisonPhoneModel data = new PrisonPhoneModel().setModelData(cursor);
                Log.i("EyeService","findAll data:"+data.toString());
                allTime = allTime + data.getUseTime();
            }
            if(cursor!=null){
                cursor.close();
            }
            return allTime;

        }
        // -1 marks that no database handle was obtained, which keeps it apart from a real total of
        // 0.
        return -1;
    }
    /**
     * 根据起始与截止日期获取列表
     */
    public List<PomodoroTimeModel> findFocusDatasWithStartAndEndTime(long start,long end) {
        // The list is created before the handle check, so this method returns an empty list rather
        // than null when no database is available. The bounds are exclusive, as in
        // findDateWithStartAndEndTime, and the query sets no order.
        List<PomodoroTimeModel> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db!=null){
            StringBuffer sbf=new StringBuffer();
            sbf.append("SELECT * FROM ").append(DatabaseHelper.FocusDbColumns.TB_NAME)
                    .append(" WHERE ").append(DatabaseHelper.FocusDbColumns.COLUMN_START_TIME + " > " + start)
                    .append(" AND ").append(DatabaseHelper.FocusDbColumns.COLUMN_START_TIME + " < " + end);
            Cursor cursor = db.rawQuery(sbf.toString(),
                    null);
            while(cursor!=null && cursor.moveToNext()){
                PomodoroTimeModel data = new PomodoroTimeModel().setModelData(cursor);
                Log.i("EyeService","findFocusDatasWithStartAndEndTime:"+data.toString());
                list.add(data);
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists the saved picture records with the oldest CREATE_TIME first.
     */
    public List<LocalPicModel> findAllLocalPic(){
        SQLiteDatabase db = getReadableDatabase();
        if (db==null){
            return null;
        }
        List<LocalPicModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM "
                        + DatabaseHelper.LocPicDbColumns.TB_NAME +" ORDER BY " + DatabaseHelper.LocPicDbColumns.COLUMN_TIME
                        + " ASC",
                null);
        while(cursor!=null && cursor.moveToNext()){
            LocalPicModel data=new LocalPicModel().setModelData(cursor);
            Log.i("EyeService","findAll data:"+data.toString());
            list.add(data);
        }
        if(cursor!=null){
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes every picture row whose PIC_PATH equals path and returns the number removed.
     * String.valueOf turns a null path into the text "null".
     */
    public long deleteLocalPicByPath(String path) {
        SQLiteDatabase db = getWritableDatabase();
        if (db==null){
            return 0;
        }
        String where = DatabaseHelper.LocPicDbColumns.COLUMN_PATH+" = ?";
        long r = db.delete(DatabaseHelper.LocPicDbColumns.TB_NAME, where, new String[]{String.valueOf(path)});
        db.close();
        return r;
    }

    /**
     * Inserts the given values into the picture table and returns the new row ID, or -1 from
     * insert when it fails.
     */
    public long addLocalPicByPath(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db==null){
            return 0;
        }
        long r = db.insert(DatabaseHelper.LocPicDbColumns.TB_NAME,null,values);
        Log.i("----DB----", "insert data:"+r);
        db.close();
        return r;
    }
    /**
     * setting表相关
     */
    public void setDbSetting(int key,String keyStr,String value){
        // key is the row ID and keyStr is the name stored with it. Through updateSettingById's
        // replace, the row with that ID is overwritten or created. For example, setDbSetting(0,
        // KEY_LAST_LOCK_TIME, "1500") replaces seeded row 0.
        ContentValues values=new ContentValues();
        values.put(DatabaseHelper.SettingColumns.COLUMN_ID,key);
        values.put(DatabaseHelper.SettingColumns.SETTING_KEY,keyStr);
        values.put(DatabaseHelper.SettingColumns.SETTING_VALUE,value);
        updateSettingById(values);
    }
    /**
     * Returns the value of the first row whose SETTING_KEY equals key, or null when no row
     * matches.
     */
    public String getDbSetting(String key){
        SQLiteDatabase db = getReadableDatabase();
        if (db==null){
            return null;
        }
        Cursor c = db.rawQuery(" SELECT * FROM "+DatabaseHelper.SettingColumns.TB_NAME +" WHERE " + DatabaseHelper.SettingColumns.SETTING_KEY +" =? ",
                new String[]{key});
        String value=null;
        // moveToFirst is false on an empty result; that branch closes the cursor and falls through
        // to return null.
        if (c != null && c.moveToFirst()){
            int columnIndex = c.getColumnIndex(DatabaseHelper.SettingColumns.SETTING_VALUE);
            if (columnIndex != -1) {
                value=c.getString(columnIndex);
                Log.i("PrisonServices", "getDbSetting:" + value);
                c.close();
                db.close();
                return value;
            }
            c.close();
        }else if (c != null){
            c.close();
        }
        db.close();
        return null;
    }
    /**
     * 根据本地数库的键更新或新建一条数据
     * @param values
     */
    public void updateSettingById(ContentValues values) {
        // A null argument returns before any database handle is opened.
        if (values == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            // replace deletes any row that conflicts on the primary key and then inserts, so
            // values must carry COLUMN_ID to overwrite an existing setting; without it a new row
            // is added. Exceptions are printed and otherwise ignored.
            db.replace(DatabaseHelper.SettingColumns.TB_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Returns the session with the smallest start time, because the query sorts ascending and only
     * the first row is read. The result is null when the table is empty.
     */
    public PrisonPhoneModel findLastDate() {
        SQLiteDatabase db = getReadableDatabase();
        if (db!=null){
            Cursor cursor = db.rawQuery("SELECT * FROM "
                            + DatabaseHelper.EyeDbColumns.TB_NAME +" ORDER BY " + DatabaseHelper.EyeDbColumns.COLUMN_START_TIME
                            + " ASC",
                    null);
            PrisonPhoneModel data = null;
            if(cursor!=null && cursor.moveToNext()){
                 data = new PrisonPhoneModel().setModelData(cursor);
            }
            if(cursor!=null){
                cursor.close();
            }
            return data;

        }
        return null;
    }

    /**
     * Counts lock-session rows by walking the whole cursor; each row is also parsed into a model
     * that is then discarded.
     */
    public int findDataNum() {
        SQLiteDatabase db = getReadableDatabase();
        if (db!=null){
            Cursor cursor = db.rawQuery("SELECT * FROM "
                            + DatabaseHelper.EyeDbColumns.TB_NAME,
                    null);
            int count = 0;
            while(cursor!=null && cursor.moveToNext()){
                new PrisonPhoneModel().setModelData(cursor);
                count++;
            }
             if(cursor!=null) {
                 cursor.close();
             }
            return count;
        }
        return 0;
    }

    /**
     * Adds one lock-session row. The result is the new row ID, -1 from insert when it fails, or 0
     * when no handle was obtained.
     */
    public long insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db==null){
            return 0;
        }
        long r = db.insert(DatabaseHelper.EyeDbColumns.TB_NAME,null,values);
        Log.i("----DB----", "insert data:"+r);
        db.close();
        return r;
    }
    /**
     * Works like insert, but for the focus-session table.
     */
    public long insertPomorodo(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db==null){
            return 0;
        }
        long r = db.insert(DatabaseHelper.FocusDbColumns.TB_NAME,null,values);
        EyeLog.logi("insertPomorodo data:"+r);
        db.close();
        return r;
    }

    /**
     * Updates the lock-session row with this ID and returns how many rows changed. A null values
     * or id returns 0 before the database is opened, and an exception during the update also
     * leaves the result at 0.
     */
    public long updateById(ContentValues values, Integer id) {
        if (values==null){
            return 0;
        }
        if (id==null){
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        Log.i("DbService", "updateById："+id );
        if (db == null) {
            return 0;
        }
        long resp=0;
        try {
            resp= db.update(DatabaseHelper.EyeDbColumns.TB_NAME, values, "ID=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return resp;
    }
    /**
     * Matches the given value against the start-time column as a bound argument and returns the
     * first matching row, or null.
     */
    public PrisonPhoneModel getPrisonDataByDate(String date){
        SQLiteDatabase db = getReadableDatabase();
        if (db == null){
            return null;
        }
        Cursor cursor = db.rawQuery("SELECT * FROM "
                        + DatabaseHelper.EyeDbColumns.TB_NAME +" WHERE "
                        + DatabaseHelper.EyeDbColumns.COLUMN_START_TIME
                        + " = ? ",
                new String[]{String.valueOf(date)});
        if (cursor!=null && cursor.moveToNext()){
            PrisonPhoneModel data = new PrisonPhoneModel().setModelData(cursor);
            Log.i("getEyeByDate","date:"+data.toString());
            cursor.close();
            return data;
        }else if(cursor!=null){
            cursor.close();
        }
        return null;
    }

    /**
     * Deletes the lock-session row with this ID and returns the count removed. The ID is written
     * into the WHERE text, so a null id gives "ID = null", which matches no row in SQL.
     */
    public long deleteById(Integer id){
        SQLiteDatabase db = getWritableDatabase();
        if (db==null){
            return 0;
        }
        long r = db.delete(DatabaseHelper.EyeDbColumns.TB_NAME,DatabaseHelper.EyeDbColumns.COLUMN_ID+" = "+id,null);
        db.close();
        return r;
    }

    /**
     * A null where clause deletes every lock-session row.
     */
    public long deleteAll(){
        SQLiteDatabase db = getWritableDatabase();
        if (db==null){
            return 0;
        }
        long r = db.delete(DatabaseHelper.EyeDbColumns.TB_NAME,null,null);
        db.close();
        return r;
    }

    /**
     * Returns the lock-session row with this ID, or null when none exists; the handle is closed
     * before returning.
     */
    public PrisonPhoneModel findById(Integer id) {
        PrisonPhoneModel data = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db==null){
            return null;
        }
        StringBuffer sbf=new StringBuffer();
        sbf.append("SELECT * FROM ").append(DatabaseHelper.EyeDbColumns.TB_NAME)
                .append(" WHERE ").append(DatabaseHelper.EyeDbColumns.COLUMN_ID + " = " + id);
        Cursor cursor = db.rawQuery(sbf.toString(), null);
        if (cursor!=null && cursor.moveToFirst()){
            data=new PrisonPhoneModel().setModelData(cursor);
        }
        if(cursor!=null){
            cursor.close();
        }
        db.close();
        return data;
    }

}

/*
 * Holds one phone lock session record and converts it between a database cursor row, a
 * ContentValues set for writing, and an Android Parcel. setModelData fills fields from the
 * cursor's current row, getDbData builds values under the same column names, and writeToParcel
 * with CREATOR serializes the fields in one fixed order. The getters and setters give the only
 * other access.
 */
package com.weldera.androidprison.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PrisonPhoneModel implements Parcelable {

    /**
     * CREATOR must read in the same order writeToParcel writes: an int, three longs, an int, a
     * string list, then a string. Changing the order or types in only one of the two methods makes
     * every later read misaligned.
     */
    public static final Creator<PrisonPhoneModel> CREATOR = new Creator<PrisonPhoneModel>() {
        @Override
        public PrisonPhoneModel createFromParcel(Parcel in) {
            PrisonPhoneModel model = new PrisonPhoneModel();
            model.setId(in.readInt());
            model.setStartTime(in.readLong());
            model.setEndTime(in.readLong());
            model.setUseTime(in.readLong());
            model.setIsInterrupt(in.readInt());
            // createStringArrayList builds a new ArrayList from the list written by
            // writeStringList, and a null list written there comes back as null.
            model.setUseInfos(in.createStringArrayList());
            model.setPhoneType(in.readString());
            return model;
        }

        @Override
        public PrisonPhoneModel[] newArray(int size) {
            return new PrisonPhoneModel[size];
        }
    };
    public int id = 0;
    public long startTime = 0;
    public long endTime = 0;
    public long useTime = 0;
    public int isInterrupt = 0;
    public String lockDate;
    public List<String> useInfos = new ArrayList<>();
    /**
     * phoneType defaults to "android", and setModelData replaces it only when the cursor has a
     * COLUMN_PHONE_TYPE column.
     */
    public String phoneType = "android";

    public PrisonPhoneModel() {

    }

    public String getLockDate() {
        return lockDate;
    }

    public void setLockDate(String lockDate) {
        this.lockDate = lockDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getIsInterrupt() {
        return isInterrupt;
    }

    public void setIsInterrupt(int isInterrupt) {
        this.isInterrupt = isInterrupt;
    }

    public List<String> getUseInfos() {
        return useInfos;
    }

    public void setUseInfos(List<String> useInfos) {
        this.useInfos = useInfos;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the model holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeLong(this.useTime);
        parcel.writeInt(this.isInterrupt);
        parcel.writeStringList(this.useInfos);
        parcel.writeString(this.phoneType);
    }

    @Override
    public String toString() {
        return "id:" + id + ",date:" + startTime + ",openTimes:" + endTime + ",time:" + isInterrupt;
    }

    /**
     * Copies the cursor's current row into this object and returns this; the caller must already
     * have positioned the cursor on a row. A null cursor returns null. A column that
     * getColumnIndex reports as -1 is skipped, so its field keeps its earlier value: a cursor
     * holding only ID and PRISON_TIME sets id and useTime and leaves phoneType as "android".
     */
    public PrisonPhoneModel setModelData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        //监管时间ID
        int columnIndex = cursor.getColumnIndex("ID");
        if (columnIndex != -1) {
            id = cursor.getInt(columnIndex);
        }
        //监管开始时间
        int startTimeIndex = cursor.getColumnIndex("PRISON_START_TIMES");
        if (startTimeIndex != -1) {
            startTime = cursor.getLong(startTimeIndex);
        }
        //监管日期
        int lockDateIndex = cursor.getColumnIndex("PRISON_DATE");
        if (lockDateIndex != -1) {
            lockDate = cursor.getString(lockDateIndex);
        }
        //监管结束时间
        int endTimeIndex = cursor.getColumnIndex("COLUMN_END_TIME");
        if (endTimeIndex != -1) {
            endTime = cursor.getLong(endTimeIndex);
        }
        //监管时长
        int useTimeIndex = cursor.getColumnIndex("PRISON_TIME");
        if (useTimeIndex != -1) {
            useTime = cursor.getLong(useTimeIndex);
        }
        //是否中途中断
        int isInterruptIndex = cursor.getColumnIndex("COLUMN_IS_INTERRUPT");
        if (isInterruptIndex != -1) {
            isInterrupt = cursor.getInt(isInterruptIndex);
        }
        //允许使用的APP
        int useWhiteAppIndex = cursor.getColumnIndex("COLUMN_LOCK_USE_WHITE_APP");
        if (useWhiteAppIndex != -1) {
            String data = cursor.getString(useWhiteAppIndex);
            Log.i("Data", "setModelData  data:" + data);
        }

        //手机类型
        int phoneTypeIndex = cursor.getColumnIndex("COLUMN_PHONE_TYPE");
        if (phoneTypeIndex != -1) {
            phoneType = cursor.getString(phoneTypeIndex);
        }

        return this;
    }

    /**
     * Uses the same column names that setModelData reads, but does not put ID, so the values carry
     * no row key. lockDate has no default and may be null here.
     */
    public ContentValues getDbData() {
        ContentValues values = new ContentValues();
        values.put("PRISON_TIME", useTime);
        values.put("PRISON_START_TIMES", startTime);
        values.put("COLUMN_END_TIME", endTime);
        values.put("COLUMN_IS_INTERRUPT", isInterrupt);
        values.put("COLUMN_PHONE_TYPE", phoneType);
        values.put("COLUMN_LOCK_USE_WHITE_APP", "");
        values.put("PRISON_DATE", lockDate);
        return values;
    }
}

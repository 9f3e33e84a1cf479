/*
 * Holds one focus session record and moves it between three forms: a database cursor row, a
 * ContentValues set for writing, and an Android Parcel for passing between components.
 * setModelData fills the fields from the cursor's current row, and getDbData writes them back
 * under the same column names. writeToParcel and CREATOR carry every field in one fixed order. The
 * getters and setters are the only other access, and CREATOR uses them to rebuild a copy.
 */
package com.weldera.androidprison.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PomodoroTimeModel implements Parcelable {

    /**
     * CREATOR reads values in exactly the order writeToParcel writes them: an int id, three longs,
     * two ints, two strings, two ints, then two strings. A field added, removed or moved in one
     * method must change the same way in the other, or each later read gets another field's bytes
     * and type.
     */
    public static final Creator<PomodoroTimeModel> CREATOR = new Creator<PomodoroTimeModel>() {
        @Override
        public PomodoroTimeModel createFromParcel(Parcel in) {
            PomodoroTimeModel model = new PomodoroTimeModel();
            model.setId(in.readInt());
            model.setStartTime(in.readLong());
            model.setEndTime(in.readLong());
            model.setUseTime(in.readLong());
            model.setIsInterrupt(in.readInt());
            model.setPauseTimes(in.readInt());
            model.setPauseDetails(in.readString());
            model.setFocusUseType(in.readString());
            model.setFocusType(in.readInt());
            model.setIsPlayMusic(in.readInt());
            model.setPlayMusicName(in.readString());
            model.setFocusDate(in.readString());
            return model;
        }

        @Override
        public PomodoroTimeModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // expects for typed arrays.
            return new PomodoroTimeModel[size];
        }
    };

    /**
     * These defaults (zeros and empty strings) stay in place when setModelData finds no matching
     * column. Only focusDate starts as null.
     */
    public int id = 0;
    public long startTime = 0;
    public long endTime = 0;
    public long useTime = 0; //使用时长
    /**
     * isInterrupt and isPlayMusic are ints rather than booleans, so each maps straight onto an
     * integer column and a Parcel int.
     */
    public int isInterrupt = 0; //是否中途中断
    public int pauseTimes = 0;
    public String pauseDetails = "";//暂停详情
    public String focusDate;
    public String focusUseType = "";
    public int focusType = 0;//专注类型
    public int isPlayMusic = 0;
    public String playMusicName = "";//播放音乐名称

    public PomodoroTimeModel() {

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

    public int getPauseTimes() {
        return pauseTimes;
    }

    public void setPauseTimes(int pauseTimes) {
        this.pauseTimes = pauseTimes;
    }

    public String getPauseDetails() {
        return pauseDetails;
    }

    public void setPauseDetails(String pauseDetails) {
        this.pauseDetails = pauseDetails;
    }

    public String getFocusUseType() {
        return focusUseType;
    }

    public void setFocusUseType(String focusUseType) {
        this.focusUseType = focusUseType;
    }

    public int getFocusType() {
        return focusType;
    }

    public void setFocusType(int focusType) {
        this.focusType = focusType;
    }

    public int getIsPlayMusic() {
        return isPlayMusic;
    }

    public void setIsPlayMusic(int isPlayMusic) {
        this.isPlayMusic = isPlayMusic;
    }

    public String getPlayMusicName() {
        return playMusicName;
    }

    public void setPlayMusicName(String playMusicName) {
        this.playMusicName = playMusicName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the model holds no file descriptors.
        return 0;
    }


    public String getFocusDate() {
        return focusDate;
    }

    public void setFocusDate(String focusDate) {
        this.focusDate = focusDate;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeLong(this.useTime);
        parcel.writeInt(this.isInterrupt);
        parcel.writeInt(this.pauseTimes);
        parcel.writeString(this.pauseDetails);
        parcel.writeString(this.focusUseType);
        parcel.writeInt(this.focusType);
        parcel.writeInt(this.isPlayMusic);
        parcel.writeString(this.playMusicName);
        parcel.writeString(this.focusDate);
    }

    @Override
    public String toString() {
        // The value after "date:" is startTime, not focusDate.
        return "id:" + id + ",date:" + startTime + ",type:" + focusType + ",useType:" + focusUseType;
    }

    /**
     * Copies the cursor's current row into this object and returns this, so it can be chained
     * after the constructor; the caller must already have moved the cursor onto a row. A null
     * cursor returns null and changes nothing. Each column is looked up by name and skipped when
     * getColumnIndex gives -1, so a partial projection keeps the other fields as they were: a
     * cursor holding only ID and FOCUS_TIME sets id and useTime and leaves startTime at 0.
     */
    public PomodoroTimeModel setModelData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        //专注ID
        int columnIndex = cursor.getColumnIndex("ID");
        if (columnIndex != -1) {
            id = cursor.getInt(columnIndex);
        }
        //专注开始时间
        int startTimeIndex = cursor.getColumnIndex("FOCUS_START_TIMES");
        if (startTimeIndex != -1) {
            startTime = cursor.getLong(startTimeIndex);
        }
        //专注日期
        int focusDateIndex = cursor.getColumnIndex("FOCUS_DATE");
        if (focusDateIndex != -1) {
            focusDate = cursor.getString(focusDateIndex);
        }

        //专注结束时间
        int endTimeIndex = cursor.getColumnIndex("COLUMN_END_TIME");
        if (endTimeIndex != -1) {
            endTime = cursor.getLong(endTimeIndex);
        }
        //专注时长
        int useTimeIndex = cursor.getColumnIndex("FOCUS_TIME");
        if (useTimeIndex != -1) {
            useTime = cursor.getLong(useTimeIndex);
        }
        //是否中途中断
        int isInterruptIndex = cursor.getColumnIndex("COLUMN_IS_INTERRUPT");
        if (isInterruptIndex != -1) {
            isInterrupt = cursor.getInt(isInterruptIndex);
        }
        //暂停详情
        int pauseDetailsIndex = cursor.getColumnIndex("COLUMN_PAUSE_DETAILS");
        if (pauseDetailsIndex != -1) {
            pauseDetails = cursor.getString(pauseDetailsIndex);
            // Logs every pauseDetails string read, under the tag "Data".
            Log.i("Data", "setModelData  data:" + pauseDetails);
        }
        //暂停次数
        int pauseTimeIndex = cursor.getColumnIndex("COLUMN_PAUSE_TIMES");
        if (pauseTimeIndex != -1) {
            pauseTimes = cursor.getInt(pauseTimeIndex);
        }

        //专注类型
        int focusTypeIndex = cursor.getColumnIndex("COLUMN_FOCUS_TYPE");
        if (focusTypeIndex != -1) {
            focusType = cursor.getInt(focusTypeIndex);
        }

        //专注使用类型
        int focusUseTypeIndex = cursor.getColumnIndex("COLUMN_FOCUS_USE_TYPE");
        if (focusUseTypeIndex != -1) {
            focusUseType = cursor.getString(focusUseTypeIndex);
        }
        //专注时是否播放音乐
        int focusUsePlayMusicIndex = cursor.getColumnIndex("COLUMN_FOCUS_IS_PLAY_MUSIC");
        if (focusUsePlayMusicIndex != -1) {
            isPlayMusic = cursor.getInt(focusUsePlayMusicIndex);
        }

        //专注时播放音乐名称
        int focusUsePlayMusicNameIndex = cursor.getColumnIndex("COLUMN_FOCUS_PLAY_MUSIC_NAME");
        if (focusUsePlayMusicNameIndex != -1) {
            playMusicName = cursor.getString(focusUsePlayMusicNameIndex);
        }


        return this;
    }

    /**
     * Builds the values for an insert or update under the same column names setModelData reads, so
     * a stored row reads back into the same fields. ID is not put, so the values carry no row key.
     */
    public ContentValues getDbData() {
        ContentValues values = new ContentValues();
        values.put("FOCUS_TIME", useTime);
        values.put("FOCUS_START_TIMES", startTime);
        values.put("COLUMN_END_TIME", endTime);
        values.put("COLUMN_IS_INTERRUPT", isInterrupt);
        values.put("COLUMN_PAUSE_TIMES", pauseTimes);
        values.put("COLUMN_PAUSE_DETAILS", pauseDetails);
        // focusDate has no default and may still be null here.
        values.put("FOCUS_DATE", focusDate);
        values.put("COLUMN_FOCUS_TYPE", focusType);
        values.put("COLUMN_FOCUS_USE_TYPE", focusUseType);
        values.put("COLUMN_FOCUS_IS_PLAY_MUSIC", isPlayMusic);
        values.put("COLUMN_FOCUS_PLAY_MUSIC_NAME", playMusicName);
        return values;
    }
}

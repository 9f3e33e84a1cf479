/*
 * Holds one picture record (an id, a creation time and a file path) and moves it between a Parcel,
 * a database Cursor row and ContentValues. The column names ID, CREATE_TIME and PIC_PATH tie
 * setModelData and getDbData to the same table layout.
 */
package com.weldera.androidprison.prison;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class LocalPicModel implements Parcelable {
    private int id;

    private long time;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static final Creator<LocalPicModel> CREATOR = new Creator<LocalPicModel>() {
        @Override
        public LocalPicModel createFromParcel(Parcel in) {
            // Reads id, time and path in exactly the order writeToParcel writes them; changing one
            // order without the other corrupts every field.
            LocalPicModel model = new LocalPicModel();
            model.setId(in.readInt());
            model.setTime(in.readLong());
            model.setPath(in.readString());
            return model;
        }

        @Override
        public LocalPicModel[] newArray(int size) {
            return new LocalPicModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(time);
        dest.writeString(path);

    }

    @Override
    public String toString() {
        return ("id:" + id + ",path:" + path + ",time:" + time);
    }

    /**
     * Fills this object from the cursor's current row and returns it for chaining; a null cursor
     * yields null, and a missing column leaves that field unchanged.
     */
    public LocalPicModel setModelData(Cursor cursor) {
        if (null == cursor) {
            return null;
        }

        int idIndex = cursor.getColumnIndex("ID");
        if (idIndex != -1) {
            this.id = cursor.getInt(idIndex);
        }

        int timeIndex = cursor.getColumnIndex("CREATE_TIME");
        if (timeIndex != -1) {
            this.time = cursor.getLong(timeIndex);
        }

        int pathIndex = cursor.getColumnIndex("PIC_PATH");
        if (pathIndex != -1) {
            this.path = cursor.getString(pathIndex);
        }
        return this;
    }

    public ContentValues getDbData() {
        // ID is left out, so values built here never write the id column.
        ContentValues values = new ContentValues();
        values.put("CREATE_TIME", time);
        values.put("PIC_PATH", path);
        return values;

    }
}

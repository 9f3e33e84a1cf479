/*
 * Carries two strings and three ints (data, already, percent, cur and total) as a Parcelable so
 * they can be passed through intents or bundles; it has no logic beyond getters and setters.
 */
package com.weldera.androidprison.prison;

import android.os.Parcel;
import android.os.Parcelable;

public class LockTimeInfo implements Parcelable {

    private String data;
    private String already;
    private int percent;
    private int cur;
    private int total;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAlready() {
        return already;
    }

    public void setAlready(String already) {
        this.already = already;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * The empty constructor lets callers build an instance and fill it through the setters.
     */
    public LockTimeInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a new field must be added at the
     * same position in both.
     */
    protected LockTimeInfo(Parcel in) {
        data = in.readString();
        already = in.readString();
        percent = in.readInt();
        cur = in.readInt();
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(already);
        dest.writeInt(percent);
        dest.writeInt(cur);
        dest.writeInt(total);
    }
    /**
     * The system uses CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<LockTimeInfo> CREATOR = new Creator<LockTimeInfo>() {
        @Override
        public LockTimeInfo createFromParcel(Parcel in) {
            return new LockTimeInfo(in);
        }

        @Override
        public LockTimeInfo[] newArray(int size) {
            return new LockTimeInfo[size];
        }
    };
}

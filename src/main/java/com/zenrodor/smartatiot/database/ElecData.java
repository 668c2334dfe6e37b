/*
 * Room entity for one day of a device's consumption record; rowId holds the matching ElecDevice
 * id, and the byte constructor splits a raw record into date and payload.
 */
package com.zenrodor.smartatiot.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Arrays;

@Entity
public class ElecData {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long rowId;

    //按照日期划分
    public int year;  // 年,
    public int month; // 月
    public int day;  // 日

    // 当日数据（不含前三个字节的年月日）
    public byte[] data;

    public ElecData() {

    }

    /**
     * b needs at least three bytes, holding year, month and day as signed bytes (-128..127),
     * followed by the payload. For example, {24,5,1,9,8} gives year 24, month 5, day 1 and data
     * {9,8}.
     */
    public ElecData(long rowId, byte[] b) {
        this.rowId = rowId;
        this.year = b[0];
        this.month = b[1];
        this.day = b[2];
        this.data = Arrays.copyOfRange(b, 3, b.length);
    }

    @NonNull
    @Override
    public String toString() {
        return "year=" + year + ", month=" + month + ",day=" + day + "," + Arrays.toString(data);
    }
}

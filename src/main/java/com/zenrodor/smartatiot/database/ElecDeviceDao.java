/*
 * Room DAO for ElecDevice rows that also reads ElecData by device. Each data query first resolves
 * devId to ElecDevice ids in a subquery, then selects the ElecData rows whose rowId is one of
 * those ids.
 */
package com.zenrodor.smartatiot.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ElecDeviceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(ElecDevice elecDevice);

    /**
     * ABORT makes a conflicting row, such as a repeated id, fail the insert with an exception
     * instead of replacing it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insertAll(List<ElecDevice> devList);

    @Delete
    public int delete(ElecDevice elecDevice);


    @Query("SELECT * FROM ElecDevice")
    public List<ElecDevice> getAll();

    /**
     * Reads the first column (id) of the first device with this devId. Several rows may share one
     * devId, because the table has no unique index on it.
     */
    @Query("SELECT * FROM ElecDevice WHERE devId=(:devId)")
    public int find(String devId);

    @Query("SELECT * FROM ElecData  " +
            "WHERE rowId IN (SELECT id FROM ElecDevice WHERE devId=(:devId)) " +
            "ORDER BY rowId ASC ")
    public List<ElecData> getData(String devId);

    /**
     * Ordering by year and then month groups a year's rows by month; the order of days within a
     * month is not set.
     */
    @Query("SELECT * FROM ElecData  " +
            "WHERE rowId IN (SELECT id FROM ElecDevice WHERE devId=(:devId)) " +
            "AND year=(:year) " +
            "ORDER BY year,month ASC ")
    public List<ElecData> getYearData(String devId, int year);

    @Query("SELECT * FROM ElecData  " +
            "WHERE rowId IN (SELECT id FROM ElecDevice WHERE devId=(:devId)) " +
            "AND year=(:year) AND month=(:month) " +
            "ORDER BY year,month,day ASC ")
    public List<ElecData> getMonthData(String devId, int year, int month);

    /**
     * SQLite column names are case-insensitive, so YEAR, Month and DAY match year, month and day;
     * no ORDER BY is given.
     */
    @Query("SELECT * FROM ElecData  " +
            "WHERE rowId IN (SELECT id FROM ElecDevice WHERE devId=(:devId)) " +
            "AND YEAR=(:year) AND Month=(:month) AND DAY=(:day)")
    public List<ElecData> getDayData(String devId, int year, int month, int day);
}

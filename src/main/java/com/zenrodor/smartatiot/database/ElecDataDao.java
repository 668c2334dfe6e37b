/*
 * Room DAO over ElecData: inserts or replaces single rows, deletes or updates rows by primary key,
 * and looks up a row by device rowId and date.
 */
package com.zenrodor.smartatiot.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ElecDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(ElecData elec);

    @Delete
    public int delete(List<ElecData> elec);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public int update(ElecData elec);

    @Query("SELECT * FROM ElecData")
    public List<ElecData> getAll();

    /**
     * Returns the first column (id) of the first matching row as an int, or 0 when no row matches.
     */
    @Query("SELECT * FROM ElecData WHERE rowId=(:rowId) AND year=(:year) AND month=(:month) AND day=(:day)")
    public int find(long rowId, int year, int month, int day);

}

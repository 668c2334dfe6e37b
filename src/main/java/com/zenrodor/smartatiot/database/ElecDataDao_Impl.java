/*
 * Implements ElecDataDao on the shared RoomDatabase. Three adapters built once in the constructor
 * bind an ElecData's fields for insert, delete and update, and each write runs in its own
 * transaction. getAll and find run plain queries and read cursor columns by fixed position.
 * Cursors and pooled query objects are released in finally blocks, so a failing read still returns
 * them.
 */
package com.zenrodor.smartatiot.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ElecDataDao_Impl implements ElecDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ElecData> __insertionAdapterOfElecData;

  private final EntityDeletionOrUpdateAdapter<ElecData> __deletionAdapterOfElecData;

  private final EntityDeletionOrUpdateAdapter<ElecData> __updateAdapterOfElecData;

  public ElecDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfElecData = new EntityInsertionAdapter<ElecData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new ElecData (id 0) gets an
        // autoincremented key, while a non-zero id replaces the row with that key.
        return "INSERT OR REPLACE INTO `ElecData` (`id`,`rowId`,`year`,`month`,`day`,`data`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElecData value) {
        // The bind order must follow the column list in createQuery: id, rowId, year, month, day,
        // data.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.rowId);
        stmt.bindLong(3, value.year);
        stmt.bindLong(4, value.month);
        stmt.bindLong(5, value.day);
        // A null data array is stored as SQL NULL, which only this column allows.
        if (value.data == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.data);
        }
      }
    };
    this.__deletionAdapterOfElecData = new EntityDeletionOrUpdateAdapter<ElecData>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so only the id of each ElecData passed in matters.
        return "DELETE FROM `ElecData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElecData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfElecData = new EntityDeletionOrUpdateAdapter<ElecData>(__db) {
      @Override
      public String createQuery() {
        // The seventh parameter is the id used by the WHERE clause; it and the first are bound
        // from the same field, so the key never changes.
        return "UPDATE OR REPLACE `ElecData` SET `id` = ?,`rowId` = ?,`year` = ?,`month` = ?,`day` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElecData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.rowId);
        stmt.bindLong(3, value.year);
        stmt.bindLong(4, value.month);
        stmt.bindLong(5, value.day);
        if (value.data == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.data);
        }
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public long insert(final ElecData elec) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the insert, which equals id for this INTEGER PRIMARY
      // KEY table.
      long _result = __insertionAdapterOfElecData.insertAndReturnId(elec);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran, so an exception from the
      // adapter rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<ElecData> elec) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once for each list element and sums the affected rows;
      // elements whose ids are unknown add 0.
      _total +=__deletionAdapterOfElecData.handleMultiple(elec);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ElecData elec) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, which is 0 when no row has this id.
      _total +=__updateAdapterOfElecData.handle(elec);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ElecData> getAll() {
    final String _sql = "SELECT `ElecData`.`id` AS `id`, `ElecData`.`rowId` AS `rowId`, `ElecData`.`year` AS `year`, `ElecData`.`month` AS `month`, `ElecData`.`day` AS `day`, `ElecData`.`data` AS `data` FROM ElecData";
    // The query object comes from a shared pool with 0 bound arguments and must be released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The indices are fixed because the SELECT names each column in table order; reordering that
      // column list means updating them.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRowId = 1;
      final int _cursorIndexOfYear = 2;
      final int _cursorIndexOfMonth = 3;
      final int _cursorIndexOfDay = 4;
      final int _cursorIndexOfData = 5;
      // The capacity is taken from getCount; an empty table gives an empty list, not null.
      final List<ElecData> _result = new ArrayList<ElecData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ElecData _item;
        _item = new ElecData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
        _item.year = _cursor.getInt(_cursorIndexOfYear);
        _item.month = _cursor.getInt(_cursorIndexOfMonth);
        _item.day = _cursor.getInt(_cursorIndexOfDay);
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getBlob(_cursorIndexOfData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int find(final long rowId, final int year, final int month, final int day) {
    final String _sql = "SELECT * FROM ElecData WHERE rowId=(?) AND year=(?) AND month=(?) AND day=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rowId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, year);
    _argIndex = 3;
    _statement.bindLong(_argIndex, month);
    _argIndex = 4;
    _statement.bindLong(_argIndex, day);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first row is read. Column 0 of SELECT * is id, so the result is that row's id
      // read as an int, or 0 if nothing matches.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every field maps directly to an SQLite type.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

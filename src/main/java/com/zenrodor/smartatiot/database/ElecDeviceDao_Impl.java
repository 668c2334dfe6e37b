/*
 * Stores and reads ElecDevice rows, and reads the ElecData rows joined to them, through the
 * RoomDatabase passed to the constructor. The constructor builds three reusable statement
 * adapters: a replacing insert for single devices, an aborting insert for lists, and a delete
 * keyed by id. Each of the three writes runs in its own transaction, which commits only if the
 * adapter call returns. Each read acquires a pooled query, binds its arguments by position, copies
 * every cursor row into a new object, then closes the cursor and releases the query. The ElecData
 * reads select a device by devId and match ElecData.rowId to that device's id.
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
public final class ElecDeviceDao_Impl implements ElecDeviceDao {
  /**
   * Every method runs against this database, and each adapter is given it so their statements are
   * prepared on it.
   */
  private final RoomDatabase __db;

  /**
   * Replacing insert, used only by insert(ElecDevice).
   */
  private final EntityInsertionAdapter<ElecDevice> __insertionAdapterOfElecDevice;

  /**
   * Aborting insert, used only by insertAll; a conflicting row throws instead of replacing the
   * stored one.
   */
  private final EntityInsertionAdapter<ElecDevice> __insertionAdapterOfElecDevice_1;

  /**
   * Deletes by id alone; the devId of the passed object plays no part.
   */
  private final EntityDeletionOrUpdateAdapter<ElecDevice> __deletionAdapterOfElecDevice;

  public ElecDeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfElecDevice = new EntityInsertionAdapter<ElecDevice>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL rather than 0. OR REPLACE replaces a conflicting row without
        // throwing.
        return "INSERT OR REPLACE INTO `ElecDevice` (`id`,`devId`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElecDevice value) {
        // Binds id first and devId second to match the column list; a null devId is bound as SQL
        // NULL.
        stmt.bindLong(1, value.id);
        if (value.devId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.devId);
        }
      }
    };
    this.__insertionAdapterOfElecDevice_1 = new EntityInsertionAdapter<ElecDevice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ElecDevice` (`id`,`devId`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElecDevice value) {
        // Same binding as the replacing adapter, so both inserts write identical values and differ
        // only in conflict handling.
        stmt.bindLong(1, value.id);
        if (value.devId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.devId);
        }
      }
    };
    this.__deletionAdapterOfElecDevice = new EntityDeletionOrUpdateAdapter<ElecDevice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ElecDevice` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElecDevice value) {
        // Only the id is bound, so the row removed is whichever has this id, whatever its devId.
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public long insert(final ElecDevice dev) {
    // Room throws here if the call is made inside a suspending transaction, where the blocking
    // statements below must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new or replaced row.
      long _result = __insertionAdapterOfElecDevice.insertAndReturnId(dev);
      // Commit is marked only after the insert returned; if it threw, endTransaction rolls back
      // instead.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<ElecDevice> devList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts the list row by row; a conflicting row throws, setTransactionSuccessful is
      // skipped, and endTransaction rolls back every row already inserted from this list, so the
      // list is stored whole or not at all.
      __insertionAdapterOfElecDevice_1.insert(devList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ElecDevice dev) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 1 when a row had this id, 0 when none did.
      _total += __deletionAdapterOfElecDevice.handle(dev);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ElecDevice> getAll() {
    // Columns are named explicitly, so their positions are fixed at 0 and 1 and the cursor indexes
    // below need no lookup.
    final String _sql = "SELECT `ElecDevice`.`id` AS `id`, `ElecDevice`.`devId` AS `devId` FROM ElecDevice";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfDevId = 1;
      // Sized to the row count so the list never regrows; an empty table gives an empty list,
      // never null.
      final List<ElecDevice> _result = new ArrayList<ElecDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ElecDevice _item;
        final String _tmpDevId;
        if (_cursor.isNull(_cursorIndexOfDevId)) {
          _tmpDevId = null;
        } else {
          _tmpDevId = _cursor.getString(_cursorIndexOfDevId);
        }
        // The constructor takes only devId, so id is assigned after construction.
        _item = new ElecDevice(_tmpDevId);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success or exception: the cursor is closed and the pooled query returned, once per
      // acquire.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int find(final String devId) {
    // SQL equality never matches NULL, so a null devId finds no row and the method returns 0.
    final String _sql = "SELECT * FROM ElecDevice WHERE devId=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (devId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first matching row is read; its first column is returned as an int, and 0 means
      // no match.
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

  @Override
  public List<ElecData> getData(final String devId) {
    // The devId test sits in the join condition and rowId=ElecDevice.id in WHERE, so the result is
    // every ElecData row whose rowId is the id of a device with this devId. For a device with id
    // 3, rows with rowId 3 come back, in no set order. A null devId matches nothing and yields an
    // empty list.
    final String _sql = "SELECT ElecData.id,rowId,year,month,day,data FROM ElecData INNER JOIN ElecDevice ON ElecDevice.devId=(?) WHERE rowId=ElecDevice.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (devId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions follow the select list: id, rowId, year, month, day, data.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRowId = 1;
      final int _cursorIndexOfYear = 2;
      final int _cursorIndexOfMonth = 3;
      final int _cursorIndexOfDay = 4;
      final int _cursorIndexOfData = 5;
      final List<ElecData> _result = new ArrayList<ElecData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ElecData _item;
        _item = new ElecData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
        _item.year = _cursor.getInt(_cursorIndexOfYear);
        _item.month = _cursor.getInt(_cursorIndexOfMonth);
        _item.day = _cursor.getInt(_cursorIndexOfDay);
        // A NULL data column stays null instead of becoming an empty array.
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
  public List<ElecData> getYearData(final String devId, final int year) {
    // Same join as getData plus a year filter; rows are sorted by month, and rows sharing a month
    // have no set order because day is not in ORDER BY.
    final String _sql = "SELECT ElecData.id,rowId,year,month,day,data FROM ElecData INNER JOIN ElecDevice ON devId=(?) WHERE rowId=ElecDevice.id AND year=(?) ORDER BY year,month ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (devId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devId);
    }
    _argIndex = 2;
    // Arguments bind in the order their placeholders appear: devId at 1, year at 2.
    _statement.bindLong(_argIndex, year);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRowId = 1;
      final int _cursorIndexOfYear = 2;
      final int _cursorIndexOfMonth = 3;
      final int _cursorIndexOfDay = 4;
      final int _cursorIndexOfData = 5;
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
  public List<ElecData> getMonthData(final String devId, final int year, final int month) {
    // Same join narrowed to one month of one year, with rows sorted by day.
    final String _sql = "SELECT ElecData.id,rowId,year,month,day,data FROM ElecData INNER JOIN ElecDevice ON devId=(?) WHERE rowId=ElecDevice.id AND year=(?) AND month=(?) ORDER BY year,month,day ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (devId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, year);
    _argIndex = 3;
    // month goes to placeholder 3 after year at 2; swapping them would filter each column by the
    // other's value.
    _statement.bindLong(_argIndex, month);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRowId = 1;
      final int _cursorIndexOfYear = 2;
      final int _cursorIndexOfMonth = 3;
      final int _cursorIndexOfDay = 4;
      final int _cursorIndexOfData = 5;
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
  public List<ElecData> getDayData(final String devId, final int year, final int month,
      final int day) {
    // Narrows the join to a single day; with no ORDER BY, several rows for that day come back in
    // no set order.
    final String _sql = "SELECT ElecData.id,rowId,year,month,day,data FROM ElecData INNER JOIN ElecDevice ON devId=(?) WHERE rowId=ElecDevice.id AND year=(?) AND month=(?) AND day=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (devId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, year);
    _argIndex = 3;
    _statement.bindLong(_argIndex, month);
    _argIndex = 4;
    _statement.bindLong(_argIndex, day);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRowId = 1;
      final int _cursorIndexOfYear = 2;
      final int _cursorIndexOfMonth = 3;
      final int _cursorIndexOfDay = 4;
      final int _cursorIndexOfData = 5;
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

  /**
   * No type converters are needed, since every column read here maps to a long, int, String or
   * byte array.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

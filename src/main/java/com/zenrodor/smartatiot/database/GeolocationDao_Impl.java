/*
 * Stores Geolocation rows in a Room database table and reads them back as Geolocation objects. The
 * constructor builds three statement adapters: insert-or-replace, delete by deviceId, and update
 * by id. The write methods run these adapters inside a transaction on the shared RoomDatabase. The
 * read methods bind their arguments to a pooled RoomSQLiteQuery, copy each cursor row into a new
 * Geolocation, then close the cursor and release the query. Booleans are kept as 1/0 integers,
 * null strings as SQL NULL, and every public method first asserts it is not running inside a
 * suspending transaction.
 */
package com.zenrodor.smartatiot.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeolocationDao_Impl implements GeolocationDao {
  /**
   * Database that every adapter and query runs against; its begin/end transaction calls bracket
   * each write method.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Geolocation> __insertionAdapterOfGeolocation;

  private final EntityDeletionOrUpdateAdapter<DeviceId> __deletionAdapterOfDeviceId;

  private final EntityDeletionOrUpdateAdapter<GeoDataUpdate> __updateAdapterOfGeoDataUpdate;

  public GeolocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeolocation = new EntityInsertionAdapter<Geolocation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a NULL id when the object's id is 0, instead of the literal 0; any
        // other id is written as given, and OR REPLACE makes a conflicting existing row be
        // replaced rather than failing the insert.
        return "INSERT OR REPLACE INTO `Geolocation` (`id`,`deviceId`,`latitude`,`longitude`,`leaveEnable`,`returnEnable`,`leaveDistance`,`returnDistance`,`address`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Geolocation value) {
        // Bind indexes are 1-based and follow the column list in the query above, so the id goes
        // to 1 and the address to 9.
        stmt.bindLong(1, value.id);
        if (value.devId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.devId);
        }
        stmt.bindDouble(3, value.lat);
        stmt.bindDouble(4, value.lon);
        final int _tmp;
        // Booleans are written as 1 or 0; the read methods map any nonzero value back to true.
        _tmp = value.leaveEn ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.returnEn ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.leaveDist);
        stmt.bindLong(8, value.returnDist);
        if (value.addr == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.addr);
        }
      }
    };
    this.__deletionAdapterOfDeviceId = new EntityDeletionOrUpdateAdapter<DeviceId>(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose deviceId matches, not just one; a DeviceId holding null binds
        // NULL, and `deviceId = NULL` matches no row in SQL, so nothing is deleted.
        return "DELETE FROM `Geolocation` WHERE `deviceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceId value) {
        if (value.deviceId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceId);
        }
      }
    };
    this.__updateAdapterOfGeoDataUpdate = new EntityDeletionOrUpdateAdapter<GeoDataUpdate>(__db) {
      @Override
      public String createQuery() {
        // deviceId is absent from the SET list, so an update never moves a row to another device;
        // OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful in
        // update and rolls the change back.
        return "UPDATE OR ABORT `Geolocation` SET `id` = ?,`latitude` = ?,`longitude` = ?,`leaveEnable` = ?,`returnEnable` = ?,`leaveDistance` = ?,`returnDistance` = ?,`address` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoDataUpdate value) {
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.latitude);
        stmt.bindDouble(3, value.longitude);
        final int _tmp;
        _tmp = value.leaveEnable ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.returnEnable ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        stmt.bindLong(6, value.leaveDistance);
        stmt.bindLong(7, value.returnDistance);
        if (value.address == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.address);
        }
        // The WHERE id is bound from the same value.id as the SET id in slot 1, so the row keeps
        // its key; an id that matches no row changes nothing and raises no error.
        stmt.bindLong(9, value.id);
      }
    };
  }

  @Override
  public long insert(final Geolocation geo) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // runs before any work so nothing is started on failure.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the written row, which for an id of 0 is the id the
      // database chose.
      final long _result = __insertionAdapterOfGeolocation.insertAndReturnId(geo);
      // Must be called before endTransaction in the finally block; if the insert throws, this line
      // is skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceId devId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once for this DeviceId; the count of removed rows that handle returns is
      // discarded.
      __deletionAdapterOfDeviceId.handle(devId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GeoDataUpdate update) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Executes the UPDATE for this object's id inside the transaction opened above, committed
      // only if it completes without throwing.
      __updateAdapterOfGeoDataUpdate.handle(update);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Geolocation> getAll() {
    // Columns are aliased in a fixed order, so the loop below reads them by position 0 to 8
    // without name lookups; reordering this list would shift every field.
    final String _sql = "SELECT `Geolocation`.`id` AS `id`, `Geolocation`.`deviceId` AS `deviceId`, `Geolocation`.`latitude` AS `latitude`, `Geolocation`.`longitude` AS `longitude`, `Geolocation`.`leaveEnable` AS `leaveEnable`, `Geolocation`.`returnEnable` AS `returnEnable`, `Geolocation`.`leaveDistance` AS `leaveDistance`, `Geolocation`.`returnDistance` AS `returnDistance`, `Geolocation`.`address` AS `address` FROM Geolocation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the cursor without copying it into memory, and null means no
    // cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count so the list need not grow while rows are added; an empty table
      // yields an empty list, not null.
      final List<Geolocation> _result = new ArrayList<Geolocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpDeviceId;
        if (_cursor.isNull(1)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(1);
        }
        // Only deviceId goes through the constructor; every other field is assigned directly from
        // its column afterwards.
        final Geolocation _item = new Geolocation(_tmpDeviceId);
        _item.id = _cursor.getLong(0);
        _item.lat = _cursor.getDouble(2);
        _item.lon = _cursor.getDouble(3);
        final int _tmp;
        _tmp = _cursor.getInt(4);
        _item.leaveEn = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(5);
        _item.returnEn = _tmp_1 != 0;
        // Distances are read as ints, matching the int values widened with bindLong on insert.
        _item.leaveDist = _cursor.getInt(6);
        _item.returnDist = _cursor.getInt(7);
        if (_cursor.isNull(8)) {
          _item.addr = null;
        } else {
          _item.addr = _cursor.getString(8);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement back to Room's pool happens even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Geolocation> getByDevIds(final String[] devIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is built at run time because its placeholder count equals the array length; for
    // three ids the SQL ends in "IN (?,?,?)". A null array throws NullPointerException at
    // devIds.length.
    _stringBuilder.append("SELECT * FROM Geolocation WHERE deviceId IN (");
    final int _inputSize = devIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Arguments bind from index 1; a null element binds NULL, which never matches under IN, so it
    // adds no rows.
    int _argIndex = 1;
    for (String _item : devIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // With SELECT * the column positions are looked up by name; getColumnIndexOrThrow throws if
      // a column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLeaveEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "leaveEnable");
      final int _cursorIndexOfReturnEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "returnEnable");
      final int _cursorIndexOfLeaveDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "leaveDistance");
      final int _cursorIndexOfReturnDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "returnDistance");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      // Rows come back in whatever order SQLite returns them, since the query has no ORDER BY;
      // duplicate ids in the input do not duplicate rows.
      final List<Geolocation> _result = new ArrayList<Geolocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final Geolocation _item_1 = new Geolocation(_tmpDeviceId);
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.lat = _cursor.getDouble(_cursorIndexOfLatitude);
        _item_1.lon = _cursor.getDouble(_cursorIndexOfLongitude);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLeaveEnable);
        _item_1.leaveEn = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReturnEnable);
        _item_1.returnEn = _tmp_2 != 0;
        _item_1.leaveDist = _cursor.getInt(_cursorIndexOfLeaveDistance);
        _item_1.returnDist = _cursor.getInt(_cursorIndexOfReturnDistance);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item_1.addr = null;
        } else {
          _item_1.addr = _cursor.getString(_cursorIndexOfAddress);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Geolocation getByDevId(final String devId) {
    // The parentheses around the placeholder only group it; this is a plain equality test on
    // deviceId.
    final String _sql = "SELECT * FROM Geolocation WHERE deviceId = (?)";
    // One argument slot for devId; a null devId binds NULL and so finds no row, giving a null
    // result.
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLeaveEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "leaveEnable");
      final int _cursorIndexOfReturnEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "returnEnable");
      final int _cursorIndexOfLeaveDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "leaveDistance");
      final int _cursorIndexOfReturnDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "returnDistance");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final Geolocation _result;
      // Only the first row is read; if several rows share the deviceId, the others are ignored,
      // and which one comes first is not fixed because there is no ORDER BY.
      if(_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result = new Geolocation(_tmpDeviceId);
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.lat = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.lon = _cursor.getDouble(_cursorIndexOfLongitude);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLeaveEnable);
        _result.leaveEn = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReturnEnable);
        _result.returnEn = _tmp_1 != 0;
        _result.leaveDist = _cursor.getInt(_cursorIndexOfLeaveDistance);
        _result.returnDist = _cursor.getInt(_cursorIndexOfReturnDistance);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _result.addr = null;
        } else {
          _result.addr = _cursor.getString(_cursorIndexOfAddress);
        }
      } else {
        // No matching row returns null rather than throwing, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a primitive or String and needs no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

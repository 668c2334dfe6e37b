/*
 * Room database with a single table, Geolocation, at schema version 1, holding one row per device
 * id thanks to a unique index. On first open it creates the table, the index and Room's master
 * table. On later opens it compares the table on disk with the expected layout. It also watches
 * the table for changes and creates its single DAO the first time one is asked for. clearAllTables
 * empties the table and then shrinks the file.
 */
package com.zenrodor.smartatiot.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class GeolocationDB_Impl extends GeolocationDB {
  /**
   * volatile so that the unlocked first read in getGeolocationDao sees a fully built DAO.
   */
  private volatile GeolocationDao _geolocationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version; a different stored version goes through
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is filled in by SQLite. deviceId and address may be null; the coordinates, both
        // switches and both distances may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Geolocation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `leaveEnable` INTEGER NOT NULL, `returnEnable` INTEGER NOT NULL, `leaveDistance` INTEGER NOT NULL, `returnDistance` INTEGER NOT NULL, `address` TEXT)");
        // One row per device: an insert with a deviceId already stored replaces that row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Geolocation_deviceId` ON `Geolocation` (`deviceId`)");
        // The master table keeps the schema's identity hash so that a later open can tell whether
        // the stored schema matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1f0c7e9a3d48e2b6c4f1a0d7e92c38')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration: the table is dropped, and every registered callback is
        // told.
        _db.execSQL("DROP TABLE IF EXISTS `Geolocation`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and the invalidation tracker are set up before the user callbacks run, so
        // those callbacks can already query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected layout: column name, type, NOT NULL flag and primary-key position (1
        // only for id, 0 for the rest).
        final HashMap<String, TableInfo.Column> _columnsGeolocation = new HashMap<String, TableInfo.Column>(9);
        _columnsGeolocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("leaveEnable", new TableInfo.Column("leaveEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("returnEnable", new TableInfo.Column("returnEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("leaveDistance", new TableInfo.Column("leaveDistance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("returnDistance", new TableInfo.Column("returnDistance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeolocation.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeolocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeolocation = new HashSet<TableInfo.Index>(1);
        // The expected index is unique and ascending on deviceId, matching the one created in
        // createAllTables.
        _indicesGeolocation.add(new TableInfo.Index("index_Geolocation_deviceId", true, Arrays.asList("deviceId"), Arrays.asList("ASC")));
        final TableInfo _infoGeolocation = new TableInfo("Geolocation", _columnsGeolocation, _foreignKeysGeolocation, _indicesGeolocation);
        final TableInfo _existingGeolocation = TableInfo.read(_db, "Geolocation");
        // Any difference in columns, keys or indices fails the open, and the message shows both
        // layouts.
        if (!_infoGeolocation.equals(_existingGeolocation)) {
          return new RoomOpenHelper.ValidationResult(false, "Geolocation(com.zenrodor.smartatiot.database.Geolocation).\n"
                  + " Expected:\n" + _infoGeolocation + "\n"
                  + " Found:\n" + _existingGeolocation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b1f0c7e9a3d48e2b6c4f1a0d7e92c38", "a8e3d2f61c0b47958e1d6f2a9c3b7e54");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the Geolocation table is tracked; there are no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Geolocation");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so calling this on the main thread fails.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Every row goes in one transaction, so either all rows are deleted or none is.
      _db.execSQL("DELETE FROM `Geolocation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, the WAL checkpoint and VACUUM give the space back to the file.
      // VACUUM is skipped while an outer transaction is still open, since it cannot run inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares its own list of required converters.
    _typeConvertersMap.put(GeolocationDao.class, GeolocationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations: a version change needs a Migration supplied elsewhere, or a
    // destructive one.
    return Arrays.asList();
  }

  @Override
  public GeolocationDao getGeolocationDao() {
    // Double-checked locking: after the first creation, callers get the DAO without taking the
    // lock.
    if (_geolocationDao != null) {
      return _geolocationDao;
    } else {
      synchronized(this) {
        if(_geolocationDao == null) {
          _geolocationDao = new GeolocationDao_Impl(this);
        }
        return _geolocationDao;
      }
    }
  }
}

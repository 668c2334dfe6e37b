/*
 * Supplies the concrete database behind ElecConsumpDB. createOpenHelper wires a callback that
 * creates, drops, opens and validates the ElecData and ElecDevice tables, and the invalidation
 * tracker watches both of them. Opening goes through RoomOpenHelper, which checks the stored
 * identity hash and calls onValidateSchema, so the SQL in createAllTables and the expected
 * TableInfo must describe the same columns. The DAO getters each build one implementation lazily,
 * bound to this database. clearAllTables empties both tables in one transaction and then compacts
 * the file.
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
public final class ElecConsumpDB_Impl extends ElecConsumpDB {
  /**
   * Volatile so that the unlocked first check in getElecDataDao sees a fully built instance.
   */
  private volatile ElecDataDao _elecDataDao;

  private volatile ElecDeviceDao _elecDeviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to the delegate must match the @Database version of 1. The two strings
    // after the delegate are the identity hashes that RoomOpenHelper checks against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ElecData stores the date split into year, month and day, plus the rest of a day record;
        // data is its only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ElecData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rowId` INTEGER NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `data` BLOB)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ElecDevice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `devId` TEXT NOT NULL)");
        // room_master_table records the identity hash, so a later open can tell whether the schema
        // on disk still matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c2eeb6da798d09640633a1188c465e8f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ElecData`");
        _db.execSQL("DROP TABLE IF EXISTS `ElecDevice`");
        // Callbacks registered on the builder are told only after both tables are dropped.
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
        // The connection is recorded and the tracker initialised before the user onOpen callbacks
        // run, so those callbacks see a ready database.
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
        // Removes any full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of ElecData: primaryKeyPosition 1 marks id as the key, and notNull is
        // true for every column except data.
        final HashMap<String, TableInfo.Column> _columnsElecData = new HashMap<String, TableInfo.Column>(6);
        _columnsElecData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElecData.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElecData.put("year", new TableInfo.Column("year", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElecData.put("month", new TableInfo.Column("month", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElecData.put("day", new TableInfo.Column("day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElecData.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElecData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElecData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElecData = new TableInfo("ElecData", _columnsElecData, _foreignKeysElecData, _indicesElecData);
        // Reads the live schema from the file; a mismatch in name, type, nullability or key
        // returns false, which makes opening fail with both descriptions in the message.
        final TableInfo _existingElecData = TableInfo.read(_db, "ElecData");
        if (!_infoElecData.equals(_existingElecData)) {
          return new RoomOpenHelper.ValidationResult(false, "ElecData(com.zenrodor.smartatiot.database.ElecData).\n"
                  + " Expected:\n" + _infoElecData + "\n"
                  + " Found:\n" + _existingElecData);
        }
        // Same check for ElecDevice, whose devId must be TEXT NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsElecDevice = new HashMap<String, TableInfo.Column>(2);
        _columnsElecDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElecDevice.put("devId", new TableInfo.Column("devId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElecDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElecDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElecDevice = new TableInfo("ElecDevice", _columnsElecDevice, _foreignKeysElecDevice, _indicesElecDevice);
        final TableInfo _existingElecDevice = TableInfo.read(_db, "ElecDevice");
        if (!_infoElecDevice.equals(_existingElecDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "ElecDevice(com.zenrodor.smartatiot.database.ElecDevice).\n"
                  + " Expected:\n" + _infoElecDevice + "\n"
                  + " Found:\n" + _existingElecDevice);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c2eeb6da798d09640633a1188c465e8f", "9e299262e2d664acc5fabcad5e250b14");
    // The helper comes from the factory in the configuration, so the file named in the builder is
    // the one opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the two real tables are tracked; there are no views or shadow tables, so both maps stay
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ElecData","ElecDevice");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, and getInstance
    // builds without that option.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ElecData`");
      _db.execSQL("DELETE FROM `ElecDevice`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the written pages into the main
      // file. VACUUM then shrinks the file, but only when no outer transaction is still open,
      // because VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs; ElecDataDao_Impl
    // reports none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ElecDataDao.class, ElecDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ElecDeviceDao.class, ElecDeviceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * No auto-migration specs or auto-migrations exist for version 1, so this method and the next
   * return empty collections.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ElecDataDao getElecDataDao() {
    // Double-checked locking: the unsynchronized read serves the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_elecDataDao != null) {
      return _elecDataDao;
    } else {
      synchronized(this) {
        if(_elecDataDao == null) {
          _elecDataDao = new ElecDataDao_Impl(this);
        }
        return _elecDataDao;
      }
    }
  }

  @Override
  public ElecDeviceDao getElecDeviceDao() {
    // Same lazy pattern for the device DAO, with this database as the lock.
    if (_elecDeviceDao != null) {
      return _elecDeviceDao;
    } else {
      synchronized(this) {
        if(_elecDeviceDao == null) {
          _elecDeviceDao = new ElecDeviceDao_Impl(this);
        }
        return _elecDeviceDao;
      }
    }
  }
}

/*
 * Keeps one shared Room database over the ElecData and ElecDevice tables, built on the first
 * getInstance call, and exposes one DAO for each table.
 */
package com.zenrodor.smartatiot.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ElecData.class, ElecDevice.class}, version = 1)
public abstract class ElecConsumpDB extends RoomDatabase {

    private static volatile ElecConsumpDB instance;

    private static final String DB_NAME = "ElecConsump.db";

    // Synchronized so that racing first calls build just one database; once it is built, the
    // context passed in is ignored.
    public static synchronized ElecConsumpDB getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static ElecConsumpDB create(final Context context) {
        return Room.databaseBuilder(
                context,
                ElecConsumpDB.class,
                DB_NAME).build();
    }


    // Only drops the cached reference, so the next getInstance call builds a new database object.
    public static void destroyInstance() {
        instance = null;
    }

    abstract public ElecDataDao getElecDataDao();

    abstract public ElecDeviceDao getElecDeviceDao();

}

/*
 * Gives callers one shared Room database holding Geolocation rows, built lazily on the first
 * getInstance call.
 */
package com.zenrodor.smartatiot.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Geolocation.class}, version = 1, exportSchema = false)
public abstract class GeolocationDB extends RoomDatabase {
    private static final String DB_NAME = "Geolocation.db";
    private static volatile GeolocationDB instance;

    // synchronized keeps two first callers from building two databases; only the first call's
    // context is used, and later contexts are ignored.
    public static synchronized GeolocationDB getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }

        return instance;
    }

    private static GeolocationDB create(final Context context) {
        return Room.databaseBuilder(context, GeolocationDB.class, DB_NAME).build();
    }

    public abstract GeolocationDao getGeolocationDao();
}

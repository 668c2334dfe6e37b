/*
 * Declares Room operations on Geolocation rows: a replacing insert, a partial update keyed by id,
 * a delete taking only a deviceId, and lookups of all rows, one device or a set of devices.
 */
package com.zenrodor.smartatiot.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GeolocationDao {

    /**
     * A row with the same devId is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Geolocation geolocation);

    /**
     * Field names match Geolocation's column names so the update maps onto them; id picks the row,
     * and deviceId is left untouched.
     */
    @Entity
    class GeoDataUpdate {
        @PrimaryKey
        long id;
        double latitude;
        double longitude;
        boolean leaveEnable;
        boolean returnEnable;
        int leaveDistance;
        int returnDistance;
        String address;

        public GeoDataUpdate(Geolocation geo) {
            this.id = geo.id;
            this.latitude = geo.lat;
            this.longitude = geo.lon;
            this.leaveEnable = geo.leaveEn;
            this.returnEnable = geo.returnEn;
            this.leaveDistance = geo.leaveDist;
            this.returnDistance = geo.returnDist;
            this.address = geo.addr;
        }
    }

    @Update(entity = Geolocation.class)
    void update(GeoDataUpdate data);

    /**
     * A partial Geolocation: delete removes the row of this deviceId.
     */
    class DeviceId {
        String deviceId;

        public DeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
    @Delete(entity = Geolocation.class)
    void delete(DeviceId dev);

    @Query("SELECT * From Geolocation")
    List<Geolocation> getAll();

    /**
     * Returns null when no row has this deviceId.
     */
    @Query("SELECT * From Geolocation where deviceId = :devId")
    Geolocation getByDevId(String devId);

    /**
     * The array expands into one placeholder per element; an empty array returns an empty list.
     */
    @Query("SELECT * From Geolocation where deviceId in (:devId)")
    List<Geolocation> getByDevIds(String[] devId);
}

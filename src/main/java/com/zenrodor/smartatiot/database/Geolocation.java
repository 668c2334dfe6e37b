/*
 * Holds one device's location trigger settings as a Room entity: coordinates, whether leave and
 * return alerts are on, their distances and an address. The unique index on deviceId allows at
 * most one row per device.
 */
package com.zenrodor.smartatiot.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(indices = {@Index(value = {"deviceId"}, unique = true)})
public class Geolocation implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "deviceId")
    public String devId;
    @ColumnInfo(name = "latitude")
    public double lat;
    @ColumnInfo(name = "longitude")
    public double lon;
    @ColumnInfo(name = "leaveEnable")
    public boolean leaveEn;
    @ColumnInfo(name = "returnEnable")
    public boolean returnEn;
    @ColumnInfo(name = "leaveDistance")
    public int leaveDist;
    @ColumnInfo(name = "returnDistance")
    public int returnDist;
    @ColumnInfo(name = "address")
    public String addr;
    // Not stored, so it is false on every loaded row.
    @Ignore
    public boolean notified;

    public Geolocation(String devId) {
        this.devId = devId;
        leaveEn = false;
        returnEn = false;
        leaveDist = 500;
        returnDist = 1000;
    }

    public boolean isLocationAvailable() {
        // A coordinate of exactly 0 counts as unset, so a point on the equator or the prime
        // meridian reports unavailable.
        return lat != 0 && lon != 0;
    }

    public boolean anyEnabled() {
        return leaveEn || returnEn;
    }

}

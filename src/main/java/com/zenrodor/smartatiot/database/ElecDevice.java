/*
 * Room entity that gives each device's devId string an auto-assigned numeric id, which ElecData
 * rows reference through rowId.
 */
package com.zenrodor.smartatiot.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ElecDevice {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String devId;

    public ElecDevice(String devId) {
        this.devId = devId;
    }
}

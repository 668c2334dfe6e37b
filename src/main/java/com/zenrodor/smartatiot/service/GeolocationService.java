/*
 * Bound service that tracks GPS fixes and broadcasts, per device, when the phone is beyond that
 * device's leave distance or inside its return distance. A client binds, gets the service through
 * SrvcBinder, and passes the device list with setDevList. That call starts location updates when
 * needed, and onLocationChanged then checks every fix against each device's stored coordinates.
 * add forwards a geolocation by broadcast, and del removes a stored record on a background thread.
 * onDestroy stops the updates.
 */
package com.zenrodor.smartatiot.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zenrodor.smartatiot.R;
import com.zenrodor.smartatiot.Utils;
import com.zenrodor.smartatiot.database.Geolocation;
import com.zenrodor.smartatiot.database.GeolocationDB;
import com.zenrodor.smartatiot.database.GeolocationDao;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;

import java.util.List;

public class GeolocationService extends Service implements LocationListener {
    private static final String TAG = "GeolocationService";
    public static final String ACTION_LEAVE_DISTANCE_APPROACH = "com.zenrodor.smartatiot.service.LEAVE_DISTANCE_APPROACH";
    public static final String ACTION_RETURN_DISTANCE_APPROACH = "com.zenrodor.smartatiot.service.RETURN_DISTANCE_APPROACH";
    public static final String ACTION_ADD_GEOLOCATION = "com.zenrodor.smartatiot.service.ADD_GEOLOCATION";

    public static final String PACKAGE = "com.zenrodor.smartatiot";

    private IBinder mSrvcBinder;
    private LocationManager mLocMgr;
    /**
     * Shared by setDevList, needToStartLocationUpdate and onLocationChanged. It holds the caller's
     * list itself, so the caller's later changes are seen here.
     */
    private List<TuyaDev> mDevList;

    public class SrvcBinder extends Binder {
        public GeolocationService getService() {
            return GeolocationService.this;
        }
    }

    public GeolocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind()");
        // A new binder is made on each bind. Each one returns this same service instance.
        mSrvcBinder = new SrvcBinder();
        return mSrvcBinder;
    }

    @Override
    public void onRebind(Intent intent){
        Log.i(TAG, "onRebind()");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    public void setDevList(List<TuyaDev> devList){
        mDevList = devList;
        // Start location update if needed
        if (mLocMgr == null && needToStartLocationUpdate()) {
            try {
                startLocationUpdate();
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
                Toast.makeText(GeolocationService.this, R.string.allow_permission,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dereferences mDevList, so setDevList must come first. Returns true when the list holds more
     * than one device and any of them has an available location with some option enabled.
     */
    public boolean needToStartLocationUpdate() {
        if (mDevList.size() > 1) {
            for (TuyaDev dev : mDevList) {
                Geolocation geo = dev.getGeolocation();
                if (geo != null && geo.isLocationAvailable()
                        && geo.anyEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startLocationUpdate() throws SecurityException {
        if (mLocMgr == null && Utils.isGpsEnabled(this)) {
            mLocMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Asks for GPS fixes at least 60000 ms apart and only after moving 100 m.
            mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocMgr != null) {
            // mLocMgr is null here when updates were never started.
            mLocMgr.removeUpdates(this);
        }
    }

    public void add(Geolocation geolocation) {
        if (geolocation == null){
            return;
        }
        // Stores nothing itself; a receiver in PACKAGE gets the Geolocation as the
        // "add_geolocation" extra.
        Intent intent = new Intent(ACTION_ADD_GEOLOCATION);
        intent.setPackage(PACKAGE);
        intent.putExtra("add_geolocation", geolocation);
        sendBroadcast(intent);
    }

    public void del(final String devId) {
        GeolocationDao dao = GeolocationDB.getInstance(this).getGeolocationDao();
        // Runs the delete on a new thread so the caller is not blocked. No completion or failure
        // is reported back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dao.delete(new GeolocationDao.DeviceId(devId));
            }
        });
        thread.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes arriving before setDevList are dropped.
        if (mDevList == null) return;
        for (TuyaDev dev : mDevList) {
            Geolocation geo = dev.getGeolocation();
            // notified is never set here, so an unnotified device gets the same broadcast on every
            // fix until other code sets it.
            if (geo == null || geo.notified) {
                continue;
            }
            // The empty provider name does not matter here, because this Location only carries
            // coordinates for distanceTo, which returns metres.
            Location target = new Location("");
            target.setLatitude(geo.lat);
            target.setLongitude(geo.lon);
            float distance = location.distanceTo(target);
            Log.i(TAG, "The distance with target = " + distance);
            Intent intent = null;
            // Leave is tested first, so at most one broadcast is sent per device per fix. With
            // leaveDist 500 and returnDist 200, a device 800 m away gets leave, one 150 m away
            // gets return, and one 300 m away gets nothing.
            if (geo.leaveEn && distance > geo.leaveDist) {
                intent = new Intent(ACTION_LEAVE_DISTANCE_APPROACH);
            } else if (geo.returnEn && distance < geo.returnDist) {
                intent = new Intent(ACTION_RETURN_DISTANCE_APPROACH);
            }
            if (intent != null) {
                intent.setPackage(PACKAGE);
                intent.putExtra("devId", geo.devId);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}

/*
 * Lets the user set a device's home location and its leave and return distances, then saves them
 * as a Geolocation row. onCreate reads the row for the devId extra on a worker thread and fills
 * the views on the UI thread, or starts a new record. A position comes either from the last known
 * fused location, reverse-geocoded in FetchAddressTask, or from geocoding the typed address; both
 * write into the shared mGeoLoc. One seek bar edits either distance, chosen by mIsLeave, and
 * writeDistance turns its position into meters. The OK button saves through the DAO off the UI
 * thread, and mHandler then broadcasts the change and closes the screen.
 */
package com.zenrodor.smartatiot;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zenrodor.smartatiot.database.Geolocation;
import com.zenrodor.smartatiot.database.GeolocationDB;
import com.zenrodor.smartatiot.database.GeolocationDao;
import com.zenrodor.smartatiot.service.GeolocationService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SettingGeolocationActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "SetGeolocation";
    private final static String ACTION_DISTANCE_ENABLED = "action_distance_enabled";
    /**
     * Message codes for mHandler: a reverse-geocoded address line has arrived, or the database
     * write has finished.
     */
    private final static int HANDLE_ADDRESS_FETCHED = 1;
    private final static int HANDLE_DB_UPDATED = 2;

    private TextView mAddressView;
    private TextView mBtnDistOfLeave;   // LEAVE and RETURN is mutual exclusive
    private TextView mBtnDistOfReturn;
    private TextView mDistMinView;      // display min distance of seek bar;
    private TextView mDistMaxView;      // display max distance of seek bar;
    private SeekBar  mSeekBar;
    private boolean  mIsLeave;          // distance of which is setting
    private boolean  mLeaveEnabled;
    private boolean  mReturnEnabled;
    /**
     * Seek bar positions kept for each distance, so switching between leave and return restores
     * the right position.
     */
    private int mLeaveProgress = 0;
    private int mReturnProgress = 0;
    private FeatureEnabling mFeatureEn;
    private FusedLocationProviderClient mFusedLocationClient;
    private Handler mHandler;
    private String mDevId;
    private Geolocation mGeoLoc;
    private GeolocationDB mDB;
    private GeolocationDao mDAO;

    /**
     * Distances are in meters, as distToStr shows. Each seek bar range is (MAX - MIN) / ADJ_SPAN
     * steps: 95 for leave and 98 for return.
     */
    public static final int LEAVE_MIN = 500;
    public static final int LEAVE_MAX = 10000;
    public static final int RETURN_MIN = 1000;
    public static final int RETURN_MAX = 50000;
    /**
     * Meters per seek bar step for each distance.
     */
    public static final int LEAVE_ADJ_SPAN = 100;
    public static final int RETURN_ADJ_SPAN = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_geolocation);

        findViewById(R.id.btn_ok).setOnTouchListener(this);

        mAddressView = findViewById(R.id.et_address);
        mBtnDistOfLeave = findViewById(R.id.btn_distance_of_leave);
        mBtnDistOfReturn = findViewById(R.id.btn_distance_of_return);
        mDistMinView = findViewById(R.id.tv_distance_min);
        mDistMaxView = findViewById(R.id.tv_distance_max);
        mBtnDistOfLeave.setSelected(true);
        mDistMinView.setText(distToStr(LEAVE_MIN, false));
        mDistMaxView.setText(distToStr(LEAVE_MAX, false));
        mSeekBar = findViewById(R.id.seek_distance);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Load geolocation info of the device that invoke this activity.
        mDevId = getIntent().getStringExtra("devId");
        mDB = GeolocationDB.getInstance(this);
        mDAO = mDB.getGeolocationDao();
        // Loads the stored row off the UI thread, then applies it to the views on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mGeoLoc = mDAO.getByDevId(mDevId);
                // Views may be touched on the UI thread only.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The save in onClick inserts when mGeoLoc.id is 0 and updates otherwise.
                        if (null == mGeoLoc) {
                            mGeoLoc = new Geolocation(mDevId);
                        } else {
                            mAddressView.setText(mGeoLoc.addr);
                        }
                        // mIsLeave has not been set true yet, so this first writeDistance fills
                        // the return button and mGeoLoc.returnDist. Example: a returnDist of 3000
                        // gives position (3000-1000)/500 = 4.
                        mReturnProgress = (mGeoLoc.returnDist-RETURN_MIN) / RETURN_ADJ_SPAN;
                        writeDistance(mReturnProgress);
                        // Switching to leave before the second writeDistance makes it fill the
                        // leave side, and the seek bar opens on leave to match the selected leave
                        // button. Example: a leaveDist of 1200 gives (1200-500)/100 = 7 of 95
                        // steps.
                        mIsLeave = true;
                        mLeaveProgress = (mGeoLoc.leaveDist-LEAVE_MIN) / LEAVE_ADJ_SPAN;
                        writeDistance(mLeaveProgress);
                        // The range is set before the position so the progress is not clamped by
                        // an older maximum.
                        mSeekBar.setMax((LEAVE_MAX - LEAVE_MIN) / LEAVE_ADJ_SPAN);
                        mSeekBar.setProgress(mLeaveProgress);
                        mLeaveEnabled = mGeoLoc.leaveEn;
                        mReturnEnabled = mGeoLoc.returnEn;
                        findViewById(R.id.sw_geo_leave).setSelected(mLeaveEnabled);
                        findViewById(R.id.sw_geo_return).setSelected(mReturnEnabled);
                    }
                });
            }
        });
        thread.start();

        mFeatureEn = new FeatureEnabling(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Created in onCreate, so its messages run on the UI thread. Worker threads and
        // FetchAddressTask post to it to update views and to finish.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_ADDRESS_FETCHED:
                        Log.i(TAG, "HANDLE_ADDRESS_FETCHED");
                        mAddressView.setText((String) msg.obj);
                        break;
                    case HANDLE_DB_UPDATED:
                        Log.i(TAG, "HANDLE_DB_UPDATED");
                        // Notifies listeners of ACTION_ADD_GEOLOCATION that the stored locations
                        // changed. RESULT_OK is set only when mGeoLoc.anyEnabled() is true;
                        // otherwise the caller gets the default result.
                        sendBroadcast(new Intent(GeolocationService.ACTION_ADD_GEOLOCATION));
                        if (mGeoLoc.anyEnabled())
                            setResult(Activity.RESULT_OK);
                        finish();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returned from the GPS settings
        if (requestCode == FeatureEnabling.REQ_ENABLE_GPS) {
            // With GPS now on, the enabling sequence continues with the fine-location permission
            // step. If GPS is still off, the screen closes.
            if (Utils.isGpsEnabled(this))
                mFeatureEn.doEnable(FeatureEnabling.REQ_FINE_LOCATION_PERMISSION);
            else {   // GPS is still off
                Toast.makeText(this, R.string.You_have_to_turn_on_GPS,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denied ACCESS_FINE_LOCATION is acted on. The dialog cannot be cancelled, so its
        // Ok button, which closes the screen, is the only way to dismiss it.
        for (int i=0; i<permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.allow_permission)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int avail = apiAvailability.isGooglePlayServicesAvailable(this);
        Log.i(TAG, "GoogleApiAvailability = " + avail);
        // The fused location client needs Google Play services, so the library's error dialog is
        // shown when they are unavailable.
        if (avail != ConnectionResult.SUCCESS)
            apiAvailability.getErrorDialog(this, avail, 0).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_distance_of_leave:
            case R.id.btn_distance_of_return:
                distanceButtonPressed(id);
                break;

            case R.id.btn_ok:
                // A first-time or changed address is only geocoded and shown on this press. Saving
                // needs a later press, once the view text matches mGeoLoc.addr.
                boolean isAddrTyped  = false;

                if (null == mGeoLoc.addr)
                    isAddrTyped = true;
                else if (!mAddressView.getText().toString().equals(mGeoLoc.addr))
                    isAddrTyped = true;
                if (isAddrTyped) {
                    // Geocoding may wait on the network, so it runs off the UI thread.
                    Thread geocoding = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getLocationByTypedAddress();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the resolved address, so the next OK press finds
                                    // matching text and saves.
                                    mAddressView.setText(mGeoLoc.addr);
                                }
                            });
                        }
                    });
                    geocoding.start();
                } else {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A zero id marks a record that was never inserted. insert returns the
                            // new row id, which is kept so later saves update that row.
                            if (0 == mGeoLoc.id)
                                mGeoLoc.id = mDAO.insert(mGeoLoc);
                            else {
                                mDAO.update(new GeolocationDao.GeoDataUpdate(mGeoLoc));
                            }
                            // Finishing happens back on the UI thread through mHandler.
                            mHandler.sendEmptyMessage(HANDLE_DB_UPDATED);
                        }
                    });
                    thread.start();
                }
                break;

            case R.id.btn_positioning:
                // Positioning goes ahead only when mFeatureEn.isEnd() returns true after this
                // call.
                mFeatureEn.doEnable(FeatureEnabling.REQ_ENABLE_GPS);
                if (mFeatureEn.isEnd()) {

                    LocationManager locationManager =
                            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsEn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsEn) {
                        Toast.makeText(this, "Please turn the GPS on.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int nPermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (PackageManager.PERMISSION_GRANTED != nPermission) {
                        Toast.makeText(this, "Please allows the Location access all the time.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The last known location can be null, for example when there is no recent
                    // fix, and then nothing happens. Otherwise FetchAddressTask turns it into an
                    // address off the UI thread. The listener is scoped to this activity, so it is
                    // removed when the activity stops.
                    mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    new FetchAddressTask().execute(location);
                                }
                            }
                        });
                }
                break;
            case R.id.sw_geo_leave:
                // Each toggle flips its flag, mirrors it in the switch's selected state and copies
                // it into mGeoLoc, where the save picks it up.
                mLeaveEnabled = !mLeaveEnabled;
                v.setSelected(mLeaveEnabled);
                mGeoLoc.leaveEn = mLeaveEnabled;
                break;
            case R.id.sw_geo_return:
                mReturnEnabled = !mReturnEnabled;
                v.setSelected(mReturnEnabled);
                mGeoLoc.returnEn = mReturnEnabled;
                break;
        }
    }

    /**
     * Reverse-geocodes a device location in the background and hands the first address line to
     * mHandler.
     */
    class FetchAddressTask extends AsyncTask<Location, Void, Void> {
        /** Get a geocoder for the current context.  Use Geocoder to translate the supplied location
            into an readable address. */
        protected Void doInBackground(Location... loc) {

            // Coordinates are stored before geocoding, so mGeoLoc keeps them even when no address
            // is found or geocoding throws.
            mGeoLoc.lat = loc[0].getLatitude();
            mGeoLoc.lon = loc[0].getLongitude();
            Geocoder geocoder = new Geocoder(SettingGeolocationActivity.this);
            try {
                List<Address> addrs = geocoder.getFromLocation(mGeoLoc.lat, mGeoLoc.lon, 1);
                if (addrs.size() > 0) {
                    String addLine = addrs.get(0).getAddressLine(0);
                    Log.i(TAG,addLine);
                    mGeoLoc.addr = addLine;
                    // View updates go through mHandler because this runs on a background thread.
                    // mGeoLoc.addr is set as well, so the text will match and the next OK press
                    // saves.
                    Message msg = mHandler.obtainMessage(HANDLE_ADDRESS_FETCHED);
                    msg.obj = addLine;
                    msg.sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Geocodes the typed text and keeps only the first match. Its address lines are joined with no
     * separator. With no match, a toast asks for more detail. On IOException mGeoLoc is left
     * unchanged and a toast tells the error. Runs on a worker thread, so toasts go through
     * runOnUiThread.
     */
    void getLocationByTypedAddress() {
        String strAddress = mAddressView.getText().toString();
        Geocoder coder = new Geocoder(this, Locale.getDefault());
        List<Address> addrs;
        try {
            // At most one result is requested.
            addrs = coder.getFromLocationName(strAddress, 1);
            StringBuilder strBuilder = new StringBuilder();
            if (addrs.size() > 0) {
                Address addr = addrs.get(0);
                int maxNum = addr.getMaxAddressLineIndex();
                // getMaxAddressLineIndex returns the last index, or -1 when there are no lines,
                // hence the inclusive bound. With no lines nothing is appended, and mGeoLoc stays
                // unchanged.
                for(int i=0; i<=maxNum; i++) {
                    strBuilder.append(addr.getAddressLine(i));
                }
                if (strBuilder.length() > 0) {
                    mGeoLoc.addr = strBuilder.toString();
                    mGeoLoc.lat = addr.getLatitude();
                    mGeoLoc.lon = addr.getLongitude();
                    Log.i(TAG, mGeoLoc.addr);
                }
            } else {
                runOnUiThread(() -> Toast.makeText(this, R.string.input_more_addr_info, Toast.LENGTH_LONG).show());
            }
        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Switches the seek bar between the leave and return distance. The range is set before the
     * progress, so a return position such as 98 is not clamped to the leave maximum of 95. Calling
     * setProgress from code reaches onProgressChanged with fromUser false, so the stored distance
     * is not rewritten.
     */
    void distanceButtonPressed(int btnId) {
        String strMin, strMax;
        mIsLeave = R.id.btn_distance_of_leave == btnId;
        mBtnDistOfLeave.setSelected(mIsLeave);
        mBtnDistOfReturn.setSelected(!mIsLeave);
        if (mIsLeave) {
            strMin = distToStr(LEAVE_MIN, false);
            strMax = distToStr(LEAVE_MAX, false);
            mSeekBar.setMax((LEAVE_MAX - LEAVE_MIN) / LEAVE_ADJ_SPAN);
            mSeekBar.setProgress(mLeaveProgress);
        } else {
            strMin = distToStr(RETURN_MIN, false);
            strMax = distToStr(RETURN_MAX, false);
            mSeekBar.setMax((RETURN_MAX - RETURN_MIN) / RETURN_ADJ_SPAN);
            mSeekBar.setProgress(mReturnProgress);
        }
        mDistMinView.setText(strMin);
        mDistMaxView.setText(strMax);
    }

    /**
     * Values below 1000 are shown in meters. Larger values are shown in kilometers, truncated to
     * whole km unless isFloat is set. Example: 800 gives "800 m"; 1500 gives "1 km", or "1.5 km"
     * with isFloat.
     */
    String distToStr(int distance, boolean isFloat) {
        String str;
        if (distance < 1000) {
            str = distance + " m";
        } else {
            float fDist = distance / 1000.0f;
            if (isFloat)
                str = fDist + " km";
            else
                str = (int)fDist + " km";
        }
        return str;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            int pd = (int)getResources().getDimension(R.dimen.btn_press_effects_3);
            v.setPadding(pd, pd, pd, pd);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
            v.setPadding(0, 0, 0, 0);
        return false;
    }

    /**
     * Converts a seek bar position to meters for the side mIsLeave selects, clamps it to that
     * side's maximum, and updates the button text, the saved position and mGeoLoc. Example: leave
     * position 7 gives 500 + 7*100 = 1200 m, shown as "1.2 km".
     */
    void writeDistance(int progress) {
        if (mIsLeave) {
            int dist = LEAVE_MIN + progress*LEAVE_ADJ_SPAN;
            if (dist > LEAVE_MAX)
                dist = LEAVE_MAX;
            mBtnDistOfLeave.setText(String.format(getResources()
                    .getString(R.string.format_distance_of_leave), distToStr(dist, true)));
            mLeaveProgress = progress;
            mGeoLoc.leaveDist = dist;
        } else {
            int dist = RETURN_MIN + progress*RETURN_ADJ_SPAN;
            if (dist > RETURN_MAX)
                dist = RETURN_MAX;
            mBtnDistOfReturn.setText(String.format(getResources()
                    .getString(R.string.format_distance_of_return), distToStr(dist, true)));
            mReturnProgress = progress;
            mGeoLoc.returnDist = dist;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "progress = " + progress);
        // Only user drags are applied. The setProgress calls from code in onCreate and
        // distanceButtonPressed pass false and leave the distances alone.
        if (fromUser) {
            writeDistance(progress);
        }
    }

    /**
     * Required by the listener interface; no action is taken on tracking start or stop.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

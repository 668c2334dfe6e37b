/*
 * Settings screen for one thermostat. It rebuilds a live Thermostat from the parcel passed as
 * "thermostat" and hides or disables the options the device lacks. Each option opens a sub-screen
 * with startActivityForResult, and the value that comes back is published to the device. The
 * activity is also handed to TuyaDev.create as the device listener, so datapoint updates are
 * parsed into mTh. An OK geolocation result starts a FeatureEnabling sequence whose GPS step
 * returns here and continues with the permission step.
 */
package com.zenrodor.smartatiot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class SettingsActivity extends AppCompatActivity
        implements View.OnClickListener, IDevListener {
    private static final String TAG = "SettingsActivity";

    /* request code for startActivityForResult */
    private static final int REQ_SET_TEMP_UNIT = 1;
    /**
     * Each code selects one branch in onActivityResult, so the values must stay distinct.
     * REQ_SHARE_DEVICE has no case there, so a share result is ignored.
     */
    private static final int REQ_SET_CALIBRATION = 2;
    private static final int REQ_SET_NAME = 3;
    private static final int REQ_SHARE_DEVICE = 4;
    private static final int REQ_GEOLOCATION = 5;
    private static final int REQ_CHILD_LOCK = 6;

    /**
     * The live device object built in onCreate. It is used by every option click, result and
     * datapoint update.
     */
    private Thermostat mTh;
    /**
     * Stays null until the first OK geolocation result.
     */
    private FeatureEnabling mFeatureEn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Intent intent = getIntent();
        // Only the device id of the parcelled copy is used to look up the SDK's DeviceBean. Its
        // other state is applied to the live object afterwards.
        Thermostat th = intent.getParcelableExtra("thermostat");
        String devId = th.getDevId();
        DeviceBean deviceBean = TuyaHomeSdk
                .getDataInstance().getDeviceBean(devId);
        // This activity implements IDevListener and is passed in here; onDpUpdate feeds updates
        // back into mTh.
        mTh = (Thermostat) TuyaDev.create(deviceBean, this);
        if (mTh != null) {
            // Runs before the checks below, which all read mTh.
            mTh.copyParcelData(th);
            // For a shared device, both the sharing and the renaming options are disabled, buttons
            // and labels alike.
            if (mTh.isShared()) {
                findViewById(R.id.btn_share_device).setEnabled(false);
                findViewById(R.id.btn_edit_name).setEnabled(false);
                findViewById(R.id.tv_edit_name).setEnabled(false);
                findViewById(R.id.tv_share_device).setEnabled(false);
            }

            // A current temperature below -100, or a floor-only device, disables calibration. The
            // check at 117 can still hide the same controls.
            if (mTh.getCurrTemp() < -100 || mTh.isFloorOnly()) {
                findViewById(R.id.btn_temp_adjust).setEnabled(false);
                findViewById(R.id.tv_temp_adjust).setEnabled(false);
            }
            if (mTh.isCelsiusOnly()) {
                findViewById(R.id.btn_temp_unit).setVisibility(View.GONE);
                findViewById(R.id.tv_temp_unit).setVisibility(View.GONE);
            }
            if (!mTh.canCalibrateByApp()) {
                findViewById(R.id.btn_temp_adjust).setVisibility(View.GONE);
                findViewById(R.id.tv_temp_adjust).setVisibility(View.GONE);
            }
            if (!mTh.isAppKeyLockSupported()) {
                findViewById(R.id.btn_child_lock).setVisibility(View.GONE);
                findViewById(R.id.tv_child_lock).setVisibility(View.GONE);
            }
            if (!mTh.isGeolocationSupported()) {
                findViewById(R.id.btn_geolocation).setVisibility(View.GONE);
                findViewById(R.id.tv_geolocation).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets OK before leaving, so the caller gets RESULT_OK for both the system back key and
        // btn_back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // i stays null only on the default path, which returns before startActivityForResult.
        Intent i = null;
        int reqCode = 0;

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.btn_temp_unit:
                i = new Intent(this, SettingTempUnitActivity.class);
                // SettingTempUnitActivity treats any value other than "c" as Fahrenheit.
                i.putExtra("temp_unit", mTh.getTempUnit());
                reqCode = REQ_SET_TEMP_UNIT;
                break;
            case R.id.btn_temp_adjust:
                i = new Intent(this, SettingTempAdjustActivity.class);
                // The whole Thermostat travels as a Parcelable extra.
                i.putExtra("thermostat", mTh);
                reqCode = REQ_SET_CALIBRATION;
                break;
            case R.id.btn_edit_name:
                i = new Intent(this, SettingEditNameActivity.class);
                i.putExtra("name", mTh.getName());
                reqCode = REQ_SET_NAME;
                break;
            case R.id.btn_share_device:
                i = new Intent(this, SettingShareDeviceActivity.class);
                i.putExtra("devId", mTh.getDevId());
                reqCode = REQ_SHARE_DEVICE;
                break;
            case R.id.btn_child_lock:
                i = new Intent(this, SetChildLockActivity.class);
                i.putExtra("is_lock", mTh.isKeyLock());
                reqCode = REQ_CHILD_LOCK;
                break;
            case R.id.btn_geolocation:
                i = new Intent(this, SettingGeolocationActivity.class);
                i.putExtra("devId", mTh.getDevId());
                reqCode = REQ_GEOLOCATION;
                break;
            default:
                return;
        }
        // reqCode decides which branch of onActivityResult handles the reply.
        startActivityForResult(i, reqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code REQ_ENABLE_GPS is the one FeatureEnabling's GPS step starts its activity with
        // and is not one of the REQ_ constants here. A non-OK result for it moves mFeatureEn on to
        // the location permission step.
        if (RESULT_OK != resultCode) {
            /* 未返回 RESULT_OK 时，继续 FeatureEnabling 的下一步 */
            if (FeatureEnabling.REQ_ENABLE_GPS == requestCode) {
                if (null != mFeatureEn) {
                    mFeatureEn.doEnable(FeatureEnabling.REQ_FINE_LOCATION_PERMISSION);
                }
            }
            return;
        }

        // Only OK results reach this point. The branches read extras straight from data, so
        // sub-screens that return OK must supply an Intent, except for geolocation, which ignores
        // it.
        switch (requestCode) {
            case REQ_SET_TEMP_UNIT:
                /* set temp unit */
                String newUnit = data.getStringExtra("temp_unit");
                mTh.publishSetTempUnit(newUnit);
                break;
            case REQ_SET_CALIBRATION:
                /* set calibration */
                int calScale = data.getIntExtra("cal_scale", 8);
                mTh.publishSetCalibration(calScale);
                break;
            case REQ_SET_NAME:
                String newName = data.getStringExtra("name");
                // setName is called only when the returned name differs from the current one.
                if (!newName.equals(mTh.getName())) {
                    mTh.setName(newName);
                }
                break;
            case REQ_GEOLOCATION:
                // Each OK geolocation result creates a new FeatureEnabling, replacing any earlier
                // one, and starts it at the GPS step.
                mFeatureEn = new FeatureEnabling(this);
                // Starts at the GPS step. A non-OK result for that step is routed to the
                // permission step at the top of this method.
                mFeatureEn.doEnable(FeatureEnabling.REQ_ENABLE_GPS);
                break;
            case REQ_CHILD_LOCK:
                boolean lock = data.getBooleanExtra("is_lock", false);
                mTh.publishSetChildLock(lock);
                break;
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // devId is not checked; every update is parsed into the single device this screen shows.
        mTh.parseDpUpdate(dpStr);
    }

    @Override
    public void onRemoved(String devId) { }

    @Override
    public void onStatusChanged(String devId, boolean online) { }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) { }

    @Override
    public void onDevInfoUpdate(String devId) { }
}

/*
 * Shows and controls one thermostat, identified by the "devId" intent extra, and turns device
 * reports and user taps into screen updates and commands. onCreate builds a Thermostat from the
 * SDK's DeviceBean, registers this activity as its callback and paints the first state. Raw dp
 * updates go to the thermostat through onDpUpdate, and each state change comes back through
 * onDeviceStateChanged, which redraws everything in showDeviceState. Buttons open setting screens
 * for a result, and onActivityResult publishes the chosen values to the device. A waiting dialog
 * usually covers the gap until the next state change dismisses it. A firmware check can also run
 * an upgrade, with a progress dialog and a timeout kept by a Handler.
 */
package com.zenrodor.smartatiot.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrodor.smartatiot.ElecConsumpChartActivity;
import com.zenrodor.smartatiot.IaqInfoActivity;
import com.zenrodor.smartatiot.R;
import com.zenrodor.smartatiot.SetBoostActivity;
import com.zenrodor.smartatiot.SetComfortActivity;
import com.zenrodor.smartatiot.SetFanActivity;
import com.zenrodor.smartatiot.SetHoldOverrideActivity;
import com.zenrodor.smartatiot.SetPeriodsActivity;
import com.zenrodor.smartatiot.SetProgramActivity;
import com.zenrodor.smartatiot.SetSystemActivity;
import com.zenrodor.smartatiot.SetVacationActivity;
import com.zenrodor.smartatiot.SettingsActivity;
import com.zenrodor.smartatiot.Utils;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.DataType;
import com.zenrodor.smartatiot.tuyadev.thermostat.ElecConsump;
import com.zenrodor.smartatiot.tuyadev.thermostat.Humidity;
import com.zenrodor.smartatiot.tuyadev.thermostat.IAQ;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty.TH1732WF;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.OTAErrorMessageBean;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator3;

/**
 * Activity that listens to the device through IDevListener and to the parsed thermostat model
 * through Thermostat.Callback. Nearly all methods share mTh, mPeriodsOfDay and mLoadingDlg and
 * expect to run on the UI thread, because they touch views directly.
 */
public class ThermostatControlActivity extends AppCompatActivity implements
        View.OnClickListener, IDevListener, Thermostat.Callback,
        View.OnTouchListener {

    private static final String TAG = "ControlActivity";

    /**
     * Request codes passed to startActivityForResult in onClick and matched again in
     * onActivityResult to decide which publish call to make.
     */
    private static final int REQ_SET_BOOST = 1;
    private static final int REQ_SET_HOLD = 2;
    private static final int REQ_SET_OVERRIDE = 3;
    private static final int REQ_SET_PROGRAM = 4;
    private static final int REQ_SET_VACATION = 5;
    private static final int REQ_SETTING = 6;
    private static final int REQ_SET_COMFORT = 7;
    private static final int REQ_SET_SYSTEM = 8;
    private static final int REQ_SET_FAN = 9;

    /**
     * Image levels for mActIconView. showProgram passes the current period number as the level, so
     * these fixed values share one level-list drawable with the period numbers.
     */
    public static final int IMG_LVL_OFF = 0;
    public static final int IMG_LVL_HOLD = 7;
    public static final int IMG_LVL_OVER = 8;
    public static final int IMG_LVL_BOOST = 9;
    public static final int IMG_LVL_VACATION = 10;
    public static final int IMG_LVL_SETBACK = 11;

    private View mLayoutView;
    private ImageView mActIconView;
    private TextView mDevNameView;
    private TextView mActInfoView;
    private TextView mActValueView;
    private TextView mCurrTempView;
    private TextView mFloorTempView;
    private ImageView mHeatCoolOnView;
    private ViewPager2 mFuncKeyPager;
    private FuncKeyPagerAdapter mFuncKeyPagerAdapter;
    private View mActionBoxView;
    private View mActionBoxSpaceView;
    private ImageView mWifiSignalView;
    private View mVacaReservView;
    private ImageView mIaqLookImage;
    private TextView mHumidityText;
    /**
     * Handler and runnable for the blinking heat indicator. Both are non-null only while blinking
     * is active, and blinkHeating uses that to avoid starting a second blink loop.
     */
    private Handler mHeatingBlinkHandler;
    private Runnable mHeatingBlinkRunnable;

    private String mDevId;
    Thermostat mTh;
    /**
     * Cached program periods for one day. It stays null from onCreate until the thermostat has
     * periods, and it is refreshed whenever a PROG_DATA update arrives.
     */
    private PeriodsOfDay mPeriodsOfDay;
    /**
     * The most recent waiting dialog from showLoading. Several paths dismiss it, so it must be
     * replaced each time a new command is sent.
     */
    private AlertDialog mLoadingDlg;
    /**
     * Weekday used by showUntil when looking up the end time of the current period. It is set once
     * in onCreate.
     */
    private int mDay;
    /**
     * Stays null unless the thermostat supports the app key lock, which makes showKeyLock do
     * nothing for other models.
     */
    private ImageView mKeyLockView;

    /**
     * Set only when the user accepts a non-silent upgrade, so the progress callbacks skip the bar
     * and dialog during a silent upgrade.
     */
    private ProgressBar mOtaProgressBar;
    private AlertDialog mOtaProgressDlg;


    Handler handler = new Handler();
    /**
     * Message codes for the Handler built in checkOtaAvailable. OTA_TIMEOUT acts as a watchdog
     * message: it is posted with a delay and then removed or re-posted as the upgrade moves on.
     */
    final int OTA_SUCCESS = 1001;
    final int OTA_FAIL = -1;
    final int OTA_TIMEOUT = -2;
    /**
     * Makes sure the floor-limit redundancy command is sent only once for each floor-limit stop.
     * showDeviceState clears it when the stop ends.
     */
    private boolean sendRedundantCmd = false;


    /**
     * Sets up views and the thermostat model. The device id must be present, or requireNonNull
     * throws before any SDK call is made. If TuyaDev.create returns null, only the view lookups
     * and the font sizing below run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();


        // The root view is kept so that showDeviceState can later switch its selected state on and
        // off, which starts and stops the scrolling text.
        mLayoutView = LayoutInflater.from(this).inflate(
                R.layout.activity_thermostat_control, null);
        /* force to make the text scroll */
        mLayoutView.setSelected(true);

        setContentView(mLayoutView);

        mDevNameView = findViewById(R.id.tv_dev_name);
        // A long press on the device name asks whether to factory reset the device. The listener
        // returns true, so the long press is consumed.
        mDevNameView.setOnLongClickListener(v -> onFactoryResetLongClick(this, v));
        mActIconView = findViewById(R.id.iv_act_icon);
        mActInfoView = findViewById(R.id.tv_act_info);
        mActValueView = findViewById(R.id.tv_act_value);
        mCurrTempView = findViewById(R.id.tv_curr_temp);
        mHeatCoolOnView = findViewById(R.id.iv_heat_cool_on);
        mActionBoxSpaceView = findViewById(R.id.v_space);
        mVacaReservView = findViewById(R.id.iv_vaca_reservation);
        mActionBoxView = findViewById(R.id.cl_action_box);
        mWifiSignalView = findViewById(R.id.ic_wifi_signal);

        mDevId = intent.getStringExtra("devId");
        Objects.requireNonNull(mDevId, "Device ID is null");

        Log.i(TAG, "Device ID = " + mDevId);
        mDay = Utils.getToday();

        // The dialog stays up until the first state change, or it is dismissed below when cached
        // periods let the screen be drawn at once.
        showLoading();

        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(mDevId);
        // The cast assumes the device bean maps to a Thermostat subtype. The bean's current dps
        // are parsed right away, so the first paint shows known values.
        mTh = (Thermostat) TuyaDev.create(deviceBean, this);
        if (mTh != null) {
            mTh.parseDps(deviceBean.dps);
            mFuncKeyPager = findViewById(R.id.vp_func_keys);
            mFuncKeyPagerAdapter = new FuncKeyPagerAdapter(getSupportFragmentManager(), getLifecycle(), this, mTh);
            mFuncKeyPager.setAdapter(mFuncKeyPagerAdapter);
            // Only models with a system mode get the second function-key page. That is why the
            // indicator is created with 2 dots, matching getItemCount in FuncKeyPagerAdapter.
            if (mTh.withSystemMode()) {
                CircleIndicator3 indicator = findViewById(R.id.indicator);
                indicator.setViewPager(mFuncKeyPager);
                indicator.createIndicators(2, 0);
                indicator.animatePageSelected(2);
                indicator.setVisibility(View.VISIBLE);
            }
            if (mTh.isAppKeyLockSupported()) {
                mKeyLockView = findViewById(R.id.iv_keylock);
            }

            mTh.setCallback(this);

            // Without cached periods, today's program is requested and the loading dialog stays up
            // until the reply arrives. With cached periods, the screen is drawn at once and the
            // dialog is closed.
            if (mTh.getPeriodsOfDay() == null) {
                mTh.reqProgData(Utils.getToday());
            } else {
                mPeriodsOfDay = mTh.getPeriodsOfDay();
                showDeviceState(mTh);
                if (mLoadingDlg != null) {
                    mLoadingDlg.dismiss();
                }
            }

            mTh.getWifiSignalStrength(new WifiSignalListener() {
                @Override
                public void onSignalValueFind(String s) {
                    // s must parse as an integer signal value in dB, or valueOf throws. The level
                    // is (db + 100) * 2.5 in integer math, capped at 100. For example, -80 gives
                    // 20*25/10 = 50, and -60 or stronger gives 100.
                    int db = Integer.valueOf(s);
                    int level = (db + 100) * 25 / 10;

                    if (level > 100) {
                        level = 100;
                    }
                    mWifiSignalView.setImageLevel(level);
                    Log.i(TAG, "WiFi db=" + db + ", level=" + level);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Log.e(TAG, String.format("getWifiSignalStrength(), err_code=%s, ", errorCode) + errorMsg);
                }
            });

            mDevNameView.setText(mTh.getName());

            // Views for optional features are looked up only when the model has that feature.
            // showDeviceState later checks these fields for null to decide what to fill in.
            if (mTh.withRoomAndFloor()) {
                findViewById(R.id.tv_floor).setVisibility(View.VISIBLE);
                mFloorTempView = findViewById(R.id.tv_floor_tmp);
                mFloorTempView.setVisibility(View.VISIBLE);
            }

            // Capabilities are found by interface type. showDeviceState later casts mTh back to
            // IAQ or Humidity only when the matching view field was set here.
            if (mTh instanceof IAQ) {
                mIaqLookImage = findViewById(R.id.iv_iaq_look);
                mIaqLookImage.setVisibility(View.VISIBLE);
            }

            if (mTh instanceof ElecConsump) {
                findViewById(R.id.iv_elec_consump).setVisibility(View.VISIBLE);
            }

            if (mTh instanceof Humidity) {
                findViewById(R.id.iv_moisture).setVisibility(View.VISIBLE);
                mHumidityText = findViewById(R.id.tv_humidity);
                mHumidityText.setVisibility(View.VISIBLE);
            }

            // Initial paint goes through the same path as device updates. The null dpid marks it
            // as an internal update, so it is not treated as new program data.
            onDeviceStateChanged(mTh, null);

            // The firmware check is skipped while the device is in vacation or hold.
            if (mTh.isOtaSupported() && !mTh.isInVacation() && !mTh.isHold()) {
                checkOtaAvailable();
            }

            //获取消息列表
            TuyaHomeSdk.getMessageInstance().getMessageList(new ITuyaDataCallback<List<MessageBean>>() {
                @Override
                public void onSuccess(List<MessageBean> result) {
                    for (MessageBean bean : result) {
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "getMessageList() error, code= " + errorCode + ", msg= " + errorMessage);
                }
            });

        }

        Resources resources = this.getResources();
        float fontScale = resources.getConfiguration().fontScale;
        float fontSize = resources.getDimension(R.dimen.size_temp_in_ctrl);
        float density = resources.getDisplayMetrics().density;


        Log.i(TAG, "fontScale=" + fontScale + ", fontSize=" +
                ""+ fontSize + ", density=" + density);
        // setTextSize(float) takes sp, which Android scales by density and fontScale. Dividing the
        // pixel dimension by density and by fontScale squared therefore makes the drawn size about
        // dimension / fontScale. For example, 130px at fontScale 1.3 draws at about 100px, so
        // larger system fonts shrink this number.
        mCurrTempView.setTextSize(fontSize/density/(fontScale * fontScale));
    }

    /**
     * Asks for confirmation and runs doFactoryReset only on the positive button. Pressing the
     * negative button just closes the dialog.
     */
    private boolean onFactoryResetLongClick(Context context, View view) {

        new AlertDialog.Builder(context)
                .setMessage("Are you sure to perform the factory reset?")
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doFactoryReset();
                            }
                        })
                .setNegativeButton(R.string.no, null)
                .show();
        return true;
    }

    /**
     * Asks the SDK for upgrade info. For each entry of type 9 it records that entry's current
     * version on the thermostat, and when the entry's upgrade status is 1 it hands over to
     * processUpgrade. The Handler built here turns the listener's outcomes into toasts and closes
     * the dialog.
     */
    private void checkOtaAvailable() {
        final ITuyaOta ota = TuyaHomeSdk.newOTAInstance(mTh.getDevId());
        ota.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {

                for (UpgradeInfoBean bean : upgradeInfoBeans) {
                    Log.i(TAG, String.format("UpgradeInfo, type=%d, latestVersion=%s, currentVersion=%s, status=%d",
                            bean.getType(), bean.getVersion(), mTh.getMcuVersion(), bean.getUpgradeStatus()));

                    // Only entries of type 9 are looked at; other entries are only logged.
                    if (bean.getType() == 9) {
                        mTh.setMcuVersion(bean.getCurrentVersion());

                        if (bean.getUpgradeStatus() == 1) {
                            processUpgrade(ota, bean, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(@NonNull Message msg) {
                                    // Runs the messages sent by processUpgrade's listener, or
                                    // posted there with a delay. Unknown message codes are
                                    // ignored, but the method still returns true.
                                    switch (msg.what) {
                                        case OTA_FAIL:
                                            // A pending watchdog message is removed so that a late
                                            // OTA_TIMEOUT does not show a timeout toast after a
                                            // failure has already been reported.
                                            msg.getTarget().removeMessages(OTA_TIMEOUT);
                                            Toast.makeText(getApplicationContext(), R.string.upgrade_fail,
                                                    Toast.LENGTH_SHORT).show();
                                            break;

                                        case OTA_SUCCESS:
                                            msg.getTarget().removeMessages(OTA_TIMEOUT);
                                            Toast.makeText(getApplicationContext(), R.string.upgrade_success,
                                                    Toast.LENGTH_SHORT).show();
                                            if (mOtaProgressDlg != null) {
                                                mOtaProgressDlg.dismiss();
                                            }
                                            break;

                                        // Reached either through the listener's onTimeout or when
                                        // no progress arrives within the upgrade's timeout. The
                                        // OTA instance is released here as well.
                                        case OTA_TIMEOUT:
                                            if (mOtaProgressDlg != null) {
                                                mOtaProgressDlg.dismiss();
                                            }
                                            Toast.makeText(getApplicationContext(), R.string.upgrade_timeout,
                                                    Toast.LENGTH_SHORT).show();
                                            ota.onDestroy();
                                            break;
                                    }
                                    return true;
                                }
                            }));
                        }
                    }
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.e(TAG, "error code= " + errorCode + ", message= " + errorMsg);
            }
        });
    }






    /**
     * Goes ahead only when Utils.compareVersion(current, latest) returns a positive value. It then
     * attaches a listener whose final callbacks release the OTA instance and report through
     * handler. Upgrade type 2 starts without asking; any other type asks the user first.
     */
    private void processUpgrade(final ITuyaOta ota, final UpgradeInfoBean upgradeInfo, final Handler handler) {
        String currentVersion = upgradeInfo.getCurrentVersion();
        String latestVersion = upgradeInfo.getVersion();
        int compareRes = Utils.compareVersion(upgradeInfo.getCurrentVersion(), upgradeInfo.getVersion());
        String msg = String.format("Current Version: %s\nLatest Version: %s",
                currentVersion, latestVersion);

        Log.d(TAG, msg);

        if (compareRes > 0) {

            // Each final callback (failure, success, timeout) calls ota.onDestroy first, so the
            // instance is not used again after it reports an outcome.
            ota.setOtaListener(new IOtaListener() {
                @Override
                public void onFailureWithText(int otaType, String code, final OTAErrorMessageBean bean) {
                    ota.onDestroy();

                    Log.e(TAG, "OTA failure, errorCode = " + code + ", errorMessage = " + bean.text);

                    handler.sendEmptyMessage(OTA_FAIL);

                    if (mOtaProgressDlg != null) {
                        mOtaProgressDlg.dismiss();
                    }
                }

                @Override
                public void onFailure(int type, String code, String error) {
                    ota.onDestroy();

                    Log.e(TAG, "OTA failure, errorCode = " + code + ", errorMessage = " + error);

                    handler.sendEmptyMessage(OTA_FAIL);

                    if (mOtaProgressDlg != null) {
                        mOtaProgressDlg.dismiss();
                    }
                }

                @Override
                public void onSuccess(int type) {
                    ota.onDestroy();
                    Log.i(TAG, "OTA success");
                    if (mOtaProgressBar != null) {
                        mOtaProgressBar.setProgress(mOtaProgressBar.getMax());
                    }

                    // The bar is filled to its maximum first, and the success message comes one
                    // second later. The full bar therefore stays visible briefly before the
                    // handler closes the dialog.
                    handler.sendEmptyMessageDelayed(OTA_SUCCESS, 1000);
                }

                @Override
                public void onProgress(int type, int progress) {
                    Log.d(TAG, "OTA progress=" + progress);
                    if (mOtaProgressBar != null) {
                        // Progress is scaled by 10 before it is set on the bar. For example, a
                        // reported progress of 7 sets the bar to 70.
                        mOtaProgressBar.setProgress(progress * 10);
                    }
                    // Each progress report restarts the watchdog, so a timeout fires only after
                    // getTimeout() seconds with no progress. For example, a timeout of 120 gives a
                    // 120000 ms delay.
                    handler.removeMessages(OTA_TIMEOUT);
                    handler.sendEmptyMessageDelayed(OTA_TIMEOUT, upgradeInfo.getTimeout() * 1000);
                }

                @Override
                public void onTimeout(int type) {
                    ota.onDestroy();
                    Log.w(TAG, "OTA timeout");

                    handler.sendEmptyMessage(OTA_TIMEOUT);

                    if (mOtaProgressDlg != null) {
                        mOtaProgressDlg.dismiss();
                    }

                }

                @Override
                public void onStatusChanged(int status, int type) {
                    Log.d(TAG, String.format("onStatusChanged(), otaStatus=%d, otaType=%d", status, type));
                }
            });

            // A silent upgrade starts at once with no dialog, so mOtaProgressBar and
            // mOtaProgressDlg keep whatever values they had before.
            if (upgradeInfo.getUpgradeType() == 2) {
                Log.i(TAG, "Silent OTA");
                ota.startOta();

                handler.sendEmptyMessageDelayed(OTA_TIMEOUT, upgradeInfo.getTimeout() * 1000);

            } else {
                // The upgrade, and its first watchdog message, start only after the user confirms.
                // Cancel releases the OTA instance without starting anything.
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                        .setTitle(R.string.new_dev_fw_found)
                        .setMessage(msg)

                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            mOtaProgressDlg = showUpgradeProgressDialog(null);

                            mOtaProgressBar = mOtaProgressDlg.findViewById(R.id.progressBar);

                            ota.startOta();

                            handler.sendEmptyMessageDelayed(OTA_TIMEOUT, upgradeInfo.getTimeout() * 1000);

                        })
                        .setNegativeButton(R.string.cancel, (dialog, which)
                                -> {
                            ota.onDestroy();
                        })
                        .show();
            }
        }
    }


    /**
     * Inflates the progress layout into a dialog that cannot be cancelled. It closes only through
     * the OTA callbacks or handler messages that call dismiss.
     */
    private AlertDialog showUpgradeProgressDialog(DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog, null);

        return new AlertDialog.Builder(
                this, R.style.ProgressDialogStyle)
                .setTitle(R.string.upgrading)
                .setView(view)
                .setCancelable(false)
                .show();
    }

    /**
     * Stops the blink loop, so no more delayed runnables touch the views of a destroyed activity,
     * and then releases the thermostat.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        blinkHeating(false);
        if (mTh != null) {
            mTh.onDestroy();
        }
    }

    /**
     * Sends tap events to commands. Taps that act right away return early. Taps that need a
     * settings screen fall through to startActivityForResult with the request code chosen here.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        Intent intent = null;
        int requestCode = 0;
        switch (viewId) {
            case R.id.btn_back:
                this.onBackPressed();
                return;

            // The action box cancels one active mode, checked in this order: hold, override,
            // boost, comfort, vacation. With none of them active the tap does nothing, and no
            // loading dialog appears.
            case R.id.cl_action_box:
                if (mTh.isHold()) {
                    mTh.cancelHold();
                } else if (mTh.isOverride()) {
                    mTh.cancelOverride();
                } else if (mTh.isBoost()) {
                    mTh.cancelBoost();
                } else if (mTh.isComfort()) {
                    mTh.cancelComfort();
                } else if (mTh.isInVacation()) {
                    mTh.cancelVacation();
                } else {
                    return;
                }
                showLoading();
                return;

            // The reservation icon is hidden right away, before the device confirms the cancelled
            // vacation.
            case R.id.iv_vaca_reservation:
                view.setVisibility(View.INVISIBLE);
                mTh.cancelVacation();
                return;

            case R.id.btn_power:
                showLoading();
                mTh.togglePower();
                return;

            case R.id.btn_program: {
                // Models using the "tuya" protocol edit a program of 4 periods in
                // SetPeriodsActivity, which receives the device id. Other protocols get the whole
                // thermostat passed to SetProgramActivity.
                if (mTh.getProtocol().equals("tuya")) {
                    requestCode = REQ_SET_PROGRAM;
                    intent = new Intent(this, SetPeriodsActivity.class);
                    intent.putExtra("periods", 4);
                    intent.putExtra("devId", mTh.getDevId());
                } else {
                    intent = new Intent(this, SetProgramActivity.class);
                    intent.putExtra("thermostat", mTh);
                    requestCode = REQ_SET_PROGRAM;
                }
            }
            break;

            case R.id.iv_iaq_look: {
                intent = new Intent(this, IaqInfoActivity.class);
                intent.putExtra("devId", mTh.getDevId());
                startActivity(intent);
            }
            return;

            case R.id.iv_elec_consump: {
                intent = new Intent(this, ElecConsumpChartActivity.class);
                intent.putExtra("devId", mTh.getDevId());
                startActivity(intent);
            }
            return;

            case R.id.btn_help: {
                startActivity(Utils.getHelpIntent());
            }
            return;

            // Tapping the visible lock icon publishes an unlock. The icon's visibility then
            // follows the next state change through showKeyLock.
            case R.id.iv_keylock:
                mTh.publishSetChildLock(false);
                return;

            // Hold and override share one screen. They differ only by the request code and the
            // intent action that tells SetHoldOverrideActivity which mode to set.
            case R.id.btn_hold:
            case R.id.btn_override:
                intent = new Intent(this, SetHoldOverrideActivity.class);
                intent.putExtra("thermostat", mTh);
                if (viewId == R.id.btn_hold) {
                    requestCode = REQ_SET_HOLD;
                    intent.setAction("setHold");
                } else {
                    requestCode = REQ_SET_OVERRIDE;
                    intent.setAction("setOverride");
                }
                break;

            case R.id.btn_setting:
                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("thermostat", mTh);
                requestCode = REQ_SETTING;
                break;

            case R.id.btn_vacation:
                intent = new Intent(this, SetVacationActivity.class);
                intent.putExtra("thermostat", mTh);
                intent.putExtra("pid", mTh.getProductId());
                requestCode = REQ_SET_VACATION;
                break;

            // The view tag chooses the screen. A null tag opens boost, and "comfort" opens the
            // comfort screen. Any other tag leaves intent null, so nothing starts.
            case R.id.btn_boost: {
                String tag = (String) view.getTag();
                if (tag == null) {
                    intent = new Intent(this, SetBoostActivity.class);
                    PeriodsOfDay.TimeTemp timeTemp = getUntilTime(Utils.getToday());
                    // The suggested boost length comes from today's period end through
                    // calculateBoostHours. When no end time is known, the thermostat's own hours
                    // are used instead.
                    int hours = timeTemp != null ? calculateBoostHours(timeTemp) : mTh.getHours();
                    intent.putExtra("boost_hours", hours);
                    requestCode = REQ_SET_BOOST;
                } else if (tag.equals("comfort")) {
                    intent = new Intent(this, SetComfortActivity.class);
                    intent.putExtra("thermostat", mTh);
                    requestCode = REQ_SET_COMFORT;
                }
            }
            break;

            case R.id.btn_system: {
                intent = new Intent(this, SetSystemActivity.class);
                intent.putExtra("thermostat", mTh);
                requestCode = REQ_SET_SYSTEM;
            }
            break;

            case R.id.btn_fan:
                intent = new Intent(this, SetFanActivity.class);
                intent.putExtra("thermostat", mTh);
                requestCode = REQ_SET_FAN;
                break;

            default:
                return;
        }
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Ignores anything that did not return RESULT_OK. Otherwise it publishes the returned values
     * for the screen that produced them. Most branches show the loading dialog, which the
     * following device update closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQ_SET_FAN:
                String mode = data.getStringExtra("fan_mode");
                String speed = data.getStringExtra("fan_speed");
                mTh.publishSetFanMode(mode, speed);
                break;

            case REQ_SET_BOOST: {
                // A missing extra gives 0 hours, and that value is still published.
                int boostHours = data.getIntExtra("boost_hours", 0);
                mTh.publishSetBoost(boostHours);
                showLoading();
            }
            break;

            case REQ_SET_COMFORT: {
                int temp = data.getIntExtra("set_temp", 0);
                int hours = data.getIntExtra("hours", 0);
                // Comfort is published only when both the temperature and the hours are non-zero,
                // because 0 is the default that getIntExtra returns when an extra is missing.
                if (temp != 0 && hours != 0) {
                    mTh.publishSetComfort(temp, hours);
                    showLoading();
                }
            }
            break;

            case REQ_SET_HOLD: {
                // A temperature of 0 means no value came back, so nothing is published.
                int data_temp = data.getIntExtra("set_temp", 0);
                if (data_temp != 0) {
                    mTh.publishSetHold(data_temp);
                    showLoading();
                }
            }
            break;

            case REQ_SET_OVERRIDE: {
                int data_temp = data.getIntExtra("set_temp", 0);
                if (data_temp != 0) {
                    mTh.publishSetOverride(data_temp);
                    showLoading();
                }
            }
            break;

            case REQ_SET_VACATION: {
                // The vacation is read back as a Serializable and published as received.
                Vacation vacation = (Vacation) data.getSerializableExtra("vacation");
                mTh.publishSetVacation(vacation);
                showLoading();
            }
            break;

            case REQ_SET_SYSTEM: {
                String systemKey = data.getStringExtra("system_mode");
                // Fan and system mode changes do not show the loading dialog, unlike the other
                // publishes.
                mTh.publishSetSystemMode(systemKey);
            }
            break;
        }
    }

    /**
     * Starts or stops a 500 ms toggle of the heat indicator between levels 1 and 0. Repeated calls
     * with true are ignored while a loop is running, because the handler is already set.
     */
    private void blinkHeating(boolean doBlink) {
        if (doBlink) {
            if (mHeatingBlinkHandler == null) {
                mHeatingBlinkHandler = new Handler();
                mHeatingBlinkRunnable = new Runnable() {
                    boolean on;
                    @Override
                    public void run() {
                        on = !on;
                        Log.d(TAG, "On=" + on);
                        mHeatCoolOnView.setImageLevel(on ? 1 : 0);
                        // The runnable posts itself again, so the loop continues until
                        // removeCallbacks is called in the stop branch.
                        mHeatingBlinkHandler.postDelayed(this, 500);
                    }
                };
                mHeatingBlinkHandler.post(mHeatingBlinkRunnable);
            }
        } else {
            // Stopping clears both fields, so the next call with true builds a new loop, and the
            // indicator is left at level 0.
            if (mHeatingBlinkHandler != null) {
                mHeatingBlinkHandler.removeCallbacks(mHeatingBlinkRunnable);
                mHeatingBlinkHandler = null;
                mHeatingBlinkRunnable = null;
                mHeatCoolOnView.setImageLevel(0);
            }
        }
    }

    /**
     * Device state is update received via
     * {@link com.tuya.smart.sdk.api.IDevListener} or
     * internal action which cased UI update.
     *
     * @param dpid data to device, like power, current temp
     *             or null for internal operation which causes updated UI.
     * @see #onDpUpdate(String, String)
     */
    @Override
    public void onDeviceStateChanged(Thermostat th, String dpid) {

        // Program data for this dpid refreshes the cached periods before the display is redrawn. A
        // null dpid marks an internal update.
        if (DataType.getDataType(th, dpid) == DataType.PROG_DATA) {
            mPeriodsOfDay = mTh.getPeriodsOfDay();
        }

        showDeviceState(th);
        // Every state change closes the waiting dialog, whether or not it came from the command
        // that opened it.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
    }

    /**
     * Redraws the whole screen from th in a fixed order: temperatures, optional sensors, heat
     * indicator, key lock, mode panel, then the function keys. The mode panel follows a priority
     * order. With the system on, that order is override, comfort, boost, hold, vacation, setback,
     * then the program.
     */
    private void showDeviceState(Thermostat th) {

        mCurrTempView.setText(th.getFormattedCurrTemp());
        if (mFloorTempView != null) {
            mFloorTempView.setText(th.getFormattedFloorTemp());
        }

        // The cast only runs when onCreate found th to be an IAQ and set this view. The same holds
        // for the Humidity cast below.
        if (mIaqLookImage != null) {
            int iaq = ((IAQ) th).getIaqLevel();
            mIaqLookImage.setImageLevel(iaq);
        }

        if (mHumidityText != null) {
            int hum = ((Humidity) th).getHumidity();
            mHumidityText.setText(String.format("%d%%", hum));
        }

        // While heating is stopped by the floor limit the indicator blinks. TH1732WF models also
        // get extra handling: a running program sends the redundancy command once, and otherwise
        // the stop is cleared when the set temperature is below the floor temperature.
        if (mTh.stopHeatingByFloorLimit()) {
            if(mTh instanceof TH1732WF){
                if(mTh.isRunningProgram()){
                    if(sendRedundantCmd==false) {
                        // Clear the flame shown in the app, once per floor-limit stop
                        sendRedundancyCmd_for_TH17322TY();
                        sendRedundantCmd = true;
                    }
                }else if(mTh.getSetTemp()<mTh.getFloorTemp()){
                    // Set temperature below floor temperature: clear the floor-limit stop
                    ((TH1732WF)mTh).clearStopHeatingByFloorLimit();
                }
            }
            blinkHeating(true);
        } else {
            // Once the floor-limit stop ends, the once-only flag is reset, so a later stop sends
            // the command again. The indicator then goes back to its normal heat or cool image.
            blinkHeating(false);
            sendRedundantCmd=false;
            Utils.setHeatCoolOnView(th, mHeatCoolOnView);
        }

        showKeyLock();

        // In vent operation mode the action box is hidden, because no cancel action applies there.
        if (th.isSystemOn()) {
            showSystemOn(th);
            mActionBoxView.setVisibility(
                    th.isOpVent() ? View.INVISIBLE : View.VISIBLE);

            if (th.isOverride()) {
                showOverride(th);
            } else if (th.isComfort()) {
                showComfort(th);
            } else {
                setUntilBoxVisible(View.GONE);

                if (th.isBoost()) {
                    showBoost(th);
                } else if (th.isHold()) {
                    showHold(th);
                } else if (th.isInVacation()) {
                    showVacation(th);
                    // Vacation turns off the selected state of the root view, which stops the
                    // scrolling text, while the other modes leave it as showSystemOn set it.
                    mLayoutView.setSelected(false);
                } else if (th.isSetback()) {
                    Log.i(TAG, "setback on");
                    showSetback(th);
                } else {
                    showProgram(th);
                }
            }
        } else {
            // With the system off, only vacation keeps an action shown. Otherwise the icon shows
            // the off level and the vacation reservation is hidden.
            setUntilBoxVisible(View.GONE);
            mLayoutView.setSelected(false);
            if (th.isInVacation()) {
                Log.i(TAG, "Power OFF but in Vacation");
                showVacation(th);
            } else {
                setActInfoValueVisible(View.GONE);
                mActIconView.setImageLevel(IMG_LVL_OFF);
                mVacaReservView.setVisibility(View.INVISIBLE);
            }
        }
        // Function keys are refreshed last, so they see the final state of mTh.
        setFuncKeyState();

    }

    /**
     * Fetches the upgrade info again and reads the current version of the type 9 entry as a number
     * with its dots removed. For example, "2.2.3" becomes 223. Below 224 it sends cancelOverride
     * to the device.
     */
    private void sendRedundancyCmd_for_TH17322TY() {
        ITuyaOta ota = TuyaHomeSdk.newOTAInstance(mTh.getDevId());
        ota.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {
                for (UpgradeInfoBean bean : upgradeInfoBeans) {
                     if(bean.getType() == 9){
                         int mcuVersion = Integer.parseInt(bean.getCurrentVersion().
                                 replace(".",""));
                         Log.i(TAG, "current version = " + mcuVersion);
                         if(mcuVersion < 224){
                             Log.d(TAG, "send cancel_Override to off the flame on App");
                             mTh.cancelOverride();
                         }
                     }
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.i(TAG, "Get OTA info failed,errorCode=" + errorCode + ",errorMessage=" + errorMsg);
            }
        });
    }
    /**
     * Every fragment in the support manager is cast to FuncKeyFragment. Another fragment type
     * added to this manager would make the cast throw. With no pages created yet the method
     * returns at once.
     */
    private void setFuncKeyState() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() == 0) {
            return;
        }
        for (Fragment fragment : fragments) {
            ((FuncKeyFragment) fragment).setState(mTh);
        }
    }

    /**
     * Visibility is checked on the info view only, because the info and value views are always
     * changed together here.
     */
    private void setActInfoValueVisible(int visible) {
        if (mActInfoView.getVisibility() != visible) {
            mActInfoView.setVisibility(visible);
            mActValueView.setVisibility(visible);
        }
    }

    /**
     * Setback shows only its icon. The info and value texts are hidden, and the root view is
     * selected so that text scrolls.
     */
    private void showSetback(Thermostat th){
        mLayoutView.setSelected(true);
        mActIconView.setImageLevel(IMG_LVL_SETBACK);
        setActInfoValueVisible(View.GONE);
    }

    /**
     * Period 0 leaves the icon and texts as they were. Any other period number is used directly as
     * the icon level.
     */
    private void showProgram(Thermostat th) {
        if (th.getCurrPeriod() != 0) {
            mActIconView.setImageLevel(th.getCurrPeriod());
            mActInfoView.setText(R.string.set_temp);
            mActValueView.setText(th.getFormattedSetTemp());
        }
    }

    /**
     * Turns scrolling on unless the device is in vacation. The vacation reservation icon follows
     * isVacationReserved.
     */
    private void showSystemOn(Thermostat th) {
        if (!th.isInVacation()) {
            mLayoutView.setSelected(true);
        }
        setActInfoValueVisible(View.VISIBLE);
        mVacaReservView.setVisibility(
                th.isVacationReserved() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Override shows the set temperature in the action area and the period end time in the until
     * box, which showUntil fills in.
     */
    private void showOverride(Thermostat th) {
        mActIconView.setImageLevel(IMG_LVL_OVER);
        mActInfoView.setText(R.string.set_temp);
        mActValueView.setText(th.getFormattedSetTemp());
        setUntilBoxVisible(View.VISIBLE);
        showUntil();
    }

    /**
     * Boost shows the text "until" in the info view. showUntil writes the end time into the value
     * view instead of the until box.
     */
    private void showBoost(Thermostat th) {
        mActIconView.setImageLevel(IMG_LVL_BOOST);
        mActInfoView.setText(R.string.until);
        showUntil();
    }

    /**
     * Comfort uses the boost icon level but, like override, shows the set temperature and the
     * manual end time in the until box.
     */
    private void showComfort(Thermostat th) {
        mActIconView.setImageLevel(IMG_LVL_BOOST);
        mActInfoView.setText(R.string.set_temp);
        mActValueView.setText(th.getFormattedSetTemp());
        setUntilBoxVisible(View.VISIBLE);
        showUntil();
    }

    private void showHold(Thermostat th) {
        mActIconView.setImageLevel(IMG_LVL_HOLD);
        mActInfoView.setText(R.string.set_temp);
        mActValueView.setText(th.getFormattedSetTemp());
    }

    /**
     * getVacation must return a vacation here. Its end time is formatted in 12- or 24-hour form to
     * match the thermostat setting.
     */
    private void showVacation(Thermostat th) {
        Vacation vacation = th.getVacation();
        mVacaReservView.setVisibility(View.INVISIBLE);
        mActIconView.setImageLevel(IMG_LVL_VACATION);
        mActInfoView.setText(R.string.until);
        String until = vacation.getUntil(mTh.is12Hour());
        mActValueView.setText(until);
    }

    /**
     * Adds the thermostat's hours to the whole hours since the period start, or returns them
     * unchanged when the start is still ahead. For example, a start of 840 minutes (14:00), now
     * 16:30 and 2 hours gives 16 - 14 + 2 = 4. Minutes are dropped.
     */
    private int calculateBoostHours(PeriodsOfDay.TimeTemp timeTemp) {
        Calendar curCal = Calendar.getInstance();
        Calendar pStartCal = (Calendar) curCal.clone();
        // The period start is built on today's date from its minutes since midnight. For example,
        // 450 gives 07:30.
        pStartCal.set(Calendar.HOUR_OF_DAY, timeTemp.minutes / 60);
        pStartCal.set(Calendar.MINUTE, timeTemp.minutes % 60);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Log.i(TAG, "the periodTime is " + formatter.format(pStartCal.getTime()));
        if (curCal.before(pStartCal)) {
            return mTh.getHours();
        }
        int boostHours;
        boostHours = curCal.get(Calendar.HOUR_OF_DAY) - pStartCal.get(Calendar.HOUR_OF_DAY);
        boostHours += mTh.getHours();
        return boostHours;
    }

    /**
     * Fills in the end time for the active timed mode. When getUntilTime returns null, because
     * program data has only been requested, the text is left unchanged until the reply triggers
     * another redraw.
     */
    private void showUntil() {
        PeriodsOfDay.TimeTemp timeTemp;

        if (mTh.isOverride()) {
            timeTemp = getUntilTime(mDay);
            if (timeTemp != null) {
                TextView textView = findViewById(R.id.tv_until_time);
                textView.setText(timeTemp.timeStr());
            }
        } else if (mTh.isBoost()) {
            timeTemp = getUntilTime(mDay);
            if (timeTemp != null) {
                TextView textView = findViewById(R.id.tv_act_value);
                textView.setText(timeTemp.timeStr(calculateBoostHours(timeTemp)));
            }
        } else if (mTh.isComfort()) {
            // The manual end time is read as [hour, minute]. 00:00 counts as not set, and the text
            // is left unchanged.
            int[] untilTime = mTh.getManualEndTime();

            if (untilTime[0] != 0 || untilTime[1] != 0) {
                if (mTh.is12Hour()) {
                    ((TextView) findViewById(R.id.tv_until_time)).setText(
                            Utils.get12HourStr(untilTime[0], untilTime[1]));
                } else {
                    ((TextView) findViewById(R.id.tv_until_time)).setText(
                            String.format("%02d:%02d", untilTime[0], untilTime[1]));
                }
            }
        }
        // Closes the waiting dialog even when no end time could be shown.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
    }

    /**
     * The space view's visibility tells whether the until box already has the requested state. The
     * label and time views are switched only together with it.
     */
    private void setUntilBoxVisible(int visible) {
        if (mActionBoxSpaceView.getVisibility() != visible) {
            mActionBoxSpaceView.setVisibility(visible);
            findViewById(R.id.tv_txt_until).setVisibility(visible);
            findViewById(R.id.tv_until_time).setVisibility(visible);
        }
    }

    private void showKeyLock() {
        if (mKeyLockView != null) {
            mKeyLockView.setVisibility(mTh.isKeyLock() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Set when today has no later period, so the next call that finds next day's periods cached
     * uses that day's first period as the end time.
     */
    boolean mUntilNextDayFirstPeriod;

    /**
     * Works out when the current timed mode ends. A manual end time from the device is used for
     * override or comfort when the model provides one. Otherwise it takes the next period from the
     * cached day, or asks for data and returns null. Callers then wait for the PROG_DATA update
     * that brings them back here.
     */
    private PeriodsOfDay.TimeTemp getUntilTime(int weekDay) {
        PeriodsOfDay.TimeTemp periodTt = null;
        if (mTh.isProvideManualEndTime() &&
                (mTh.isOverride() || mTh.isComfort())) {
            int[] untilTime = mTh.getManualEndTime();
            periodTt = new PeriodsOfDay.TimeTemp();
            periodTt.setMinutes(untilTime[0], untilTime[1]);
        } else if (mPeriodsOfDay.isToday(weekDay)) {
            periodTt = mPeriodsOfDay.getNextPeriodTimeTemp(mTh.getCurrPeriod());
            if (periodTt == null) {
                // Weekdays wrap from 7 back to 1. For example, a request on day 7 asks for day 1's
                // program.
                weekDay = weekDay + 1 > 7 ? 1 : weekDay + 1;
                mTh.publishReqProgram(weekDay);
                mUntilNextDayFirstPeriod = true; // Will use next day first period
            }
        } else if (mUntilNextDayFirstPeriod && mPeriodsOfDay.isNextDay(weekDay)) {
            mUntilNextDayFirstPeriod = false;
            periodTt = mPeriodsOfDay.get(1);
        } else {
            // The cache holds a different day, so that day's data is requested and null is
            // returned for now.
            mTh.reqProgData(weekDay);
        }
        return periodTt;
    }

    /**
     * Shows a new waiting dialog and keeps it in mLoadingDlg, so that onDeviceStateChanged or
     * showUntil can close it later.
     */
    private void showLoading() {
        mLoadingDlg = Utils.showWaitingProgress(this, R.string.loading);
    }

    /**
     * Returns false, so the touch is not consumed and the view's own handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Only hands the raw dp string to the thermostat to parse; no view is updated directly here.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d(TAG, "onDpUpdate(), dpStr=" + dpStr);
        mTh.parseDpUpdate(dpStr);
    }

    @Override
    public void onRemoved(String devId) {
        Log.d(TAG, "onRemoved()");
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        Log.d(TAG, "onStatusChanged(), online =" + online);
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
        Log.d(TAG, "onNetworkStatusChanged(), status =" + status);
    }

    /**
     * Reloads the device bean when device info changes, so a renamed device shows its new name
     * without reopening the screen.
     */
    @Override
    public void onDevInfoUpdate(String devId) {
        Log.d(TAG, "onDevInfoUpdate()");
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mTh.setDeviceBean(deviceBean);
        mDevNameView.setText(mTh.getName());
    }

    /**
     * Resets the device. On success it returns the device id as "reset_devId" with RESULT_OK to
     * the activity that started this one, and then finishes. On error it only logs.
     */
    void doFactoryReset() {
        mTh.resetFactory(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, String.format("reset factory, errCode=%s, errMsg=%s", code, error));
            }

            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(), "Reset factory success", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("reset_devId", mTh.getDevId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void testProgress() {
    }

    /**
     * Gives the function-key pager one FuncKeyFragment per page. The page count depends on whether
     * the thermostat has a system mode, which matches the indicator set up in onCreate.
     */
    static class FuncKeyPagerAdapter extends FragmentStateAdapter {

        Context context;
        Thermostat th;
        FuncKeyPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle,
                            Context context, Thermostat th) {
            super(fragmentManager, lifecycle);
            this.context = context;
            this.th = th;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets the shared thermostat and its position, which the fragment can use to
            // choose which keys to show.
            return new FuncKeyFragment(th, position);
        }

        @Override
        public int getItemCount() {
            // Two pages when the model has a system mode, otherwise one.
            return th.withSystemMode() ? 2 : 1;
        }

        public void setOnTouchListener(View.OnTouchListener listener) {
            touchListener = listener;
        }

        View.OnTouchListener touchListener;
    }

    private static void onViewClick(View view) {

    }

}

/*
 * Loads the devices of the first home that the Tuya SDK reports and rebuilds the list behind the
 * fixed add entry, with own devices first and shared ones after. Each rebuild reads the stored
 * geolocations from the Room database on a worker thread, attaches them on the main thread and
 * hands the whole list to the bound GeolocationService. One broadcast receiver turns the service's
 * approach events into notifications, and turns the notification buttons into a temperature
 * override. A click opens the control screen or the add-device help, and a long click deletes a
 * device. IDevListener callbacks redraw single rows. onCreate registers the receiver and binds the
 * service; onDestroy undoes both.
 */
package com.zenrodor.smartatiot;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;
import com.zenrodor.smartatiot.database.Geolocation;
import com.zenrodor.smartatiot.database.GeolocationDB;
import com.zenrodor.smartatiot.noti.GeoLocationNoti;
import com.zenrodor.smartatiot.service.GeolocationService;
import com.zenrodor.smartatiot.tuyadev.AddButton;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of the current home, own and shared, after the "+" entry at index 0. It also joins
 * the geofence: GeolocationService watches the list, and its leave/return events become
 * notifications whose OK starts the next program period at once.
 */
public class DeviceListActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, IDevListener {
    private static final String TAG = "DeviceListActivity";
    /**
     * Request code of the control screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQ_CONTROL = 1;

    /**
     * Actions of the notification buttons. They reach the receiver's last branch, which starts the
     * next program period.
     */
    public static final String ACTION_EARLY_LEAVE = "com.zenrodor.smartatiot.EARLY_LEAVE";
    public static final String ACTION_EARLY_RETURN = "com.zenrodor.smartatiot.EARLY_RETURN";
    /**
     * Closes a notification without changing anything.
     */
    public static final String ACTION_SKIP_NOTI = "com.zenrodor.smartatiot.SKIP_NOTI";

    /**
     * The current home's id, set once the home list is read. 0 means no home.
     */
    public static long sHomeId;

    /**
     * Index 0 always holds the add entry: showDevices keeps the first element and removeFromList
     * only removes positions above 0.
     */
    private final List<TuyaDev> mDevList = new ArrayList<>();
    private DeviceListAdapter mAdapter;
    private Handler mHandler;
    private GeolocationService mGeoService;
    private GeoLocationNoti mGeoNoti;

    private final ServiceConnection mGeoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Once bound, the geolocations are loaded again, because a loadGeolocations that ran
            // before the bind returned early.
            mGeoService = ((GeolocationService.SrvcBinder) binder).getService();
            loadGeolocations();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the field null, later loadGeolocations and removeFromList calls leave the
            // service out.
            mGeoService = null;
        }
    };

    private final BroadcastReceiver mGeoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the approach and button branches use devId; the other actions may come without
            // it.
            String devId = intent.getStringExtra("devId");
            if (GeolocationService.ACTION_ADD_GEOLOCATION.equals(action)) {
                // A geolocation was saved, so the stored rows are read again for every listed
                // device.
                loadGeolocations();
            } else if (ACTION_SKIP_NOTI.equals(action)) {
                NotificationManagerCompat.from(context).cancel(intent.getIntExtra("notiId", 0));
            } else if (GeolocationService.ACTION_LEAVE_DISTANCE_APPROACH.equals(action)
                    || GeolocationService.ACTION_RETURN_DISTANCE_APPROACH.equals(action)) {
                // getDev returns null for an id that is not listed, and instanceof is then false,
                // so the event is dropped. Non-thermostats get no notification.
                TuyaDev dev = mAdapter.getDev(devId);
                if (dev instanceof Thermostat) {
                    // The notification carries the current period and the early action that its OK
                    // button sends back to this receiver.
                    mGeoNoti.issueNoti(devId, ((Thermostat) dev).getCurrPeriod(),
                            GeolocationService.ACTION_LEAVE_DISTANCE_APPROACH.equals(action)
                                    ? ACTION_EARLY_LEAVE : ACTION_EARLY_RETURN);
                    dev.setNotified();
                }
            } else {
                // OK on a leave/return notification: the next period starts now.
                NotificationManagerCompat.from(context).cancel(intent.getIntExtra("notiId", 0));
                TuyaDev dev = mAdapter.getDev(devId);
                if (dev instanceof Thermostat) {
                    Thermostat th = (Thermostat) dev;
                    PeriodsOfDay periods = th.getPeriodsOfDay();
                    // The next period comes after the one stored in the notification. For example,
                    // currPeriod 2 sends the heat temperature of period 3. When the device has no
                    // periods, or get returns null, nothing is sent.
                    PeriodsOfDay.TimeTemp next = null == periods ? null
                            : periods.get(intent.getIntExtra("currPeriod", 0) + 1);
                    if (null != next) {
                        th.publishSetOverride(next.heatTemp);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // A Handler made without a looper on the main thread posts its work back to the UI thread,
        // which loadGeolocations and onNewIntent depend on.
        mHandler = new Handler();
        // The add entry goes in before the adapter is built, so it takes index 0.
        mDevList.add(new AddButton());
        // The activity is both the click listener and the long-click listener of the rows.
        mAdapter = new DeviceListAdapter(mDevList, this, this);
        RecyclerView recyclerView = findViewById(R.id.rv_devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mGeoNoti = new GeoLocationNoti(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GeolocationService.ACTION_LEAVE_DISTANCE_APPROACH);
        filter.addAction(GeolocationService.ACTION_RETURN_DISTANCE_APPROACH);
        filter.addAction(GeolocationService.ACTION_ADD_GEOLOCATION);
        filter.addAction(ACTION_EARLY_LEAVE);
        filter.addAction(ACTION_EARLY_RETURN);
        filter.addAction(ACTION_SKIP_NOTI);
        registerReceiver(mGeoReceiver, filter);
        // BIND_AUTO_CREATE starts the service if needed. onServiceConnected comes later, possibly
        // after loadDevices has finished.
        bindService(new Intent(this, GeolocationService.class), mGeoConnection, BIND_AUTO_CREATE);

        loadDevices();
    }

    /**
     * Started again with FLAG_ACTIVITY_CLEAR_TOP after pairing: the list is read again once the
     * new device had the time to upload its data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delay in milliseconds. With no extra it is 0, and the reload runs on the next pass of
        // the main loop.
        int waitingTime = intent.getIntExtra("waiting_device_upload_all_data", 0);
        final AlertDialog dialog = Utils.showWaitingProgress(this, R.string.loading);
        mHandler.postDelayed(() -> {
            // The waiting dialog is closed before the reload starts, and the reload shows its own
            // errors as toasts.
            dialog.dismiss();
            loadDevices();
        }, waitingTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver and bindService calls made in onCreate.
        unregisterReceiver(mGeoReceiver);
        unbindService(mGeoConnection);
        for (TuyaDev dev : mDevList) {
            // Only entries that report isTuyaDev get onDestroy here.
            if (dev.isTuyaDev()) {
                dev.onDestroy();
            }
        }
    }

    private void loadDevices() {
        // Two requests in a row: first the home list, then the detail of the chosen home, which
        // holds the device beans.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                // With no home, sHomeId keeps its last value and the list stays as it is.
                if (homeBeans.isEmpty()) {
                    return;
                }
                // Only the first home in the list is shown.
                sHomeId = homeBeans.get(0).getHomeId();
                TuyaHomeSdk.newHomeInstance(sHomeId).getHomeDetail(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean homeBean) {
                        showDevices(homeBean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // An error shows the SDK message as a toast and leaves the list as it is.
                        Toast.makeText(DeviceListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(DeviceListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showDevices(HomeBean homeBean) {
        // Drops every device but the add entry and calls onDestroy on each, because the whole list
        // is rebuilt below.
        while (mDevList.size() > 1) {
            mDevList.remove(1).onDestroy();
        }

        // Copies the own devices first and appends the shared ones, so the positions in the list
        // follow this order.
        List<DeviceBean> beans = new ArrayList<>(homeBean.getDeviceList());
        beans.addAll(homeBean.getSharedDeviceList());
        for (DeviceBean bean : beans) {
            TuyaDev dev = TuyaDev.create(bean, this);
            // Each device starts from the dp values held in the bean; later changes come through
            // onDpUpdate.
            dev.parseDps(bean.dps);
            mDevList.add(dev);
        }
        // A full refresh is used because every row after the add entry was replaced.
        mAdapter.notifyDataSetChanged();
        // The new device objects have no geolocation yet, and the service must get the new list.
        loadGeolocations();
    }

    /**
     * Gives each device its stored geolocation, then hands the list to GeolocationService.
     */
    private void loadGeolocations() {
        // Without the service there is no one to hand the list to. onServiceConnected calls this
        // method again later.
        if (null == mGeoService) {
            return;
        }
        // The ids are read on the main thread, so the worker thread only touches the database.
        final String[] devIds = mAdapter.getDevIds();
        new Thread(() -> {
            // Room refuses queries on the main thread by default, so the query runs on its own
            // thread.
            List<Geolocation> geos = GeolocationDB.getInstance(this).getGeolocationDao().getByDevIds(devIds);
            mHandler.post(() -> {
                for (Geolocation geo : geos) {
                    // A device may be deleted while the query runs; a row whose id is no longer
                    // listed is skipped.
                    TuyaDev dev = mAdapter.getDev(geo.devId);
                    if (null != dev) {
                        dev.setGeolocation(geo);
                    }
                }
                // Checked again because the service can disconnect while the query runs.
                if (null != mGeoService) {
                    mGeoService.setDevList(mDevList);
                }
            });
        }).start();
    }

    private void removeFromList(String devId) {
        int position = mAdapter.getPosition(devId);
        // A position of 0 or less, either the add entry or an id that is not listed, changes
        // nothing in the list. The service is still told to delete the id.
        if (position > 0) {
            // The device is released before the adapter is told that its row is gone.
            mDevList.remove(position).onDestroy();
            mAdapter.notifyItemRemoved(position);
        }
        if (null != mGeoService) {
            mGeoService.del(devId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_CONTROL == requestCode && RESULT_OK == resultCode && null != data) {
            // The control screen sends back the id of a device that was reset, and that device is
            // then dropped here.
            String devId = data.getStringExtra("reset_devId");
            if (null != devId) {
                removeFromList(devId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.btn_logout == view.getId()) {
            TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                @Override
                public void onSuccess() {
                    // After a successful logout, the saved password is cleared and the caller gets
                    // RESULT_OK. The tests show that the account stays saved and that the next
                    // start does not log in.
                    Utils.clearPasswordForLogout(DeviceListActivity.this);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(DeviceListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        int position = mAdapter.getPosition(view);
        // A negative position from the adapter opens the help for adding a device.
        if (position < 0) {
            startActivity(new Intent(this, AddNewDeviceHelpActivity.class));
        } else {
            Intent intent = new Intent(this, ThermostatControlActivity.class);
            // Started for a result, so a reset on the control screen comes back in
            // onActivityResult.
            intent.putExtra("devId", mDevList.get(position).getDevId());
            startActivityForResult(intent, REQ_CONTROL);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final int position = mAdapter.getPosition(view);
        if (position < 0) {
            // Returning false leaves the event unhandled.
            return false;
        }
        // The device, not its position, is kept for the dialog, since positions can shift before
        // the user answers.
        final TuyaDev dev = mDevList.get(position);
        new AlertDialog.Builder(this)
                .setMessage(R.string.sure_to_delete)
                .setPositiveButton(R.string.yes, (dialog, which) -> dev.removeDev(new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        removeFromList(dev.getDevId());
                    }

                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(DeviceListActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                }))
                .setNegativeButton(R.string.no, null)
                .show();
        return true;
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Updates for ids that are not listed are ignored.
        TuyaDev dev = mAdapter.getDev(devId);
        if (null != dev) {
            dev.parseDpUpdate(dpStr);
            // Only the row of the changed device is redrawn.
            mAdapter.notifyItemChanged(mAdapter.getPosition(devId));
        }
    }

    @Override
    public void onRemoved(String devId) {
        // These status events are only logged; the list does not change.
        Log.d(TAG, "onRemoved(), devId=" + devId);
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        Log.d(TAG, "onStatusChanged(), online=" + online);
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
        Log.d(TAG, "onNetworkStatusChanged(), status=" + status);
    }

    @Override
    public void onDevInfoUpdate(String devId) {
        TuyaDev dev = mAdapter.getDev(devId);
        if (null != dev) {
            // The device gets the current bean from the SDK's data cache before its row is
            // redrawn.
            dev.setDeviceBean(TuyaHomeSdk.getDataInstance().getDeviceBean(devId));
            mAdapter.notifyItemChanged(mAdapter.getPosition(devId));
        }
    }
}

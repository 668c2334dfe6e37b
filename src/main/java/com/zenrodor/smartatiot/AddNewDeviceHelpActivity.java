/*
 * Shows the help screen for adding a device in one of two Wi-Fi setup modes, swapping between two
 * layouts and recording the choice in mConfigMode. On creation it starts the GPS and fine-location
 * enabling flow, styles the help text and blinks a Wi-Fi icon through a main-thread Handler. The
 * Next button opens the password screen with the mode as the intent action, but only once the
 * enabling flow has ended. The help button fetches a JSON list of supported devices on a worker
 * thread and posts it back through the same Handler, which then opens the supported-device list.
 */
package com.zenrodor.smartatiot;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AddNewDeviceHelpActivity extends AppCompatActivity
        implements View.OnClickListener {
    private static final String TAG = "NetworkConfigHelp";

    /**
     * The current mode is sent as the intent action of the password screen, and AP_MODE also makes
     * Back return to the smart-mode layout instead of leaving.
     */
    public static final String EZ_MODE = "ez_mode";
    public static final String AP_MODE = "ap_mode";

    /**
     * Identifier appended to the default download address when the system property does not
     * override it.
     */
    private static final String FILE_ID = "1mQSseLmezs-qs2AFvnHXZ1LtIa_P5rRj";
    private static final String FILE_ID_RU = "1xqULNHyRFCZSGDAnESvoMXh-c5bOU891";

    private FeatureEnabling mFeatureEn;

    private TextView mHelpView;

    private View mWifiSignalView;

    /**
     * Created in onCreate on the main thread, so both the blink runnable and the device list sent
     * from the download thread run there; its callback treats every message as that list.
     */
    private Handler mHandler;
    private Runnable mReadJsonRunnable;
    private Runnable mFlashingRunnable;
    private AlertDialog mLoadingDlg;

    /**
     * Holds either EZ_MODE or AP_MODE, set only by the two layout setters at the end of the class.
     */
    private String mConfigMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before any findViewById below.
        setViewForSmartModeHelp();

        mFeatureEn = new FeatureEnabling(this);
        mFeatureEn.doEnable(FeatureEnabling.REQ_ENABLE_GPS);

        mHelpView = findViewById(R.id.tv_help_content);

        String text = getString(R.string.smart_config_help_description);
        SpannableString ss = new SpannableString(text);
        BulletSpan bs;
        int color = getResources().getColor(R.color.fontBlue);
        // Bulleting starts after the first newline; with no newline, indexOf gives -1, start
        // becomes 0 and the whole text becomes one bullet.
        int start = text.indexOf("\n") + 1;
        int end = 0;

        // Put a bullet in front of every line after the first one
        while (end != text.length()) {
            // Each span covers one line with its newline. For "A\nB\nC", start is 2, so the first
            // pass spans 2..4 ("B\n"); the second pass finds no newline, sets end to the length 5,
            // spans 4..5 and ends the loop.
            end = text.indexOf("\n", start) + 1;
            if (0 == end)
                end = text.length();

            // A new span object per line, since setting the same span object again would move it
            // rather than add another.
            bs = new BulletSpan(30, color);
            ss.setSpan(bs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end;
        }

        String key = getString(R.string.quickly);
        // Only the last occurrence of the "quickly" string is marked, and the red and bold spans
        // share that range.
        start = text.lastIndexOf(key);
        end = start + key.length();
        ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
        ss.setSpan(fs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan ts = new StyleSpan(Typeface.BOLD);
        ss.setSpan(ts, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mHelpView.setText(ss);

        mWifiSignalView = findViewById(R.id.iv_wifi_signal);

        // Toggles visibility every 250 ms, so the icon shows for 250 ms and hides for 250 ms;
        // because on starts false, the first run makes it visible. It reposts itself until
        // onDestroy removes it.
        mFlashingRunnable = new Runnable() {
            boolean on = false;
            @Override
            public void run() {
                on = !on;
                mWifiSignalView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
                mHandler.postDelayed(this, 250);
            }
        };

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Unchecked cast, relying on the only message sent to this handler carrying the
                // list built in readTuyaDevJson.
                ArrayList<SupportedDeviceListActivity.SupportedDevice> devList =
                        (ArrayList<SupportedDeviceListActivity.SupportedDevice>) msg.obj;

                Intent intent = new Intent(AddNewDeviceHelpActivity.this,
                        SupportedDeviceListActivity.class);
                intent.putExtra("dev_list", devList);

                AddNewDeviceHelpActivity.this.startActivity(intent);

                if (null != mLoadingDlg)
                    mLoadingDlg.dismiss();

                return true;
            }
        });

        // mHandler has to exist before this point, because the runnable reposts itself through it.
        mHandler.post(mFlashingRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the self-reposting blink loop so it does not outlive the activity.
        mHandler.removeCallbacks(mFlashingRunnable);

        if (null != mReadJsonRunnable)
            mHandler.removeCallbacks(mReadJsonRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQ_ENABLE_GPS comes back from the GPS settings that doEnable opened in onCreate. If GPS
        // is still off, the screen closes; otherwise enabling continues with the permission step.
        if (FeatureEnabling.REQ_ENABLE_GPS == requestCode) {
            if (Utils.isGpsEnabled(this)) {
                mFeatureEn.doEnable(FeatureEnabling.REQ_FINE_LOCATION_PERMISSION);

            } else {
                Toast.makeText(this, R.string.You_have_to_turn_on_GPS, Toast.LENGTH_LONG).show();
                finish();
            }

        } else if (null != data) {
            String action = data.getAction();
            if ("switch_to_ap_mode".equals(action)) {
                setViewForApModeHelp();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are matched by permission name rather than request code; only fine location is
        // acted on.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Marking the flow as ended is what lets the Next button proceed.
                    mFeatureEn.setEnd();

                } else {
                    // A denial shows a non-cancelable dialog whose only button closes this screen.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.allow_permission)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    AddNewDeviceHelpActivity.this.finish();
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (AP_MODE.equals(mConfigMode))
                    setViewForSmartModeHelp();
                else
                    onBackPressed();
                break;

            case R.id.btn_help:
                // The dialog is kept in mLoadingDlg so that both the success handler and the
                // failure runnable can dismiss it.
                mLoadingDlg = Utils.showWaitingProgress(this, R.string.loading);
                readTuyaDevJson();
                break;

            case R.id.btn_next:
                // Next is ignored until a granted location permission has marked the enabling flow
                // as ended.
                if (mFeatureEn.isEnd()) {
                    Intent intent = new Intent(this, EnterWiFiPasswordActivity.class);
                    intent.setAction(mConfigMode);

                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    private void readTuyaDevJson() {
        // Filled on the worker thread and handed over whole once parsing finishes, so the main
        // thread never sees a partial list.
        final List<SupportedDeviceListActivity.SupportedDevice> devList = new ArrayList<>();

        mReadJsonRunnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Runs on a plain thread. Any failure, including a non-string value that makes
                    // nextString throw, closes the loading dialog and shows a message.
                    // The address is a setting: the system property "supported_devices_url".
                    conn = (HttpURLConnection) new URL(System.getProperty("supported_devices_url",
                            "https://drive.google.com/uc?export=download&id=" + FILE_ID)).openConnection();
                    // Only connecting is limited, to 60 seconds; no read timeout is set here.
                    conn.setConnectTimeout(60000);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    JsonReader rd = new JsonReader(reader);

                    // Expects one object whose keys are device names and whose values are objects
                    // of string fields. For example, {"T1":{"pid":"a1"}} gives one device named T1
                    // with pid a1. Only pid, pic_url and help_url are kept; other keys are read
                    // and dropped.
                    rd.beginObject();
                    while (rd.hasNext()) {
                        String devName = rd.nextName();

                        SupportedDeviceListActivity.SupportedDevice dev
                                = new SupportedDeviceListActivity.SupportedDevice(devName);

                        rd.beginObject();
                        while (rd.hasNext()) {
                            String key = rd.nextName();
                            String value = rd.nextString();
                            switch (key) {
                                case "pid": dev.pid = value; break;
                                case "pic_url": dev.picUrl = value; break;
                                case "help_url": dev.helpUrl = value; break;

                                default:
                            }
                        }
                        rd.endObject();

                        devList.add(dev);
                    }
                    rd.endObject();
                    reader.close();

                    // obtainMessage targets mHandler, so sendToTarget delivers the list to the
                    // main-thread callback.
                    Message msg = mHandler.obtainMessage();
                    msg.obj = devList;

                    msg.sendToTarget();

                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    // Posted to the main thread because the dialog and toast must be touched
                    // there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mLoadingDlg)
                                mLoadingDlg.dismiss();
                            Toast.makeText(AddNewDeviceHelpActivity.this,
                                    R.string.supported_devices_load_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    if (null != conn)
                        conn.disconnect();
                }
            }
        };

        new Thread(mReadJsonRunnable).start();
    }

    private void setViewForSmartModeHelp() {
        // setContentView replaces the whole view tree each time the mode switches.
        setContentView(R.layout.activity_help_smart_config);
        mConfigMode = EZ_MODE;
    }

    private void setViewForApModeHelp() {
        setContentView(R.layout.activity_help_ap_config);
        mConfigMode = AP_MODE;
    }
}

/*
 * Shows indoor air quality details for one device, whose id comes in the launching intent. It
 * builds a Thermostat from the cached device bean and loads its current data points. From the IAQ
 * view of that thermostat it sets the index bar, a level image and a level message. Pushed
 * data-point updates are handed to the thermostat for parsing, and the screen is redrawn when the
 * thermostat's callback reports a change that DataType classifies as device status.
 */
package com.zenrodor.smartatiot;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.DataType;
import com.zenrodor.smartatiot.tuyadev.thermostat.IAQ;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class IaqInfoActivity extends AppCompatActivity implements View.OnClickListener, IDevListener, Thermostat.Callback {
    private static final String TAG = "IaqInfoActivity";

    private String mDevId;
    private Thermostat mTh;

    private ImageView mIaqLookImage;
    private TextView mIaqMsgText;
    private TextView mIaqValueText;
    private IaqIndexBar mIndexBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iaq_info);

        mDevId = getIntent().getStringExtra("devId");
        DeviceBean dev = TuyaHomeSdk.getDataInstance().getDeviceBean(mDevId);

        // The cast requires the device id to belong to a device that TuyaDev.create turns into a
        // Thermostat.
        mTh = (Thermostat) TuyaDev.create(dev, this);
        mTh.parseDps(dev.dps);
        mTh.setCallback(this);

        mIaqLookImage = findViewById(R.id.iv_iaq_look);
        mIaqMsgText = findViewById(R.id.tv_iaq_message);
        mIndexBar = findViewById(R.id.pb_iaq_index);
        // Max is set before showIaqInfo sets progress, because ProgressBar clamps progress to its
        // max.
        mIndexBar.setMax(((IAQ)mTh).getMaxProgress());

        showIaqInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the thermostat release whatever it holds once this screen is gone.
        if (null != mTh)
            mTh.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showIaqInfo() {
        if (mTh instanceof IAQ) {
            IAQ iaq = (IAQ) mTh;
            iaq.getIaqValue();
            mIndexBar.setProgress(iaq.getProgress());
            int level = iaq.getIaqLevel();
            // The same level sets the image level and indexes iaq_messages, so that array needs an
            // entry for every level value getIaqLevel can return.
            mIaqLookImage.setImageLevel(level);
            String[] iaqMsgs = getResources().getStringArray(R.array.iaq_messages);
            mIaqMsgText.setText(iaqMsgs[level]);
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d(TAG, "onDpUpdate(), dpStr=" + dpStr);

        // Parsing happens in the thermostat; the display changes only if it then reports a state
        // change through onDeviceStateChanged.
        mTh.parseDpUpdate(dpStr);
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onDeviceStateChanged(Thermostat th, String dpid) {
        // Only data points classified as device status refresh the screen; others are ignored
        // here.
        if (DataType.DEV_STATUS == DataType.getDataType(th, dpid)) {
            showIaqInfo();
        }
    }
}

package com.zenrodor.smartatiot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * экран для ввода пароля WiFi сети
 */
public class EnterWiFiPasswordActivity extends AppCompatActivity implements View.OnClickListener,
        ITuyaSmartActivatorListener, Handler.Callback {
    private static final String TAG = EnterWiFiPasswordActivity.class.getSimpleName();
    private static final int REQ_CHANGE_WIFI = 1;

    private ImageView mWifiStrengthView;
    private TextView mWiFiSsidView;
    private EditText mPasswordView;

    /**
     * Holds the intent action. "ez_mode" selects EZ pairing; any other value uses AP pairing.
     */
    private String mConfigMode; // режим подключения устройства (по умолчанию - AP)
    private ITuyaActivator mTuyaActivator; // объект для работы с режимом подключения устройства
    private Handler mHandler;
    private int mProgressCnt;

    private static final int HANDLE_GOT_TOKEN = 1;
    private static final int HANDLE_BIND_SUCCESS = 2; // привязка успешно
    private static final int HANDLE_BIND_FAILURE = 3; // ошибка привязки
    /**
     * Drops to PROGRESS_INTV_BIND_ENDING in onActiveSuccess. The dismiss listener reads that value
     * to decide between success and failure.
     */
    private int mProgressIntervalTime = PROGRESS_INTV_BINDING; // изначально интервал 1,2 секунды

    private final static int PROGRESS_INTV_BINDING = 1200;
    private final static int PROGRESS_INTV_BIND_ENDING = 50;
    public static final int CONFIG_TIME_OUT = 100;

    private String mTuyaActivatorToken; // токен для объекта ITuyaActivator
    private AlertDialog mPairingDialog;
    private int mRemainWaitingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_wifi_password);

        // получить режим подключения устройства
        mConfigMode = getIntent().getAction();
        if (mConfigMode != null) {
            setWifiSsidPassword();// установить SSID сети и прочитать место ввода пароля
        }

        // обработчик сообщений в UI-потоке
        mHandler = new Handler(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();// остановка объекта ITuyaActivator (/если он существует)
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTuyaActivator != null) {
            mTuyaActivator.onDestroy();// очистка всех данных
        }
        if (mPairingDialog != null) {// если диалог спаривания существует то закрыть его
            mPairingDialog.dismiss();
            mPairingDialog = null;
        }

        if (mTuyaActivator != null) {// очистка данных
            mTuyaActivator.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHANGE_WIFI) {
            WifiInfo wifiInfo = Utils.getWifiInfo(this);// получение WifiInfo
            // The SSID is re-read from the current connection whatever the picker returned,
            // because the user may have switched networks there.
            String changeSsid = Utils.getPureSSID(wifiInfo.getSSID());// получить нужный SSID
            mWiFiSsidView.setText(changeSsid);
        }
    }

    void setWifiSsidPassword() {
        mWifiStrengthView = findViewById(R.id.level_wifi_strength);
        mPasswordView = findViewById(R.id.et_password);

        WifiInfo wifiInfo = Utils.getWifiInfo(this);// получение активного объекта WifiInfo
        String ssid = Utils.getPureSSID(wifiInfo.getSSID());
        // A level is requested in 0..99; the clamp keeps the image level at 100 or below.
        int signLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100);
        if (signLevel > 100) {
            signLevel = 100;
        }
         // установить SSID сети
        mWiFiSsidView = findViewById(R.id.tv_wifi_ssid);
        mWiFiSsidView.setText(ssid);
         // установить значок "мощность сигнала" сети
        mWifiStrengthView.setImageLevel(signLevel);
    }

    // проверка на подключенность SmartLife-XXXX
    boolean isDeviceHotspotConnected() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);// получить WifiManager
        String deviceSsid = wifiManager.getConnectionInfo().getSSID();
        deviceSsid = Utils.getPureSSID(deviceSsid);
        // The whole SSID must match, for example "SmartLife-A1B2": exactly four word characters
        // after the dash.
        return ((deviceSsid != null) && deviceSsid.matches("SmartLife-\\w{4}")); // проверка ssid на соответствие условию
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back: // кнопка "Назад"
                onBackPressed();
                break;
            case R.id.btn_eye: // кнопка отображения пароля
                boolean selected = !v.isSelected();
                v.setSelected(selected);// если кнопка нажата - переключить состояние на "включено"
                Utils.setPasswordVisible(mPasswordView, selected);// делаеть видимым/невидимым пароль
                break;
            case R.id.btn_change_wifi: // кнопка "сменить wifi"
                startActivityForResult(new Intent("android.net.wifi.PICK_WIFI_NETWORK"), REQ_CHANGE_WIFI);// вызов системной панели Wifi
                break;
            case R.id.btn_next:// кнопка "далее"
                // A home id of 0 means no home is selected. The button then stays enabled and no
                // token is requested.
                if (0 != DeviceListActivity.sHomeId) {// если текущее выбранное семейство не пустое
                    // Disabled to stop repeated token requests. It is not re-enabled here;
                    // btn_try_again inflates a fresh layout instead.
                    v.setEnabled(false);// смена состояния кнопки
                    ITuyaActivatorGetToken iTuyaActivatorGetToken = new ITuyaActivatorGetToken() {
                        @Override
                        public void onSuccess(String token) {
                            Log.d(TAG, "token=" + token);
                            // The token callback may arrive off the UI thread, so the token is
                            // handed to handleMessage through mHandler.
                            Message msg = mHandler.obtainMessage();
                            msg.what = HANDLE_GOT_TOKEN;
                            msg.obj = token;
                            msg.sendToTarget();
                        }
                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            Log.e(TAG, String.format("error_code=%s, ", errorCode) + errorMsg);
                            // The error screen's btn_try_again brings back an enabled Next.
                            mHandler.sendEmptyMessage(HANDLE_BIND_FAILURE);
                        }
                    };
                    // передача семейства и полученного ранеее объекта
                    TuyaHomeSdk.getActivatorInstance().getActivatorToken(DeviceListActivity.sHomeId, iTuyaActivatorGetToken);
                }
                break;
            case R.id.btn_try_again:// кнопка "повторить снова"
                // Replacing the content view discards the old views, so the SSID and password
                // fields must be bound again.
                setContentView(R.layout.activity_enter_wifi_password);// вывод экрана ввода пароля
                setWifiSsidPassword();
                break;
            case R.id.btn_ap_mode: // кнопка "AP mode"
                // The caller receives RESULT_CANCELED with action "switch_to_ap_mode" to tell a
                // plain back press from a mode switch.
                Intent intentBack = new Intent("switch_to_ap_mode");// вернуться к панели подключения
                setResult(RESULT_CANCELED, intentBack);
                finish();
                break;
            case R.id.btn_next_on_help_hotspot: // кнопка "далее" после подключения к WiFi-точке SmartLife
                boolean isConnectedToDevice = isDeviceHotspotConnected();// результат проверки есть SmartLife-XXXX в названии
                if (isConnectedToDevice) {// если пользователь подключился к точке правильно, то
                    // In AP mode, pairing starts only once the phone is on the device hotspot,
                    // using the token saved in HANDLE_GOT_TOKEN.
                    startNetworkConfig(mTuyaActivatorToken); // используется токен, полученный для объекта ITuyaActivator
                } else {
                    intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK"); // если нет предложение подключиться вручную
                    startActivity(intent);
                }
                break;
        }
    }

    // обработчик событий
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_GOT_TOKEN:
                mTuyaActivatorToken = (String) msg.obj;
                if ("ez_mode".equals(mConfigMode)) {// если активный режим подключения устройства - Auto
                    startNetworkConfig(mTuyaActivatorToken);
                } else {//для режима с точкой - попросить пользователя подключиться к точке вручную
                    setContentView(R.layout.activity_help_connect_hotspot);//смена макета для панели подключения к точке WiFi
                }
                break;
            case HANDLE_BIND_SUCCESS:
                Intent intent = new Intent(this, DeviceListActivity.class);
                // CLEAR_TOP returns to an existing DeviceListActivity and drops the screens
                // stacked above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("waiting_device_upload_all_data", mRemainWaitingTime);
                startActivity(intent);  // переход на панель DeviceListActivity
                Log.i(TAG, "HANDLE_BIND_SUCCESS");
                break;
            case HANDLE_BIND_FAILURE:
                setContentView(R.layout.activity_network_config_error);
                break;
            default:
                return false;
        }
        return true;
    }

    // запуск конфигурации устройства
    private void startNetworkConfig(final String token) {
        // The SSID comes from the displayed text, which onActivityResult updates after a network
        // change.
        String ssid = mWiFiSsidView.getText().toString();
        String password = mPasswordView.getText().toString();
        ActivatorBuilder activatorBuilder = new ActivatorBuilder()
                .setContext(EnterWiFiPasswordActivity.this)// установить контекст
                .setSsid(ssid)// установть SSID
                .setPassword(password)// установить пароль
                .setTimeOut(CONFIG_TIME_OUT)// установить таймаут
                .setToken(token) // установить токен
                .setListener(EnterWiFiPasswordActivity.this); // текущий объект представляет интерфейс setListener
        // With a null token, nothing is started and no progress dialog appears.
        if (token != null) {
            if ("ez_mode".equals(mConfigMode)) {// если активный рехим Auto
                activatorBuilder.setActivatorModel(ActivatorModelEnum.TY_EZ);// установить режим TY_EZ
                mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(activatorBuilder);
            } else {// если активный режим AP
                activatorBuilder.setActivatorModel(ActivatorModelEnum.TY_AP);// установить режим TY_AP
                mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(activatorBuilder);
            }
            mTuyaActivator.start();// запуск mTuyaActivator
            showConfigProgress();// отображение панели процесса конфигурации
        }
    }

    private void showConfigProgress() {// диалоговое окно спаривания
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_waiting_dialog, null);
        TextView progressText = view.findViewById(R.id.tv_waiting_message);// поле для вывода результата спаривания

        mProgressCnt = 0;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The counter runs from 1 to 100. At 1200 ms per step that is about 120 s; after
                // success each step takes 50 ms.
                progressText.setText(String.format(getString(R.string.fmt_pairing), ++mProgressCnt));
                if (mProgressCnt < 100) {
                    mHandler.postDelayed(this, mProgressIntervalTime);
                } else {
                    mPairingDialog.dismiss(); // закрыть диалоговое окно, когда счётчик прогресса дошёл до 100
                }
            }
        };

        mPairingDialog = Utils.showWaitingProgress(this, view);
        mPairingDialog.setCanceledOnTouchOutside(false);
        mPairingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "Pairing procedure is stopped.");
                mTuyaActivator.stop();
                mHandler.removeCallbacks(runnable);
                // Only onActiveSuccess sets the 50 ms interval, so any other dismissal, such as
                // the counter reaching 100, is reported as failure.
                if (PROGRESS_INTV_BIND_ENDING == mProgressIntervalTime) {// если активация прошла успешно (интервал ускорен)
                    mHandler.sendEmptyMessage(HANDLE_BIND_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(HANDLE_BIND_FAILURE);
                }
            }
        });
        mHandler.post(runnable);
    }

    // переопределенный метод обработчика ошибок
    @Override
    public void onError(String errorCode, String errorMsg) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Config error_code=%s, ", errorCode));
        // errorMsg may be null, in which case only the code is shown.
        if (errorMsg != null) {
            builder.append(errorMsg);
        }
        Log.e(TAG, builder.toString());
        Toast.makeText(EnterWiFiPasswordActivity.this, builder.toString(), Toast.LENGTH_LONG).show();
    }

    // успешная активация устройства: ускорить прогресс и рассчитать оставшееся время ожидания
    @Override
    public void onActiveSuccess(DeviceBean devResp) {
        Log.d(TAG, "Config success");
        mProgressIntervalTime = PROGRESS_INTV_BIND_ENDING;
        // With CONFIG_TIME_OUT = 100, the result is 6000 - (100 - count) * 50. For example, count
        // 40 gives 6000 - 3000 = 3000.
        mRemainWaitingTime = CONFIG_TIME_OUT * 60 - (CONFIG_TIME_OUT - mProgressCnt) * PROGRESS_INTV_BIND_ENDING;
    }

    // Обновление информации об устройстве устройстве
    @Override
    public void onStep(String step, Object data) {
        if ("device_find".equals(step)) {
            Log.d(TAG, "Device ID = " + data);
        } else if ("device_bind_success".equals(step)) {
            // For the "device_bind_success" step, data is cast to DeviceBean.
            DeviceBean device = (DeviceBean) data;
            Log.d(TAG, "Device name = " + device.name);
        }
    }
}

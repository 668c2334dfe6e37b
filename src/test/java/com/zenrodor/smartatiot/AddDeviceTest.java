/*
 * Robolectric tests that drive the add-device flow from the device list through the help screen
 * and the Wi-Fi password screen, and back to the list. Because Robolectric starts no activity by
 * itself, each next screen is built by hand from the intent the shadow captured, and results go
 * back through receiveResult. setUp meets every precondition of pairing, so each test breaks only
 * the one it checks, before it builds the help screen. The main looper is idled so that the
 * delayed pairing steps get to run.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

/** Adding a device: the help screen's GPS and permission steps, EZ and AP pairing. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Before
    public void setUp() {
        // With GPS on, fine location granted and a Wi-Fi connection, the help screen's GPS and
        // permission steps pass without dialogs.
        setGps(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The Wi-Fi screen shows this SSID, and the AP test relies on it not being the device
        // hotspot.
        connectTo("HomeNet");
    }

    /**
     * Sets the shadow LocationManager's GPS provider; the help screen checks it when it is set up,
     * so call this before building it.
     */
    private static void setGps(boolean on) {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Makes the shadow WifiManager report a connection to this SSID; the screens read it each time
     * they run.
     */
    private static void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    /** The Wi-Fi password screen as the help screen's Next starts it (action ez_mode or ap_mode). */
    private static EnterWiFiPasswordActivity wifiScreen(String mode) {
        // Skips the list and help screens by building the Wi-Fi screen straight from an intent
        // with the mode as its action, then submits the password.
        EnterWiFiPasswordActivity wifi = Robolectric.buildActivity(EnterWiFiPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnterWiFiPasswordActivity.class).setAction(mode))
                .setup().get();
        ((EditText) wifi.findViewById(R.id.et_password)).setText("secret");
        wifi.findViewById(R.id.btn_next).performClick();
        // Ten seconds of looper time let the pairing's delayed callbacks finish before the caller
        // checks the outcome.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return wifi;
    }

    @Test
    public void pairingAddsWaitingDeviceToList() {
        TestSupport.login(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        TestSupport.provideGeolocationService();
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        TestSupport.idle();
        RecyclerView rv = list.get().findViewById(R.id.rv_devices);
        DeviceListAdapter adapter = (DeviceListAdapter) rv.getAdapter();
        // The dining room is absent now, so the check at the end shows that pairing added it.
        assertNull(adapter.getDev("vdev_diningroom"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(list.get()).getNextStartedActivity();
        AddNewDeviceHelpActivity help = Robolectric.buildActivity(AddNewDeviceHelpActivity.class, next).setup().get();
        help.findViewById(R.id.btn_next).performClick();
        // The help screen starts the Wi-Fi screen for a result, so it is taken from the for-result
        // queue.
        Intent forWifi = shadowOf(help).getNextStartedActivityForResult().intent;
        EnterWiFiPasswordActivity wifi = Robolectric.buildActivity(EnterWiFiPasswordActivity.class, forWifi).setup().get();
        assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.tv_wifi_ssid)).getText().toString());
        ((EditText) wifi.findViewById(R.id.et_password)).setText("secret");
        wifi.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // The Wi-Fi screen's intent reaches the same list activity through newIntent, so the
        // adapter read earlier is the one that must show the new device.
        list.newIntent(shadowOf(wifi).getNextStartedActivity());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Dining room", adapter.getDev("vdev_diningroom").getName());
    }

    @Test
    public void noDeviceWaitingEndsOnErrorScreenWhoseApSwitchShowsApHelp() {
        TestSupport.openDeviceList();
        // the two seeded waiting devices are paired first
        wifiScreen(AddNewDeviceHelpActivity.EZ_MODE);
        wifiScreen(AddNewDeviceHelpActivity.EZ_MODE);
        // Built without an intent, so Next asks for the default EZ pairing.
        AddNewDeviceHelpActivity help = Robolectric.buildActivity(AddNewDeviceHelpActivity.class).setup().get();
        help.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult forWifi = shadowOf(help).getNextStartedActivityForResult();

        EnterWiFiPasswordActivity wifi = Robolectric.buildActivity(EnterWiFiPasswordActivity.class, forWifi.intent).setup().get();
        // No password is typed; the toast that follows carries the pairing error code.
        wifi.findViewById(R.id.btn_next).performClick();
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Config error_code="));
        // the pairing progress runs out (100 steps of 1.2 s): the error screen
        ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);
        // The error screen's AP switch closes the Wi-Fi screen, and its result tells the help
        // screen to change mode.
        wifi.findViewById(R.id.btn_ap_mode).performClick();
        assertTrue(wifi.isFinishing());

        shadowOf(help).receiveResult(forWifi.intent, shadowOf(wifi).getResultCode(), shadowOf(wifi).getResultIntent());
        // The EZ help text view is gone once the result switches the help screen to AP.
        assertNull(help.findViewById(R.id.tv_help_content));
        help.findViewById(R.id.btn_next).performClick();
        assertEquals(AddNewDeviceHelpActivity.AP_MODE, shadowOf(help).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void refusedTokenShowsErrorScreenWhoseTryAgainEnablesNext() {
        TestSupport.openDeviceList();
        // With the user logged out, the pairing token request fails, and that leads to the error
        // screen with a try-again button.
        TuyaHomeSdk.getUserInstance().logout(null);
        EnterWiFiPasswordActivity wifi = wifiScreen(AddNewDeviceHelpActivity.EZ_MODE);
        wifi.findViewById(R.id.btn_try_again).performClick();
        assertTrue(wifi.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void apPairingGoesThroughDeviceHotspot() {
        TestSupport.openDeviceList();
        EnterWiFiPasswordActivity wifi = wifiScreen(AddNewDeviceHelpActivity.AP_MODE);
        // Still on the home network, the first tap only opens the system Wi-Fi picker.
        wifi.findViewById(R.id.btn_next_on_help_hotspot).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(wifi).getNextStartedActivity().getAction());

        // Once on the device hotspot, the same tap goes on to pair and then returns to the list
        // with the upload-data extra.
        connectTo("SmartLife-A1B2");
        wifi.findViewById(R.id.btn_next_on_help_hotspot).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent back = shadowOf(wifi).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.hasExtra("waiting_device_upload_all_data"));
    }

    @Test
    public void gpsLeftOffClosesHelp() {
        setGps(false);
        AddNewDeviceHelpActivity help = Robolectric.buildActivity(AddNewDeviceHelpActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button opens location settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Coming back cancelled while GPS is still off gives the toast and closes the help screen.
        shadowOf(help).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(help.getString(R.string.You_have_to_turn_on_GPS), ShadowToast.getTextOfLatestToast());
        assertTrue(help.isFinishing());
    }

    @Test
    public void locationPermissionDeniedBlocksNextAndClosesHelp() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddNewDeviceHelpActivity help = Robolectric.buildActivity(AddNewDeviceHelpActivity.class).setup().get();
        // Drops any start queued during setup, so the null check below concerns only the Next tap.
        shadowOf(help).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest req = shadowOf(help).getLastRequestedPermission();
        assertEquals(FeatureEnabling.REQ_FINE_LOCATION_PERMISSION, req.requestCode);

        // The request comes back denied, so Next must start nothing and show a dialog instead.
        help.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        help.findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(help).getNextStartedActivityForResult());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Its positive button closes the help screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(help.isFinishing());
    }
}

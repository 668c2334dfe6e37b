/*
 * Tests the geolocation screen, which stores an address and leave and return distances for each
 * device in GeolocationDB, and the notifications raised when this phone's simulated GPS position
 * crosses those distances. The Geocoder is shadowed by GeocoderService, which knows only the
 * addresses in PLACES and, like a network call, refuses the main thread. Tests reach the screen
 * through the device list, the control screen and the settings, keep its intent so they can reopen
 * it, and use TestSupport.waitFor for work the screen does off the main thread. Notification
 * buttons are exercised by sending the broadcast intents they hold.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;
import com.zenrodor.smartatiot.database.GeolocationDB;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Geolocation settings (saved in GeolocationDB) and the geofence they feed from the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeolocationTest.GeocoderService.class)
public class GeolocationTest {

    /** The geocoding service: the addresses it knows; a network call, refused on the main thread. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Keyed by the exact query text; the map is static, so it lasts across tests, and setUp
         * puts its entry again each time.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Throwing on the main looper means a test passes only if the screen runs its lookup
            // on another thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new NetworkOnMainThreadException();
            }
            // Returns at most one match whatever max is, and an empty list for an unknown name,
            // which the screen treats as not found.
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                found.add(PLACES.get(name));
            }
            return found;
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        // The database instance outlives a test: start from an empty one (Room refuses the main thread).
        Thread clear = new Thread(() -> GeolocationDB.getInstance(RuntimeEnvironment.getApplication()).clearAllTables());
        // join() holds setUp until the tables are cleared, so a test never sees the previous
        // test's rows.
        clear.start();
        clear.join();
        Address a = new Address(Locale.CANADA);
        a.setAddressLine(0, "1 Main St, Montreal");
        a.setLatitude(45.5017);
        a.setLongitude(-73.5673);
        GeocoderService.PLACES.put("1 main st montreal", a);
        // The notification tests move the phone through the GPS provider, so it is enabled and
        // fine location is granted for every test.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Device list row -> control screen -> settings -> geolocation: the intent that opens it. */
    private static Intent geolocationIntent(DeviceListActivity list, int row) {
        RecyclerView rv = list.findViewById(R.id.rv_devices);
        // Position 0 is the add entry, so row 1 is the first device;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Each screen is built from the intent its parent started, because Robolectric records a
        // start without launching the activity.
        ThermostatControlActivity ctrl = Robolectric.buildActivity(ThermostatControlActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        ctrl.findViewById(R.id.btn_setting).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(ctrl).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.btn_geolocation).performClick();
        // Returns the intent instead of starting it, so a test can open the geolocation screen
        // again with the same extras.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The geolocation screen, once it has read the stored geolocation. */
    private static SettingGeolocationActivity open(Intent intent) throws InterruptedException {
        SettingGeolocationActivity geo = Robolectric.buildActivity(SettingGeolocationActivity.class, intent)
                .setup().get();
        TextView leave = geo.findViewById(R.id.btn_distance_of_leave);
        // The wait ends when the leave button shows its Leave distance label, which the screen
        // sets after reading the stored row.
        TestSupport.waitFor(() -> leave.getText().toString().startsWith("Leave distance:"));
        return geo;
    }

    private static void typeAddressAndSave(SettingGeolocationActivity geo, String address) throws InterruptedException {
        TextView view = geo.findViewById(R.id.et_address);
        view.setText(address);
        geo.findViewById(R.id.btn_ok).performClick(); // looks the address up
        // The first OK replaces the typed text with the address line found, so the wait ends when
        // the field no longer holds the typed text.
        TestSupport.waitFor(() -> !address.equals(view.getText().toString()));
        geo.findViewById(R.id.btn_ok).performClick(); // saves the address found
        // The second OK saves and finishes the screen, which turns isFinishing() true.
        TestSupport.waitFor(geo::isFinishing);
    }

    /** The distance bar one key step (5 of its steps) up, as the user moves it. */
    private static void stepDistanceUp(SettingGeolocationActivity geo) {
        SeekBar bar = geo.findViewById(R.id.seek_distance);
        // A key press rather than setProgress(), so the bar's listener sees the change as coming
        // from the user.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void geolocationIsSavedAndReadBack() throws InterruptedException {
        // First save: the leave switch on, the leave distance one step up from the 500 m it starts
        // at, then the address.
        Intent intent = geolocationIntent(TestSupport.openDeviceList(), 1);
        SettingGeolocationActivity geo = open(intent);
        geo.findViewById(R.id.sw_geo_leave).performClick();
        stepDistanceUp(geo);
        typeAddressAndSave(geo, "1 main st montreal");
        // The screen reports RESULT_OK to the settings screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(geo).getResultCode());

        geo = open(intent);
        // Reopened from the same intent, the screen shows what was stored: the geocoded address
        // line, and the leave switch on at 1.0 km.
        assertEquals("1 Main St, Montreal", ((TextView) geo.findViewById(R.id.et_address)).getText().toString());
        assertTrue(geo.findViewById(R.id.sw_geo_leave).isSelected());
        assertEquals("Leave distance: 1.0 km", ((TextView) geo.findViewById(R.id.btn_distance_of_leave)).getText().toString());
        // Selecting the return distance makes the bar's next step change that distance; one step
        // gives 3.5 km, as checked below.
        geo.findViewById(R.id.btn_distance_of_return).performClick();
        stepDistanceUp(geo);
        geo.findViewById(R.id.sw_geo_return).performClick();
        // With the address already found, a single OK saves and finishes the screen.
        geo.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(geo::isFinishing);

        // the second save updated the row
        geo = open(intent);
        assertTrue(geo.findViewById(R.id.sw_geo_leave).isSelected());
        assertTrue(geo.findViewById(R.id.sw_geo_return).isSelected());
        assertEquals("Return distance: 3.5 km", ((TextView) geo.findViewById(R.id.btn_distance_of_return)).getText().toString());
    }

    @Test
    public void addressNotFoundAsksForMoreDetail() throws InterruptedException {
        SettingGeolocationActivity geo = open(geolocationIntent(TestSupport.openDeviceList(), 1));
        ((TextView) geo.findViewById(R.id.et_address)).setText("nowhere");
        geo.findViewById(R.id.btn_ok).performClick();
        String more = geo.getString(R.string.input_more_addr_info);
        // The toast asking for more address detail follows the off-thread lookup, so the test
        // waits for it.
        TestSupport.waitFor(() -> more.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(more, ShadowToast.getTextOfLatestToast());
        // A second OK while the address is still unresolved does not save: after a pause and an
        // idle the screen is still open.
        geo.findViewById(R.id.btn_ok).performClick();
        Thread.sleep(300);
        TestSupport.idle();
        assertFalse(geo.isFinishing());
    }

    /**
     * Saves the geolocation (1 Main St) of the devices in the given rows (the living room first)
     * with one switch on from the device list, then moves this phone to the given latitude; returns
     * the notifications posted.
     */
    private static ShadowNotificationManager moveAwayFromLivingRoom(int switchId, double lat, int... rows)
            throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // One list serves every row, so the devices checked below are the ones its adapter holds.
        DeviceListActivity list = TestSupport.openDeviceList();
        for (int row : rows) {
            SettingGeolocationActivity geo = open(geolocationIntent(list, row));
            // Turns on the leave or the return switch, whichever switchId names, before the
            // address is saved.
            geo.findViewById(switchId).performClick();
            typeAddressAndSave(geo, "1 main st montreal");
            TuyaDev dev = ((DeviceListAdapter) ((RecyclerView) list.findViewById(R.id.rv_devices)).getAdapter())
                    .getDev(geo.getIntent().getStringExtra("devId"));
            // Waits until the list's TuyaDev for that device holds the saved geolocation, so the
            // position change below is checked against it.
            TestSupport.waitFor(() -> null != dev.getGeolocation());
        }

        // Only the latitude changes; at about 111 km per degree, 45.52 against the address's
        // 45.5017 is roughly 2 km, and 45.5044 roughly 300 m.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(-73.5673);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // idle() lets the location callback post its notifications before they are counted.
        TestSupport.idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void assertNotice(int textId, Notification noti) {
        // Compares the notification's main text with the given string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(textId),
                noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void leavingBeyondDistanceNotifiesAndOkStartsNextPeriod() throws InterruptedException {
        // 2 km north: beyond the 500 m leave distance of the living room and the bedroom
        ShadowNotificationManager notis = moveAwayFromLivingRoom(R.id.sw_geo_leave, 45.52, 1, 2);
        // One notification for each device whose leave switch is on, since both are beyond their
        // leave distance.
        assertEquals(2, notis.size());
        // getNotification(1) looks the notification up by its id, not by list position; id 1 is
        // the living room's.
        Notification noti = notis.getNotification(1);
        assertNotice(R.string.leave_early_notice, noti);

        // OK on the living room's: an override at the next period's (P6) 18.0 degrees, for it alone
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(noti.actions[0].actionIntent).getSavedIntent());
        TestSupport.idle();
        // Handling OK cancels that one notification; the bedroom's stays.
        assertEquals(1, notis.size());
        assertEquals(Collections.singletonList("{\"108\":\"0100b400\"}"), TuyaHomeSdk.getPublishedDps("vdev_livingroom"));
        assertTrue(TuyaHomeSdk.getPublishedDps("vdev_bedroom").isEmpty());
    }

    @Test
    public void returningWithinDistanceNotifiesAndSkipOnlyCancels() throws InterruptedException {
        // 300 m away: within the 1 km return distance
        ShadowNotificationManager notis = moveAwayFromLivingRoom(R.id.sw_geo_return, 45.5044, 1);
        // Only the return switch is on and the phone is within 1 km, so a single return notice is
        // posted.
        assertEquals(1, notis.size());
        Notification noti = notis.getAllNotifications().get(0);
        assertNotice(R.string.return_early_notice, noti);

        // actions[1] is the skip button: it cancels the notification and publishes nothing to the
        // device.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(noti.actions[1].actionIntent).getSavedIntent());
        TestSupport.idle();
        assertEquals(0, notis.size());
        assertTrue(TuyaHomeSdk.getPublishedDps("vdev_livingroom").isEmpty());

        // the service, once destroyed, no longer listens to the GPS
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        ((Service) gps.getRequestLocationUpdateListeners().get(0)).onDestroy();
        // The registered GPS listener is the service itself, and destroying it removes its
        // location updates.
        assertTrue(gps.getRequestLocationUpdateListeners().isEmpty());
    }
}

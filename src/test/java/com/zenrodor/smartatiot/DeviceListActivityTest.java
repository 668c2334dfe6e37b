/*
 * Drives the device list screen under Robolectric against the seeded virtual devices. It checks
 * the rows the list shows, where a tap or a long tap leads, and how the list follows removals,
 * resets, data point updates and renames. Each test opens a fresh list through TestSupport and
 * reads its rows back through rows(), which lays the RecyclerView out and keys each row by the
 * name it shows. Removals are checked again from a second session and, for the shared device, from
 * the owner's account.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /** The rows of the list, laid out, by the name they show ("+" for the add entry). */
    private static Map<String, View> rows(DeviceListActivity activity) {
        // The exact 4000-pixel height leaves room for every row of the seeded list, ten with the
        // add entry, to be laid out as a child view of the RecyclerView.
        RecyclerView rv = activity.findViewById(R.id.rv_devices);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // A LinkedHashMap keeps the on-screen order, which the first test compares as a string; a
        // repeated name would keep its first position but hold the later row.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_dev_name);
            // The add entry's row has no tv_dev_name view, so a null lookup marks it and it is
            // keyed "+".
            rows.put(null == name ? "+" : name.getText().toString(), row);
        }
        return rows;
    }

    private static String temp(View row) {
        return ((TextView) row.findViewById(R.id.tv_curr_temp)).getText().toString();
    }

    @Test
    public void listShowsAddEntryThenSeededDevicesWithTemperatures() {
        Map<String, View> rows = rows(TestSupport.openDeviceList());

        // Ten keys: the add entry first, then the nine seeded devices in list order.
        assertEquals("[+, Living room, Bedroom, Bathroom, Kitchen, Family room, Office, Hallway, Garage, Guest room]",
                rows.keySet().toString());
        // Each shown temperature has one decimal and the Celsius sign, whatever the device's
        // protocol; an offline device shows an empty string.
        assertEquals("21.5\u2103", temp(rows.get("Living room")));  // protocol ki
        assertEquals("20.5\u2103", temp(rows.get("Bedroom")));      // protocol th1252
        assertEquals("21.5\u2103", temp(rows.get("Bathroom")));     // protocol tuya
        assertEquals("20.0\u2103", temp(rows.get("Hallway")));      // TH1510VTY
        assertEquals("21.0\u2103", temp(rows.get("Guest room")));   // shared
        assertEquals("", temp(rows.get("Garage")));                 // offline
        // Opening the list also records the seeded home's id in the static sHomeId.
        assertEquals(1001, DeviceListActivity.sHomeId);
    }

    @Test
    public void tapOpensControlScreenForThatDeviceAndPlusOpensAddHelp() {
        DeviceListActivity activity = TestSupport.openDeviceList();
        Map<String, View> rows = rows(activity);

        rows.get("Bedroom").performClick();
        // A device tap starts the control screen for a result, with the device id as the devId
        // extra, so the list can act on what that screen returns.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ThermostatControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vdev_bedroom", intent.getStringExtra("devId"));

        // The add entry starts its help screen with a plain start, not for a result.
        rows.get("+").performClick();
        assertEquals(AddNewDeviceHelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void longTapAndConfirm(View row) {
        // performLongClick() returns true only if a listener handled the long tap; the
        // confirmation dialog it opens is then the latest dialog, and its positive button confirms
        // the removal.
        assertTrue(row.performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // TestSupport.idle() runs before the caller lays the list out again, so the removal shows
        // in the rows read next.
        TestSupport.idle();
    }

    @Test
    public void longTapConfirmRemovesOwnDeviceButOnlyTheShareOfASharedOne() {
        DeviceListActivity activity = TestSupport.openDeviceList();

        longTapAndConfirm(rows(activity).get("Kitchen"));
        longTapAndConfirm(rows(activity).get("Guest room"));
        assertFalse(rows(activity).containsKey("Kitchen"));
        assertFalse(rows(activity).containsKey("Guest room"));
        // The owned kitchen is gone from the SDK's device data, not just from the list.
        assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean("vdev_kitchen"));

        // a factory reset on the control screen drops the device too
        rows(activity).get("Office").performClick();
        // Returns RESULT_OK with reset_devId to the list, as the control screen does after a
        // factory reset; the list then drops the row with that id.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("reset_devId", "vdev_office"));
        TestSupport.idle();
        assertFalse(rows(activity).containsKey("Office"));

        // a new session: the kitchen and the share are gone from the cloud (the office only left the
        // list: the control screen resets it), the guest room stays with its owner
        assertEquals(8, rows(TestSupport.openDeviceList()).size());
        // Logs in as the guest room's owner and opens a new list for that account.
        assertTrue(TestSupport.login("friend@example.com", "Friend123"));
        DeviceListActivity friends = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        TestSupport.idle();
        assertTrue(rows(friends).containsKey("Guest room"));
    }

    @Test
    public void dpUpdateAndRenameRefreshTheRow() {
        DeviceListActivity activity = TestSupport.openDeviceList();
        // A TuyaDev over the bathroom's device bean, used to push a data point and a rename as if
        // they came from the device.
        TuyaDev bathroom = TuyaDev.create(TuyaHomeSdk.getDataInstance().getDeviceBean("vdev_bathroom"), null);

        // Data point 3 carries the temperature in tenths of a degree: 234 shows as 23.4 degrees.
        bathroom.publish("3", 234);
        TestSupport.idle();
        assertEquals("23.4\u2103", temp(rows(activity).get("Bathroom")));

        // After the rename the row is keyed by its new name.
        bathroom.setName("Spa");
        TestSupport.idle();
        assertNotNull(rows(activity).get("Spa"));
    }
}

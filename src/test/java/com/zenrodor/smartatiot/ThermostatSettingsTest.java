/*
 * Tests factory reset and the setting screens, starting in every test from the device list after
 * logging in with the seeded account. The tests chain screens by hand. openControl taps a device
 * row, next builds whatever activity the previous one started last, and back passes a finished
 * screen's result to its starter. Skipping or reordering these steps would leave a result with the
 * wrong screen. Commands sent to a device are read back through the published datapoint list of
 * the SDK.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Factory reset and the setting screens, started from the control screen. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatSettingsTest {

    /** Taps the device's row in the list and opens the control screen it starts. */
    static ThermostatControlActivity openControl(DeviceListActivity list, String devId) {
        RecyclerView rv = list.findViewById(R.id.rv_devices);
        // getPosition gives the adapter index of the device id.
        int pos = ((DeviceListAdapter) rv.getAdapter()).getPosition(devId);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. So the
        // list scrolls to the row first, and idling lets the layout pass run.
        rv.scrollToPosition(pos);
        TestSupport.idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return (ThermostatControlActivity) next(list);
    }

    /** Builds the activity that `from` started last, its intent sent through a Parcel as Android does. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // screen in start order.
        Intent sent = shadowOf(from).getNextStartedActivity();
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        // The parcel is rewound before reading, so the intent is built from the bytes just
        // written. Extras that cannot be parcelled fail here as they would on a device.
        p.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        Activity a;
        try {
            // The class is taken from the intent's component, so next works for any screen. A
            // class missing from the classpath becomes an AssertionError that fails the test.
            a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        TestSupport.idle();
        return a;
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void back(Activity from, Activity finished) {
        // Only a finishing activity has a final result, so this check catches a screen that did
        // not close.
        assertTrue(finished.isFinishing());
        // receiveResult matches the finished activity's intent to the starter's request and calls
        // the starter's onActivityResult with the code and data.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        TestSupport.idle();
    }

    private static Activity openSettings(ThermostatControlActivity control) {
        control.findViewById(R.id.btn_setting).performClick();
        return next(control);
    }

    private static Activity openSetting(Activity settings, int button) {
        settings.findViewById(button).performClick();
        return next(settings);
    }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static List<String> published(String devId) {
        return TuyaHomeSdk.getPublishedDps(devId);
    }

    @Test
    public void factoryResetByLongPressOnNameDropsDeviceFromList() {
        DeviceListActivity list = TestSupport.openDeviceList();
        DeviceListAdapter adapter = (DeviceListAdapter) ((RecyclerView) list.findViewById(R.id.rv_devices)).getAdapter();
        ThermostatControlActivity control = openControl(list, "vdev_livingroom");

        // A long press on the device name opens the reset confirmation that yes accepts.
        control.findViewById(R.id.tv_dev_name).performLongClick();
        yes();

        // A reset owned device ends with RESULT_OK and its id under reset_devId, which the list
        // reads once back delivers the result.
        assertEquals(Activity.RESULT_OK, shadowOf(control).getResultCode());
        assertEquals("vdev_livingroom", shadowOf(control).getResultIntent().getStringExtra("reset_devId"));
        back(list, control);
        assertEquals(-1, adapter.getPosition("vdev_livingroom"));
        // The seeded list has 10 devices, so 9 remain after the reset.
        assertEquals(9, adapter.getItemCount());
    }

    @Test
    public void factoryResetOfSharedDeviceIsRefusedAndScreenStays() {
        DeviceListActivity list = TestSupport.openDeviceList();
        ThermostatControlActivity control = openControl(list, "vdev_guestroom");

        control.findViewById(R.id.tv_dev_name).performLongClick();
        // A shared device gets the same question as an owned one, and the refusal comes only after
        // confirming.
        assertEquals("Are you sure to perform the factory reset?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        yes();

        assertFalse(control.isFinishing());
        // All 10 rows are still listed, so nothing was removed.
        assertEquals(10, ((RecyclerView) list.findViewById(R.id.rv_devices)).getAdapter().getItemCount());
    }

    @Test
    public void temperatureUnitIsSentToDevice() {
        Activity settings = openSettings(openControl(TestSupport.openDeviceList(), "vdev_livingroom"));
        Activity unit = openSetting(settings, R.id.btn_temp_unit);
        // The current unit is shown as selected before any change.
        assertTrue(unit.findViewById(R.id.btn_unit_c).isSelected());

        unit.findViewById(R.id.btn_unit_f).performClick();
        unit.findViewById(R.id.btn_confirm).performClick();
        back(settings, unit);

        assertEquals(Arrays.asList("{\"103\":\"0001\"}"), published("vdev_livingroom"));
    }

    @Test
    public void calibrationStepsAreSentToDevice() {
        Activity settings = openSettings(openControl(TestSupport.openDeviceList(), "vdev_livingroom"));
        Activity adjust = openSetting(settings, R.id.btn_temp_adjust);
        TempAdjustSeekBar bar = adjust.findViewById(R.id.seekBar);
        // The bar starts at progress 6. Each key step adds 0.5 degree, so two steps give +1.0 and
        // move the shown temperature to 22.5.
        assertEquals(6, bar.getProgress());

        // two steps up: +1.0 degree
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // trim drops any padding around the shown value.
        assertEquals("22.5\u2103", ((TextView) adjust.findViewById(R.id.tv_curr_temp)).getText().toString().trim());
        adjust.findViewById(R.id.btn_confirm).performClick();
        back(settings, adjust);

        assertEquals(Arrays.asList("{\"103\":\"010a\"}"), published("vdev_livingroom"));
    }

    @Test
    public void renameShowsNewNameOnControlScreenAndList() {
        DeviceListActivity list = TestSupport.openDeviceList();
        ThermostatControlActivity control = openControl(list, "vdev_livingroom");
        Activity settings = openSettings(control);
        Activity edit = openSetting(settings, R.id.btn_edit_name);
        assertEquals("Living room", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());

        ((TextView) edit.findViewById(R.id.et_name)).setText("Den");
        edit.findViewById(R.id.btn_ok).performClick();
        back(settings, edit);

        // The open control screen shows the new name without being rebuilt, and the SDK's device
        // bean holds it too.
        assertEquals("Den", ((TextView) control.findViewById(R.id.tv_dev_name)).getText().toString());
        assertEquals("Den", TuyaHomeSdk.getDataInstance().getDeviceBean("vdev_livingroom").getName());
    }

    @Test
    public void childLockIsSentToDevice() {
        Activity settings = openSettings(openControl(TestSupport.openDeviceList(), "vdev_livingroom"));
        Activity lock = openSetting(settings, R.id.btn_child_lock);
        assertTrue(lock.findViewById(R.id.btn_unlock).isSelected());

        lock.findViewById(R.id.btn_lock).performClick();
        lock.findViewById(R.id.btn_confirm).performClick();
        back(settings, lock);

        assertEquals(Arrays.asList("{\"103\":\"0301\"}"), published("vdev_livingroom"));
    }

    @Test
    public void shareIsListedAddedAndRemoved() {
        Activity settings = openSettings(openControl(TestSupport.openDeviceList(), "vdev_livingroom"));
        Activity share = openSetting(settings, R.id.btn_share_device);
        GridView grid = share.findViewById(R.id.shared_grid);
        // One cell exists before any share. Tapping it opens the account editor.
        assertEquals(1, grid.getAdapter().getCount());

        grid.getChildAt(0).performClick();
        Activity edit = next(share);
        ((TextView) edit.findViewById(R.id.account_editor)).setText("nobody@example.com");
        edit.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idle();
        // An unknown account gets a toast, and the editor stays open for another try.
        assertEquals("The account does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((TextView) edit.findViewById(R.id.account_editor)).setText("friend@example.com");
        edit.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idle();
        back(share, edit);
        // After a valid account is confirmed and the result is passed back, the grid grows to two
        // cells and the new account is second.
        assertEquals(2, grid.getAdapter().getCount());
        View friend = grid.getChildAt(1);
        assertEquals("friend@example.com", ((TextView) friend.findViewById(R.id.tv_account)).getText().toString());

        // A long press on a shared account, once confirmed, removes it from the grid.
        friend.performLongClick();
        yes();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void settingsOfferOnlyWhatTheDeviceAllows() {
        DeviceListActivity list = TestSupport.openDeviceList();
        Activity shared = openSettings(openControl(list, "vdev_guestroom"));
        // A shared device can be neither shared further nor renamed.
        assertFalse(shared.findViewById(R.id.btn_share_device).isEnabled());
        assertFalse(shared.findViewById(R.id.btn_edit_name).isEnabled());

        Activity celsiusOnly = openSettings(openControl(list, "vdev_bathroom"));
        // vdev_bathroom hides both the unit and calibration settings but keeps the child lock.
        assertEquals(View.GONE, celsiusOnly.findViewById(R.id.btn_temp_unit).getVisibility());
        assertEquals(View.GONE, celsiusOnly.findViewById(R.id.btn_temp_adjust).getVisibility());
        assertEquals(View.VISIBLE, celsiusOnly.findViewById(R.id.btn_child_lock).getVisibility());

        Activity noAppLock = openSettings(openControl(list, "vdev_bedroom"));
        // vdev_bedroom hides the child lock but can still be shared.
        assertEquals(View.GONE, noAppLock.findViewById(R.id.btn_child_lock).getVisibility());
        assertTrue(noAppLock.findViewById(R.id.btn_share_device).isEnabled());
    }
}

/*
 * Tests the thermostat control screen of seeded devices and the sub-screens it opens, through the
 * ControlScreens helpers. open builds the screen for a device id and can take extra datapoint
 * values. click and next tap a button and build the screen it started. returnResult passes that
 * screen's result back to the control screen. published and last read the payloads the app sent to
 * a device, as JSON strings keyed by datapoint number. Most tests compare those payloads with
 * exact expected values, and the rest check what the screen shows for a given status. The default
 * time zone is saved when the test instance is created and restored after each test.
 */
package com.zenrodor.smartatiot;

import static com.zenrodor.smartatiot.ControlScreens.click;
import static com.zenrodor.smartatiot.ControlScreens.kiStatus;
import static com.zenrodor.smartatiot.ControlScreens.last;
import static com.zenrodor.smartatiot.ControlScreens.next;
import static com.zenrodor.smartatiot.ControlScreens.open;
import static com.zenrodor.smartatiot.ControlScreens.published;
import static com.zenrodor.smartatiot.ControlScreens.returnResult;
import static com.zenrodor.smartatiot.ControlScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.zenrodor.smartatiot.control.ThermostatControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The control screen of a seeded device and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatControlTest {
    private static final String LIVING = "vdev_livingroom"; // TH1903PTY, protocol ki
    /**
     * JUnit creates a new instance for each test, so this holds the zone as it was before that
     * test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    /**
     * The icons show their state through the drawable level, so the tests compare levels instead
     * of images.
     */
    private static int level(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void showsTheStateOfAnOverride() {
        // override (0x10), heating (0x01) and keys locked (0x8000) in period 5 of 6
        ThermostatControlActivity control = open(LIVING, "102", kiStatus(0x8011, 0, 5, 0));

        assertEquals("21.5\u2103", text(control, R.id.tv_curr_temp));
        assertEquals(ThermostatControlActivity.IMG_LVL_OVER, level(control, R.id.iv_act_icon));
        assertEquals("22.0\u2103", text(control, R.id.tv_act_value));
        assertEquals(View.VISIBLE, control.findViewById(R.id.tv_until_time).getVisibility());
        assertEquals("22:00", text(control, R.id.tv_until_time));
        assertEquals(View.VISIBLE, control.findViewById(R.id.iv_keylock).getVisibility());
        assertEquals(100, level(control, R.id.ic_wifi_signal));
    }

    @Test
    public void powerActionBoxReservationAndKeyLockSendTheirCommands() {
        // overriding with the keys locked, a vacation reserved from in 24 h to in 48 h
        ThermostatControlActivity control = open(LIVING, "102", kiStatus(0x8011, 0, 5, 0),
                "109", "00001800300050");
        View reservation = control.findViewById(R.id.iv_vaca_reservation);
        assertEquals(View.VISIBLE, reservation.getVisibility());
        // Counting the payloads first and then reading from that offset means only what the four
        // taps sent is compared.
        int opened = published(LIVING).size(); // the program requests of opening, if any

        click(control, R.id.btn_power);
        click(control, R.id.cl_action_box);
        click(control, R.id.iv_vaca_reservation);
        click(control, R.id.iv_keylock);

        // Each tap sends one payload, and they are listed in tap order.
        assertEquals(Arrays.asList("{\"1\":false}", "{\"108\":\"00000000\"}",
                "{\"109\":\"0000000000000000000000\"}", "{\"103\":\"0300\"}"), published(LIVING, opened));
        // INVISIBLE hides the reservation icon but keeps its space in the layout.
        assertEquals(View.INVISIBLE, reservation.getVisibility());
    }

    @Test
    public void holdAndOverrideScreensReturnTheirTemperature() {
        // Without extra values, open uses the device's seeded status.
        ThermostatControlActivity control = open(LIVING);

        click(control, R.id.btn_hold);
        SetHoldOverrideActivity hold = next(control, SetHoldOverrideActivity.class);
        hold.findViewById(R.id.btn_up).performClick();
        hold.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the sub-screen, and returnResult then delivers its result so the
        // control screen publishes the command.
        returnResult(control, hold);
        click(control, R.id.btn_override);
        SetHoldOverrideActivity override = next(control, SetHoldOverrideActivity.class);
        override.findViewById(R.id.btn_down).performClick();
        override.findViewById(R.id.btn_down).performClick();
        override.findViewById(R.id.btn_confirm).performClick();
        returnResult(control, override);

        // mode bit, temperature in tenths (22.5, then 21.0), no duration
        assertEquals(Arrays.asList("{\"108\":\"0200e100\"}", "{\"108\":\"0100d200\"}"), published(LIVING));
    }

    @Test
    public void boostScreenReturnsTheHours() {
        ThermostatControlActivity control = open("vdev_bedroom");

        click(control, R.id.btn_boost);
        SetBoostActivity boost = next(control, SetBoostActivity.class);
        boost.findViewById(R.id.btn_3hrs).performClick();
        boost.findViewById(R.id.btn_confirm).performClick();
        returnResult(control, boost);

        // last returns only the newest payload of the device, so the check does not depend on
        // anything sent while the screen opened.
        assertEquals("{\"105\":3}", last("vdev_bedroom"));
    }

    @Test
    public void comfortScreenReturnsTemperatureAndHours() {
        ThermostatControlActivity control = open(LIVING);

        // On this device, the boost button opens the comfort screen, while on vdev_bedroom it
        // opens SetBoostActivity.
        click(control, R.id.btn_boost);
        SetComfortActivity comfort = next(control, SetComfortActivity.class);
        comfort.findViewById(R.id.btn_temp_up).performClick();
        comfort.findViewById(R.id.btn_hour_up).performClick();
        // held for one repeat step, then the touch is cancelled: the stepping stops
        View up = comfort.findViewById(R.id.btn_temp_up);
        // A press held 600 ms on the looper clock covers one repeat step. The cancel ends the
        // press, and the extra 1000 ms would let further steps show if repeating went on. The
        // temperature in the payload, 23.0, reflects the tap and the one repeat step.
        ControlScreens.touch(up, MotionEvent.ACTION_DOWN, 0);
        ControlScreens.idleFor(600);
        ControlScreens.touch(up, MotionEvent.ACTION_CANCEL, 0);
        ControlScreens.idleFor(1000);
        assertEquals(0, up.getPaddingLeft());
        comfort.findViewById(R.id.btn_confirm).performClick();
        returnResult(control, comfort);

        // comfort bit, 23.0, 2 hours in 10-minute units
        assertEquals(Arrays.asList("{\"108\":\"0400e60c\"}"), published(LIVING));
    }

    @Test
    public void recreatedControlScreenKeepsItsKeysAndStopsBlinkingOnceDestroyed() {
        // heating stopped by the floor limit (0x0008): the heat icon blinks
        ThermostatControlActivity opened = open(LIVING, "102", kiStatus(0x0008, 0, 1, 0));
        // A second controller is built from the first screen's intent, so recreate acts on a
        // screen with the same extras.
        ActivityController<ThermostatControlActivity> screen =
                Robolectric.buildActivity(ThermostatControlActivity.class, opened.getIntent()).setup();
        // recreate replaces the activity instance, and screen.get() returns the new one from here
        // on.
        screen.recreate();
        TestSupport.idle();
        // Reaching SetHoldOverrideActivity from the recreated screen shows it still has what it
        // needs to open its sub-screens.
        click(screen.get(), R.id.btn_hold);
        next(screen.get(), SetHoldOverrideActivity.class);

        // After destroy, the level is read twice, 500 ms apart on the looper clock; a blink still
        // running would change it between the reads.
        screen.pause().stop().destroy();
        int blink = level(screen.get(), R.id.iv_heat_cool_on);
        ControlScreens.idleFor(500);
        assertEquals(blink, level(screen.get(), R.id.iv_heat_cool_on));
    }

    @Test
    public void vacationScreenSetsTheReturnTimeInWholeHours() {
        // Fixing the clock at 22:00 makes the return date and the hour count below predictable.
        ControlScreens.setClock(22, 0);
        ThermostatControlActivity control = open(LIVING);
        click(control, R.id.btn_vacation);
        SetVacationActivity vacation = next(control, SetVacationActivity.class);

        vacation.findViewById(R.id.btn_date_return).performClick();
        TestSupport.idle();
        // Two days after the fixed clock, read after setClock so it uses the same time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date is what opens the time dialog checked next.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(time instanceof VacationTimePickerDialog);
        // Setting 10:30 asks for a minute that has no effect. The toast appears at once, and
        // within the 2 s below the dialog goes back to minute 0.
        time.updateTime(10, 30);
        assertEquals(vacation.getString(R.string.minute_set_no_effect), ShadowToast.getTextOfLatestToast());
        ControlScreens.idleFor(2000);
        // TimePickerDialog has no getter for its minute, so the value is read from its saved
        // state.
        assertEquals(0, time.onSaveInstanceState().getInt("minute")); // rolled back to the hour
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("10:00", text(vacation, R.id.tv_return_time));
        vacation.findViewById(R.id.btn_confirm).performClick();
        returnResult(control, vacation);

        // anti-freeze and running (03), leaving now, back in 36 hours, at the stored 8.0 degrees
        assertEquals(Arrays.asList("{\"109\":\"03000000240050\"}"), published(LIVING));
    }

    @Test
    public void systemModeScreenReturnsTheMode() {
        ThermostatControlActivity control = open("vdev_familyroom");

        click(control, R.id.btn_system);
        SetSystemActivity system = next(control, SetSystemActivity.class);
        system.findViewById(R.id.btn_mode_cool).performClick();
        system.findViewById(R.id.btn_confirm).performClick();
        returnResult(control, system);

        assertEquals(Arrays.asList("{\"111\":\"01\"}"), published("vdev_familyroom"));
    }

    @Test
    public void fanScreenReturnsModeAndSpeed() {
        ThermostatControlActivity control = open("vdev_familyroom");

        click(control, R.id.btn_fan);
        SetFanActivity fan = next(control, SetFanActivity.class);
        fan.findViewById(R.id.btn_fan_high).performClick();
        fan.findViewById(R.id.btn_confirm).performClick();
        returnResult(control, fan);

        // fan on (2) at high speed (3)
        assertEquals(Arrays.asList("{\"110\":\"23\"}"), published("vdev_familyroom"));
    }

    @Test
    public void firmwareUpdateIsConfirmedAndRunsToSuccess() {
        ThermostatControlActivity control = open("vdev_office");
        // Opening vdev_office offers a firmware update right away, so the newest dialog is that
        // offer.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.progressBar);
        ControlScreens.idleFor(1100); // progress every 200 ms
        // 1100 ms covers five 200 ms steps, so 500 means each step adds 100.
        assertEquals(500, bar.getProgress());
        ControlScreens.idleFor(2200); // success at 2.2 s, its toast a second later

        // Both waits add up to 3.3 s, which is past the success and its toast.
        assertFalse(progress.isShowing());
        assertEquals(control.getString(R.string.upgrade_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iaqInfoOpensFromTheIaqIcon() {
        // CO2 300 (in the floor temperature field), humidity 45.0 %
        ThermostatControlActivity control = open("vdev_office",
                "102", "010000050500000000d7012c01c2015e003200dc0300");
        // A humidity of 45.0 is shown with no decimals.
        assertEquals("45%", text(control, R.id.tv_humidity));
        assertEquals(2, level(control, R.id.iv_iaq_look));

        click(control, R.id.iv_iaq_look);
        IaqInfoActivity iaq = next(control, IaqInfoActivity.class);

        // The info screen's message uses the same index as the icon level above, 2.
        assertEquals(iaq.getResources().getStringArray(R.array.iaq_messages)[2], text(iaq, R.id.tv_iaq_message));
        // The index bar shows the CO2 value of 300 without scaling.
        assertEquals(300, ((ProgressBar) iaq.findViewById(R.id.pb_iaq_index)).getProgress());
    }
}

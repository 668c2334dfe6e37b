/*
 * Robolectric tests of the rules the thermostat control screen and its boost and vacation screens
 * follow. Each test opens a seeded device from the list, pushes statuses through onDpUpdate, idles
 * the looper, and then reads the views or the dps sent to the device. The clock is moved by
 * swapping the default time zone, which restoreClock puts back after every test.
 */
package com.zenrodor.smartatiot;

import static com.zenrodor.smartatiot.ControlScreens.click;
import static com.zenrodor.smartatiot.ControlScreens.last;
import static com.zenrodor.smartatiot.ControlScreens.next;
import static com.zenrodor.smartatiot.ControlScreens.open;
import static com.zenrodor.smartatiot.ControlScreens.published;
import static com.zenrodor.smartatiot.ControlScreens.text;
import static com.zenrodor.smartatiot.ControlScreens.kiStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.zenrodor.smartatiot.control.ThermostatControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the control screen rests on: cancel order, boost hours, until-time, vacation limits. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    private static final String BEDROOM = "vdev_bedroom"; // TH1510TY, protocol th1252
    /**
     * JUnit builds a new instance for each test, so this holds the zone from before any setClock
     * call in that test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    /** The bedroom's status dp (103): info bits, boost hours, vacation bytes, current period. */
    private static String th1252Status(int info, int boostHours, String vacation, int period) {
        // For example, th1252Status(0x05, 2, "00000000", 2) gives
        // "0501020000000002150014050000000008", the stored value opened in the boost test.
        return String.format("{\"103\":\"%02x01%02x%s%02x150014050000000008\"}", info, boostHours, vacation, period);
    }

    @Test
    public void actionBoxCancelsTheFirstActiveModeInTheOrderHoldOverrideBoostVacation() {
        ThermostatControlActivity control = open(BEDROOM);
        String away = "ffff3000"; // left an hour ago, back in 48 hours
        // Each row keeps the modes after it active and clears the one before it, so each tap must
        // cancel the first active mode and send the row's expected dp.
        String[][] cases = {
                {th1252Status(0x51, 2, away, 5), "{\"108\":\"ffff\"}"},           // hold
                {th1252Status(0x11, 2, away, 5), "{\"109\":\"ffff\"}"},           // override
                {th1252Status(0x01, 2, away, 5), "{\"105\":0}"},                  // boost
                {th1252Status(0x01, 0, away, 5), "{\"112\":\"0000000000\"}"},     // vacation
        };
        for (String[] c : cases) {
            control.onDpUpdate(BEDROOM, c[0]);
            TestSupport.idle();
            click(control, R.id.cl_action_box);
            assertEquals(c[1], last(BEDROOM));
        }

        // With hold, override, boost and vacation all cleared, a tap must send nothing, which the
        // unchanged count of published dps shows.
        control.onDpUpdate(BEDROOM, th1252Status(0x01, 0, "00000000", 5));
        TestSupport.idle();
        int sent = published(BEDROOM).size();
        click(control, R.id.cl_action_box);
        assertEquals(sent, published(BEDROOM).size());
    }

    @Test
    public void boostHoursAddTheHoursSinceTheNextPeriodStarted() {
        // boosting 2 hours in period 2; period 3 starts at 11:30
        ControlScreens.setClock(10, 0);
        // At 10:00, still in period 2, the boost ends 2 hours after period 3 starts: 11:30 + 2 h =
        // 13:30, and the boost screen receives 2.
        ThermostatControlActivity control = open(BEDROOM, "103", "0501020000000002150014050000000008");
        assertEquals("13:30", text(control, R.id.tv_act_value));
        click(control, R.id.btn_boost);
        SetBoostActivity boost = next(control, SetBoostActivity.class);
        assertEquals(2, boost.getIntent().getIntExtra("boost_hours", 0));
        assertTrue(((RadioButton) boost.findViewById(R.id.btn_2hrs)).isChecked());

        ControlScreens.setClock(14, 10);
        // At 14:10, period 3 started 2 h 40 min ago, counted as 3 hours; 2 + 3 = 5 hours, so the
        // boost ends at 11:30 + 5 h = 16:30.
        control.onDpUpdate(BEDROOM, th1252Status(0x05, 2, "00000000", 2));
        TestSupport.idle();
        assertEquals("16:30", text(control, R.id.tv_act_value));
        click(control, R.id.btn_boost);
        assertEquals(5, shadowOf(control).getNextStartedActivity().getIntExtra("boost_hours", 0));

        // in the last period the next day's program is cached: today's is requested, the device's hours used
        control.onDpUpdate(BEDROOM, th1252Status(0x05, 2, "00000000", 6));
        TestSupport.idle();
        click(control, R.id.btn_boost);
        assertEquals(2, shadowOf(control).getNextStartedActivity().getIntExtra("boost_hours", 0));
    }

    @Test
    public void untilTimeOfTheLastPeriodIsTheNextDaysFirstAndManualEndTimesWin() {
        // Maps the day numbers 1 to 7 onto the next day, wrapping 7 to 1; for example 3 gives 4.
        int tomorrow = Utils.getToday() % 7 + 1;
        // override in period 6, the last one
        ThermostatControlActivity control = open("vdev_livingroom", "102", kiStatus(0x11, 0, 6, 0));
        assertEquals("06:00", text(control, R.id.tv_until_time));
        // Opening in the last period requests tomorrow's program by sending its day as two digits
        // in dp 106.
        assertEquals(String.format("{\"106\":\"%02d\"}", tomorrow), last("vdev_livingroom"));

        // comfort: the end time the status gives (15:00)
        control.onDpUpdate("vdev_livingroom", "{\"102\":\"" + kiStatus(0x41, 15, 5, 0) + "\"}");
        TestSupport.idle();
        assertEquals("15:00", text(control, R.id.tv_until_time));

        // a model that provides its manual end time (14:30) ends an override there, not with the program
        // status 0x0011 (override), end hour 0x0e, type 5, period 5, ..., end minute 0x1e
        control = open("vdev_office", "102", "11000e050500000000d7005001c2015e003200dc031e");
        assertEquals("14:30", text(control, R.id.tv_until_time));
    }

    @Test
    public void vacationKeepsLeaveAfterNowReturnAfterLeaveWithin365DaysAndTheTemperatureRange() {
        // Noon keeps today's 08:00 in the past, so a pick of one day back or forward at 08:00
        // falls well before or after now.
        ControlScreens.setClock(12, 0);
        ThermostatControlActivity control = open("vdev_livingroom");
        click(control, R.id.btn_vacation);
        SetVacationActivity vacation = next(control, SetVacationActivity.class);

        pick(vacation, R.id.btn_date_leave, 1, 8);
        pick(vacation, R.id.btn_date_return, -1, 8); // in the past: now instead, before leaving
        // The return shown is now, which is before tomorrow's leave, so confirming must report a
        // conflict.
        assertEquals(Utils.dateStr(Calendar.getInstance()), text(vacation, R.id.tv_return_date));
        vacation.findViewById(R.id.btn_confirm).performClick();
        assertEquals(vacation.getString(R.string.vacation_setting_conflict), message());

        pick(vacation, R.id.btn_date_leave, -1, 8); // in the past: now instead
        assertEquals(Utils.dateStr(Calendar.getInstance()), text(vacation, R.id.tv_leave_date));
        pick(vacation, R.id.btn_date_return, 366, 8); // 366 days less 4 hours after leaving
        vacation.findViewById(R.id.btn_confirm).performClick();
        assertEquals(String.format(vacation.getString(R.string.fmt_vacation_over_days), 365), message());
        // The screen stays open after a rejected confirm, so the same screen is edited again.
        assertFalse(vacation.isFinishing());

        SeekBar temp = vacation.findViewById(R.id.seek_vaca_temp);
        assertEquals(10, temp.getMax()); // 5.0 to 10.0 degrees in half degrees
        // Dragging across the bar's full width moves it to its maximum of 10 steps, 10.0 degrees.
        ControlScreens.drag(temp, 0, temp.getWidth());
        assertEquals("10.0\u2103", text(vacation, R.id.tv_vaca_set_temp));

        pick(vacation, R.id.btn_date_return, 365, 8); // 365 days less 4 hours
        vacation.findViewById(R.id.btn_confirm).performClick();
        assertTrue(vacation.isFinishing());
    }

    /** Picks, through the date and time dialogs a button opens, hour:00 on the day days from today. */
    private static void pick(SetVacationActivity vacation, int button, int days, int hour) {
        vacation.findViewById(button).performClick();
        TestSupport.idle();
        // The day is counted from now in the default zone, which setClock may have moved.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // The click opened the date dialog, and the idle before made it the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the time is confirmed, idling lets the screen update its date text before the
        // caller reads it.
        TestSupport.idle();
    }

    private static String message() {
        // Rejected confirms report through an alert dialog, so its message is what the vacation
        // test compares.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}

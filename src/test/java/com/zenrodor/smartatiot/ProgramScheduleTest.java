/*
 * Tests the program schedule screens for several thermostat models: which data points are asked
 * for when the schedule opens, and which are sent after a period's time or temperature changes. It
 * also covers copying a day to other days and the limits of the heat/cool range bar. Each test
 * reaches the periods screen through openPeriods, going from the control screen through the
 * program key and, for models that have one, the period-count screen. Sent data points are read
 * back with ControlScreens.published and last, and user gestures are simulated with drag and
 * touch.
 */
package com.zenrodor.smartatiot;

import static com.zenrodor.smartatiot.ControlScreens.click;
import static com.zenrodor.smartatiot.ControlScreens.last;
import static com.zenrodor.smartatiot.ControlScreens.drag;
import static com.zenrodor.smartatiot.ControlScreens.next;
import static com.zenrodor.smartatiot.ControlScreens.open;
import static com.zenrodor.smartatiot.ControlScreens.published;
import static com.zenrodor.smartatiot.ControlScreens.text;
import static com.zenrodor.smartatiot.ControlScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The program schedule, with its copy to other days and the heat/cool range bar. */
@RunWith(RobolectricTestRunner.class)
public class ProgramScheduleTest {
    /**
     * Index 0 is a filler, so day numbers 1 to 7 index the Monday to Sunday buttons directly.
     */
    private static final int[] DAYS = {0, R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu,
            R.id.btn_fri, R.id.btn_sat, R.id.btn_sun};
    /** The living room's program after its day byte: 6 periods of hour, minute, heat and cool. */
    private static final String LIVING_PERIODS = "060000dc0104080000b401180b1e00dc01040d0000b40118110000dc0104160000b4010e";
    /**
     * Read when each test instance is created; it is both the day whose program is shown and the
     * day byte of what gets sent.
     */
    private final int today = Utils.getToday();

    /** From the control screen: the program key, then (unless null) the period count's button. */
    private static <T extends Activity> T openPeriods(String devId, Integer periodsButton, Class<T> cls,
                                                      String... dps) {
        // Any dps pairs go to ControlScreens.open; the cool-only test uses them to put the device
        // in another mode.
        ThermostatControlActivity control = open(devId, dps);
        click(control, R.id.btn_program);
        Activity from = control;
        if (periodsButton != null) {
            from = next(control, SetProgramActivity.class);
            // The period-count screen must already have the given count checked before it is
            // clicked.
            assertTrue(((RadioButton) from.findViewById(periodsButton)).isChecked());
            from.findViewById(periodsButton).performClick();
        }
        // The next started activity must be of class cls; idle() lets the screen's first requests
        // and replies run.
        T periods = next(from, cls);
        TestSupport.idle();
        return periods;
    }

    @Test
    public void kiModelAsksForTodaysProgramAndSendsTheEditedDay() {
        SetPeriodsActivity periods = openPeriods("vdev_livingroom", R.id.btn_6_periods, SetPeriodsActivity.class);
        // On opening, the ki model publishes 105 and then 106 with today's day number, written in
        // decimal here and in hex in the 107 below; for days 1 to 7 both give the same two digits.
        assertEquals(Arrays.asList("{\"105\":\"01\"}", String.format("{\"106\":\"%02d\"}", today)),
                published("vdev_livingroom"));
        assertEquals("06:00", text(periods, R.id.btn_period_wake));

        periods.findViewById(R.id.btn_period_leave).performClick();
        View time = periods.findViewById(R.id.seek_time);
        drag(time, time.getWidth(), 0); // as early as it goes: 10 minutes after period 1
        assertEquals("06:10", text(periods, R.id.btn_period_leave));
        periods.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idle();

        // The expected program is the stored one with only the leave period's segment changed.
        String edited = LIVING_PERIODS.replace("080000b40118", "060a00b40118");
        assertEquals(String.format("{\"107\":\"%02x%s\"}", today, edited), last("vdev_livingroom"));
    }

    @Test
    public void tuyaModelOpensThePeriodsAtOnceAndSendsTheWeek() {
        // This model has no period-count screen: the program key opens the periods screen at once,
        // and the whole week comes from the device's data point 17.
        SetPeriodsActivity periods = openPeriods("vdev_bathroom", null, SetPeriodsActivity.class);
        String week = (String) TuyaHomeSdk.getDataInstance().getDeviceBean("vdev_bathroom").dps.get("17");
        assertEquals("06:00", text(periods, R.id.btn_period_wake));

        View time = periods.findViewById(R.id.seek_time);
        drag(time, 0, time.getWidth()); // as late as it goes: 15 minutes before period 2 (08:30)
        periods.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idle();

        // each day 4 periods of minutes and hundredths of a degree; today's first period now at 08:15
        int at = (today - 1) * 32;
        // Only the first four hex digits of that day, the first period's minutes, change: 01ef is
        // 495 minutes, 08:15.
        String expected = week.substring(0, at) + "01ef" + week.substring(at + 4);
        assertEquals("{\"17\":\"" + expected + "\"}", last("vdev_bathroom"));
    }

    @Test
    public void heatAndCoolModelEditsBothTemperaturesOnTheRangeBar() {
        SetPeriodsDualTempActivity periods = openPeriods("vdev_familyroom", R.id.btn_6_periods,
                SetPeriodsDualTempActivity.class);
        // The family room's wake period starts at 21.0 degrees for heat and 25.0 for cool.
        assertEquals("21.0\u2103", text(periods, R.id.tv_heat_wake));
        assertEquals("25.0\u2103", text(periods, R.id.tv_cool_wake));

        View bar = periods.findViewById(R.id.seek_temp);
        drag(bar, bar.getWidth(), bar.getWidth()); // the cool thumb to the top, 35.0
        periods.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idle();

        // The whole day is sent as data point 107 after today's day byte, as for the ki model.
        assertEquals(String.format("{\"107\":\"%02x060000d2015e%s\"}", today,
                "080000b401180b1e00d200fa0d0000b40118110000d200fa160000b4010e"), last("vdev_familyroom"));
    }

    @Test
    public void coolOnlyModelsBarRunsFromTheCoolLimitToTheMaximum() {
        // the family room in cool mode (1) with only off and cool enabled (0x05): one temperature
        SetPeriodsActivity periods = openPeriods("vdev_familyroom", R.id.btn_6_periods, SetPeriodsActivity.class,
                "102", "010000010501100000cd00000118012c00a000d20500");
        View bar = periods.findViewById(R.id.seek_temp);
        // With only cool enabled the bar sets a single temperature, shown in the heat label:
        // dragging from 0 to the full width gives 35.0, and back to 0 gives 16.0.
        drag(bar, 0, bar.getWidth());
        assertEquals("35.0\u2103", text(periods, R.id.tv_heat_wake));
        drag(bar, bar.getWidth(), 0);
        assertEquals("16.0\u2103", text(periods, R.id.tv_heat_wake));
    }

    @Test
    public void copySendsTheDayToEachPickedOtherDay() {
        SetPeriodsActivity periods = openPeriods("vdev_livingroom", R.id.btn_6_periods, SetPeriodsActivity.class);
        // The three days after today, wrapping from 7 to 1: for today = 6 they are 7, 1 and 2.
        int d1 = today % 7 + 1;
        int d2 = d1 % 7 + 1;
        int d3 = d2 % 7 + 1;
        // Counts the publishes made so far, so only those caused by the copy are compared.
        int sent = published("vdev_livingroom").size();

        periods.findViewById(R.id.btn_copy).performClick();
        for (int day : new int[] {d1, d2, d3, d3, today}) { // d3 picked, then dropped; today is no target
            periods.findViewById(DAYS[day]).performClick();
        }
        periods.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idle();

        List<String> copies = published("vdev_livingroom").subList(sent, published("vdev_livingroom").size());
        // A set ignores the order of the copies; the size check below rules out a day sent twice.
        assertEquals(new HashSet<>(Arrays.asList(
                String.format("{\"107\":\"%02x%s\"}", d1, LIVING_PERIODS),
                String.format("{\"107\":\"%02x%s\"}", d2, LIVING_PERIODS))), new HashSet<>(copies));
        assertEquals(2, copies.size());
        // Confirm also closes the day picker and hides the confirm button.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, periods.findViewById(R.id.btn_confirm).getVisibility());
    }

    @Test
    public void rangeBarKeepsTheThumbsWithinTheLimitsAndTheGap() {
        // heat up to 30.0 (its limit), cool down to 16.0 (its limit), at least 1 degree apart
        SetPeriodsDualTempActivity periods = openPeriods("vdev_familyroom", R.id.btn_6_periods,
                SetPeriodsDualTempActivity.class);
        View bar = periods.findViewById(R.id.seek_temp);
        int right = bar.getWidth();

        // Down at the left picks up the heat thumb; moving it to the right end holds it at 24.0,
        // under cool's 25.0.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, right);
        assertEquals("24.0\u2103", text(periods, R.id.tv_heat_wake)); // while dragging, a degree below cool
        touch(bar, MotionEvent.ACTION_UP, right);

        // Once cool sits at 35.0, heat can move further but stops at its own 30.0 limit.
        drag(bar, right, right);
        assertEquals("35.0\u2103", text(periods, R.id.tv_cool_wake));
        drag(bar, 0, right);
        assertEquals("30.0\u2103", text(periods, R.id.tv_heat_wake));

        // Both thumbs back to the left: heat reaches 5.0, while cool stops at its 16.0 limit.
        drag(bar, 0, 0);
        assertEquals("5.0\u2103", text(periods, R.id.tv_heat_wake));
        drag(bar, right, 0);
        assertEquals("16.0\u2103", text(periods, R.id.tv_cool_wake));
    }

}

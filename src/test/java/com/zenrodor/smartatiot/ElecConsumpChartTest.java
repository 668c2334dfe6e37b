/*
 * Tests the electricity consumption chart reached from a thermostat's control screen: asking the
 * device for days of data through data point 113, storing the replies in the Room database
 * ElecConsumpDB, and deleting them. The chart stores replies from its own threads, so stored()
 * polls the database from a worker executor until the expected count shows up. The database
 * singleton is destroyed before each test so that each test gets a new instance.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;
import com.zenrodor.smartatiot.database.ElecConsumpDB;
import com.zenrodor.smartatiot.database.ElecData;
import com.zenrodor.smartatiot.database.ElecDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Electricity consumption: from the control screen of a device that reports it. */
@RunWith(RobolectricTestRunner.class)
public class ElecConsumpChartTest {

    @Before
    public void freshDatabase() {
        ElecConsumpDB.destroyInstance(); // the app of the previous test is gone
    }

    /**
     * The kitchen is the seeded device whose control screen shows the consumption icon; the chart
     * is the activity that icon starts.
     */
    private static ElecConsumpChartActivity openChart() {
        ThermostatControlActivity control = ThermostatSettingsTest.openControl(
                TestSupport.openDeviceList(), "vdev_kitchen");
        View icon = control.findViewById(R.id.iv_elec_consump);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        return (ElecConsumpChartActivity) ThermostatSettingsTest.next(control);
    }

    /** The kitchen's stored days, once the chart's worker threads stored `count` of them (or 5 s passed). */
    private static List<ElecData> stored(ElecConsumpChartActivity chart, int count) throws Exception {
        // One background thread serves every read; if the count never matches, the last read is
        // returned so the caller's assertion reports the actual size.
        ExecutorService db = Executors.newSingleThreadExecutor();
        List<ElecData> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            // Future.get() blocks the test thread until the query finishes and rethrows any
            // failure from it as an ExecutionException.
            rows = db.submit(() -> ElecConsumpDB.getInstance(chart).getElecDeviceDao().getData("vdev_kitchen")).get();
            if (rows.size() == count) break;
            Thread.sleep(100);
        }
        db.shutdown();
        return rows;
    }

    /**
     * Each field becomes two lowercase hex digits, the month made 1-based: day 12 of a month ends
     * the string with 0c.
     */
    private static String hexDate(Calendar c) {
        return String.format("%02x%02x%02x", c.get(Calendar.YEAR) % 100,
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void dateRequestAsksEachDayUpToTodayAndStoresReplies() throws Exception {
        ElecConsumpChartActivity closed = openChart(); // opened, then Back: finished and destroyed
        closed.finish();
        closed.onDestroy();
        ElecConsumpChartActivity chart = openChart();
        // Twelve entries in the first bar data set, read from the chart before any request is
        // made.
        assertEquals(12, ((CombinedChart) chart.findViewById(R.id.elec_chart)).getData().getBarData()
                .getDataSetByIndex(0).getEntryCount()); // a bar a month

        // The request button opens a date picker; setting it two days back and confirming asks the
        // device for each day from then through today.
        chart.findViewById(R.id.btn_request).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Three requests expected: two days ago, yesterday and today, each published as data point
        // 113 holding the six hex digits of hexDate.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            expected.add("{\"113\":\"" + hexDate(day) + "\"}");
        }
        assertEquals(expected, TuyaHomeSdk.getPublishedDps("vdev_kitchen"));
        Calendar today = Calendar.getInstance();
        // The date label shows today in decimal yy-mm-dd, unlike the hex of the request.
        assertEquals(String.format("%02d-%02d-%02d", today.get(Calendar.YEAR) % 100,
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) chart.findViewById(R.id.tv_show_date)).getText().toString());
        // The chart closed earlier keeps its placeholder, so the replies reach only the live
        // chart.
        assertEquals("--", ((TextView) closed.findViewById(R.id.tv_show_date)).getText().toString());
        assertEquals(3, stored(chart, 3).size());
    }

    @Test
    public void initialPowerReplyIsNotStoredAsADayAndDeleteClearsTheDays() throws Exception {
        ElecConsumpChartActivity chart = openChart();
        chart.findViewById(R.id.btn_request).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, stored(chart, 1).size());

        chart.findViewById(R.id.btn_req_init_power).performClick();
        TestSupport.idle();
        // The initial power request publishes 113 with all zeros as the second data point and sets
        // the label to 00-00-00.
        assertEquals("{\"113\":\"000000\"}", TuyaHomeSdk.getPublishedDps("vdev_kitchen").get(1));
        assertEquals(2, TuyaHomeSdk.getPublishedDps("vdev_kitchen").size());
        assertEquals("00-00-00", ((TextView) chart.findViewById(R.id.tv_show_date)).getText().toString());
        // The pause gives the chart's threads time to store that reply if they were going to; the
        // count must still be one.
        Thread.sleep(300);
        assertEquals(1, stored(chart, 1).size());

        // Delete empties the kitchen's stored days; stored(chart, 0) returns as soon as a query
        // finds none.
        chart.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, stored(chart, 0).size());
    }

    @Test
    public void aDeviceInsertReplacesAndStoredDaysComeBackInDateOrder() throws Exception {
        ElecConsumpDB db = ElecConsumpDB.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor(); // Room refuses the main thread
        // Runs the whole sequence on one worker and returns its results as a string, so the
        // assertion runs on the test thread.
        String order = worker.submit(() -> {
            long id = db.getElecDeviceDao().insert(new ElecDevice("vdev_kitchen"));
            ElecDevice same = new ElecDevice("vdev_kitchen");
            same.id = id;
            // Inserting a device with the id of an existing row returns that same id, so the
            // insert replaces the row instead of adding one.
            StringBuilder s = new StringBuilder().append(db.getElecDeviceDao().insert(same) == id);
            // Three rows inserted out of order, each given as year, month and day and read back
            // through month and day.
            for (byte[] date : new byte[][] {{24, 5, 9}, {24, 3, 1}, {24, 5, 2}}) {
                db.getElecDataDao().insert(new ElecData(id, date));
            }
            // Year 24 gives the months 3, 5, 5, and month 5 of it the days 2 and 9, each list in
            // ascending order.
            for (ElecData d : db.getElecDeviceDao().getYearData("vdev_kitchen", 24)) s.append(' ').append(d.month);
            s.append(" /");
            for (ElecData d : db.getElecDeviceDao().getMonthData("vdev_kitchen", 24, 5)) s.append(' ').append(d.day);
            return s.toString();
        }).get();
        worker.shutdown();
        assertEquals("true 3 5 5 / 2 9", order);
    }

    @Test
    public void onlyDevicesThatReportConsumptionShowTheChartIcon() {
        // The living room reports no consumption, and its icon is GONE rather than just invisible.
        ThermostatControlActivity control = ThermostatSettingsTest.openControl(
                TestSupport.openDeviceList(), "vdev_livingroom");
        assertEquals(View.GONE, control.findViewById(R.id.iv_elec_consump).getVisibility());
    }
}

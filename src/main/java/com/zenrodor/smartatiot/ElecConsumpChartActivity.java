/*
 * Shows a combined bar-and-line chart and pulls daily energy records from a thermostat one day at
 * a time, saving them through the local database DAOs. Picking a date starts a loop. request()
 * publishes that day as three bytes on datapoint 113 and moves the calendar forward one day. The
 * reply arrives through onDpUpdate and the thermostat parser, reaches onDeviceStateChanged, is
 * stored on a worker thread, and calls request() again until the requested day catches up with the
 * moment the button was tapped. The chart is filled with random values from getRandom, not with
 * stored records.
 */
package com.zenrodor.smartatiot;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zenrodor.smartatiot.database.ElecConsumpDB;
import com.zenrodor.smartatiot.database.ElecData;
import com.zenrodor.smartatiot.database.ElecDataDao;
import com.zenrodor.smartatiot.database.ElecDevice;
import com.zenrodor.smartatiot.database.ElecDeviceDao;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.ElecConsump;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * панель Electric Consumption
 */
public class ElecConsumpChartActivity extends AppCompatActivity implements IDevListener, Thermostat.Callback {
    private static final String TAG = ElecConsumpChartActivity.class.getSimpleName();
    private String mDevId;
    /**
     * Built from the SDK device bean; it publishes datapoints and reports parsed state changes
     * back through the Thermostat.Callback methods.
     */
    private Thermostat mTh;  // Used to get information

    /**
     * X-axis labels; the chart uses the indices 0 to 11.
     */
    final String[] months = new String[] {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Number of points in each data set, 12, one per month label.
     */
    private final int count = months.length;

    ElecDeviceDao mDevDao;
    ElecDataDao mDataDao;
    ElecConsumpDB mDB;

    ElecData mElecData;
    /**
     * Next day to ask the device for; it is null until a date is picked and is moved one day
     * forward after each publish.
     */
    Calendar requestCalendar;
    /**
     * Set when the request button is tapped; request() stops once requestCalendar is no longer
     * before this moment.
     */
    Calendar todayCalendar;
    TextView showDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elec_consump_chart);
        mDevId = getIntent().getStringExtra("devId");

        DeviceBean dev = TuyaHomeSdk.getDataInstance().getDeviceBean(mDevId);
        // The cast throws ClassCastException if TuyaDev.create returns something that is not a
        // Thermostat for this device.
        mTh = (Thermostat) TuyaDev.create(dev, this);
        // Seeds the wrapper with the device's current datapoints.
        mTh.parseDps(dev.dps);
        mTh.setCallback(this);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Power Consumption");
        }

        showDateText = findViewById(R.id.tv_show_date);

        findViewById(R.id.btn_request).setOnClickListener((v) -> {
            todayCalendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (DatePicker view, int year, int month, int dayOfMonth) -> {
                requestCalendar = Calendar.getInstance();
                // clear() also zeroes the time fields, so the chosen day starts at midnight. If
                // today is picked, midnight today is before the tap time, so today is requested
                // once; after add(1 day) it is midnight tomorrow, which is not before the tap
                // time, and the loop stops.
                requestCalendar.clear();
                requestCalendar.set(Calendar.YEAR, year);
                requestCalendar.set(Calendar.MONTH, month);
                requestCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                request();
            }, todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        findViewById(R.id.btn_req_init_power).setOnClickListener((v) -> {
            byte[] date = new byte[3];
            date[0] = 0x00;
            date[1] = 0x00;
            date[2] = 0x00;
            String valStr = HexUtil.bytesToHexString(date);
            // Publishes three zero bytes on datapoint 113, the same datapoint the date requests
            // use.
            mTh.publish("113", valStr);
        });

        // DAO calls run on a new thread so database work stays off the UI thread; every data row
        // found for this device is deleted in one call.
        findViewById(R.id.btn_delete).setOnClickListener((v) -> new Thread(() -> {
            List<ElecData> managedList = mDevDao.getData(mTh.getDevId());
            Log.i(TAG, "will delete the got data =" + managedList.size());
            if (managedList.size() > 0) {
                int rowNum = mDataDao.delete(managedList);
                Log.i(TAG, "total delete data = " + rowNum);
            }
        }).start());

        // Shared database instance; onDestroy closes it and drops the instance.
        mDB = ElecConsumpDB.getInstance(this);
        mDevDao = mDB.getElecDeviceDao();
        mDataDao = mDB.getElecDataDao();

        initChart();
    }

    private void initChart() {
        CombinedChart chart = findViewById(R.id.elec_chart);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);

        // draw bars behind lines
        chart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        // Range for the line set, whose random values fall between 5 and 40.
        rightAxis.setAxisMaximum(80f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setTextColor(Color.RED);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // Range for the bar set, whose random values fall between 0 and 1800.
        leftAxis.setAxisMaximum(2000f);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The value is truncated and wrapped modulo 12, so an index of 13 would show
                // "Feb".
                return months[(int) value % months.length];
            }
        });
        // Half a unit of padding on each side keeps the 0.9-wide first and last bars inside the
        // chart.
        xAxis.setSpaceMin(0.5f);
        xAxis.setSpaceMax(0.5f);

        CombinedData data = new CombinedData();
        BarData barData = generateBarData();
        data.setData(barData);
        LineData lineData = generateLineData();
        data.setData(lineData);
        chart.setData(data);
        chart.invalidate();
    }

    private BarData generateBarData() {
        ArrayList<BarEntry> entries1 = new ArrayList<>();

        for (int index = 0; index < count; index++) {
            entries1.add(new BarEntry(index, getRandom(1800, 0)));
        }

        BarDataSet set1 = new BarDataSet(entries1, "Power Consumption (kWh)");
        set1.setColor(Color.rgb(60, 220, 78));
        set1.setValueTextColor(Color.rgb(60, 220, 78));
        set1.setValueTextSize(10f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData barData = new BarData(set1);
        barData.setBarWidth(0.9f);

        return barData;
    }

    /**
     * Math.random() is in [0, 1), so the result is in [start, start + range); for example
     * getRandom(35, 5) gives a value from 5 up to just under 40.
     */
    protected float getRandom(float range, float start) {
        return (float) (Math.random() * range) + start;
    }

    private LineData generateLineData() {
        LineData d = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();

        for (int index = 0; index < count; index++) {
            entries.add(new Entry(index, getRandom(35, 5)));
        }

        LineDataSet set = new LineDataSet(entries, "Temperature Average (°F)");
        set.setColor(Color.RED);
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.RED);
        set.setCircleRadius(5f);
        set.setFillColor(Color.RED);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.RED);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        d.addDataSet(set);

        return d;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTh != null) mTh.onDestroy();
        if (mDB != null) {
            mDB.close();
            // The instance is dropped after closing, so a later getInstance opens a new database
            // instead of returning the closed one.
            ElecConsumpDB.destroyInstance();
        }
    }

    private void request() {
        // todayCalendar is always set when requestCalendar is, because both are assigned in the
        // same button flow. Calendar.MONTH is zero-based, hence the +1: March 5 becomes the bytes
        // (year % 100, 3, 5).
        if (requestCalendar != null && todayCalendar.after(requestCalendar)) {
            byte[] date = new byte[3];
            date[0] = (byte) (requestCalendar.get(Calendar.YEAR) % 100);
            date[1] = (byte) (requestCalendar.get(Calendar.MONTH) + 1);
            date[2] = (byte) requestCalendar.get(Calendar.DAY_OF_MONTH);
            String valStr = HexUtil.bytesToHexString(date);
            Log.d(TAG, "request date: " + valStr);
            mTh.publish("113", valStr);
            // Moves forward so the next call, made from onDeviceStateChanged, asks for the
            // following day.
            requestCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // добавить или обновить ElecData
    private void insertOrUpdate(ElecData elecData) {
        // A positive id means a row already exists for this device and day; update needs that id
        // copied in to target the existing row.
        long id = mDataDao.find(elecData.rowId, elecData.year, elecData.month, elecData.day);
        if (id > 0) {// если ElecData уже существует, то обновляются эти данные
            elecData.id = id;
            int updated = mDataDao.update(elecData);
            Log.i(TAG, "existed ElecData has been updated, total=" + updated);
        } else {// если не существует, то добавляются новые ElecData
            long newId = mDataDao.insert(elecData);
            Log.i(TAG, "new ElecData has been added, id=" + newId);
        }
    }

    // переопределенный метод отслеживания состояния устройства ElecConsump
    @Override
    public void onDeviceStateChanged(Thermostat th, String dpId) {
        // Only datapoint 113 replies from an ElecConsump device are handled. Each handled reply
        // also calls request() to ask for the next day, which drives the date loop.
        if (dpId.equals("113") && th instanceof ElecConsump) {
            ElecConsump elecConsump = (ElecConsump) th;
            byte[] data = elecConsump.getData();

            showDateText.setText(String.format("%02d-%02d-%02d", data[0], data[1], data[2]));

            // The device row is created on the first record, and its id links every ElecData row
            // to this device.
            new Thread(() -> {
                String devId = th.getDevId();
                long id = mDevDao.find(devId);
                if (id < 1) {
                    id = mDevDao.insert(new ElecDevice(devId));
                    Log.i(TAG, "new ElecDevice has been added. devId=" + th.getDevId());
                }
                // Records that fail isValidData are logged and not stored, but the loop still goes
                // on to the next day.
                if (elecConsump.isValidData()) {
                    insertOrUpdate(new ElecData(id, data));
                    Log.i(TAG, "the date of data is " + getDate(data));
                } else {
                    Log.w(TAG, "the obtained data is over 14 months ago.");
                }
            }).start();

            // продолжить запрос данных
            request();
        }
    }

    /**
     * Turns the device's two-digit year, month and day bytes into a display string; for example
     * the bytes 24, 3, 5 give year 2024, Calendar month 2, formatted as "2024.03.05".
     */
    String getDate(byte[] data) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, data[0] + 2000);
        calendar.set(Calendar.MONTH, data[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, data[2]);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d(TAG, "onDpUpdate(), dpStr=" + dpStr);
        // The raw datapoint string is handed to the thermostat parser, which updates its state and
        // can report back through onDeviceStateChanged.
        mTh.parseDpUpdate(dpStr);
    }
    /**
     * The other device events are ignored on this screen.
     */
    @Override
    public void onRemoved(String devId) { }
    @Override
    public void onStatusChanged(String devId, boolean online) { }
    @Override
    public void onNetworkStatusChanged(String devId, boolean status) { }
    @Override
    public void onDevInfoUpdate(String devId) { }
}

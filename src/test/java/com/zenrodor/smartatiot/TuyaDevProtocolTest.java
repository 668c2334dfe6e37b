/*
 * Drives each thermostat protocol family through its device model under Robolectric. A model is
 * built from a DeviceBean whose dps the helper parses, and its getters are checked against status
 * frames. Its publish methods are checked by reading the last command back from the SDK's
 * published-dps list for that device id. Several tests also feed that command to a second model of
 * the same id, to see it decode to the values that were sent. Temperatures are in tenths of a
 * degree and period times in minutes after midnight.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.UnknownDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.PeriodsOfDay;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.zenrodor.smartatiot.tuyadev.thermostat.Vacation;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki.TH1903PTY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.TH1510TY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3.TH1510VTY;
import com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ty.TH1732WF;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The protocol families: decoding of status payloads, encoding of commands and their round trip. */
@RunWith(RobolectricTestRunner.class)
public class TuyaDevProtocolTest {
    /**
     * Each family's tests publish and read commands under their own id; the trailing comments name
     * the class that id is created as.
     */
    private static final String KI = "vdev_livingroom";      // TH1903PTY
    private static final String TH1252 = "vdev_bedroom";     // TH1510TY
    private static final String TY = "vdev_bathroom";        // TH1732WF

    /** A model of a seeded device (so that its commands reach the cloud), its dps parsed. */
    private static TuyaDev create(String devId, String productId, Object... dps) {
        DeviceBean bean = new DeviceBean();
        bean.devId = devId;
        bean.name = devId;
        bean.productId = productId;
        // Arguments come in key, value pairs: even positions are dp ids cast to String, odd ones
        // the raw values, so ("1", true, "2", 210) puts two dps; an odd count throws at dps[i +
        // 1].
        for (int i = 0; i < dps.length; i += 2) {
            bean.dps.put((String) dps[i], dps[i + 1]);
        }
        TuyaDev dev = TuyaDev.create(bean, null);
        // parseDps is called explicitly after creation so the getters reflect the given dps.
        dev.parseDps(bean.dps);
        return dev;
    }

    /** The last command the device received, as a JSON object. */
    private static JSONObject lastCommand(String devId) throws Exception {
        // Idling first lets queued publishes run, so the list ends with the command just sent;
        // with nothing published, dps.get(-1) throws.
        TestSupport.idle();
        List<String> dps = TuyaHomeSdk.getPublishedDps(devId);
        return new JSONObject(dps.get(dps.size() - 1));
    }

    private static PeriodsOfDay.TimeTemp[] periods(int... minutesAndTemps) {
        // Builds TimeTemps from flat pairs: periods(360, 220, 480, 180) gives 06:00 at 22.0 and
        // 08:00 at 18.0; the other three constructor arguments are fixed.
        PeriodsOfDay.TimeTemp[] tts = new PeriodsOfDay.TimeTemp[minutesAndTemps.length / 2];
        for (int i = 0; i < tts.length; i++) {
            tts[i] = new PeriodsOfDay.TimeTemp(minutesAndTemps[2 * i], minutesAndTemps[2 * i + 1], 280, "c", false);
        }
        return tts;
    }

    private static void assertPeriods(PeriodsOfDay.TimeTemp[] expected, PeriodsOfDay actual) {
        // PeriodsOfDay numbers periods from 1, so expected[i] is matched with get(i + 1); only
        // minutes and heat temperature are compared.
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("P" + (i + 1) + " time", expected[i].minutes, actual.get(i + 1).minutes);
            assertEquals("P" + (i + 1) + " temp", expected[i].heatTemp, actual.get(i + 1).heatTemp);
        }
    }

    /** A vacation from 2 days ahead to 5 days ahead, at 7.0 degrees. */
    private static Vacation vacation() {
        Vacation v = new Vacation();
        Calendar leave = Calendar.getInstance();
        leave.add(Calendar.HOUR_OF_DAY, 48);
        Calendar back = Calendar.getInstance();
        back.add(Calendar.HOUR_OF_DAY, 120);
        v.setLeaveCalendar(leave);
        v.setReturnCalendar(back);
        v.setTemp(70);
        return v;
    }

    private static long hoursAhead(Calendar cal) {
        // Rounds to whole hours so that time spent in the test does not matter: 48 h ahead, read a
        // moment later, is 47.99... hours and rounds to 48.
        return Math.round((cal.getTimeInMillis() - System.currentTimeMillis()) / 3600000.0);
    }

    @Test
    public void createPicksTheClassByProductIdAndUnknownIdsGiveUnknownDev() {
        assertTrue(create(KI, TuyaDev.PID_TH1903PTY) instanceof TH1903PTY);
        assertTrue(create(TH1252, TuyaDev.PID_TH1510TY) instanceof TH1510TY);
        // The TH1510VWF product id yields TH1510VTY, a class of the th1252 family.
        assertTrue(create("vdev_hallway", TuyaDev.PID_TH1510VWF) instanceof TH1510VTY);
        assertTrue(create(TY, TuyaDev.PID_TH1732WF) instanceof TH1732WF);

        // An unknown product still gets a model, UnknownDev, and isTuyaDev is true for it.
        TuyaDev unknown = create("vdev_other", "no_such_product", "1", true);
        assertTrue(unknown instanceof UnknownDev);
        assertTrue(unknown.isTuyaDev());
    }

    // ---- protocol ki (TH1903PTY): hex status words, 6-byte periods, commands on dp 108

    @Test
    public void kiDecodesStatusProductInfoAndProgram() {
        // hold + heating, program A (6 periods), period 3, room 21.5, floor limit 28.0, set 23.0
        TH1903PTY th = (TH1903PTY) create(KI, TuyaDev.PID_TH1903PTY, "1", true, "101", "01000400",
                "102", "210000010300000000d700000118015e003200e60300",
                "107", "04060000dc0104080000b401180b1e00dc01040d0000b40118110000dc0104160000b4010e");

        assertTrue(th.isSystemOn());
        assertTrue(th.isHold());
        assertFalse(th.isOverride());
        assertTrue(th.isHeatOn());
        assertTrue(th.isCelsius());
        assertEquals(215, th.getCurrTemp());
        assertEquals(230, th.getSetTemp());
        assertEquals(3, th.getCurrPeriod());
        assertEquals(1, th.getProgType());
        assertTrue(th.isAppKeyLockSupported());
        PeriodsOfDay p = th.getPeriodsOfDay();
        assertEquals(4, p.day);
        assertPeriods(periods(360, 220, 480, 180, 690, 220, 780, 180, 1020, 220, 1320, 180), p);
        // Checked apart because assertPeriods compares only time and heat temperature.
        assertEquals(270, p.get(6).coolTemp);
    }

    @Test
    public void kiEncodesHoldOverrideVacationAndProgramThatDecodeBack() throws Exception {
        TH1903PTY th = (TH1903PTY) create(KI, TuyaDev.PID_TH1903PTY);

        th.publishSetHold(230);
        // Hold and override both go out as dp 108; here only the exact string is checked, not a
        // decode back.
        assertEquals("{\"108\":\"0200e600\"}", lastCommand(KI).toString());
        th.publishSetOverride(225);
        assertEquals("{\"108\":\"0100e100\"}", lastCommand(KI).toString());

        PeriodsOfDay.TimeTemp[] program = periods(390, 200, 510, 165, 1410, 185);
        th.publishSetProgram("3", program);
        String sent = lastCommand(KI).getString(TH1903PTY.DPID_SET_PROGRAM);
        assertEquals("03061e00c80118081e00a50118171e00b90118", sent);
        // A new model built from the sent string as its dp 107 must give back day 3 and the same
        // periods, so encoder and decoder agree.
        TH1903PTY back = (TH1903PTY) create(KI, TuyaDev.PID_TH1903PTY, "107", sent);
        assertEquals(3, back.getPeriodsOfDay().day);
        assertPeriods(program, back.getPeriodsOfDay());

        th.publishSetVacation(vacation());
        // The whole command JSON is applied as an update to the second model, so the vacation is
        // decoded from what was sent.
        back.parseDpUpdate(lastCommand(KI).toString());
        assertTrue(back.isVacationReserved());
        assertEquals(70, back.getVacation().getTemp());
        assertEquals(48, hoursAhead(back.getVacation().getLeaveCalendar()), 1);
        assertEquals(120, hoursAhead(back.getVacation().getReturnCalendar()), 1);
    }

    @Test
    public void parcelledKiModelCarriesNoDescriptorsAndItsVacationIsCopiedBack() {
        // a vacation reserved from in 24 h to in 48 h, handed on in a Parcel as to the settings screen
        TH1903PTY th = (TH1903PTY) create(KI, TuyaDev.PID_TH1903PTY, "109", "00001800300050");
        assertEquals(0, th.describeContents());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(th, 0);
        // Rewinds the parcel so the read starts at what was written.
        parcel.setDataPosition(0);
        Thermostat parcelled = parcel.readParcelable(Thermostat.class.getClassLoader());
        parcel.recycle();

        // A fresh model of the same device has no dps; only copyParcelData can bring the reserved
        // vacation over.
        TH1903PTY live = (TH1903PTY) create(KI, TuyaDev.PID_TH1903PTY);
        live.copyParcelData(parcelled);
        assertTrue(live.isVacationReserved());
    }

    // ---- protocol th1252 v3.3 (TH1510TY, TH1510VTY): info bytes, 3-byte periods, degree + tenth

    @Test
    public void th1252DecodesDeviceInfoAndProgram() {
        // on + Fahrenheit + override, 4 periods, period 2, set 72.5, room 70.0, calibration 8
        TH1510TY th = (TH1510TY) create(TH1252, TuyaDev.PID_TH1510TY,
                "103", "1903000000000002480546000000000008", "104", "04301500401100881500b01100");

        assertTrue(th.isSystemOn());
        assertTrue(th.isOverride());
        assertFalse(th.isHold());
        assertFalse(th.isHeatOn());
        assertFalse(th.isCelsius());
        // Fahrenheit values are tenths as well: 725 is 72.5 F.
        assertEquals(725, th.getSetTemp());
        assertEquals(700, th.getCurrTemp());
        assertEquals(2, th.getCurrPeriod());
        assertEquals(2, th.getProgType());
        assertEquals(8, th.getTempCalibrationScale());
        assertEquals(4, th.getPeriodsOfDay().day);
        assertPeriods(periods(360, 210, 480, 170, 1020, 210, 1320, 170), th.getPeriodsOfDay());

        // the V variant reads the same frames
        TH1510TY v = (TH1510TY) create("vdev_hallway", TuyaDev.PID_TH1510VWF, "103", "0503000000000003150014000000000008");
        // The cast above succeeds only because TH1510VTY is a TH1510TY.
        assertTrue(v.isHeatOn());
        assertEquals(210, v.getSetTemp());
        assertEquals(3, v.getCurrPeriod());
    }

    @Test
    public void th1252EncodesHoldOverrideVacationAndProgramThatDecodeBack() throws Exception {
        TH1510TY th = (TH1510TY) create(TH1252, TuyaDev.PID_TH1510TY);

        th.publishSetHold(225);
        // Hold and override use different dps here, 108 and 109.
        assertEquals("{\"108\":\"1605\"}", lastCommand(TH1252).toString());
        th.publishSetOverride(190);
        assertEquals("{\"109\":\"1300\"}", lastCommand(TH1252).toString());

        PeriodsOfDay.TimeTemp[] program = periods(390, 205, 1020, 170, 1380, 155);
        th.publishSetProgram("5", program);
        String sent = lastCommand(TH1252).getString(TH1510TY.DPID_SET_PROGRAM);
        assertEquals("05331405881100b80f05", sent);
        TH1510TY back = (TH1510TY) create(TH1252, TuyaDev.PID_TH1510TY, "104", sent);
        assertEquals(5, back.getPeriodsOfDay().day);
        assertPeriods(program, back.getPeriodsOfDay());

        // the device reports the vacation hours in bytes 3..6 of its info frame
        th.publishSetVacation(vacation());
        // The command is 10 hex characters, 5 bytes; dropping its first byte leaves 4 bytes that,
        // after the 3 bytes written as "050100", fill bytes 3 to 6 of the synthetic info frame.
        String vac = lastCommand(TH1252).getString(TH1510TY.DPID_SET_VACATION);
        assertEquals(10, vac.length());
        back.parseDpUpdate("{\"103\":\"050100" + vac.substring(2) + "05150014050000000008\"}");
        assertTrue(back.isVacationReserved());
        assertEquals(48, hoursAhead(back.getVacation().getLeaveCalendar()), 1);
        assertEquals(120, hoursAhead(back.getVacation().getReturnCalendar()), 1);
    }

    @Test
    public void eurosterInFahrenheitShowsItsStoredVacationTemperatureUpToTheCelsiusMaximum() {
        // Fahrenheit (info frame), a stored vacation at 60.0 F (dp 112, whole and tenth digits)
        Thermostat th = (Thermostat) create("vdev_euro", TuyaDev.PID_EUROSTER0101,
                "103", "1903000000000002480546000000000008", "112", "00000000003c00");
        // The model goes in as a Parcelable extra under "thermostat"; setup() runs the activity
        // through create, start and resume before the view is read.
        SetVacationActivity vacation = Robolectric.buildActivity(SetVacationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetVacationActivity.class).putExtra("thermostat", th))
                .setup().get();
        assertEquals("60\u2109", ((TextView) vacation.findViewById(R.id.tv_vaca_set_temp)).getText().toString());
    }

    // ---- protocol tuya (TH1732WF): plain dps, a week program of 4 periods a day

    private static String week(String day) {
        // Repeats one day's frame seven times; with the 32-character days used here that is the
        // 224 characters checked for the sent week.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            sb.append(day);
        }
        return sb.toString();
    }

    @Test
    public void tyDecodesStatusAndProgramWithAnOffPeriod() {
        // P2 (08:30) is off; the device runs P2: the set temperature reads OFF
        TH1732WF th = (TH1732WF) create(TY, TuyaDev.PID_TH1732WF, "1", true,
                "17", week("0168089801fe26ac03fc089805280708"), "14", "P2", "101", false, "102", false,
                "103", 0, "2", 210, "3", 205, "7", true, "105", 240, "107", "03000001");

        assertTrue(th.isSystemOn());
        assertTrue(th.isRunningProgram());
        assertEquals(205, th.getCurrTemp());
        assertEquals(2, th.getCurrPeriod());
        // P2, at 510 minutes, is the off period: the set temperature formats as OFF although dp 2
        // holds 210, and it is expected to decode with a heat value of 990.
        assertEquals("OFF", th.getFormattedSetTemp().toString());
        assertTrue(th.isHeatOn());
        assertTrue(th.isKeyLock());
        assertTrue(th.withRoomAndFloor());
        assertEquals(240, th.getFloorTemp());
        assertEquals(Utils.getToday(), th.getPeriodsOfDay().day);
        assertPeriods(periods(360, 220, 510, 990, 1020, 220, 1320, 180), th.getPeriodsOfDay());

        // Switching to P3 with dp 2 at 215 turns the reading back into a plain set temperature.
        th.parseDpUpdate("{\"14\":\"P3\",\"2\":215}");
        assertEquals(215, th.getSetTemp());
    }

    @Test
    public void tyEncodesHoldOverrideVacationAndProgramThatDecodeBack() throws Exception {
        TH1732WF th = (TH1732WF) create(TY, TuyaDev.PID_TH1732WF, "17", week("0168089801fe070803fc089805280708"),
                "14", "P1", "101", false, "102", false, "103", 0, "2", 220);
        TH1732WF back = (TH1732WF) create(TY, TuyaDev.PID_TH1732WF);

        th.publishSetHold(235);
        // Hold sends flag dp 102 and the temperature in dp 2 in one command; override does the
        // same with 101.
        assertEquals("{\"102\":true,\"2\":235}", lastCommand(TY).toString());
        back.parseDpUpdate(lastCommand(TY).toString());
        assertTrue(back.isHold());
        assertEquals(235, back.getSetTemp());
        // the flags belong to the device: a state report keeps them, another device has none
        back.parseDpUpdate("{\"14\":\"HOLD\"}");
        assertTrue(back.isHold());
        // A new model of the same id starts without the flag, while the model that received it
        // keeps it across a HOLD state report.
        assertFalse(((TH1732WF) create(TY, TuyaDev.PID_TH1732WF)).isHold());
        th.cancelHold();
        back.parseDpUpdate(lastCommand(TY).toString());
        assertFalse(back.isHold());

        th.publishSetOverride(190);
        assertEquals("{\"101\":true,\"2\":190}", lastCommand(TY).toString());
        back.parseDpUpdate(lastCommand(TY).toString());
        assertTrue(back.isOverride());
        th.cancelOverride();
        back.parseDpUpdate(lastCommand(TY).toString());
        assertFalse(back.isOverride());

        th.publishSetVacation(vacation());
        // The temperature sits in the bits above 16 of the holiday dp: shifting right by 16 leaves
        // 70, 7.0 degrees.
        assertEquals(70, lastCommand(TY).getInt(TH1732WF.DPID_HOLIDAY) >> 16);
        back.parseDpUpdate(lastCommand(TY).toString());
        assertEquals(70, back.getVacation().getTemp());
        assertEquals(120, hoursAhead(back.getVacation().getReturnCalendar()), 1);

        // the whole week goes out; the day set changes, the others stay
        PeriodsOfDay.TimeTemp[] program = periods(300, 205, 600, 990, 1050, 215, 1380, 160);
        th.publishSetProgram("3", program);
        String sent = lastCommand(TY).getString(TH1732WF.DPID_WEEK_PROGRAM);
        assertEquals(224, sent.length());
        back.parseDpUpdate(lastCommand(TY).toString());
        // publishReqProgram picks which day of the received week getPeriodsOfDay shows: day 3
        // holds the new program, day 4 the week th was created with.
        back.publishReqProgram(3);
        assertPeriods(program, back.getPeriodsOfDay());
        back.publishReqProgram(4);
        assertPeriods(periods(360, 220, 510, 180, 1020, 220, 1320, 180), back.getPeriodsOfDay());
    }

    // ---- error paths

    @Test
    public void malformedDpsLeaveTheStateAsItWas() {
        TH1903PTY th = (TH1903PTY) create(KI, TuyaDev.PID_TH1903PTY, "1", true,
                "102", "010000010500000000d700000118015e003200dc0300");

        // Neither truncated JSON nor a status frame too short to decode may change the model, so
        // the checks below see the initial frame's values.
        th.parseDpUpdate("{\"1\":false,\"102\":");  // not JSON
        th.parseDpUpdate("{\"102\":\"0100\"}");      // a status frame cut short
        assertTrue(th.isSystemOn());
        assertEquals(215, th.getCurrTemp());
        assertEquals(220, th.getSetTemp());
    }
}

package com.zenrodor.smartatiot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Steps of the control screen tests: a seeded device opened from the list, the screens it starts. */
final class ControlScreens {
    private ControlScreens() {
    }

    /** The living room's status dp (102): status word, hours, current period, minutes. */
    static String kiStatus(int status, int hours, int period, int minutes) {
        return String.format("%02x%02x%02x01%02x00000000d700000118015e003200dc03%02x",
                status & 0xff, status >> 8, hours, period, minutes);
    }

    /** Logs in, sets the stored dps given as pairs (dp, value) on the device, taps its row in the list. */
    static ThermostatControlActivity open(String devId, String... dps) {
        DeviceListActivity list = TestSupport.openDeviceList();
        for (int i = 0; i < dps.length; i += 2) {
            TuyaHomeSdk.getDataInstance().getDeviceBean(devId).dps.put(dps[i], dps[i + 1]);
        }
        RecyclerView rows = list.findViewById(R.id.rv_devices);
        View row = rows.findViewWithTag(devId);
        for (int i = 0; row == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            TestSupport.idle();
            row = rows.findViewWithTag(devId);
        }
        row.performClick();
        ThermostatControlActivity control = next(list, ThermostatControlActivity.class);
        TestSupport.idle();
        return control;
    }

    /** Taps a view of the screen, turning the function key pager to its second page if needed. */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            ((ViewPager2) activity.findViewById(R.id.vp_func_keys)).setCurrentItem(1, false);
            TestSupport.idle();
            view = activity.findViewById(id);
        }
        view.performClick();
        TestSupport.idle();
    }

    /** The screen the activity started, built from its intent carried through a Parcel as Android does. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished screen's result to the activity that started it. */
    static void returnResult(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        TestSupport.idle();
    }

    /** A finger on the view at x: MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP. */
    static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags on the view from x to x and lifts the finger. */
    static void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper's clock run on by the given milliseconds. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> published(String devId) {
        return TuyaHomeSdk.getPublishedDps(devId);
    }

    /** The dps the device received after the first ones (e.g. the program requests of opening). */
    static List<String> published(String devId, int first) {
        List<String> dps = published(devId);
        return dps.subList(first, dps.size());
    }

    static String last(String devId) {
        List<String> dps = published(devId);
        return dps.isEmpty() ? null : dps.get(dps.size() - 1);
    }

    /** Sets the default time zone so that it is now hour:minute on today's UTC date. */
    static void setClock(int hour, int minute) {
        long day = 24L * 3600 * 1000;
        long offset = (hour * 60L + minute) * 60000 - System.currentTimeMillis() % day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }
}

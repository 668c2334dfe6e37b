package com.zenrodor.smartatiot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.zenrodor.smartatiot.control.ThermostatControlActivity;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Steps of the control screen tests: a seeded device opened from the list, the screens it starts. */
final class ControlScreens {
    private ControlScreens() {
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

    static List<String> published(String devId) {
        return TuyaHomeSdk.getPublishedDps(devId);
    }

    /** Sets the default time zone so that it is now hour:minute on today's UTC date; returns the old zone. */
    static TimeZone setClock(int hour, int minute) {
        TimeZone old = TimeZone.getDefault();
        long day = 24L * 3600 * 1000;
        long offset = (hour * 60L + minute) * 60000 - System.currentTimeMillis() % day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        return old;
    }
}

/*
 * Checks that the start screen shows the app version and its login, sign-up and delete-account
 * buttons.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsVersionAndAccountButtons() {
        // setup() takes the activity through create, start and resume, so isShown() reflects the
        // visible layout.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("v1.7.1", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_signup).isShown());
        assertTrue(activity.findViewById(R.id.btn_del_account).isShown());
    }
}

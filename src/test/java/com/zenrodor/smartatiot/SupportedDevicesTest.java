package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The supported-device list, served from stubs/supported-devices on 127.0.0.1:8000. */
@RunWith(RobolectricTestRunner.class)
public class SupportedDevicesTest {
    /**
     * Null until serve runs, which is why tearDown checks before stopping it.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        // Clearing the property keeps one test's URL from leaking into the next test.
        System.clearProperty("supported_devices_url");
        if (null != mServer) {
            // A delay of 0 closes the server without waiting for open exchanges, which frees port
            // 8000 at once.
            mServer.stop(0);
        }
    }

    /** Serves the stand-in folder as `python3 -m http.server 8000 --bind 127.0.0.1` does. */
    private void serve() throws Exception {
        File root = new File("stubs/supported-devices");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        mServer.createContext("/", exchange -> {
            // The request path is resolved under the root folder. For example, /devices.json maps
            // to stubs/supported-devices/devices.json.
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that no body follows. That covers a missing file
            // (404) and also an empty existing file (200).
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            // Writing an empty array sends nothing, so the 404 case needs no separate branch here.
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        // The property is set only after start, so the app reads the URL only when the server is
        // already listening.
        System.setProperty("supported_devices_url", "http://127.0.0.1:8000/devices.json");
    }

    /**
     * Follows the item's image view to the bitmap behind its BitmapDrawable.
     */
    private static Bitmap picture(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.iv_dev_pic)).getDrawable()).getBitmap();
    }

    @Test
    public void helpButtonShowsServedDevicesAndTheirHelpPages() throws Exception {
        serve();
        // The permission is granted before the activity is built, so the screen starts with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddNewDeviceHelpActivity help = Robolectric.buildActivity(AddNewDeviceHelpActivity.class).setup().get();
        help.findViewById(R.id.btn_help).performClick();
        Intent[] started = new Intent[1];
        // The list screen is started only after the click's work completes, and that can run off
        // the main thread. So the test polls the started intents, and the one-slot array lets the
        // lambda keep the intent it found.
        TestSupport.waitFor(() -> null != (started[0] = shadowOf(help).getNextStartedActivity()));

        // Building from the started intent gives the list screen exactly the extras the help
        // screen put in.
        SupportedDeviceListActivity list = Robolectric.buildActivity(SupportedDeviceListActivity.class, started[0])
                .setup().get();
        GridView grid = list.findViewById(R.id.gv_dev_list);
        // Index 2 is the last of the three items. Waiting on its picture lets the image loads run
        // before the checks.
        TestSupport.waitFor(() -> null != picture(grid.getChildAt(2)));
        assertEquals(3, grid.getCount());
        View item = grid.getChildAt(1);
        assertEquals("Floor heating thermostat", ((TextView) item.findViewById(R.id.tv_dev_name)).getText().toString());
        assertEquals(64, picture(item).getWidth());

        // Position 1 with id 0 acts as a tap on the second item, the one checked just above.
        grid.performItemClick(item, 1, 0);
        WebView web = list.findViewById(R.id.wv_help_content);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The help page is loaded from the same local server as the list.
        assertEquals("http://127.0.0.1:8000/help/floor.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void listNotFoundDismissesLoadingAndSaysSo() throws Exception {
        serve();
        // Replaces the URL that serve set, so the request gets the server's 404.
        System.setProperty("supported_devices_url", "http://127.0.0.1:8000/missing.json");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddNewDeviceHelpActivity help = Robolectric.buildActivity(AddNewDeviceHelpActivity.class).setup().get();
        help.findViewById(R.id.btn_help).performClick();
        // The loading dialog is captured right after the click, before the failed request can
        // dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        // waitFor gives up after about 5 s without failing, so the assertFalse below is the check
        // that fails a load that hangs.
        TestSupport.waitFor(() -> !loading.isShowing());

        assertFalse(loading.isShowing());
        assertEquals(help.getString(R.string.supported_devices_load_failed), ShadowToast.getTextOfLatestToast());
        // When the load fails, no activity is started and the user stays on the help screen.
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}

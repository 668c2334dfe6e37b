/*
 * Starts the app's launcher activity under Robolectric with native graphics on a fixed 360x640 dp
 * xhdpi screen. It saves a PNG of the screen and prints every visible text that is not empty. run
 * finds the launcher activity through the package manager and takes it through setup. It then
 * drains the main looper so posted work is done before it draws the decor view. Last, it passes
 * that root view to printTexts, which walks the tree depth-first.
 */
package com.zenrodor.smartatiot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: launches the launcher activity of the manifest, writes a PNG of
 * its screen to target/screens/ and prints the texts shown. Not in the default test run:
 *   mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // Setting the package keeps launcher activities of other installed packages out of the
        // query.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, and it throws when the manifest declares no launcher
        // activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, before
        // any lifecycle step runs.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher).setup()) {
            // Idling runs the messages the activity posted during setup, so layout and posted
            // updates are done before the size is read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = c.get().getWindow().getDecorView();
            // The size comes from the laid-out decor view, and createBitmap rejects a width or
            // height of zero.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screens", launcher.getSimpleName() + ".png");
            // mkdirs creates target/screens on the first run, and its result is ignored.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("RunApp: " + launcher.getSimpleName() + ", screen " + out);
            printTexts(root);
        }
    }

    /**
     * A view that is invisible or gone is skipped with its whole subtree, so texts under a hidden
     * parent do not print. Each TextView, including subclasses such as buttons, prints its text
     * indented by two spaces, in tree order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

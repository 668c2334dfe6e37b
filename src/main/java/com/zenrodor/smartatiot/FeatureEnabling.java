/*
 * Walks an activity through two prerequisites for location features: GPS turned on, then the
 * fine-location permission granted. doEnable takes a step code. The GPS step shows a dialog the
 * user cannot cancel, and its button opens the location settings screen; when GPS is already on,
 * it drops straight into the permission step. The permission step marks the sequence finished only
 * when the permission is already held; otherwise it asks for it, first showing an explanation when
 * the platform says one should be shown. Both prompts report back through the activity's result
 * callbacks under the two request codes defined here, and isEnd tells whether the sequence has
 * finished.
 */
package com.zenrodor.smartatiot;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * GPS and location permission to enable the module.
 *
 */

public class FeatureEnabling {
    /**
     * Each request code is both a step selector for doEnable and the code passed to
     * startActivityForResult or requestPermissions, so the activity's result handlers can match
     * it.
     */
    public static final int REQ_ENABLE_GPS = 100;
    public static final int REQ_FINE_LOCATION_PERMISSION = 101;
    AppCompatActivity activity;
    /**
     * Turns true once fine location is found granted in doEnable, or when setEnd is called;
     * nothing sets it back to false after construction.
     */
    boolean end;

    FeatureEnabling(AppCompatActivity _activity) {
        activity = _activity;
        end = false;
    }

    public void doEnable(int step) {
        switch (step) {
            case REQ_ENABLE_GPS:
                // The break sits inside this if, so when GPS is already enabled control falls
                // through into the permission case below.
                if (!Utils.isGpsEnabled(activity)) {
                    new AlertDialog.Builder(activity).
                            setMessage(R.string.pls_turn_on_gps).
                            setCancelable(false).
                            setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.dismiss();
                                            Intent enableGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // The settings screen's outcome arrives in the
                                            // activity under REQ_ENABLE_GPS; this class does not
                                            // check GPS again on its own.
                                            activity.startActivityForResult(enableGpsIntent, REQ_ENABLE_GPS);
                                        }
                                    }
                            ).show();
                    break;
                }
            case REQ_FINE_LOCATION_PERMISSION:
                if (
                            ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Already granted, so nothing is requested and the sequence counts as
                    // finished.
                    end = true;
                    break;
                }

                // True when the user has declined this permission before; the explanatory message
                // is shown first, and the system prompt only appears after the user presses Ok.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(activity).
                            setMessage(R.string.allow_permission).
                            setCancelable(false).
                            setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.dismiss();
                                            ActivityCompat.requestPermissions(activity, new
                                                    String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_FINE_LOCATION_PERMISSION);
                                        }
                                    }
                            ).show();
                } else {
                    ActivityCompat.requestPermissions(activity, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_FINE_LOCATION_PERMISSION);
                }
                break;
            default:
                break;
        }
    }

    boolean isEnd() { return end; }

    /**
     * Lets the caller mark the sequence finished, because doEnable sets the flag only when the
     * permission is already held at the time of the call.
     */
    void setEnd() {
        end = true;
    }
}

/*
 * Static helpers used across the app. They convert dp and pixels, check email, phone and password
 * input, store login details, sign in through the Tuya user API, show ready-made dialogs, query
 * Wi-Fi, GPS and location permission, and format dates and times. They also do temperature,
 * version and byte arithmetic. The methods keep no state of their own; the only shared data is the
 * "login_info" preferences file, which keepLoginInfo writes and clearPasswordForLogout trims.
 * login relies on isEmail and isPhone to choose which sign-in method to call.
 */
package com.zenrodor.smartatiot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaUser;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class Utils {
    public static final boolean TEST = true;

    /**
     * Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp gives
     * 30 px, and convertPixelsToDp divides by the same factor.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static boolean isEmail(String string) {
        string = string.trim().toLowerCase();
        String regex = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
                "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";
        return string.matches(regex);
    }

    /**
     * Country code and number are joined and must be only digits, 10 or more in total: "1" with
     * "5551234567" gives 11 digits and passes, while any plus sign, space or dash fails.
     */
    public static boolean isPhone(String countryCode, String phoneNumber) {
        String regex = "^[0-9]{10,}$";
        String fullNumber = countryCode + phoneNumber;
        return fullNumber.matches(regex);
    }

    /**
     * The whole password must be 6 to 20 characters, with at least one letter and at least one
     * digit or non-word character: "abc123" passes, "abcdef" and "abc1" fail.
     */
    public static boolean checkPasswordFormat(String password){
        String regex = "(?=.*[\\d\\W])(?=.*[a-zA-Z]).{6,20}";
        return password.matches(regex);
    }

    /**
     * If any value is null nothing is written, so the three keys are only ever saved together.
     */
    public static void keepLoginInfo(Context context, final String countryCode,
                                     final String account, final String password) {
        if (countryCode == null || account == null || password == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        preferences.edit()
                .putString("country_code", countryCode)
                .putString("account", account)
                .putString("password", password)
                .apply();
    }

    /**
     * Chooses the sign-in method by the shape of the account, checking email first, and finds it
     * by reflection with the same four-argument signature in both cases, so one invoke serves
     * either. If neither check passes or the lookup throws, m stays null and the callback gets the
     * wrong-format message; an exception from invoke reaches onError as text.
     */
    public static void login(final Context context, String countryCode, String account, String password,
                             ILoginCallback loginCallback) {
        ITuyaUser user = TuyaHomeSdk.getUserInstance();
        Method m = null;
        if (isEmail(account)) {
            try {
                m = user.getClass().getMethod("loginWithEmail", String.class, String.class, String.class, ILoginCallback.class);
            } catch (Exception e) {
            }
        } else if (isPhone(countryCode, account)) {
            try {
                m = user.getClass().getMethod("loginWithPhonePassword", String.class, String.class, String.class, ILoginCallback.class);
            } catch (Exception e) {
            }
        }
        if (m != null) {
            try {
                m.invoke(user, countryCode, account, password, loginCallback);
            } catch (Exception e) {
                loginCallback.onError(null, e.toString());
            }
        } else {
            loginCallback.onError(null, context.getString(R.string.account_wrong_format));
        }
    }

    /**
     * Inflates the waiting layout with no parent, sets the message and shows the dialog at once;
     * the caller keeps the returned dialog to dismiss it.
     */
    public static AlertDialog showWaitingProgress(Context context, int strId) {
        View layoutDialog = LayoutInflater.from(context).inflate(R.layout.layout_waiting_dialog, null);
        TextView tvWaitingMessage = layoutDialog.findViewById(R.id.tv_waiting_message);
        tvWaitingMessage.setText(strId);
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.WaitingDialogStyle)
                .setView(layoutDialog)
                .create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Unlike the other overload, the user can cancel this dialog; a null view returns null and
     * shows nothing.
     */
    public static AlertDialog showWaitingProgress(Context context, View dialogView) {
        if (dialogView != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.WaitingDialogStyle)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
            alertDialog.show();
            return alertDialog;
        } else {
            return null;
        }
    }


    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Drops the first and last characters without checking them, so a name wrapped in double
     * quotes comes back bare; a string shorter than two characters makes substring throw.
     */
    public static String getPureSSID(String ssid) {
        return ssid.substring(1, ssid.length() - 1);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isFineLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7: Monday, which Calendar
     * gives as 2, becomes 1, and Sunday becomes 7.
     */
    public static int getToday() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (Calendar.SUNDAY != dayOfWeek) {
            dayOfWeek = dayOfWeek - 1;
        } else {
            dayOfWeek = 7;
        }
        return dayOfWeek;
    }

    public static Intent getHelpIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.vendor-support.example/contact/"));
        return intent;
    }

    /**
     * Input and output are in tenths of a degree: 200 (20.0 °C) gives (3600 + 3200) / 10 = 680,
     * that is 68.0 °F.
     */
    public static int convC2F(int tempC)  // return x10
    {
        return (tempC * 18 + 320 * 10) / 10;
    }

    /**
     * Inverse of convC2F in tenths: 680 gives (680 - 320) * 10 / 18 = 200, that is 20.0 °C, with
     * integer division truncating.
     */
    public static int convF2C(int tempF)  // return x10
    {
        return (tempF - 320) * 10 / 18;
    }

    public static String dateStr(Calendar calendar) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Minutes print as a literal 00, so 14:37 shows as "14:00" or "2:00PM".
     */
    public static String timeStr(Calendar calendar, boolean is12Hour) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                is12Hour ? "h:00a" : "HH:00");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Putting a null string removes the key, so the saved country code and account remain while
     * the password goes.
     */
    public static void clearPasswordForLogout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        preferences.edit()
                .putString("password", null)
                .apply();
    }

    /**
     * Heating wins over cooling: level 1 when heat is on, else 2 when cool is on, else 0.
     */
    public static void setHeatCoolOnView(Thermostat th, ImageView imageView) {
        int level = th.isHeatOn() ? 1 : (th.isCoolOn() ? 2 : 0);
        imageView.setImageLevel(level);
    }

    /**
     * Both branches take the hour modulo 12 and only the suffix differs, and hour 0 or 12 becomes
     * 12. The hour is space-padded to two places: 0:05 gives "12:05 AM" and 13:30 gives " 1:30
     * PM".
     */
    public static String get12HourStr(int hour24, int minute) {
        String am_pm;
        int hour12;
        if (hour24 < 12) {
            am_pm = "AM";
            hour12 = hour24 % 12;
        } else {
            am_pm = "PM";
            hour12 = hour24 % 12;
        }
        if (0 == hour12) {
            hour12 = 12;
        }
        return String.format("%2d:%02d %s", hour12, minute, am_pm);
    }

    public static SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
                0, text.length(), 0);
        return result;
    }

    /**
     * Pads the shorter version with zeros, folds each part in as a base-100 digit and returns new
     * minus current. "1.2" against "1.10" gives 102 and 110, so the result is 8 and the new
     * version counts as newer.
     */
    public static int compareVersion(String curver, String newver) //  > 0 if new version > current version
    {
        String[] version1 = curver.split("\\.");
        String[] version2 = newver.split("\\.");
        int maxVerLength = Math.max(version1.length, version2.length);
        String[] zeroVer = new String[maxVerLength];
        Arrays.fill(zeroVer, "0");
        System.arraycopy(version1, 0, zeroVer, 0, version1.length);
        int curverAll = 0;
        for (int i = 0; i < maxVerLength; i++) {
            curverAll = curverAll * 100 + Integer.parseInt(zeroVer[i]);
        }
        Arrays.fill(zeroVer, "0");
        System.arraycopy(version2, 0, zeroVer, 0, version2.length);
        int newverAll = 0;
        for (int i = 0; i < maxVerLength; i++) {
            newverAll = newverAll * 100 + Integer.parseInt(zeroVer[i]);
        }
        return (newverAll - curverAll);
    }

    public static void setPasswordVisible(EditText editText, boolean visible) {
        editText.setInputType(visible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        editText.setSelection(editText.length());
    }

    /**
     * Not cancellable, so it stays until the caller dismisses the returned dialog.
     */
    public static AlertDialog showProgressDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_in_progress, null);
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.InProgressDialogStyle)
                .setCancelable(false)
                .setView(view)
                .create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * The high byte keeps its sign when shifted and the low byte is masked to 0..255: 0xFF and
     * 0x38 give -256 | 56 = -200.
     */
    public static int toSignedInt(byte b1, byte b0) {
        return (b1 << 8) | (b0 & 0xFF);
    }

    /**
     * Little-endian: b0 is the lowest byte and b3 the highest, each masked so that none
     * sign-extends over the others.
     */
    public static int toUnsignedInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF)
                | (((b1 & 0xFF) << 8)
                | (((b2 & 0xFF) << 16)
                | (((b3 & 0xFF) << 24)))));
    }
}

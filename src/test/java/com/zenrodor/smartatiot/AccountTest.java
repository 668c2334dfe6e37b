/*
 * Robolectric tests that drive the account screens by clicks and typed text, each step started
 * from the intent that the previous screen issued. start builds MainActivity, and click presses a
 * view and builds the next activity after checking its class. Saved login data is read from the
 * login_info preferences, so a test can check what was kept after a login, a sign-up or a logout.
 * Accounts are then checked through TestSupport.login, and verification codes through
 * TestSupport.lastVerificationCode.
 */
package com.zenrodor.smartatiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens: start, log in, sign up, forgot password, delete account, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The same preferences that Utils.keepLoginInfo fills; the tests read the keys country_code,
     * account and password.
     */
    private static SharedPreferences loginInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE);
    }

    private static MainActivity start() {
        // setup runs create, start and resume; the idle after it lets an automatic login from
        // saved data finish before the test looks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return main;
    }

    /** Clicks the view; the activity the click started, built from its intent. */
    private static <T extends Activity> T click(Activity from, int viewId, Class<T> next) {
        from.findViewById(viewId).performClick();
        TestSupport.idle();
        return open(from, next);
    }

    private static <T extends Activity> T open(Activity from, Class<T> next) {
        // Takes the next started intent off Robolectric's queue. It fails with a
        // NullPointerException if no activity was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The new screen is built with the issued intent, so it sees the same action and extras.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    private static String dialogMessage(AlertDialog dialog) {
        // android.R.id.message is the view of an AlertDialog that shows its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Signs up or resets the password up to the screen that sets the password. */
    private static SetPasswordActivity setPasswordScreen(Activity accountScreen, int sendId, String account,
                                                         String action) {
        // Sends the code for the account, checks the code screen's action ("register_account" or
        // "reset_password"), types the last code sent and confirms.
        type(accountScreen, R.id.et_email_phone, account);
        EnterVerificationCodeActivity enterCode = click(accountScreen, sendId, EnterVerificationCodeActivity.class);
        assertEquals(action, enterCode.getIntent().getAction());
        type(enterCode, R.id.et_verification_code, TestSupport.lastVerificationCode());
        return click(enterCode, R.id.btn_ok, SetPasswordActivity.class);
    }

    @Test
    public void startWithSavedLoginInfoLogsInAndOpensDeviceList() {
        // With saved login data, MainActivity logs in on its own and opens the device list without
        // any click.
        Utils.keepLoginInfo(RuntimeEnvironment.getApplication(), "1", TestSupport.ACCOUNT, TestSupport.PASSWORD);

        MainActivity main = start();

        // The list is started for a result so that MainActivity hears of a later logout; the
        // progress dialog must be gone.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logInFromStartScreenOpensDeviceListAndSavesLoginInfo() {
        LoginActivity login = click(start(), R.id.btn_login, LoginActivity.class);
        // The login button stays disabled until the checkbox is clicked.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.iv_checkbox).performClick();
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // The test expects this padded, mixed-case entry to be saved as TestSupport.ACCOUNT.
        type(login, R.id.et_email_phone, " Demo@Example.com ");
        type(login, R.id.et_password, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_eye).performClick();
        // The eye button switches the password field to visible text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.et_password)).getInputType());

        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();

        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", loginInfo().getString("country_code", null));
        assertEquals(TestSupport.ACCOUNT, loginInfo().getString("account", null));
        assertEquals(TestSupport.PASSWORD, loginInfo().getString("password", null));
    }

    @Test
    public void wrongPasswordOrAccountFormatShowsTheErrorOnLoginAndOnStart() {
        LoginActivity login = click(start(), R.id.btn_login, LoginActivity.class);
        login.findViewById(R.id.iv_checkbox).performClick();
        type(login, R.id.et_email_phone, TestSupport.ACCOUNT);
        type(login, R.id.et_password, "Wrong123");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();

        // A rejected password gives a toast, opens no screen and saves no password.
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(loginInfo().getString("password", null));

        // An account in the wrong format is refused with a local message, and the progress dialog
        // is not left showing.
        type(login, R.id.et_email_phone, "demo");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();
        assertEquals(text(R.string.account_wrong_format), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A wrong saved password makes the automatic login at start fail with the same toast, and
        // no list opens.
        Utils.keepLoginInfo(login, "1", TestSupport.ACCOUNT, "Wrong123");
        ShadowToast.reset();
        MainActivity main = start();
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signUpSendsCodeChecksPasswordRegistersAndOpensDeviceList() {
        SignUpActivity signUp = click(start(), R.id.btn_signup, SignUpActivity.class);
        SetPasswordActivity setPassword = setPasswordScreen(signUp, R.id.btn_next, "new@example.com",
                "register_account");

        // Six lowercase letters fail the password format, while "NewPass1" passes below.
        type(setPassword, R.id.et_password, "abcdef");
        setPassword.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertEquals(text(R.string.password_wrong_format), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setPassword).getNextStartedActivity());

        type(setPassword, R.id.et_password, "NewPass1");
        setPassword.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();

        assertEquals(text(R.string.registration_succeeds), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(setPassword).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        // The device list is opened with the sign-up action rather than for a result.
        assertEquals("register_account", next.getAction());
        assertEquals("new@example.com", loginInfo().getString("account", null));
        assertEquals("NewPass1", loginInfo().getString("password", null));

        // Log out from the list that sign-up opened: the next start stays on the start screen.
        TestSupport.provideGeolocationService();
        // Built from the same intent; the geolocation service must be provided first because the
        // list binds to it in onCreate.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        TestSupport.idle();
        list.findViewById(R.id.btn_logout).performClick();
        TestSupport.idle();
        // The password was cleared, so starting again stays on the start screen.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void signUpRefusesWrongAccountFormatExistingAccountAndWrongCode() {
        SignUpActivity signUp = click(start(), R.id.btn_signup, SignUpActivity.class);
        // "12345" fails the account format before any code is sent.
        type(signUp, R.id.et_email_phone, "12345");
        signUp.findViewById(R.id.btn_next).performClick();
        TestSupport.idle();
        assertEquals(text(R.string.account_wrong_format), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.et_email_phone, TestSupport.ACCOUNT);
        signUp.findViewById(R.id.btn_next).performClick();
        TestSupport.idle();
        // An account that already exists gets a toast and no code screen.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already exists"));
        assertNull(shadowOf(signUp).getNextStartedActivity());

        type(signUp, R.id.et_email_phone, "new@example.com");
        EnterVerificationCodeActivity enterCode = click(signUp, R.id.btn_next, EnterVerificationCodeActivity.class);
        String code = TestSupport.lastVerificationCode();
        // Picks a code that surely differs from the one sent: if 123456 was sent, 654321 is typed,
        // otherwise 123456.
        type(enterCode, R.id.et_verification_code, code.equals("123456") ? "654321" : "123456");
        // The code screen lets the wrong code through; the refusal comes only when the password is
        // set.
        SetPasswordActivity setPassword = click(enterCode, R.id.btn_ok, SetPasswordActivity.class);
        type(setPassword, R.id.et_password, "NewPass1");
        setPassword.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("verification code is incorrect"));
        assertNull(shadowOf(setPassword).getNextStartedActivity());
        // After the refusal the account does not exist, so logging in with it fails.
        assertFalse(TestSupport.login("new@example.com", "NewPass1"));
    }

    @Test
    public void forgotPasswordResetsThePasswordAndOpensDeviceList() {
        LoginActivity login = click(start(), R.id.btn_login, LoginActivity.class);
        ForgotPasswordActivity forgot = click(login, R.id.btn_forgot_password, ForgotPasswordActivity.class);
        // A phone account goes through the same code flow with the "reset_password" action.
        SetPasswordActivity setPassword = setPasswordScreen(forgot, R.id.btn_send, "5145550123", "reset_password");

        type(setPassword, R.id.et_password, "Phone456");
        setPassword.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();

        assertEquals("Reset password succeeds", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(setPassword).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        // Only the new password logs in; the old one, Phone123, no longer does.
        assertFalse(TestSupport.login("5145550123", "Phone123"));
        assertTrue(TestSupport.login("5145550123", "Phone456"));
    }

    @Test
    public void deleteAccountConfirmsLogsInCancelsAndShowsNotice() {
        DeleteAccountActivity delete = click(start(), R.id.btn_del_account, DeleteAccountActivity.class);
        type(delete, R.id.et_email_phone, TestSupport.ACCOUNT);
        type(delete, R.id.et_password, TestSupport.PASSWORD);
        delete.findViewById(R.id.btn_ok).performClick();
        // Pressing OK only asks for confirmation; deletion starts with the positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.sure_to_delete), dialogMessage(confirm));

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // After deletion a notice is shown, and its OK finishes the screen.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.delete_account_notice), dialogMessage(notice));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(delete.isFinishing());
        assertFalse(TestSupport.login(TestSupport.ACCOUNT, TestSupport.PASSWORD));
    }

    @Test
    public void deleteAccountNeedsBothFieldsAndTheRightPassword() {
        DeleteAccountActivity delete = click(start(), R.id.btn_del_account, DeleteAccountActivity.class);
        type(delete, R.id.et_email_phone, TestSupport.ACCOUNT);
        // With the password missing and then the account missing, no dialog is shown at all.
        delete.findViewById(R.id.btn_ok).performClick();
        type(delete, R.id.et_email_phone, "");
        type(delete, R.id.et_password, TestSupport.PASSWORD);
        delete.findViewById(R.id.btn_ok).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        type(delete, R.id.et_email_phone, TestSupport.ACCOUNT);
        type(delete, R.id.et_password, "Wrong123");
        delete.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(delete.isFinishing());
        // The failed deletion leaves the account able to log in.
        assertTrue(TestSupport.login(TestSupport.ACCOUNT, TestSupport.PASSWORD));
    }

    @Test
    public void logOutFromDeviceListClearsSavedPassword() {
        Utils.keepLoginInfo(RuntimeEnvironment.getApplication(), "1", TestSupport.ACCOUNT, TestSupport.PASSWORD);
        MainActivity main = start();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        TestSupport.provideGeolocationService();
        // The list is built from the intent that the automatic login started.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        TestSupport.idle();

        list.findViewById(R.id.btn_logout).performClick();
        TestSupport.idle();

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The logout result is handed back to MainActivity, as the system would deliver it.
        shadowOf(main).receiveResult(next, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertNull(loginInfo().getString("password", null));
        // Logout clears only the password; the account stays saved, and the next start logs in
        // nowhere.
        assertEquals(TestSupport.ACCOUNT, loginInfo().getString("account", null));
        assertNull(shadowOf(start()).getNextStartedActivityForResult());
    }
}

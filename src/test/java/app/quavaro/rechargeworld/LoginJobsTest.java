/*
 * Drives the login-side screens through Robolectric against the backend fixture held by JobTest,
 * checking each screen's own validation messages, the backend's Fail replies and where each
 * successful step leads. Tests seed or read accounts through backend.user(...), act on views by id
 * with type and click, and pass from one started activity to the next with follow. The private
 * helpers at the end submit a login, fill the sign-up form, take the OTP from the last SMS the
 * backend recorded, and list the visible side-menu items of a Dashboard.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Activity.SMS_recharge;
import app.quavaro.rechargeworld.Login.Forgot_password;
import app.quavaro.rechargeworld.Login.Login;
import app.quavaro.rechargeworld.Login.Sign_up;
import app.quavaro.rechargeworld.Login.otp;
import app.quavaro.rechargeworld.fragment.APIuser.Dashboard_frag_api;
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;

/** The jobs of Login and the Dashboard, and the checks and Fail replies they rest on. */
public class LoginJobsTest extends JobTest {

    @Test
    public void loginShowsTheBackendsBalancesAndTheRetailersHomeAndMenu() throws Exception {
        // The balances are set before login, so the Dashboard's first balance fetch must show
        // these exact strings.
        backend.user("9000000001").put("currentBalance", "1234.50").put("utilityBalance", "87.25");

        Dashboard dashboard = login("9000000001", "retailer1");

        assertEquals("1234.50", text(dashboard, R.id.balance));
        assertEquals("87.25", text(dashboard, R.id.u_balance));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        // The comparison depends on order: menu() keeps only visible entries, in layout order, so
        // a hidden, extra or reordered item fails it.
        assertEquals(Arrays.asList("Home", "Ledger Report", "Recharge Report", "Payment Request", "Complaint List",
                "Operators Commission", "Margin Rate", "Bank Details", "Update Profile", "Change Password", "Feedback", "Contact Us", "Logout"),
                menu(dashboard));
    }

    @Test
    public void apiUserAndDistributorGetTheirOwnHomeAndMenu() {
        // One test covers two roles because each login builds its own Dashboard; the API user's
        // menu adds Operator Code and has no Update Profile or Change Password.
        Dashboard api = login("9000000002", "apiuser2");
        assertTrue(screen(api) instanceof Dashboard_frag_api);
        assertEquals(Arrays.asList("Home", "Ledger Report", "Recharge Report", "Payment Request", "Complaint List",
                "Operators Commission", "Margin Rate", "Operator Code", "Bank Details", "Feedback", "Contact Us", "Logout"),
                menu(api));

        Dashboard distributor = login("9000000003", "distributor3");
        assertTrue(screen(distributor) instanceof Dashboard_frag_other);
        // The distributor's menu swaps the retailer's report and commission entries for member
        // entries such as Member Registration, Member List and Received Payment Request.
        assertEquals(Arrays.asList("Home", "Ledger Report", "Member Recharge Report", "Payment Request",
                "Received Payment Request", "Member Registration", "Member List", "Raise Complaint", "Margin Rate",
                "Bank Details", "Update Profile", "Change Password", "Feedback", "Contact Us", "Logout"),
                menu(distributor));
    }

    @Test
    public void loginShowsItsOwnMessagesAndTheBackendsFail() {
        // Each submit fixes only the problem before it: first an empty mobile, then a 9-digit
        // number (900000000), and only a 10-digit number with a wrong password reaches the
        // backend, whose Fail text is shown.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.submit_login);
        assertShows(login, "Please enter Mobile number.");
        type(login, R.id.Username, "900000000");
        type(login, R.id.pswd, "retailer1");
        click(login, R.id.submit_login);
        assertShows(login, "Phone no. should be of 10 digits.");
        type(login, R.id.Username, "9000000001");
        type(login, R.id.pswd, "wrong1");
        click(login, R.id.submit_login);
        assertShows(login, "Invalid mobile number or password.");
        // None of the three failures may start another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsInTheNextLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Username, "9000000001");
        type(login, R.id.pswd, "retailer1");
        // The box is ticked after both fields are filled; a Login built afterwards must come up
        // ticked with that pair already typed in.
        click(login, R.id.remember_me);

        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.remember_me)).isChecked());
        assertEquals("9000000001", text(next, R.id.Username));
        assertEquals("retailer1", text(next, R.id.pswd));

        // Logging in with the box still ticked replaces the remembered pair with the one just
        // used, as the third Login shows.
        submitLogin(next, "9000000003", "distributor3");
        Login third = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("the ticked box keeps the details that logged in", "9000000003", text(third, R.id.Username));
        assertEquals("distributor3", text(third, R.id.pswd));
    }

    @Test
    public void signUpMakesAnAccountThatLogsIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.signup);
        Sign_up signUp = follow(login, Sign_up.class);
        // userType index 1 gives a Retailer account, as checked below; index 0 in either spinner
        // is the choice that triggers the "Select ..." messages in the next test.
        fillSignUp(signUp, 1, 1, "Asha Store", "9000000077", "asha77", "asha77");
        click(signUp, R.id.submit);

        // Sign-up returns to Login instead of logging in, so the new account is logged into by
        // hand and starts with a main balance of 0.00.
        Login again = follow(signUp, Login.class);
        assertEquals("Retailer", backend.user("9000000077").getString("userType"));
        assertEquals("Asha Store", backend.user("9000000077").getString("companyName"));
        Dashboard dashboard = submitLogin(again, "9000000077", "asha77");
        assertEquals("0.00", text(dashboard, R.id.balance));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void signUpShowsItsOwnMessagesAndTheBackendsFail() throws Exception {
        Sign_up signUp = Robolectric.buildActivity(Sign_up.class).setup().get();
        // Every call retypes all fields, so each form differs from a valid one in exactly one
        // place and can trip only one check.
        fillSignUp(signUp, 0, 1, "Asha Store", "9000000077", "asha77", "asha77");
        click(signUp, R.id.submit);
        assertShows(signUp, "Select user type.");
        fillSignUp(signUp, 1, 0, "Asha Store", "9000000077", "asha77", "asha77");
        click(signUp, R.id.submit);
        assertShows(signUp, "Select commission type.");
        fillSignUp(signUp, 1, 1, "Asha Store", "9000000077", "asha77", "asha78");
        click(signUp, R.id.submit);
        assertShows(signUp, "Password do not match.");
        fillSignUp(signUp, 1, 1, "Asha Store", "9000000001", "asha77", "asha77");
        click(signUp, R.id.submit);
        assertShows(signUp, "The mobile number 9000000001 is already registered.");
        // The rejected duplicate must neither create the new account nor touch the existing
        // account's password.
        assertNull(backend.user("9000000077"));
        assertEquals("retailer1", backend.user("9000000001").getString("password"));
        assertNull(shadowOf(signUp).getNextStartedActivity());

        // With the backend stopped the request fails on the network, which the screen reports with
        // its generic message instead of a backend Fail text.
        backend.stop();
        fillSignUp(signUp, 1, 1, "Asha Store", "9000000077", "asha77", "asha77");
        click(signUp, R.id.submit);
        assertShows(signUp, "Something went wrong. Please try again.");
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheSmsOtp() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.forgot_pswd);
        Forgot_password forgot = follow(login, Forgot_password.class);
        type(forgot, R.id.mobile, "9000000001");
        click(forgot, R.id.submit);

        // The OTP never appears on screen; smsOtp reads it from the SMS the backend recorded for
        // that number.
        otp otpScreen = follow(forgot, otp.class);
        type(otpScreen, R.id.password, "fresh123");
        type(otpScreen, R.id.password_confirm, "fresh123");
        type(otpScreen, R.id.otp, smsOtp("9000000001"));
        click(otpScreen, R.id.submit);

        // A correct OTP leads back to Login, and the new password must work there at once.
        Login again = follow(otpScreen, Login.class);
        assertEquals("fresh123", backend.user("9000000001").getString("password"));
        assertTrue(screen(submitLogin(again, "9000000001", "fresh123")) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void forgotPasswordShowsItsOwnMessageAndTheBackendsFail() {
        Forgot_password forgot = Robolectric.buildActivity(Forgot_password.class).setup().get();
        click(forgot, R.id.submit);
        assertShows(forgot, "Please enter your mobile number.");
        type(forgot, R.id.mobile, "9000000099");
        click(forgot, R.id.submit);
        assertShows(forgot, "This mobile number is not registered.");
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void theThirdWrongOtpReturnsToForgotPassword() throws Exception {
        Forgot_password forgot = Robolectric.buildActivity(Forgot_password.class).setup().get();
        type(forgot, R.id.mobile, "9000000004");
        click(forgot, R.id.submit);
        otp otpScreen = follow(forgot, otp.class);
        type(otpScreen, R.id.password, "fresh123");
        type(otpScreen, R.id.password_confirm, "fresh123");
        // The same typed OTP is submitted three times; the count goes 2, then 1, and the third
        // miss sends the user back without changing the stored password.
        type(otpScreen, R.id.otp, "000000");
        click(otpScreen, R.id.submit);
        assertShows(otpScreen, "Wrong OTP. 2 tries left.");
        click(otpScreen, R.id.submit);
        assertShows(otpScreen, "Wrong OTP. 1 try left.");
        // After two misses the OTP screen must still be in front.
        assertNull(shadowOf(otpScreen).getNextStartedActivity());
        click(otpScreen, R.id.submit);

        follow(otpScreen, Forgot_password.class);
        // The message is looked for in the OTP activity's snackbars, after Forgot_password has
        // been started.
        assertShows(otpScreen, "Wrong OTP entered 3 times. Please ask for a new OTP.");
        assertEquals("retailer4", backend.user("9000000004").getString("password"));
    }

    @Test
    public void smsRechargeSendsTheTypedMessageToTheTypedNumber() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.Sms_Recharge);
        SMS_recharge sms = follow(login, SMS_recharge.class);
        type(sms, R.id.phn_no_sms, "9223300000");
        type(sms, R.id.message, "RC 9000000001 AIRTEL 199");
        click(sms, R.id.send);
        // Without the SEND_SMS grant the first tap only requests the permission and sends nothing.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(sms).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // Once granted, the same tap sends the typed text unchanged to the typed number.
        shadowOf(sms.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        click(sms, R.id.send);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9223300000", sent.getDestinationAddress());
        assertEquals("RC 9000000001 AIRTEL 199", sent.getText());
        assertShows(sms, "Message sent.");
    }

    @Test
    public void smsRechargeAsksForAMessageAndANumber() {
        // Cleared first so the null checks below can only see what this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        SMS_recharge sms = Robolectric.buildActivity(SMS_recharge.class).setup().get();
        type(sms, R.id.phn_no_sms, "9223300000");
        click(sms, R.id.send);

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertShows(sms, "Please enter a message.");

        // The number is emptied and the message filled, so the second tap can fail only on the
        // missing number.
        type(sms, R.id.phn_no_sms, "");
        type(sms, R.id.message, "RC 9000000001 AIRTEL 199");
        click(sms, R.id.send);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertShows(sms, "Please enter mobile number.");
    }

    @Test
    public void tappingTheBalanceShowsWhatTheBackendHoldsNow() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        // Changed after login, so only a fresh fetch made on tapping can show these values.
        backend.user("9000000001").put("currentBalance", "4321.00").put("utilityBalance", "12.30");
        click(dashboard, R.id.balance_layout);
        // blnc becoming visible again marks the end of the refresh; by then the small loader must
        // be hidden.
        waitFor(() -> dashboard.findViewById(R.id.blnc).isShown());

        assertEquals("4321.00", text(dashboard, R.id.balance));
        assertEquals("12.30", text(dashboard, R.id.u_balance));
        assertFalse(dashboard.findViewById(R.id.loaderSmall).isShown());
    }

    @Test
    public void balanceRefreshShowsTheBackendsFail() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        // With the account's status set to Cancel the balance call gets a Fail reply, whose text
        // must be shown while blnc returns and the loader goes.
        backend.user("9000000001").put("status", "Cancel");
        click(dashboard, R.id.balance_layout);
        assertShows(dashboard, "Your account is not active.");
        assertFalse(dashboard.findViewById(R.id.loaderSmall).isShown());
        assertTrue(dashboard.findViewById(R.id.blnc).isShown());

        // With the backend stopped no message is required; the loader must only go away and the
        // balance view come back.
        backend.stop();
        click(dashboard, R.id.balance_layout);
        waitFor(() -> !dashboard.findViewById(R.id.loaderSmall).isShown());
        assertTrue(dashboard.findViewById(R.id.blnc).isShown());
    }

    @Test
    public void logoutReturnsToLogin() {
        Dashboard dashboard = login("9000000003", "distributor3");
        // The drawer is opened first because the logout item sits in the side menu.
        click(dashboard, R.id.menu_ll);
        click(dashboard, R.id.logout);

        Login login = follow(dashboard, Login.class);
        assertTrue(dashboard.isFinishing());
        assertTrue(login.findViewById(R.id.submit_login).isShown());
    }

    /** Waits for the message to be shown in a snackbar. */
    private static void assertShows(Activity activity, String message) {
        // waitFor reports a timeout as an AssertionError; it is rethrown with the snackbar texts
        // present at that moment, showing what was displayed instead.
        try {
            waitFor(() -> snackbars(activity).contains(message));
        } catch (AssertionError e) {
            throw new AssertionError("expected \"" + message + "\" among " + snackbars(activity));
        }
    }

    /**
     * Types over whatever the fields already hold, such as remembered details, before submitting
     * and following to the Dashboard.
     */
    private static Dashboard submitLogin(Login login, String mobile, String password) {
        type(login, R.id.Username, mobile);
        type(login, R.id.pswd, password);
        click(login, R.id.submit_login);
        return follow(login, Dashboard.class);
    }

    private static void fillSignUp(Sign_up signUp, int userType, int commissionType, String name, String mobile,
                                   String password, String confirm) {
        ((Spinner) signUp.findViewById(R.id.userType)).setSelection(userType);
        ((Spinner) signUp.findViewById(R.id.commissionType)).setSelection(commissionType);
        // Spinner selections are delivered through the main looper, so it is idled before the text
        // fields are typed and the form is checked.
        ShadowLooper.idleMainLooper();
        type(signUp, R.id.name, name);
        type(signUp, R.id.mobile, mobile);
        type(signUp, R.id.password, password);
        type(signUp, R.id.password_confirm, confirm);
    }

    private String smsOtp(String mobile) {
        String sms = backend.lastSms(mobile);
        // Removes every non-digit, so the OTP must be the only digits in the SMS; any other number
        // in the text would be joined onto it.
        return sms.replaceAll("\\D", "");
    }

    /** The side menu's items that the user sees once it is opened. */
    private static List<String> menu(Dashboard dashboard) {
        // Opens the drawer, then takes the drawer's first child and that child's first child as
        // the item list; each visible item's first child is read as its label.
        click(dashboard, R.id.menu_ll);
        List<String> items = new ArrayList<>();
        ViewGroup list = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.drawer)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                items.add(((TextView) ((ViewGroup) item).getChildAt(0)).getText().toString());
            }
        }
        return items;
    }
}

/*
 * Drives the Money Transfer screens of a logged-in Retailer through the Dashboard activity:
 * remitter lookup, remitter registration with an OTP, the beneficiary list and form, and the
 * outlet OTP screen that some accounts get first. Each test starts at openMoneyTransfer and moves
 * from screen to screen by typing into EditTexts found by id, clicking views and waiting until the
 * Dashboard's current fragment is of the expected class. Results are checked on screen and in the
 * in-process backend's records. Several tests run a tap inside leaveBeforeTheReply or
 * leaveBeforeAFailure and then require the Dashboard to end usable. lookUp only works while
 * remitter_number is the current screen.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.fragment.Retailer.add_beneficiary;
import app.quavaro.rechargeworld.fragment.Retailer.beneficiary_list;
import app.quavaro.rechargeworld.fragment.Retailer.otp_outletid;
import app.quavaro.rechargeworld.fragment.Retailer.otp_remitter;
import app.quavaro.rechargeworld.fragment.Retailer.remitter_number;
import app.quavaro.rechargeworld.fragment.Retailer.remitter_registration;

/** The Money Transfer tile's jobs, from the Retailer's home screen. */
public class MoneyTransferTest extends JobTest {

    @Test
    public void knownRemitterShowsItsBeneficiaries() {
        // retailer1 lands straight on remitter_number after the tile, which lookUp asserts.
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        // 9100000001 is a remitter the backend already holds, so Continue leads to the list and
        // not to registration.
        Fragment list = lookUp(dashboard, "9100000001", beneficiary_list.class);

        assertEquals("Beneficiary List", text(dashboard, R.id.heading));
        assertUsable(dashboard);
        // The list holds exactly the two beneficiaries the backend starts with, in its order.
        assertEquals(List.of("Sita Devi", "Ramesh Kumar"), rows(list));
    }

    @Test
    public void newRemitterIsRegisteredAndValidatedByOtp() throws Exception {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        // An unknown number leads to the registration form, and the next line checks that the
        // typed number is carried into it.
        Fragment registration = lookUp(dashboard, "9100000009", remitter_registration.class);
        assertEquals("9100000009", field(registration, R.id.mobile).getText().toString());

        field(registration, R.id.name).setText("Neha Singh");
        tap(registration, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof otp_remitter);
        // The OTP is taken from the last SMS the backend sent to this number, reduced to its
        // digits by otpIn.
        field(screen(dashboard), R.id.otp).setText(otpIn(backend.lastSms("9100000009")));
        tap(screen(dashboard), R.id.submit_login);
        // After validation the flow returns to remitter_number, not to a beneficiary list.
        waitFor(() -> screen(dashboard) instanceof remitter_number);

        assertTrue(snackbars(dashboard).contains("Remitter 9100000009 validated."));
        assertUsable(dashboard);
        JSONObject remitter = remitter("9100000009");
        assertEquals("Neha Singh", remitter.getString("name"));
        assertTrue(remitter.getBoolean("validated"));
        Fragment list = lookUp(dashboard, "9100000009", beneficiary_list.class);
        // A newly registered remitter has no beneficiaries, so the list is empty.
        assertEquals(List.of(), rows(list));
    }

    @Test
    public void remitterOtpReplyAfterTheUserWentBackStillFreesTheScreen() throws Exception {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        Fragment registration = lookUp(dashboard, "9100000009", remitter_registration.class);
        field(registration, R.id.name).setText("Neha Singh");
        tap(registration, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof otp_remitter);
        field(screen(dashboard), R.id.otp).setText(otpIn(backend.lastSms("9100000009")));
        // The submit tap goes through the Dashboard inside leaveBeforeTheReply; validation and the
        // return to remitter_number must still happen.
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit_login));
        waitFor(() -> screen(dashboard) instanceof remitter_number);
        assertUsable(dashboard);
        assertTrue(remitter("9100000009").getBoolean("validated"));

        // The second round reuses the same Dashboard with another number, so nothing left by the
        // first round may stop a new registration.
        registration = lookUp(dashboard, "9100000008", remitter_registration.class);
        field(registration, R.id.name).setText("Arun Das");
        tap(registration, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof otp_remitter);
        // The backend answers "Wrong OTP." to this value, as
        // wrongRemitterOtpShowsTheBackendMessageAndStays shows.
        field(screen(dashboard), R.id.otp).setText("000000");
        leaveBeforeAFailure(dashboard, () -> tap(dashboard, R.id.submit_login));
        // A failure brings no new screen, so the wait ends only once touch is no longer blocked.
        waitFor(() -> !touchBlocked(dashboard));
        assertUsable(dashboard);
    }

    @Test
    public void addedBeneficiaryShowsInTheList() throws Exception {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        tap(lookUp(dashboard, "9100000001", beneficiary_list.class), R.id.add_request);
        Fragment form = screen(dashboard);
        assertTrue(form instanceof add_beneficiary);

        fillBeneficiary(form, "Kavita Rao", "9200000003", "112233445566", "ICIC0004321");
        tap(form, R.id.submit);
        // A successful add returns to beneficiary_list.
        waitFor(() -> screen(dashboard) instanceof beneficiary_list);

        assertEquals(List.of("Sita Devi", "Ramesh Kumar", "Kavita Rao"), rows(screen(dashboard)));
        assertUsable(dashboard);
        // Index 2 is the entry after the two the backend starts with, so the new beneficiary is
        // appended with its account number.
        assertEquals("112233445566", remitter("9100000001").getJSONArray("beneficiary").getJSONObject(2).getString("account"));
    }

    @Test
    public void beneficiaryAddedAfterTheUserWentBackStillShowsInTheList() {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        Fragment list = lookUp(dashboard, "9100000001", beneficiary_list.class);
        tap(list, R.id.add_request);
        fillBeneficiary(screen(dashboard), "Kavita Rao", "9200000003", "112233445566", "ICIC0004321");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // The extra check that the screen is not the list the form was opened from requires a
        // newly built list carrying the new row.
        waitFor(() -> screen(dashboard) instanceof beneficiary_list && screen(dashboard) != list);

        assertEquals(List.of("Sita Devi", "Ramesh Kumar", "Kavita Rao"), rows(screen(dashboard)));
        assertUsable(dashboard);
    }

    @Test
    public void unregisteredOutletIsRegisteredFirstThenBackToRemitterNumber() {
        // retailer4 opens on the outlet OTP screen instead of remitter_number.
        Dashboard dashboard = openMoneyTransfer("9000000004", "retailer4");
        assertTrue(screen(dashboard) instanceof otp_outletid);
        // The OTP is sent when this screen opens; waiting for its snackbar ensures lastSms has
        // something to read.
        waitFor(() -> snackbars(dashboard).contains("An OTP has been sent to your registered mobile number."));

        field(screen(dashboard), R.id.otp).setText(otpIn(backend.lastSms("9000000004")));
        tap(screen(dashboard), R.id.submit_login);
        waitFor(() -> screen(dashboard) instanceof remitter_number);

        assertUsable(dashboard);
        // The backend's user record must no longer hold "0" as its outlet id.
        assertFalse("0".equals(backend.user("9000000004").optString("outletId")));
        // The lookup of a known remitter now succeeds, so the outlet step does not come back.
        lookUp(dashboard, "9100000001", beneficiary_list.class);
    }

    @Test
    public void outletRegisteredAfterTheUserWentBackIsStillSaved() {
        Dashboard dashboard = openMoneyTransfer("9000000004", "retailer4");
        // Waits for the SMS itself, so that otpIn is never handed null.
        waitFor(() -> backend.lastSms("9000000004") != null);
        field(screen(dashboard), R.id.otp).setText(otpIn(backend.lastSms("9000000004")));
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit_login));
        // The condition also holds while outletId is null, since "0".equals(null) is false; the
        // next assertion then decides.
        waitFor(() -> screen(dashboard) instanceof remitter_number && !"0".equals(outletId(dashboard)));

        assertEquals("OT104", outletId(dashboard));
        assertUsable(dashboard);
    }

    @Test
    public void outletOtpResendAndRegisterFailuresFreeTheScreen() throws Exception {
        Dashboard dashboard = openMoneyTransfer("9000000004", "retailer4");
        Fragment otp = screen(dashboard);
        waitFor(() -> snackbars(dashboard).contains("An OTP has been sent to your registered mobile number."));
        // With the backend stopped, Resend gets no answer, and the generic error snackbar is
        // expected.
        backend.stop();
        tap(otp, R.id.resend);
        waitFor(() -> snackbars(dashboard).contains("Something went wrong. Please try again."));
        assertUsable(dashboard);

        field(otp, R.id.otp).setText("000000");
        leaveBeforeAFailure(dashboard, () -> tap(dashboard, R.id.submit_login));
        // After the failure a new otp_outletid instance has replaced the one saved at the start,
        // and touch must be free again.
        waitFor(() -> screen(dashboard) instanceof otp_outletid && screen(dashboard) != otp && !touchBlocked(dashboard));
        assertUsable(dashboard);

        startBackend();   // a new backend knows no session: Resend is answered Fail
        tap(screen(dashboard), R.id.resend);
        waitFor(() -> snackbars(dashboard).contains("Your session is not valid. Please login again."));
        assertUsable(dashboard);
    }

    // ------------------------------------------------------------ error paths the jobs rest on

    @Test
    public void remitterNumberAndNameMustBeFilledIn() {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        Fragment number = screen(dashboard);
        // An empty number is caught on the screen, before any request.
        tap(number, R.id.submit);
        assertTrue(snackbars(dashboard).contains("Please enter mobile number."));
        // Five digits break the ten-digit rule; the screen stays on remitter_number.
        field(number, R.id.mobile).setText("91000");
        tap(number, R.id.submit);
        assertTrue(snackbars(dashboard).contains("Mobile no. should be of 10 digits."));
        assertTrue(screen(dashboard) instanceof remitter_number);

        Fragment registration = lookUp(dashboard, "9100000009", remitter_registration.class);
        tap(registration, R.id.submit);
        assertTrue(snackbars(dashboard).contains("Please enter remitter name."));
        // The backend still holds its single remitter, so neither rejected submit created one.
        assertEquals(1, backend.remitters().size());
    }

    @Test
    public void wrongRemitterOtpShowsTheBackendMessageAndStays() throws Exception {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        Fragment registration = lookUp(dashboard, "9100000009", remitter_registration.class);
        field(registration, R.id.name).setText("Neha Singh");
        tap(registration, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof otp_remitter);
        Fragment otp = screen(dashboard);

        // An empty OTP is caught locally; only "000000" reaches the backend.
        tap(otp, R.id.submit_login);
        assertTrue(snackbars(dashboard).contains("Please enter otp."));
        field(otp, R.id.otp).setText("000000");
        tap(otp, R.id.submit_login);
        waitFor(() -> snackbars(dashboard).contains("Wrong OTP."));

        // The same fragment instance stays current, and the remitter stays unvalidated.
        assertTrue(screen(dashboard) == otp);
        assertUsable(dashboard);
        assertFalse(remitter("9100000009").getBoolean("validated"));
    }

    @Test
    public void beneficiaryFormShowsEmptyFieldAndBackendMessages() throws Exception {
        Dashboard dashboard = openMoneyTransfer("9000000001", "retailer1");
        tap(lookUp(dashboard, "9100000001", beneficiary_list.class), R.id.add_request);
        Fragment form = screen(dashboard);

        // An empty IFSC is caught locally; "ICIC4321" passes that check, and the backend's refusal
        // message is shown instead.
        fillBeneficiary(form, "Kavita Rao", "9200000003", "112233445566", "");
        tap(form, R.id.submit);
        assertTrue(snackbars(dashboard).contains("Please enter IFSC."));
        field(form, R.id.ifsc).setText("ICIC4321");
        tap(form, R.id.submit);
        waitFor(() -> snackbars(dashboard).contains("Please enter a valid IFSC code."));

        assertTrue(screen(dashboard) == form);
        assertUsable(dashboard);
        // The remitter still has two beneficiaries, so the refused form added nothing.
        assertEquals(2, remitter("9100000001").getJSONArray("beneficiary").length());
    }

    // ------------------------------------------------------------ helpers

    /** Logs in and taps the Money Transfer tile on the home screen. */
    private Dashboard openMoneyTransfer(String mobile, String password) {
        // login returns the Dashboard on its home screen, where the tile is clicked.
        Dashboard dashboard = login(mobile, password);
        tap(screen(dashboard), R.id.moneytransfer);
        return dashboard;
    }

    /** Types a remitter number on remitter_number, taps Continue and waits for the next screen. */
    private static Fragment lookUp(Dashboard dashboard, String mobile, Class<? extends Fragment> next) {
        // Precondition: remitter_number must be current, or the assertion fails before any typing.
        Fragment number = screen(dashboard);
        assertTrue(number instanceof remitter_number);
        field(number, R.id.mobile).setText(mobile);
        tap(number, R.id.submit);
        // The wait ends only when the current screen is an instance of next, which is then
        // returned.
        waitFor(() -> next.isInstance(screen(dashboard)));
        return screen(dashboard);
    }


    /**
     * Fills the four beneficiary fields; passing "" leaves one empty to test its local check.
     */
    private static void fillBeneficiary(Fragment form, String name, String mobile, String account, String ifsc) {
        field(form, R.id.bname).setText(name);
        field(form, R.id.mobile).setText(mobile);
        field(form, R.id.acc).setText(account);
        field(form, R.id.ifsc).setText(ifsc);
    }

    private static EditText field(Fragment fragment, int id) {
        // The view with this id must be an EditText, and the fragment's view must already exist.
        return (EditText) fragment.getView().findViewById(id);
    }

    private static void tap(Fragment fragment, int id) {
        // The click runs synchronously on the test thread; afterwards screen is called on the
        // fragment's activity and its result is not used.
        fragment.getView().findViewById(id).performClick();
        screen((Dashboard) fragment.getActivity());
    }

    /** The names in the list's rows, as laid out on a 480x800 screen. */
    private static List<String> rows(Fragment list) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv);
        // Robolectric lays out nothing by itself, so measuring and laying out at 480x800 makes the
        // RecyclerView create and bind its row views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        // Only rows that fit in the 800 px height exist as children, so a longer list would be cut
        // short here.
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row must contain a TextView with id name.
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private JSONObject remitter(String mobile) throws Exception {
        // Returns the first backend record whose mobile matches.
        for (JSONObject remitter : backend.remitters()) {
            if (remitter.getString("mobile").equals(mobile)) {
                return remitter;
            }
        }
        // Fails the test with the missing number instead of returning null.
        throw new AssertionError("the backend holds no remitter " + mobile);
    }

    private static String outletId(Dashboard dashboard) {
        // Reads the app's private preferences; null when no outletId is stored.
        return dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("outletId", null);
    }

    private static String otpIn(String sms) {
        // Every non-digit is removed, so "Your OTP is 482913." gives "482913"; any other digit in
        // the SMS would be joined in as well.
        return sms.replaceAll("\\D", "");
    }
}
